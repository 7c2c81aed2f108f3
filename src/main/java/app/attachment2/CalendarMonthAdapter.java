/*
 * Lays out one month as a grid of yyyy-MM-dd strings that starts with the trailing days of the
 * previous month and runs for the month's week count times seven cells. The grid lives in the
 * static dayCells list, which every instance shares and which each constructor and rebuildGrid
 * call clears, so all instances show the most recently built grid. getView marks cells found in
 * eventDays, which setEvents fills. It styles cells of neighbouring months through getDayInfo and
 * gives todayKey's cell its own background.
 */
package app.attachment2;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.process.util.ProcessQueryHelper;

import com.dormeren.smartms.lib.core.data.item.CalendarEventModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public final class CalendarMonthAdapter extends BaseAdapter {
    public static final ArrayList dayCells = new ArrayList();
    public ArrayList dayNumbers;
    public ArrayList eventDays;
    public GregorianCalendar gridStart;
    public View highlightedView;
    public final GregorianCalendar month;
    public View selectedView;
    public final SimpleDateFormat dateFormat;
    public final LayoutInflater inflater;
    public final Context context;
    /**
     * The date the passed calendar held at construction, read before the constructor moves that
     * calendar to day 1.
     */
    public final String todayKey;
    public int selectedPosition;
    public boolean isSelecting;
    public CalendarMonthAdapter(Context context, GregorianCalendar gregorianCalendar) {
        Context context2 = context;
        this.context = context2;
        inflater = LayoutInflater.from(context2);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat simpleDateFormat = dateFormat;
        Calendar cal = (Calendar) gregorianCalendar;
        todayKey = simpleDateFormat.format(cal.getTime());
        month = gregorianCalendar;
        // Field 5 is DAY_OF_MONTH; month refers to the caller's own calendar object, so the caller
        // sees it moved to the first of the month.
        cal.set(5, 1);
        dayCells.clear();
        dayNumbers = new ArrayList();
        eventDays = new ArrayList();
        rebuildGrid();
    }

    public final void rebuildGrid() {
        eventDays.clear();
        dayCells.clear();
        highlightedView = null;
        // Works on a clone, so month stays at day 1; firstDay is that day's DAY_OF_WEEK, 1 for
        // Sunday through 7 for Saturday.
        GregorianCalendar currentMonth = (GregorianCalendar) (GregorianCalendar) month.clone();
        gridStart = currentMonth;
        int firstDay = currentMonth.get(7);
        int cellCount = gridStart.getActualMaximum(4) * 7;
        if (gridStart.get(2) == gridStart.getActualMinimum(2)) {
            // January steps back to December of the previous year; any other month steps back one
            // month within the same year.
            gridStart.set(gridStart.get(1) - 1, gridStart.getActualMaximum(2), 1);
        } else {
            gridStart.set(2, gridStart.get(2) - 1);
        }
        // Counts back from the previous month's last day so day 1 lands in column firstDay: a
        // month starting on Wednesday (4) after a 30-day month gives 30 - 3 + 1 = 28, so the grid
        // begins 28, 29, 30, 1. A Sunday start gives 31, which the lenient calendar rolls over to
        // day 1 of the current month.
        int startDay = (gridStart.getActualMaximum(5) - (firstDay - 1)) + 1;
        GregorianCalendar cursor = (GregorianCalendar) gridStart.clone();
        cursor.set(5, startDay);
        for (int i = 0; i < cellCount; i++) {
            dayCells.add(dateFormat.format(cursor.getTime()));
            cursor.add(5, 1);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns whether the cell belongs to a neighbouring month, plus the day number with leading
     * zeros stripped. A day above 10 in positions 0 to 7, or a day below 7 after position 28,
     * counts as neighbouring. Position 2 with day 29 gives (true, "29"), position 30 with day 03
     * gives (true, "3"), and position 15 with day 15 gives (false, "15").
     */
    public static Pair getDayInfo(int position, List list) {
        String days = ((String) list.get(position)).split("-")[2].replaceFirst("^0*", "");
        int dayNum = Integer.parseInt(days);
        int packedFlags = (dayNum <= 10 || position >= 8) &&
                        !(dayNum < 7 && position > 28)
                ? 0 : 1;
        return new Pair<>(packedFlags != 0, days);
    }

    /**
     * Returns a cell to its unselected look using the position stored in its label's tag; when
     * dayNumbers is empty it stops after resetting the marker background.
     */
    public final void highlightCell(View view) {
        isSelecting = false;
        if (view != null) {
            DayViewHolder holder = (DayViewHolder) view.getTag();
            holder.eventMarker.setBackgroundResource(2131230933);
            if (holder.dayLabel.getTag() != null) {
                int position = Integer.parseInt((String) holder.dayLabel.getTag());
                if (dayNumbers.size() == 0) {
                    return;
                }
                if (((String) dayNumbers.get(position)).equals(todayKey)) {
                    holder.dayContainer.setBackgroundResource(2131230932);
                } else {
                    holder.dayContainer.setBackgroundResource(2131231130);
                }
                if (((Boolean) getDayInfo(position, dayNumbers).first)) {
                    holder.dayLabel.setTextColor(ProcessQueryHelper.resolveThemeColor(context, 2130969913, 2131100141));
                } else {
                    holder.dayLabel.setTextColor(ProcessQueryHelper.resolveThemeColor(context, 2130969912, 2131100098));
                }
            } else {
                holder.dayLabel.setTextColor(ProcessQueryHelper.resolveThemeColor(context, 2130969912, 2131100098));
                holder.dayContainer.setBackgroundResource(2131231130);
            }
        }
    }

    /**
     * Replaces eventDays with the yyyy-MM-dd start day of each event in the default time zone;
     * several events on one day just add repeated keys.
     */
    public final void setEvents(List list) {
        eventDays = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Calendar cal = new GregorianCalendar();
            cal.setTimeInMillis(((CalendarEventModel) list.get(i)).getStartDatetimeStamp());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            eventDays.add(format.format(cal.getTime()));
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return dayCells.size();
    }

    @Override
    public final Object getItem(int i) {
        return dayCells.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return 0;
    }

    @Override
    public final View getView(int index, View view, ViewGroup group) {
        View c = view;
        DayViewHolder h;
        if (c == null) {
            c = inflater.inflate(2131558582, group, false);
            h = new DayViewHolder();
            h.dayContainer = (RelativeLayout) c.findViewById(2131362659);
            h.dayLabel = (TextView) c.findViewById(2131364594);
            h.eventMarker = c.findViewById(2131363217);
            // The position tag is set on inflation and again whenever a view is recycled.
            h.dayLabel.setTag("" + index);
            c.setTag(h);
        } else {
            h = (DayViewHolder) c.getTag();
            h.dayLabel.setTag("" + index);
        }
        String dayStr = (String) dayCells.get(index);
        if (dayStr.length() == 1) {
            dayStr = "0" + dayStr;
        }
        h.eventMarker.setBackgroundResource(2131230933);
        // Cells without events hide the marker as INVISIBLE rather than GONE, so every cell keeps
        // the same layout.
        if (dayStr.length() > 0 && eventDays != null && eventDays.contains(dayStr)) {
            h.eventMarker.setVisibility(0);
        } else {
            h.eventMarker.setVisibility(4);
        }
        Pair dayInfo = getDayInfo(index, (List) dayCells);
        Context ctx = context;
        if ((boolean) dayInfo.first) {
            h.dayLabel.setTextColor(ProcessQueryHelper.resolveThemeColor(ctx, 2130969913, 2131100141));
            h.dayContainer.setBackgroundResource(2131231130);
        } else {
            h.dayLabel.setTextColor(ProcessQueryHelper.resolveThemeColor(ctx, 2130969912, 2131100098));
            boolean isToday = ((String) dayCells.get(index)).equals(todayKey);
            if (isToday) {
                h.dayContainer.setBackgroundResource(2131230932);
                // Rendering today's cell records it as selectedPosition and selectedView; when
                // isSelecting is set, it also becomes highlightedView with the selected
                // backgrounds and colours.
                selectedPosition = index;
                selectedView = c;
                if (isSelecting) {
                    highlightedView = c;
                    h.dayContainer.setBackgroundResource(2131230936);
                    h.dayLabel.setTextColor(ProcessQueryHelper.resolveThemeColor(ctx, 2130969911, 2131100052));
                    h.eventMarker.setBackgroundResource(2131230934);
                }
            } else {
                h.dayContainer.setBackgroundResource(2131231130);
            }
        }
        h.dayLabel.setText((CharSequence) dayInfo.second);
        return c;
    }
}
