/*
 * Backs a list whose row kind is fixed by the chosen constructor. The context-only constructor
 * starts empty and is refilled by setEventsForDate, while the two-argument one takes its rows once
 * from the given list. Every BaseAdapter method switches on viewType. getView reuses a recycled
 * row by keeping its holder in the view's tag.
 */
package app.attachment2;

import app.channel.ValviRoTimerState;
import app.util.ListUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormeren.smartms.lib.core.data.item.CalendarEventModel;
import com.dormeren.smartms.ui.view.ItemViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * One adapter for two row kinds: viewType 0 lists calendar events, 1 lists ValviRoTimerState
 * entries.
 */
public final class CalendarAgendaAdapter extends BaseAdapter {
    /**
     * Set only by the constructors: 0 for the event list, 1 for timer entries.
     */
    public final int viewType;
    public final Context context;
    /**
     * Holds CalendarEventModel entries when viewType is 0 and ValviRoTimerState entries when it is
     * 1.
     */
    public final ArrayList items;

    public CalendarAgendaAdapter(Context context) {
        this.viewType = 0;
        this.context = context;
        this.items = new ArrayList();
        LayoutInflater.from(context);
    }

    /**
     * Keeps only events whose start time, formatted as yyyy-MM-dd in the default time zone, equals
     * date character for character, so date must use the same zero-padded form; the previous
     * contents are discarded even when nothing matches.
     */
    public void setEventsForDate(String date, List events) {
        ArrayList arrayList = this.items;
        arrayList.clear();
        for (int i = 0; i < events.size(); i++) {
            Calendar gregorianCalendar = new GregorianCalendar();
            gregorianCalendar.setTimeInMillis(((CalendarEventModel) events.get(i)).getStartDatetimeStamp());
            if (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(gregorianCalendar.getTime()).equals(date)) {
                arrayList.add((CalendarEventModel) events.get(i));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        switch (this.viewType) {
            case 0:
                return this.items.size();
            default:
                List list = (List) this.items;
                return list != null ? list.size() : 0;
        }
    }

    @Override
    public final Object getItem(int i) {
        switch (this.viewType) {
            case 0:
                return this.items.get(i);
            default:
                List list = (List) this.items;
                return list != null ? list.get(i) : null;
        }
    }

    @Override
    public final long getItemId(int i) {
        switch (this.viewType) {
            case 0:
                // Event rows all report id 0; timer rows use their position.
                return 0;
            default:
                return (long) i;
        }
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        switch (this.viewType) {
            case 0:
                Context context2 = this.context;
                AgendaViewHolder agendaHolder = null;
                if (view == null) {
                    // Event rows inflate with no parent, so the parent does not apply the layout
                    // parameters declared on the row's root.
                    view = View.inflate(context2, 2131558583, null);
                    agendaHolder = new AgendaViewHolder();
                    agendaHolder.hourText = (TextView) view.findViewById(2131364598);
                    agendaHolder.minuteText = (TextView) view.findViewById(2131364597);
                    agendaHolder.titleText = (TextView) view.findViewById(2131364599);
                    view.setTag(agendaHolder);
                } else {
                    agendaHolder = (AgendaViewHolder) view.getTag();
                }
                long startDatetimeStamp = ((CalendarEventModel) this.items.get(i)).getStartDatetimeStamp();
                boolean is24HourFormat = DateFormat.is24HourFormat(context2);
                Calendar gregorianCalendar = new GregorianCalendar();
                gregorianCalendar.setTimeInMillis(startDatetimeStamp);
                SimpleDateFormat format = null;
                // The split below relies on two-digit hours: in an English locale, 24-hour time
                // 09:45 shows hour 09 and minute :45, and 12-hour time 09 PM shows hour 09 and
                // minute " PM".
                if (is24HourFormat) {
                    format = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else {
                    format = new SimpleDateFormat("hh a", Locale.getDefault());
                }
                String str = "" + format.format(gregorianCalendar.getTime());
                agendaHolder.hourText.setText(str.substring(0, 2));
                agendaHolder.minuteText.setText(str.substring(2));
                agendaHolder.titleText.setText(((CalendarEventModel) this.items.get(i)).getTitle());
                return view;
            default:
                Context context = this.context;
                ItemViewHolder holder = null;
                if (view == null) {
                    ItemViewHolder holder2 = new ItemViewHolder();
                    view = LayoutInflater.from(context).inflate(2131558831, viewGroup, false);
                    holder2.icon = (ImageView) view.findViewById(2131363515);
                    holder2.label = (TextView) view.findViewById(2131363516);
                    // The label's original text colours are kept in its own tag at inflation, so
                    // an active row can restore them after its view was recycled from an inactive,
                    // tinted row.
                    holder2.label.setTag(holder2.label.getTextColors());
                    view.setTag(holder2);
                    holder = holder2;
                } else {
                    holder = (ItemViewHolder) view.getTag();
                }
                // viewType 1 rows cast items to ValviRoTimerState; this list must never hold
                // event models.
                ValviRoTimerState valviRoTimerState = (ValviRoTimerState) this.items.get(i);
                // rangeStart is passed as the icon's image resource and rangeEnd to the label's
                // setText.
                holder.icon.setImageResource(valviRoTimerState.rangeStart);
                holder.label.setText(valviRoTimerState.rangeEnd);
                // Inactive entries are tinted with a theme colour; active ones get the layout's
                // original text colour and no tint.
                if (valviRoTimerState.active) {
                    holder.label.setTextColor((ColorStateList) holder.label.getTag());
                    holder.icon.clearColorFilter();
                } else {
                    TypedValue typedValue = new TypedValue();
                    // The attribute is resolved with references followed, and its data is then
                    // used as a raw colour for both the label text and the icon filter.
                    context.getTheme().resolveAttribute(2130969917, typedValue, true);
                    int i2 = typedValue.data;
                    holder.label.setTextColor(i2);
                    holder.icon.setColorFilter(i2);
                }
                return view;
        }
    }

    /**
     * Builds a viewType 1 adapter whose rows are the list ListUtils.toArrayList returns for items.
     */
    public CalendarAgendaAdapter(Context context, List items) {
        this.viewType = 1;
        this.context = context;
        this.items = ListUtils.toArrayList(items);
    }
}
