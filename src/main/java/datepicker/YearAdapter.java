/*
 * A list adapter for the date picker's year list, with one row per year from minYear to maxYear
 * inclusive. Each row is a TextViewWithCircularIndicator coloured from the picker model's accent
 * colour and theme. A row is flagged as selected when its year matches the year of the model's
 * selected calendar. The selected row is recorded in picker.selectedView.
 */
package datepicker;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import android.view.LayoutInflater;

import calendarday.CalendarDay;

import com.dormeren.smartms.datepicker.date.DatePickerView;
import com.dormeren.smartms.datepicker.date.TextViewWithCircularIndicator;

public final class YearAdapter extends BaseAdapter {
    public final int minYear;
    public final int maxYear;

    public final DatePickerView picker;

    public YearAdapter(DatePickerView picker, int minYear, int maxYear) {
        super();
        this.picker = picker;

        // Equal bounds are allowed and give a single row.
        if (minYear > maxYear) {
            throw new IllegalArgumentException("minYear > maxYear");
        }

        this.minYear = minYear;
        this.maxYear = maxYear;
    }

    @Override
    public int getCount() {
        // The range is inclusive, so 1900 to 2100 gives 201 rows.
        return maxYear - minYear + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 maps to minYear, so position 5 with minYear 2000 is 2000 + 5 = 2005.
        return minYear + position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TextViewWithCircularIndicator view;
        // A recycled row keeps the colours set when it was inflated; only its text and selection
        // are updated below. Colour changes made later in the model therefore reach only newly
        // inflated rows.
        if (convertView != null) {
            view = (TextViewWithCircularIndicator) convertView;
        } else {
            view = (TextViewWithCircularIndicator) LayoutInflater.from(parent.getContext()).inflate(2131559045, parent, false);
            final int color = ((DatePickerModel) picker.model).accentColor;
            final boolean darkTheme = ((DatePickerModel) picker.model).darkTheme;
            view.circleColor = color;
            view.circlePaint.setColor(color);
            // A ColorStateList takes the first state that matches. So a pressed row shows the
            // accent colour, a selected one shows white, and any other row shows white on a dark
            // theme or black otherwise.
            final ColorStateList textColor = new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_selected},
                    new int[]{}
            }, new int[]{
                    color,
                    Color.WHITE,
                    darkTheme ? Color.WHITE : Color.BLACK
            });
            view.setTextColor(textColor);
        }
        final int year = minYear + position;
        final DatePickerModel selectedItem = (DatePickerModel) picker.model;
        // The selected year is read from a CalendarDay built from the model's selected calendar in
        // the model's time zone.
        final boolean selected = new CalendarDay(selectedItem.selectedCalendar, selectedItem.getTimeZone()).year == year;
        view.setText(String.format(((DatePickerModel) picker.model).yearFormat, "%d", year));
        view.itemIsSelected = selected;
        view.requestLayout();
        // Only a matching row updates selectedView; rows that don't match leave it unchanged.
        if (selected) {
            picker.selectedView = view;
        }
        return view;
    }
}
