/*
 * Click handler for the calendar's previous-month arrow. It logs the tap, empties the event list
 * under the grid, asks the activity to show the previous month and redraws the calendar.
 */
package app.callbacks;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.CalendarViewActivity;

public final class PreviousMonthClickListener implements View.OnClickListener {
    public final CalendarViewActivity activity;

    public PreviousMonthClickListener(CalendarViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        STWLoggerHelper.LOGGER.i(Pair.create("CalendarViewActivity", "setView"),
                "ATTACHMENT", "Calendar View : previous mounth arrow is clicked");
        // Clearing first keeps the old selection's events from staying on screen after the grid
        // moves back. The list is not refilled here.
        activity.eventAdapter.items.clear();
        activity.eventAdapter.notifyDataSetChanged();
        activity.showPreviousMonth();
        activity.refreshCalendarView();
    }
}
