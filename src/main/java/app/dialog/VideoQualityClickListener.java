/*
 * Makes four video quality radio buttons behave as one group and records the selected option on
 * the dialog view. Each button's instance carries a buttonType: 0 is default quality, 1 low
 * resolution and 2 low frame rate. Any other value is the combined low resolution and low frame
 * rate choice. Each branch clears the other three buttons and stores the matching id from 0 to 3.
 */
package app.dialog;

import android.view.View;

import androidx.annotation.NonNull;

import com.dormeren.smartms.ui.dialog.DialogForVideoQualityOptionsView;

public final class VideoQualityClickListener implements View.OnClickListener {
    public final int buttonType;
    public final DialogForVideoQualityOptionsView dialogView;

    public VideoQualityClickListener(DialogForVideoQualityOptionsView dialogView, int buttonType) {
        this.buttonType = buttonType;
        this.dialogView = dialogView;
    }

    @Override
    public void onClick(View v) {
        // Here the stored ids start at 0, so for 0 to 2 the id equals buttonType, and any value
        // above 2, such as 7, stores 3.
        switch (buttonType) {
            case 0:
                taskId0(v);
                break;
            case 1:
                taskId1(v);
                break;
            case 2:
                taskId2(v);
                break;
            default:
                taskId3(v);
                break;
        }
    }

    /**
     * The clicked button's own checked state is left to its click handling; only the other three
     * are unchecked.
     */
    private void taskId0(@NonNull View v) {
        dialogView.getLowResolutionRadioButton().setChecked(false);
        dialogView.getLowFrameRateRadioButton().setChecked(false);
        dialogView.getResolutionAndLowFrameRateRadioButton().setChecked(false);
        dialogView.setSelectedId(0);
    }

    private void taskId1(@NonNull View v) {
        dialogView.getDefaultQualityRadioButton().setChecked(false);
        dialogView.getLowFrameRateRadioButton().setChecked(false);
        dialogView.getResolutionAndLowFrameRateRadioButton().setChecked(false);
        dialogView.setSelectedId(1);
    }

    private void taskId2(@NonNull View v) {
        dialogView.getDefaultQualityRadioButton().setChecked(false);
        dialogView.getLowResolutionRadioButton().setChecked(false);
        dialogView.getResolutionAndLowFrameRateRadioButton().setChecked(false);
        dialogView.setSelectedId(2);
    }

    private void taskId3(@NonNull View v) {
        dialogView.getDefaultQualityRadioButton().setChecked(false);
        dialogView.getLowResolutionRadioButton().setChecked(false);
        dialogView.getLowFrameRateRadioButton().setChecked(false);
        dialogView.setSelectedId(3);
    }
}
