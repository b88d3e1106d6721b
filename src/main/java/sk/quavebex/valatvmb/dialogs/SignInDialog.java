/*
 * A dialog that starts with a progress bar and can turn into a message: registrationError hides
 * the bar and shows the text. It is used while a sign-in request is waiting.
 */
package sk.quavebex.valatvmb.dialogs;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import sk.quavebex.valatvmb.MainActivity;
import sk.quavebex.valatvmb.R;

/**
 * Shows a progress while its message is null, else the message.
 */
public class SignInDialog extends AlertDialog {

    private final View view;

    public SignInDialog(MainActivity activity, String title, String message) {
        super(activity);
        view = getLayoutInflater().inflate(R.layout.dialog_progress, null);
        setTitle(title);
        setView(view);
        // The button has no listener, so OK only closes the dialog.
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), (OnClickListener) null);
        if (message != null) {
            registrationError(message);
        }
    }

    /**
     * Can be called after show, because the inflated view is kept in a field.
     */
    public void registrationError(String message) {
        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        TextView messageTextView = view.findViewById(R.id.message_textView);
        messageTextView.setText(message);
        messageTextView.setVisibility(View.VISIBLE);
    }
}
