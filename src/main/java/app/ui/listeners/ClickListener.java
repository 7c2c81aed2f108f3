/*
 * Handles a click in one of two ways chosen by kind. Kind 0 reports the stored position to a
 * PositionClickListener. Any other kind treats the target as a DateOptionViewHolder and shows a
 * DatePickerDialog whose DateSetListener gets the adapter, the preset calendar, the position and
 * the adapter's dateChangeCallback cast to FilterByDateListener.
 */
package app.ui.listeners;

import ui.mybusiness.adapter.DateOptionAdapter;
import ui.mybusiness.adapter.DateOptionViewHolder;
import ui.mybusiness.adapter.DateSetListener;

import app.mybusiness.widgets.FilterByDateListener;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;

import java.util.Calendar;

public final class ClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final int position;

    /**
     * The arguments come as position, kind, target; a target of the wrong type for kind fails with
     * ClassCastException on click.
     */
    public ClickListener(int position, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            // The position captured at construction is reported, not the view's current one.
            case 0:
                ((PositionClickListener) this.target).onItemClick(this.position);
                return;
            default:
                // Open a date picker preset to the other bound of the range, if set
                Calendar calendar = Calendar.getInstance();
                DateOptionViewHolder dateOptionViewHolder = (DateOptionViewHolder) this.target;
                DateOptionAdapter dateOptionAdapter = dateOptionViewHolder.adapter;
                Context context = dateOptionViewHolder.root.getContext();
                int position = this.position;
                // For example, position 0 with endDate set opens at endDate, and position 1 with
                // startDate set opens at startDate. Any other case, including position 2 or an
                // unset bound, opens at the current time from Calendar.getInstance().
                if (position == 0 && dateOptionAdapter.endDate != null) {
                    calendar.setTimeInMillis(dateOptionAdapter.endDate.getTimeInMillis());
                } else if (position == 1 && dateOptionAdapter.startDate != null) {
                    calendar.setTimeInMillis(dateOptionAdapter.startDate.getTimeInMillis());
                }
                if (calendar != null) {
                    new DatePickerDialog(context, new DateSetListener(dateOptionAdapter, calendar, position, (FilterByDateListener) dateOptionAdapter.dateChangeCallback), calendar.get(1), calendar.get(2), calendar.get(5)).show();
                }
                return;
        }
    }
}
