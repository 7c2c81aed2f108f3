/*
 * Receives the date chosen in the picker's date dialog and writes it into the picker's calendar.
 * Unless only a date is wanted, it then opens a lazily built time dialog bounded by the start and
 * end calendars. Next it rewrites the display text as date, separator and time, recalculates the
 * duration for editable pickers and notifies the picker's date-change listener. The display update
 * runs at once, before any time is picked; TimePickerTimeSetListener repeats it after a time is
 * set.
 */
package app.mybusiness.widgets;

import app.process.util.ProcessQueryHelper;
import app.util.DateUtils2;
import app.util.LanguageUtil;
import app.util.StringUtils;

import android.util.Pair;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.mybusiness.CustomDatePiker;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

import text.StringFormatter;

public final class DatePickerDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final CustomDatePiker picker;

    public DatePickerDateSetListener(CustomDatePiker customDatePiker) {
        this.picker = customDatePiker;
    }

    @Override
    // com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener
    public final void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        CustomDatePiker customDatePiker = this.picker;
        // Only year, month and day are replaced, so the hour and minute already in the calendar
        // stay and become the time dialog's starting point.
        customDatePiker.getCalendar().set(Calendar.YEAR, year);
        customDatePiker.getCalendar().set(Calendar.MONTH, month);
        customDatePiker.getCalendar().set(Calendar.DAY_OF_MONTH, day);
        if (!customDatePiker.pickOnlyDate) {
            // Built once and reused on later picks; fields 11 and 12 are HOUR_OF_DAY and MINUTE.
            if (customDatePiker.timePickerDialog == null) {
                int pickerHour = customDatePiker.calendar.get(11);
                int pickerMinute = customDatePiker.calendar.get(12);
                TimePickerTimeSetListener onTimeSetListener = new TimePickerTimeSetListener(customDatePiker);
                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(onTimeSetListener, pickerHour, pickerMinute, customDatePiker.use24HourFormat);
                customDatePiker.timePickerDialog = timePickerDialog;
                timePickerDialog.setOkText(R.string.ok);
                customDatePiker.timePickerDialog.setCancelText(R.string.cancel);
                customDatePiker.timePickerDialog.setAccentColor(ProcessQueryHelper.resolveThemeColor(customDatePiker.getContext(), R.attr.colorDialogButton, R.color.action_color));
            }
            Calendar calendar = customDatePiker.calendar;
            if (calendar != null) {
                // On every date pick, the reused dialog's preselected time is refreshed from the
                // calendar.
                customDatePiker.timePickerDialog.setInitialSelection(calendar.get(11), customDatePiker.calendar.get(12));
            }
            customDatePiker.timePickerDialog.setMaxTime(23, 59, 59);
            Calendar startCalendar = customDatePiker.startCalendar;
            // The lower bound applies only when the chosen day is the start day; on any other day
            // the whole day from 00:00:00 is allowed. Field 13 is SECOND.
            if (startCalendar == null || !DateUtils2.isSameDay(customDatePiker.calendar, startCalendar)) {
                customDatePiker.timePickerDialog.setMinTime(0, 0, 0);
            } else {
                customDatePiker.timePickerDialog.setMinTime(customDatePiker.startCalendar.get(11), customDatePiker.startCalendar.get(12), customDatePiker.startCalendar.get(13));
            }
            Calendar endCalendar = customDatePiker.endCalendar;
            // On the end day, hour and minute are each lowered by one and clamped at zero, and
            // seconds are set to zero. Example: end 14:30 gives a maximum of 13:29:00, end 09:00
            // gives 08:00:00, and end 00:45 gives 00:44:00.
            if (endCalendar == null || !DateUtils2.isSameDay(customDatePiker.calendar, endCalendar)) {
                customDatePiker.timePickerDialog.setMaxTime(23, 59, 59);
            } else {
                customDatePiker.timePickerDialog.setMaxTime(customDatePiker.endCalendar.get(11) - 1 > 0 ? customDatePiker.endCalendar.get(11) - 1 : 0, customDatePiker.endCalendar.get(12) - 1 > 0 ? customDatePiker.endCalendar.get(12) - 1 : 0, 0);
            }
            // With pickOnlyHour the minute selector is disabled; TimePickerTimeSetListener then
            // keeps the calendar's existing minute.
            customDatePiker.timePickerDialog.enableMinutes(!customDatePiker.pickOnlyHour);
            customDatePiker.timePickerDialog.show(customDatePiker.activity.getSupportFragmentManager(), "time_picker");
            STWLoggerHelper.LOGGER.i(Pair.create("CustomDatePiker", "showTimePicker"), "MY_BUSINESSWIDGET", "show time picker");
        }
        // The date is formatted from the calendar's year, month and day with the picker's date
        // pattern and the app's supported locale.
        String date = DateUtils2.formatDateFields(customDatePiker.getCalendar().get(1), customDatePiker.getCalendar().get(2), customDatePiker.getCalendar().get(5), customDatePiker.getDatePattern(), LanguageUtil.getSupportedLocale());
        int hour = customDatePiker.getCalendar().get(Calendar.HOUR_OF_DAY);
        int minute = customDatePiker.getCalendar().get(Calendar.MINUTE);
        String timePattern = customDatePiker.getTimePattern();
        // A fresh calendar for the current day carries only the picked hour and minute into the
        // time formatter.
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.set(Calendar.HOUR_OF_DAY, hour);
        timeCalendar.set(Calendar.MINUTE, minute);
        String time = DateUtils2.formatWithPattern(timePattern, timeCalendar.getTime());
        // The text changes only when both parts format to non-empty strings; otherwise the
        // previous text stays.
        if (!StringUtils.isEmpty(date) && !StringUtils.isEmpty(time)) {
            customDatePiker.getDateTextView().setText(StringFormatter.newBuilder(date).append(customDatePiker.getDateTimeSeparator()).append(time).toString());
        }
        if (customDatePiker.editableInfo) {
            customDatePiker.updateDuration();
        }
        // The listener receives the picker's own calendar object, not a copy.
        if (customDatePiker.getLocalOnDateChangeListener() != null) {
            customDatePiker.getLocalOnDateChangeListener().onCalendarChanged(customDatePiker.getCalendar());
        }
    }
}
