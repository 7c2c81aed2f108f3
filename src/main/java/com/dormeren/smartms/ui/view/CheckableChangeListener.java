/*
 * Reacts to a compound button's checked-state changes for one of two target views, chosen by the
 * mode given at construction. Mode 0 treats the target as a CustomAppCompatCheckBox and forwards
 * the change to its callback only after a touch. Any other mode treats it as a
 * MyBusinessOptionsItemHeaderView and either notifies its listener or updates its input
 * visibility.
 */
package com.dormeren.smartms.ui.view;

import android.view.View;
import android.widget.CompoundButton;

import com.dormeren.smartms.ui.view.mybusiness.MyBusinessOptionsItemHeaderView;

/**
 * Used as OnCheckedChangeListener for each of the UI views : [CustomAppCompatCheckBox, MyBusinessOptionsItemHeaderView]
 */
public final class CheckableChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Mode decides which type target is cast to, so the two must match or the first change throws
     * ClassCastException.
     */
    public final int mode;
    public final View target;

    public CheckableChangeListener(int mode, View target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (mode) {
            case 0:
                //listen for state changes
                CustomAppCompatCheckBox checkBox = (CustomAppCompatCheckBox) target;
                if (checkBox.changeListener != null && checkBox.touched)
                    checkBox.changeListener
                            .onCheckChanged(isChecked);
                // Clearing touched on every change means a later setChecked made without a new
                // touch is not forwarded.
                checkBox.touched = false;
                break;
            default:
                MyBusinessOptionsItemHeaderView optionsItemHeaderView = (MyBusinessOptionsItemHeaderView) target;
                //listen for state changes
                if (optionsItemHeaderView.getListener() != null)
                    optionsItemHeaderView.getListener().onSwitch(isChecked);
                else
                    optionsItemHeaderView.updateInputVisibility(isChecked);
                break;
        }
    }


}
