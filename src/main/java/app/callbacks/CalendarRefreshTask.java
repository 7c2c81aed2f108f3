/*
 * Reloads the events of the month the calendar screen currently shows and pushes them into the
 * month grid adapter. Option 0 stops there. Any other option also clears the event list below the
 * grid and refills it with the events of the cell selected in the grid adapter.
 */
package app.callbacks;

import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.data.item.CalendarEventModel;
import com.dormeren.smartms.ui.activity.CalendarViewActivity;
import app.attachment2.CalendarMonthAdapter;
import app.util.ListUtils;

import java.util.Calendar;
import java.util.List;

public final class CalendarRefreshTask implements Runnable {
    public final int option;
    public final CalendarViewActivity activity;

    public CalendarRefreshTask(CalendarViewActivity activity, int option) {
        this.option = option;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (option) {
            case 0:
                // Year and month are read from the activity's currentCalendar, so that calendar
                // must already point at the target month when the task runs.
                List<CalendarEventModel> months = STWAttachmentManager.getInstance().getCalendarListInMonth(activity,
                        activity.currentCalendar.get(Calendar.YEAR), activity.currentCalendar.get(Calendar.MONTH));
                // eventItems receives a copy, while the adapter receives the fetched list itself.
                activity.eventItems = ListUtils.copyList(months);
                activity.calendarAdapter.setEvents(months);
                break;
            default:
                List<CalendarEventModel> items = STWAttachmentManager.getInstance().getCalendarListInMonth(activity,
                        activity.currentCalendar.get(Calendar.YEAR), activity.currentCalendar.get(Calendar.MONTH));
                activity.eventItems = ListUtils.copyList(items);
                activity.calendarAdapter.setEvents(items);
                // selectedPosition is used as an index into the static dayCells list of date
                // strings. It must be within that list's range, or get throws.
                int selectedPosition = activity.calendarAdapter.selectedPosition;
                activity.eventAdapter.items.clear();
                activity.eventAdapter.notifyDataSetChanged();
                activity.eventAdapter.setEventsForDate((String) CalendarMonthAdapter.dayCells.get(selectedPosition), items);
                break;
        }
    }
}
