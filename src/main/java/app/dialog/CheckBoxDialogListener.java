/*
 * Reports a dialog button click to a ConfirmationDialogListener, together with the state of a
 * checkbox shown in that dialog.
 */
package app.dialog;

import android.content.DialogInterface;
import android.widget.CheckBox;

public final class CheckBoxDialogListener implements DialogInterface.OnClickListener {
    // 0, 1 and 2 report a positive click, any other value a negative one
    public final int buttonType;
    public final ConfirmationDialogListener callback;
    public final CheckBox checkBox;

    public CheckBoxDialogListener(ConfirmationDialogListener callback, CheckBox checkBox, int buttonType) {
        this.buttonType = buttonType;
        this.callback = callback;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The callbacks receive the inverse of the box: a ticked box passes false and an unticked
        // one passes true.
        boolean isChecked = checkBox.isChecked();
        switch (buttonType) {
            case 0:
            case 1:
            case 2:
                callback.onPositiveClick(!isChecked);
                return;
            default:
                callback.onNegativeClick(!isChecked);
        }
    }
}
