/*
 * Drives the registration fragment against AppServer. An address at the username step leads to the
 * e-mail step, and then to a success step whose button opens a sign-in form. A phone number leads
 * to the SMS code step and then to a sign-in that pings the server. Each step is a layout include
 * made visible, and waitForStep waits for it. Codes and activation links are taken from what
 * AppServer prints. The helpers share the activity field that startIntro sets, so startIntro must
 * run first.
 */
package sk.quavebex.valatvmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sk.quavebex.valatvmb.fragments.RegistrationFragment;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends AppHarness {

    private MainActivity activity;

    private MainActivity startIntro() throws Exception {
        activity = start();
        waitFor(() -> shown(activity) instanceof RegistrationFragment);
        return activity;
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * waitFor(() -> true) runs one 100 ms round of the main looper and returns, so work the click
     * posted gets done; network answers may still be pending.
     */
    private void signUp() throws Exception {
        activity.findViewById(R.id.sign_up_button).performClick();
        waitFor(() -> true);
    }

    private void waitForStep(int id) throws Exception {
        waitFor(() -> activity.findViewById(id).getVisibility() == View.VISIBLE);
    }

    private static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message_textView);
        // The sign-in form has no message_textView, so for it this gives null rather than a text.
        return message == null ? null : message.getText().toString();
    }

    private void assertToast(int message) {
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private void assertSignedIn(String username, String password) throws Exception {
        // The channel fragment with four loaded entries shows that sign-in and the first load both
        // succeeded.
        waitFor(() -> shown(activity) == activity.channelFragment && MainActivity.channelsTv.size() == 4);
        assertEquals(username, settings.getString("username", null));
        assertEquals(password, settings.getString("password", null));
        assertTrue(settings.getBoolean("user_registration", false));
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.drawer.getDrawerLockMode(Gravity.START));
    }

    /** Starts the intro and signs up with the username. */
    private void signUpAs(String username) throws Exception {
        startIntro();
        type(R.id.username_editText, username);
        signUp();
    }

    /** Signs up with an e-mail address and the password typed twice. */
    private void signUpByMail(String password) throws Exception {
        // The same address in every test is fine because each test gets a new AppServer with no
        // accounts.
        signUpAs("ann@example.com");
        waitForStep(R.id.mail_include);
        type(R.id.password_editText, password);
        type(R.id.repeat_password_editText, password);
        signUp();
    }

    /** Signs up with a phone number, on to the SMS code step. */
    private void signUpByPhone(String phone) throws Exception {
        signUpAs(phone);
        waitForStep(R.id.number_include);
    }

    private void waitForDialog(String message) throws Exception {
        waitFor(() -> message.equals(dialogMessage()));
    }

    @Test
    public void emailRegistrationThenActivationAndSignIn() throws Exception {
        signUpByMail("secret");
        waitForStep(R.id.mail_success_include);
        assertEquals("ann@example.com", ((TextView) activity.findViewById(R.id.email_textView)).getText().toString());

        signInAs("secret");
        waitForDialog(activity.getString(R.string.text_activate_email));
        // Opening the printed link activates the account. Before that, AppServer answers the
        // sign-in with 406, which the app shows as text_activate_email.
        new URL(lastPrinted("(http://\\S+)")).openStream().close();
        signInAs("secret");
        assertSignedIn("ann@example.com", "secret");
    }

    /** The success step's button opens the sign-in screen with the address filled in. */
    private void signInAs(String password) throws Exception {
        // On the success step the sign_up_button opens the sign-in form; its latest dialog is the
        // form checked below.
        signUp();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("ann@example.com", ((EditText) form.findViewById(R.id.username_editText)).getText().toString());
        ((EditText) form.findViewById(R.id.password_editText)).setText(password);
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void phoneRegistrationThroughSmsCodeAndPing() throws Exception {
        signUpByPhone("+421900000003");
        // AppServer makes the phone account's password a four-digit code, zero-padded, which it
        // prints.
        String code = lastPrinted("code is (\\d+)");
        type(R.id.sms_password_editText, code);
        signUp();
        // The progress dialog is taken right after the tap; it must be closed once sign-in
        // succeeds.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertSignedIn("+421900000003", code);
        assertFalse(progress.isShowing());
        assertToast(R.string.login_success);
    }

    @Test
    public void leavingWhileThePingWaitsStopsIt() throws Exception {
        signUpByPhone("+421900000008");
        type(R.id.sms_password_editText, lastPrinted("code is (\\d+)"));
        signUp();
        // The sign-in's answer schedules the ping 5 seconds ahead.
        waitFor(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 4000);
        controller.pause().stop().destroy();
        // Runs past the ping's time after destroy; the test passes if no queued work fails against
        // the destroyed activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void inputMistakesShowTheirMessages() throws Exception {
        // An empty name gives type_username; "not a name" is neither an address nor a number and
        // gives wrong_username.
        signUpAs("");
        assertToast(R.string.type_username);
        type(R.id.username_editText, "not a name");
        signUp();
        assertToast(R.string.wrong_username);
        signUpByMail("");
        assertToast(R.string.type_password);
        type(R.id.password_editText, "one");
        type(R.id.repeat_password_editText, "two");
        signUp();
        assertToast(R.string.wrong_password_entered);

        // An empty SMS code gives type_password. With the server stopped, a code gets the
        // connection failure in a dialog.
        signUpByPhone("+421900000004");
        signUp();
        assertToast(R.string.type_password);
        type(R.id.sms_password_editText, "1");
        server.stop();
        signUp();
        waitForDialog(activity.getString(R.string.message_fail_connect));

        // With the server still stopped, the username step reports the same failure as a toast
        // instead.
        signUpAs("+421900000005");
        waitFor(() -> activity.getString(R.string.message_fail_connect).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void serverErrorAnswersShowTheirMessages() throws Exception {
        // AppServer answers a wrong phone code with 401, which the app shows as
        // registration_wrong_sms.
        signUpByPhone("+421900000006");
        type(R.id.sms_password_editText, "wrong");
        signUp();
        waitForDialog(activity.getString(R.string.registration_wrong_sms));

        // Registering the same number again gets AppServer's 401, shown as
        // registration_number_exist.
        signUpAs("+421900000006");
        waitForDialog(activity.getString(R.string.registration_number_exist));

        signUpByMail("secret");
        waitForStep(R.id.mail_success_include);
        // For an address, AppServer answers a wrong password with 500, which the app shows as
        // wrong_password.
        signInAs("wrong");
        waitForDialog(activity.getString(R.string.wrong_password));

        signUpByMail("other");
        // For an address that is already registered, the server's own message is shown word for
        // word, and the fragment goes back to the username step.
        waitForDialog("ann@example.com is already registered");
        waitForStep(R.id.username_include);
        assertEquals(View.GONE, activity.findViewById(R.id.mail_include).getVisibility());
    }
}
