package sk.quavebex.valatvmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URL;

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

    private void signUp() throws Exception {
        activity.findViewById(R.id.sign_up_button).performClick();
        waitFor(() -> true);
    }

    private void waitForStep(int id) throws Exception {
        waitFor(() -> activity.findViewById(id).getVisibility() == View.VISIBLE);
    }

    private static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message_textView);
        return message == null ? null : message.getText().toString();
    }

    private void assertToast(int message) {
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private void assertSignedIn(String username, String password) throws Exception {
        waitFor(() -> shown(activity) == activity.channelFragment && MainActivity.channelsTv.size() == 4);
        assertEquals(username, settings.getString("username", null));
        assertEquals(password, settings.getString("password", null));
        assertTrue(settings.getBoolean("user_registration", false));
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.drawer.getDrawerLockMode(Gravity.START));
    }

    @Test
    public void emailRegistrationThenActivationAndSignIn() throws Exception {
        startIntro();
        type(R.id.username_editText, "ann@example.com");
        signUp();
        waitForStep(R.id.mail_include);
        type(R.id.password_editText, "secret");
        type(R.id.repeat_password_editText, "secret");
        signUp();
        waitForStep(R.id.mail_success_include);
        assertEquals("ann@example.com", ((TextView) activity.findViewById(R.id.email_textView)).getText().toString());

        signInAs("secret");
        waitFor(() -> activity.getString(R.string.text_activate_email).equals(dialogMessage()));
        new URL(lastPrinted("(http://\\S+)")).openStream().close();
        signInAs("secret");
        assertSignedIn("ann@example.com", "secret");
    }

    /** The success step's button opens the sign-in screen with the address filled in. */
    private void signInAs(String password) throws Exception {
        signUp();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("ann@example.com", ((EditText) form.findViewById(R.id.username_editText)).getText().toString());
        ((EditText) form.findViewById(R.id.password_editText)).setText(password);
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void phoneRegistrationThroughSmsCodeAndPing() throws Exception {
        startIntro();
        type(R.id.username_editText, "+421900000003");
        signUp();
        waitForStep(R.id.number_include);
        String code = lastPrinted("code is (\\d+)");
        type(R.id.sms_password_editText, code);
        signUp();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertSignedIn("+421900000003", code);
        assertTrue(!progress.isShowing());
        assertToast(R.string.login_success);
    }

    @Test
    public void inputMistakesShowTheirMessages() throws Exception {
        startIntro();
        signUp();
        assertToast(R.string.type_username);
        type(R.id.username_editText, "not a name");
        signUp();
        assertToast(R.string.wrong_username);
        type(R.id.username_editText, "bob@example.com");
        signUp();
        signUp();
        assertToast(R.string.type_password);
        type(R.id.password_editText, "one");
        type(R.id.repeat_password_editText, "two");
        signUp();
        assertToast(R.string.wrong_password_entered);

        startIntro();
        type(R.id.username_editText, "+421900000004");
        signUp();
        waitForStep(R.id.number_include);
        signUp();
        assertToast(R.string.type_password);

        server.stop();
        startIntro();
        type(R.id.username_editText, "+421900000005");
        signUp();
        waitFor(() -> activity.getString(R.string.message_fail_connect).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void serverErrorAnswersShowTheirMessages() throws Exception {
        startIntro();
        type(R.id.username_editText, "+421900000006");
        signUp();
        waitForStep(R.id.number_include);
        type(R.id.sms_password_editText, "wrong");
        signUp();
        waitFor(() -> activity.getString(R.string.registration_wrong_sms).equals(dialogMessage()));

        startIntro();
        type(R.id.username_editText, "+421900000006");
        signUp();
        waitFor(() -> activity.getString(R.string.registration_number_exist).equals(dialogMessage()));

        startIntro();
        type(R.id.username_editText, "ann@example.com");
        signUp();
        type(R.id.password_editText, "secret");
        type(R.id.repeat_password_editText, "secret");
        signUp();
        waitForStep(R.id.mail_success_include);
        signInAs("wrong");
        waitFor(() -> activity.getString(R.string.wrong_password).equals(dialogMessage()));

        startIntro();
        type(R.id.username_editText, "ann@example.com");
        signUp();
        type(R.id.password_editText, "other");
        type(R.id.repeat_password_editText, "other");
        signUp();
        waitFor(() -> "ann@example.com is already registered".equals(dialogMessage()));
        waitForStep(R.id.username_include);
        assertEquals(View.GONE, activity.findViewById(R.id.mail_include).getVisibility());
    }
}
