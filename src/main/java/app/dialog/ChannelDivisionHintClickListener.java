/*
 * Makes three radio buttons in the channel division dialog act as one group and records the chosen
 * option. Each button gets its own instance, and buttonType picks the branch. Type 0 (division
 * off) stores id 1, type 1 (always divided) stores id 2, and any other value (partially divided)
 * stores id 3, each after unchecking the other two buttons.
 */
package app.dialog;

import android.view.View;

import androidx.annotation.NonNull;

import com.dormeren.smartms.ui.dialog.DialogForChannelDivisionHintView;

public final class ChannelDivisionHintClickListener implements View.OnClickListener {
    public final int buttonType;
    public final DialogForChannelDivisionHintView dialogView;

    public ChannelDivisionHintClickListener(DialogForChannelDivisionHintView dialogView, int buttonType) {
        this.buttonType = buttonType;
        this.dialogView = dialogView;
    }

    @Override
    public void onClick(View v) {
        // The tapped radio button checks itself; each branch only clears the other two, so at most
        // one stays checked.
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

    private void taskId0(@NonNull View v) {
        dialogView.getChannelAlwaysDividedRadioButton().setChecked(false);
        dialogView.getPartiallyDividedRadioButton().setChecked(false);
        dialogView.setmSelectedId(1);

    }

    private void taskId1(@NonNull View v) {
        dialogView.getChannelDivisionOffRadioButton().setChecked(false);
        dialogView.getPartiallyDividedRadioButton().setChecked(false);
        dialogView.setmSelectedId(2);

    }

    private void taskId2(@NonNull View v) {
        dialogView.getChannelDivisionOffRadioButton().setChecked(false);
        dialogView.getChannelAlwaysDividedRadioButton().setChecked(false);
        dialogView.setmSelectedId(3);

    }
}
