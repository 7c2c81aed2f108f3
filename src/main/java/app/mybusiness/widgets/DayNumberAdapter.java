/*
 * Adapter for a grid of the day numbers 1 to 31 in a ProcessRepeatDaysMultiCheckView. Each cell is
 * a text view showing its day. Membership in selectedDays decides whether the cell is drawn
 * selected or plain, and clicks go to a ViewClickDispatcher built with this adapter.
 */
package app.mybusiness.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.contact.listeners.ViewClickDispatcher;
import app.process.util.ProcessQueryHelper;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.ui.view.mybusiness.ProcessRepeatDaysMultiCheckView;

import java.util.ArrayList;

public final class DayNumberAdapter extends BaseAdapter {
    public final Context context;
    /**
     * Holds selected days as strings such as "5". getView compares them against getItem's String,
     * so entries of any other type never match.
     */
    public ArrayList selectedDays = new ArrayList();
    public final ProcessRepeatDaysMultiCheckView repeatDaysView;

    public DayNumberAdapter(ProcessRepeatDaysMultiCheckView repeatDaysView, Context context) {
        this.repeatDaysView = repeatDaysView;
        this.context = context;
    }

    @Override
    public final int getCount() {
        // Fixed at 31, so every day number appears whatever the month.
        return 31;
    }

    @Override
    public final Object getItem(int position) {
        // Positions are 0-based and days are 1-based: position 0 gives "1" and position 30 gives
        // "31".
        return String.valueOf(position + 1);
    }

    @Override
    public final long getItemId(int position) {
        return position + 1L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView number;
        if (convertView == null) {
            number = new CustomFontTextView(context);
            // Padding is set only on newly created views; recycled views keep what they already
            // have.
            number.setPadding(13, 13, 13, 13);
        } else {
            number = (TextView) convertView;
        }
        number.setGravity(Gravity.CENTER);

        String item = (String) getItem(position);
        number.setText(item);

        // A new dispatcher is attached on every bind, replacing the one the recycled view carried.
        number.setOnClickListener(new ViewClickDispatcher(this, 7));
        if (selectedDays.contains(getItem(position))) {
            // The background is posted rather than set directly, so it is applied when the view's
            // message queue runs the runnable.
            number.post(new BackgroundSetterRunnable(number, 0));
                number.setTextColor(ProcessQueryHelper.resolveThemeColor(repeatDaysView.getContext(), R.attr.textColorInPrimary, R.color.colorWhite));
        } else {
            number.post(new BackgroundSetterRunnable(number, 1));
                number.setTextColor(ProcessQueryHelper.resolveThemeColor(repeatDaysView.getContext(), R.attr.textColorInSecondary, R.color.colorTextSecondary));
        }
        return number;
    }
}
