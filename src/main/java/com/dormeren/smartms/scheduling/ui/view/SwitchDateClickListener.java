/*
 * Sends a click to SwitchDateView's previous or next handler, picked by the construction-time
 * index: 0 calls onPreviousClick and every other value calls onNextClick, so an unexpected index
 * moves the date forward.
 */
package com.dormeren.smartms.scheduling.ui.view;

import android.view.View;

public final class SwitchDateClickListener implements View.OnClickListener {
    public final int index;
    public final SwitchDateView switchDate;

    public SwitchDateClickListener(SwitchDateView switchDate, int index) {
        this.index = index;
        this.switchDate = switchDate;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0:
                SwitchDateView.onPreviousClick(switchDate, view);
                break;
            default:
                SwitchDateView.onNextClick(switchDate, view);
                break;
        }
    }
}
