/*
 * Routes a click to one of four SchedulingDailyView handlers, picked by the index fixed at
 * construction, so one listener class serves several controls. Index 0 calls onDateClick, 1 calls
 * onNotificationClick, 2 calls onSearchClick, and any other value, negatives included, calls
 * onMoreClick.
 */
package com.dormeren.smartms.scheduling.ui.view;

import android.view.View;

public final class SchedulingDailyClickListener implements View.OnClickListener {
    public final int index;
    public final SchedulingDailyView dailyView;

    public SchedulingDailyClickListener(SchedulingDailyView dailyView, int index) {
        this.index = index;
        this.dailyView = dailyView;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0:
                SchedulingDailyView.onDateClick(dailyView, view);
                break;
            case 1:
                SchedulingDailyView.onNotificationClick(dailyView, view);
                break;
            case 2:
                SchedulingDailyView.onSearchClick(dailyView, view);
                break;
            default:
                SchedulingDailyView.onMoreClick(dailyView, view);
                break;
        }
    }
}
