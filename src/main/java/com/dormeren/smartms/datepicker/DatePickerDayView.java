/*
 * Passes the context and AlertIntentFactory controller straight to BaseDayView and adds no
 * behaviour of its own.
 */
package com.dormeren.smartms.datepicker;

import android.content.Context;

import com.dormeren.smartms.datepicker.date.BaseDayView;

import datepicker.AlertIntentFactory;

public final class DatePickerDayView extends BaseDayView {
    public DatePickerDayView(Context context, AlertIntentFactory controller) {
        super(context, controller);
    }
}
