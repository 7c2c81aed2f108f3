/*
 * One item-click listener shared by three kinds of owner, selected by option: the calendar
 * screen's day grid (0), a ListPopupMenu (4) and a DynamicGridView (any other value). The field
 * only holds the owner and is cast to the type that matches the option, so the option and the
 * object must be given as a matching pair or the cast throws. For the calendar, it moves the
 * highlight to the tapped day, switches month when a spill-over day is tapped, and fills the event
 * list for that date.
 */
package app.callbacks;

import android.view.View;
import android.widget.AdapterView;


import app.attachment2.CalendarMonthAdapter;
import app.attachment2.DayViewHolder;
import app.process.util.ProcessQueryHelper;
import app.util.ListUtils;
import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.activity.CalendarViewActivity;
import com.dormeren.smartms.ui.view.ListPopupMenu;
import com.dormeren.smartms.ui.view.PopupItemClickCallback;
import com.dormeren.smartms.ui.view.draggableGrid.DynamicGridView;

import java.util.ArrayList;
import java.util.List;

public final class MultiItemClickListener implements AdapterView.OnItemClickListener {
    public final int option;
    public final Object only;

    public MultiItemClickListener(Object only, int option) {
        this.option = option;
        this.only = only;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (option) {
            case 0:
                CalendarViewActivity activity = (CalendarViewActivity) only;
                // The event list is emptied and redrawn first, so nothing from the previously
                // selected day stays visible while the new date is handled.
                activity.eventAdapter.items.clear();
                activity.eventAdapter.notifyDataSetChanged();
                List<String> dates = CalendarMonthAdapter.dayCells;
                String date = dates.get(position);
                // Extract the day number from the string in the format "yyyy-MM-dd"
                int dayNumber = Integer.parseInt(date.split("-")[2].replaceFirst("^0*", ""));
                CalendarMonthAdapter monthAdapter = (CalendarMonthAdapter) parent.getAdapter();
                // Runs on the old highlightedView before that field is overwritten a few lines
                // below; doing it later would lose the reference to the previous cell.
                monthAdapter.highlightCell(monthAdapter.highlightedView);
                // Cast and style newly selected dayViewHolder
                DayViewHolder holder = (DayViewHolder) view.getTag();
                holder.dayContainer.setBackgroundResource(R.drawable.calendar_selected_shape);
                holder.eventMarker.setBackgroundResource(R.drawable.calendar_event_shape_selected);
                holder.dayLabel.setTextColor(ProcessQueryHelper.resolveThemeColor(monthAdapter.context, R.attr.color, R.color.colorAccentDark));

                // Takes a copy of the day strings as they are at this point, before any month
                // change further down.
                monthAdapter.dayNumbers = new ArrayList<>(dates);
                monthAdapter.highlightedView = view;

                // A day above 10 near the top of the grid (position under 8) is treated as
                // belonging to the previous month. A day under 7 beyond position 28 is treated as
                // belonging to the next month. For example, "30" at position 2 moves back one
                // month, while "3" at position 31 moves forward.
                if ((dayNumber > 10) && (position < 8)) {
                    // Clicked a day of the previous month shown in the first row
                    activity.showPreviousMonth();
                    activity.refreshCalendarView();
                    ((CalendarMonthAdapter) parent.getAdapter()).highlightCell(view);
                } else if ((dayNumber < 7) && (position > 28)) {
                    // Clicked a day of the next month shown in the last rows
                    activity.showNextMonth();
                    activity.refreshCalendarView();
                    ((CalendarMonthAdapter) parent.getAdapter()).highlightCell(view);
                }
                // date is the string read before any month switch, so the events shown are those
                // of the tapped day.
                activity.eventAdapter.setEventsForDate(date, ListUtils.copyList(activity.eventItems));
                break;
            case 4:
                ListPopupMenu p = (ListPopupMenu) only;
                PopupItemClickCallback listener = p.listener;
                // The popup's listener may be null. In that case the click is dropped.
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
                break;
            default:
                DynamicGridView dgv = (DynamicGridView) only;
                // The click is forwarded to the grid's user listener only when the grid is enabled
                // and not in edit mode. Taps in edit mode are swallowed.
                if (!dgv.editMode && dgv.isEnabled()) {
                    if (dgv.getUserItemClickListener() != null) {
                        dgv.getUserItemClickListener().onItemClick(parent, view, position, id);
                    }
                }
                break;
        }
    }
}
