/*
 * Passes the context and AlertIntentFactory controller straight to BaseYearView and adds no
 * behaviour of its own.
 */
package com.dormeren.smartms.datepicker;

import android.content.Context;

import com.dormeren.smartms.datepicker.date.BaseYearView;

import datepicker.AlertIntentFactory;

public final class DatePickerYearView extends BaseYearView {
    public DatePickerYearView(Context context, AlertIntentFactory controller) {
        super(context, controller);
    }
}
