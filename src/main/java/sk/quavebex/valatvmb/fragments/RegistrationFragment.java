/*
 * Drives a multi-step sign-up screen. The typed username is sorted into an email address or a
 * phone number. An email leads to a password step and then a success panel; a phone number is
 * registered first and then leads to an SMS-code step that logs in. The int field state decides
 * what the sign-up button does. The Networking callbacks handleRegistrationResponse,
 * handleSignInResponse and handlePingResponse change that state and cross-fade the included
 * panels, each paired with a RegistrationAnimatorListener whose faded flag is set before its
 * animation starts. When login returns a ping object, a Handler polls every 5 seconds until the
 * server gives a final answer or 12 polls have come back pending; on success the username and code
 * are saved and the activity leaves its intro screen.
 */
package sk.quavebex.valatvmb.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import sk.quavebex.valatvmb.MainActivity;
import sk.quavebex.valatvmb.R;
import sk.quavebex.valatvmb.data.RegistrationPingResponse;
import sk.quavebex.valatvmb.data.RegistrationResponse;
import sk.quavebex.valatvmb.dialogs.SignInDialog;
import sk.quavebex.valatvmb.listeners.RegistrationAnimatorListener;
import sk.quavebex.valatvmb.networking.Networking;
import sk.quavebex.valatvmb.networking.TvNetworking;

public class RegistrationFragment extends Fragment implements View.OnClickListener {

    /**
     * Steps of the flow. mailRegistration goes 0 to 1, numberRegistration goes 0 to 2,
     * registrationSuccess goes 1 to 3, and a 401 registration reply at step 1 goes back to 0.
     */
    private static final int STATE_INPUT_USERNAME = 0;
    private static final int STATE_INPUT_PASSWORD = 1;
    private static final int STATE_TYPE_SMS_CODE = 2;
    private static final int STATE_EMAIL_SUCCESS = 3;

    private View rootView;
    private int state;

    private Button signUpButton;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private EditText repeatPasswordEditText;
    private EditText smsPasswordEditText;
    private TextView subTitleTextView;

    /**
     * Each flag matches its eye button's icon and its field's input type; clearPasswordEditTexts
     * resets the first two when the fields are emptied.
     */
    private boolean passwordVisible;
    private boolean repeatPasswordVisible;
    private boolean smsPasswordVisible;

    /**
     * One listener per included panel; setFaded is called on it before every animation that uses
     * it, so the two always agree.
     */
    private RegistrationAnimatorListener usernameInputListener;
    private RegistrationAnimatorListener mailPasswordInputListener;
    private RegistrationAnimatorListener numberPasswordInputListener;
    private RegistrationAnimatorListener mailSuccessListener;
    /**
     * Created only in the SMS-code branch of signUpClick. handleSignInResponse, handlePingResponse
     * and signInSuccess use it with no null check, so they depend on that branch having run first.
     */
    private SignInDialog signInDialog;
    /**
     * The ping JSON from the login reply, passed unchanged to every poll; pingCounter counts the
     * pending (301) poll replies.
     */
    private JSONObject ping;
    private int pingCounter;
    private Handler handler;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_registration, container, false);

        // A Handler built with no Looper binds to the calling thread's looper, so posted polls run
        // on the thread that created the view.
        handler = new Handler();

        subTitleTextView = rootView.findViewById(R.id.sub_title_textView);
        signUpButton = rootView.findViewById(R.id.sign_up_button);
        usernameEditText = rootView.findViewById(R.id.username_editText);
        passwordEditText = rootView.findViewById(R.id.password_editText);
        repeatPasswordEditText = rootView.findViewById(R.id.repeat_password_editText);
        smsPasswordEditText = rootView.findViewById(R.id.sms_password_editText);

        // The watchers recolour the sign-up button as text changes. The SMS field reuses the
        // username watcher, so it makes the button active whenever it is non-empty.
        passwordEditText.addTextChangedListener(passwordTextWatcher);
        repeatPasswordEditText.addTextChangedListener(repeatPasswordTextWatcher);
        usernameEditText.addTextChangedListener(usernameTextWatcher);
        smsPasswordEditText.addTextChangedListener(usernameTextWatcher);

        // Only the username field can take focus at first; the later steps turn focus back on with
        // setFocusableInTouchMode(true).
        passwordEditText.setFocusable(false);
        repeatPasswordEditText.setFocusable(false);
        smsPasswordEditText.setFocusable(false);

        signUpButton.setOnClickListener(this);

        ImageButton passwordVisibilityButton = rootView.findViewById(R.id.password_visibility_imageButton);
        ImageButton repeatPasswordVisibilityButton = rootView.findViewById(R.id.repeat_password_visibility_imageButton);
        ImageButton smsPasswordVisibilityButton = rootView.findViewById(R.id.sms_password_visibility_imageButton);

        passwordVisibilityButton.setOnClickListener(this);
        repeatPasswordVisibilityButton.setOnClickListener(this);
        smsPasswordVisibilityButton.setOnClickListener(this);

        passwordVisible = false;
        repeatPasswordVisible = false;
        smsPasswordVisible = false;

        state = STATE_INPUT_USERNAME;
        usernameInputListener = new RegistrationAnimatorListener(rootView.findViewById(R.id.username_include));
        mailPasswordInputListener = new RegistrationAnimatorListener(rootView.findViewById(R.id.mail_include));
        numberPasswordInputListener = new RegistrationAnimatorListener(rootView.findViewById(R.id.number_include));
        mailSuccessListener = new RegistrationAnimatorListener(rootView.findViewById(R.id.mail_success_include));

        // The three later panels start faded; the username panel keeps its listener's default.
        mailPasswordInputListener.setFaded(true);
        numberPasswordInputListener.setFaded(true);
        mailSuccessListener.setFaded(true);

        // These 1 ms fades to alpha 0 hide the later panels almost at once. They go through their
        // listeners, so each listener sees the faded flag set above.
        rootView.findViewById(R.id.mail_include).animate()
                .alpha(0f)
                .setDuration(1)
                .setListener(mailPasswordInputListener)
                .start();

        rootView.findViewById(R.id.mail_success_include).animate()
                .alpha(0f)
                .setDuration(1)
                .setListener(mailSuccessListener)
                .start();

        rootView.findViewById(R.id.number_include).animate()
                .alpha(0f)
                .setDuration(1)
                .setListener(numberPasswordInputListener)
                .start();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending poll post so pingRegistration does not run after the view is torn down.
        handler.removeCallbacks(pingRegistration);
    }

    @Override
    public void onClick(View view) {
        // Each eye button flips its flag, swaps the icon, and switches the field between the
        // visible-password and password variations of TYPE_CLASS_TEXT.
        switch (view.getId()) {
            case R.id.password_visibility_imageButton:
                ImageButton ivPasswordButton = (ImageButton) view;
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    ivPasswordButton.setImageResource(R.drawable.ic_visibility_off);
                    passwordEditText.setInputType(
                            InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    );
                } else {
                    ivPasswordButton.setImageResource(R.drawable.ic_visibility);
                    passwordEditText.setInputType(
                            InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD
                    );
                }
                // Puts the cursor back at the end of the text after the input type has been
                // changed.
                passwordEditText.setSelection(passwordEditText.getText().length());
                break;
            case R.id.repeat_password_visibility_imageButton:
                ImageButton ivRepeatPasswordButton = (ImageButton) view;
                repeatPasswordVisible = !repeatPasswordVisible;
                if (repeatPasswordVisible) {
                    ivRepeatPasswordButton.setImageResource(R.drawable.ic_visibility_off);
                    repeatPasswordEditText.setInputType(
                            InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    );
                } else {
                    ivRepeatPasswordButton.setImageResource(R.drawable.ic_visibility);
                    repeatPasswordEditText.setInputType(
                            InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD
                    );
                }
                repeatPasswordEditText.setSelection(repeatPasswordEditText.getText().length());
                break;
            case R.id.sign_up_button:
                signUpClick();
                break;
            case R.id.sms_password_visibility_imageButton:
                ImageButton ivSmsPasswordButton = (ImageButton) view;
                smsPasswordVisible = !smsPasswordVisible;
                if (smsPasswordVisible) {
                    ivSmsPasswordButton.setImageResource(R.drawable.ic_visibility_off);
                    smsPasswordEditText.setInputType(
                            InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    );
                } else {
                    ivSmsPasswordButton.setImageResource(R.drawable.ic_visibility);
                    smsPasswordEditText.setInputType(
                            InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD
                    );
                }
                smsPasswordEditText.setSelection(smsPasswordEditText.getText().length());
                break;
        }
    }

    /**
     * Acts on the current step. At the username step an empty field gives a toast. A match on the
     * email pattern moves to the password step locally, with no request. Text accepted by
     * isGlobalPhoneNumber, such as "+123456", is sent for registration as a phone number. Anything
     * else gives wrong_username.
     */
    public void signUpClick() {
        switch (state) {
            case STATE_INPUT_USERNAME:
                String username = usernameEditText.getText().toString();
                if ("".equals(username)) {
                    Toast.makeText(getContext(), R.string.type_username, Toast.LENGTH_LONG).show();
                } else if (Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
                    mailRegistration();
                } else if (PhoneNumberUtils.isGlobalPhoneNumber(username)) {
                    Networking.customerRegistration(this, null, null, username);
                } else {
                    Toast.makeText(getContext(), R.string.wrong_username, Toast.LENGTH_LONG).show();
                }
                break;
            case STATE_INPUT_PASSWORD:
                String password = passwordEditText.getText().toString();
                String repeatPassword = repeatPasswordEditText.getText().toString();

                // The type_password toast appears only when both fields are empty. If one is
                // filled and the other empty, they differ, so the user gets the mismatch toast
                // instead; for example "" and "abc" give wrong_password_entered.
                if ("".equals(password) && "".equals(repeatPassword)) {
                    Toast.makeText(getContext(), R.string.type_password, Toast.LENGTH_LONG).show();
                } else if (!password.equals(repeatPassword)) {
                    Toast.makeText(getContext(), R.string.wrong_password_entered, Toast.LENGTH_LONG).show();
                } else {
                    // Email registration sends username and password with a null phone; the phone
                    // branch above sends only the number.
                    Networking.customerRegistration(this, usernameEditText.getText().toString(), password, null);
                }

                break;
            case STATE_TYPE_SMS_CODE:
                if ("".equals(smsPasswordEditText.getText().toString())) {
                    Toast.makeText(getContext(), R.string.type_password, Toast.LENGTH_LONG).show();
                } else {
                    // The dialog is shown before the request, so handleSignInResponse and
                    // handlePingResponse can report into it.
                    signInDialog = new SignInDialog((MainActivity) getActivity(), getString(R.string.title_sign_in), null);
                    signInDialog.show();

                    Networking.login(this, usernameEditText.getText().toString(), smsPasswordEditText.getText().toString());
                }
                break;
            // At this step the button already reads sign in; the typed email is passed to the
            // activity's sign-in screen.
            case STATE_EMAIL_SUCCESS:
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showSignIn(usernameEditText.getText().toString());
                }
                break;
        }
    }

    /**
     * Moves to the password step without a network call. It fades the username panel out and the
     * mail panel in, and sets the button inactive because both password fields are still empty.
     * Then it lets the user focus the two password fields.
     */
    public void mailRegistration() {
        state = STATE_INPUT_PASSWORD;

        usernameInputListener.setFaded(true);
        mailPasswordInputListener.setFaded(false);

        rootView.findViewById(R.id.username_include).animate()
                .alpha(0f)
                .setDuration(100)
                .setListener(usernameInputListener)
                .start();

        // alphaBy adds 1 to the current alpha; starting from the 0 set at creation, the panel ends
        // fully visible.
        rootView.findViewById(R.id.mail_include).animate()
                .alphaBy(1f)
                .setDuration(100)
                .setListener(mailPasswordInputListener)
                .start();

        setSignUpButtonBackground(false);

        subTitleTextView.setText(R.string.registration_mail_password);
        usernameEditText.setFocusable(false);
        passwordEditText.setFocusableInTouchMode(true);
        repeatPasswordEditText.setFocusableInTouchMode(true);

    }

    /**
     * The phone-number counterpart of mailRegistration. It is reached from registrationSuccess
     * once the server has accepted the number, and it opens the SMS-code field.
     */
    public void numberRegistration() {
        state = STATE_TYPE_SMS_CODE;

        usernameInputListener.setFaded(true);
        numberPasswordInputListener.setFaded(false);

        rootView.findViewById(R.id.username_include).animate()
                .alpha(0f)
                .setDuration(100)
                .setListener(usernameInputListener)
                .start();

        rootView.findViewById(R.id.number_include).animate()
                .alphaBy(1f)
                .setDuration(100)
                .setListener(numberPasswordInputListener)
                .start();

        setSignUpButtonBackground(false);

        subTitleTextView.setText(R.string.registration_number_password);
        usernameEditText.setFocusable(false);
        smsPasswordEditText.setFocusableInTouchMode(true);
    }

    /**
     * A null reply means the request failed and only a toast is shown. Code 200 goes to
     * registrationSuccess. Code 401 at the password step returns to the username step. Code 401 at
     * the other steps (the phone path) shows the device-used text for zoneCode 2000 or 2001 and
     * the number-exists text otherwise. Other codes change nothing.
     */
    public void handleRegistrationResponse(RegistrationResponse response) {
        if (response != null) {
            if (response.code == 200) {
                registrationSuccess();
            } else if (response.code == 401) {
                if (state == STATE_INPUT_PASSWORD) {
                    new SignInDialog((MainActivity) getActivity(),
                            getString(R.string.dialog_registration_title),
                            response.message).show();

                    usernameInputListener.setFaded(false);
                    mailPasswordInputListener.setFaded(true);

                    // Reverses the cross-fade from mailRegistration and shows the server's
                    // message; the user can then type another username.
                    rootView.findViewById(R.id.username_include).animate()
                            .alphaBy(1f)
                            .setDuration(100)
                            .setListener(usernameInputListener)
                            .start();

                    rootView.findViewById(R.id.mail_include).animate()
                            .alpha(0f)
                            .setDuration(100)
                            .setListener(mailPasswordInputListener)
                            .start();

                    // Emptying the fields also fires their watchers, which set the button
                    // inactive.
                    clearPasswordEditTexts();
                    state = STATE_INPUT_USERNAME;

                    usernameEditText.setFocusableInTouchMode(true);
                    passwordEditText.setFocusable(false);
                    repeatPasswordEditText.setFocusable(false);

                    subTitleTextView.setText(R.string.registration_sub_title);
                } else if (response.zoneCode == 2000 || response.zoneCode == 2001) {
                    new SignInDialog((MainActivity) getActivity(),
                            getString(R.string.dialog_registration_title),
                            getString(R.string.registration_device_used)).show();
                } else {
                    new SignInDialog((MainActivity) getActivity(),
                            getString(R.string.dialog_registration_title),
                            getString(R.string.registration_number_exist)).show();
                }
            }
        } else {
            Toast.makeText(getContext(), getString(R.string.message_fail_connect), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Code 200 with no ping finishes sign-in at once. With a ping, it resets the counter and
     * schedules the first poll 5 seconds later. Code 401 closes the progress dialog and opens a
     * new one about a wrong SMS code. Every other code, and a null reply, is reported inside the
     * existing dialog.
     */
    public void handleSignInResponse(RegistrationResponse response) {

        if (response != null) {
            switch (response.code) {
                case 200:
                    if (response.ping == null) {
                        signInSuccess();
                    } else {
                        pingCounter = 0;
                        ping = response.ping;
                        handler.postDelayed(pingRegistration, 5000);
                    }
                    break;
                case 500:
                    signInDialog.registrationError(getString(R.string.wrong_password));
                    break;
                case 401:
                    signInDialog.dismiss();
                    new SignInDialog((MainActivity) getActivity(),
                            getString(R.string.dialog_registration_title),
                            getString(R.string.registration_wrong_sms)).show();
                    break;
                case 406:
                    signInDialog.registrationError(getString(R.string.text_activate_email));
                    break;
                default:
                    signInDialog.registrationError(getString(R.string.message_fail_registration));
                    break;
            }
        } else {
            signInDialog.registrationError(getString(R.string.message_fail_connect));
        }
    }

    /**
     * Code 301 means still pending, and the next poll is posted 5 seconds later. After the 12th
     * pending reply, pingCounter becomes 12, 12 < 12 is false, and the timeout message is shown,
     * roughly a minute after polling began. Code 200 completes sign-in, 500 shows an error, and
     * any other code stops polling without a message.
     */
    public void handlePingResponse(RegistrationPingResponse response) {
        if (response != null) {
            if (response.code == 301) {
                pingCounter++;
                if (pingCounter < 12) {
                    handler.postDelayed(pingRegistration, 5000);
                } else {
                    signInDialog.registrationError(getString(R.string.message_ping_timeout));
                }

            } else if (response.code == 200) {
                signInSuccess();
            } else if (response.code == 500) {
                signInDialog.registrationError(getString(R.string.message_fail_registration));
            }
        } else {
            signInDialog.registrationError(getString(R.string.message_fail_connect));
        }
    }

    /**
     * On the email path it shows the success panel with the address. Any other state (the phone
     * path) goes on to the SMS-code step. Both paths relabel the button as sign in.
     */
    public void registrationSuccess() {
        if (state == STATE_INPUT_PASSWORD) {
            state = STATE_EMAIL_SUCCESS;
            if (getActivity() != null){
                ((MainActivity) getActivity()).hideSoftKeyboard();
            }

            mailPasswordInputListener.setFaded(true);
            mailSuccessListener.setFaded(false);

            rootView.findViewById(R.id.mail_include).animate()
                    .alpha(0f)
                    .setDuration(100)
                    .setListener(mailPasswordInputListener)
                    .start();

            rootView.findViewById(R.id.mail_success_include).animate()
                    .alphaBy(1f)
                    .setDuration(100)
                    .setListener(mailSuccessListener)
                    .start();

            subTitleTextView.setText(R.string.text_registration_success_mail);
            ((TextView) rootView.findViewById(R.id.email_textView)).setText(usernameEditText.getText().toString());
        } else {
            numberRegistration();
        }

        signUpButton.setText(R.string.sign_in);

    }

    /**
     * If the fragment is detached, the dialog is closed but nothing is saved. Otherwise it stores
     * the username, the SMS code as password, the registration flag and a zero lastAddsShow. It
     * then closes the intro, shows the action bar, unlocks the drawer, clears requestHandler and
     * requests settings.
     */
    public void signInSuccess() {
        signInDialog.dismiss();

        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.login_success, Toast.LENGTH_LONG).show();

            // apply writes the preferences in the background and does not report failure.
            getContext().getSharedPreferences("sk.quavebex.antikgo.preferences", Context.MODE_PRIVATE).edit()
                    .putString("username", usernameEditText.getText().toString())
                    .putString("password", smsPasswordEditText.getText().toString())
                    .putBoolean("user_registration", true)
                    .putLong("lastAddsShow", 0)
                    .apply();

            if (getActivity() != null) {
                ((MainActivity) getActivity()).closeIntroScreen();
                ((MainActivity) getActivity()).getSupportActionBar().show();
                ((MainActivity) getActivity()).drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
                ((MainActivity) getActivity()).requestHandler = null;

                TvNetworking.getSetting((MainActivity) getActivity());
            }
        }
    }

    /**
     * Empties both password fields and returns any shown one to masked input, matching its flag
     * and icon.
     */
    public void clearPasswordEditTexts() {
        passwordEditText.setText("");
        repeatPasswordEditText.setText("");

        if (passwordVisible) {
            passwordVisible = false;
            ((ImageButton) rootView.findViewById(R.id.password_visibility_imageButton)).setImageResource(R.drawable.ic_visibility);
            passwordEditText.setInputType(
                    InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD
            );
        }

        if (repeatPasswordVisible) {
            repeatPasswordVisible = false;
            ((ImageButton) rootView.findViewById(R.id.repeat_password_visibility_imageButton)).setImageResource(R.drawable.ic_visibility);
            repeatPasswordEditText.setInputType(
                    InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD
            );
        }
    }

    /**
     * The button turns active only when both password fields are non-empty. The other field is
     * read directly, and this one's new text comes in as charSequence.
     */
    private TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (getContext() != null) {
                if (!"".equals(repeatPasswordEditText.getText().toString()) && !"".equals(charSequence.toString())) {
                    setSignUpButtonBackground(true);
                } else {
                    setSignUpButtonBackground(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private TextWatcher repeatPasswordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (getContext() != null) {
                if (!"".equals(passwordEditText.getText().toString()) && !"".equals(charSequence.toString())) {
                    setSignUpButtonBackground(true);
                } else {
                    setSignUpButtonBackground(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
    /**
     * Active whenever the watched field is non-empty; it is attached to both the username field
     * and the SMS-code field.
     */
    private TextWatcher usernameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (getContext() != null) {
                if (!"".equals(charSequence.toString())) {
                    setSignUpButtonBackground(true);
                } else {
                    setSignUpButtonBackground(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Active uses the sign-in selector background with primary-colour text; inactive uses the
     * intro background with white text. It does nothing while detached.
     */
    public void setSignUpButtonBackground(boolean active) {
        if (getContext() != null) {
            if (active) {
                signUpButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_sign_in_background_selector));
                signUpButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            } else {
                signUpButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_intro_background));
                signUpButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_white));
            }
        }
    }

    /**
     * Sends one poll with the stored ping. The reply arrives in handlePingResponse, which may post
     * this runnable again.
     */
    private Runnable pingRegistration = new Runnable() {
        @Override
        public void run() {
            Networking.syncCallbackPing(RegistrationFragment.this, ping);
        }
    };
}
