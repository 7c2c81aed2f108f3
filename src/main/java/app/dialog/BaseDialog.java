package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Dialog fragment showing an indeterminate progress dialog; its title and message come from the
 * "title" and "message" arguments (none when absent).
 */
public class BaseDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        Bundle args = getArguments();
        if (args != null) {
            CharSequence title = args.getCharSequence("title");
            CharSequence message = args.getCharSequence("message");
            if (title != null && title.length() > 0) {
                dialog.setTitle(title);
            }
            if (message != null && message.length() > 0) {
                dialog.setMessage(message);
            }
        }
        return dialog;
    }
}
