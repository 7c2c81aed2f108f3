/*
 * Makes the send-message, call and push-to-talk radio buttons of the hint dialog behave as one
 * group. buttonType 0 clears call and push-to-talk and stores id 1. Type 1 clears send-message and
 * push-to-talk and stores id 2. Any other value clears send-message and call and stores id 3.
 */
package app.dialog;

import android.view.View;

import androidx.annotation.NonNull;

import com.dormeren.smartms.ui.dialog.DialogHintView;

public final class HintClickListener implements View.OnClickListener {
    public final int buttonType;
    public final DialogHintView dialogView;

    public HintClickListener(DialogHintView dialogView, int buttonType) {
        this.buttonType = buttonType;
        this.dialogView = dialogView;
    }

    @Override
    public void onClick(View v) {
        switch (buttonType) {
            case 0:
                taskId0(v);
                break;
            case 1:
                taskId1(v);
                break;

            default:
                taskId2(v);
                break;
        }
    }

    /**
     * Leaves the clicked button alone; checking it is the radio button's own click behaviour, and
     * this only unchecks the other two.
     */
    private void taskId0(@NonNull View v) {
        dialogView.getCallRadioButton().setChecked(false);
        dialogView.getPushToTalkRadioButton().setChecked(false);
        dialogView.setmSelectedId(1);

    }

    private void taskId1(@NonNull View v) {
        dialogView.getSendMessageRadioButton().setChecked(false);
        dialogView.getPushToTalkRadioButton().setChecked(false);
        dialogView.setmSelectedId(2);

    }

    private void taskId2(@NonNull View v) {
        dialogView.getCallRadioButton().setChecked(false);
        dialogView.getSendMessageRadioButton().setChecked(false);
        dialogView.setmSelectedId(3);

    }
}
