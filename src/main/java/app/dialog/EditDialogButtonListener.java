/*
 * Handles the two buttons of a text-entry dialog. Confirm passes the typed text to an
 * ImageAttachmentJob, cancel notifies it, and the keyboard is hidden after either one.
 */
package app.dialog;

import app.util.CommonUtil;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.widget.AppCompatEditText;

public final class EditDialogButtonListener implements DialogInterface.OnClickListener {
    // 0 for the positive button, 1 for the negative button
    public final int buttonType;
    public final ImageAttachmentJob callback;
    public final AppCompatEditText editText;
    public final Context context;

    /**
     * The order of arguments picks the role: (callback, editText, context) builds the
     * positive-button listener.
     */
    public EditDialogButtonListener(ImageAttachmentJob callback, AppCompatEditText editText, Context context) {
        this.buttonType = 0;
        this.callback = callback;
        this.editText = editText;
        this.context = context;
    }

    /**
     * The order (callback, context, editText) builds the negative-button listener.
     */
    public EditDialogButtonListener(ImageAttachmentJob callback, Context context, AppCompatEditText editText) {
        this.buttonType = 1;
        this.callback = callback;
        this.context = context;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (buttonType) {
            case 0: {
                // The text is passed untrimmed and may be empty; the callback runs before the
                // keyboard is hidden.
                String result = editText.getText().toString();
                callback.onPositiveClick(result);
                CommonUtil.hideKeyboardForView(context, editText);
                return;
            }
            default:
                callback.onNegativeClick();
                CommonUtil.hideKeyboardForView(context, editText);
        }
    }
}
