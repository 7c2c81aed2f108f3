/*
 * A ViewAnimator whose window-state-change accessibility events announce a formatted date instead
 * of their usual text. The date comes from dateMillis, which callers set through setDateMillis.
 */
package com.dormeren.smartms.datepicker.date;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ViewAnimator;

public class AccessibleDateAnimator extends ViewAnimator {
    /**
     * Milliseconds since the epoch; stays zero until setDateMillis is called.
     */
    public long dateMillis;

    public AccessibleDateAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public final boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {

        // Only this event type is rewritten: its text list is cleared and given one string with
        // weekday, date and year, and returning true skips the superclass population. Every other
        // event type goes to ViewAnimator.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            event.getText().clear();
            final String dayOfWeekText = DateUtils.formatDateTime(getContext(), dateMillis,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
            event.getText().add(dayOfWeekText);
            return true;
        } else {
            return super.dispatchPopulateAccessibilityEvent(event);
        }
    }

    public void setDateMillis(long _dateMillis) {
        dateMillis = _dateMillis;
    }

}
