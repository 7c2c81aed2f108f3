/*
 * Writes a time picked in the time dialog into the CustomDatePiker's calendar and refreshes
 * everything that depends on it: the date-and-time text, the duration for editable pickers and the
 * date-change listener. onTimeSet serves the material time dialog built by
 * DatePickerDateSetListener. onTimeSets does the same for a framework TimePicker. Both keep the
 * calendar's date and seconds and change only the hour and, unless pickOnlyHour is set, the
 * minute.
 */
package app.mybusiness.widgets;

import app.util.DateUtils2;
import app.util.LanguageUtil;
import app.util.StringUtils;

import android.widget.TimePicker;

import com.dormeren.smartms.ui.view.mybusiness.CustomDatePiker;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Locale;

import text.StringFormatter;

public final class TimePickerTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final CustomDatePiker picker;

    public TimePickerTimeSetListener(CustomDatePiker customDatePiker) {
        this.picker = customDatePiker;
    }

    @Override
    // com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener
    public final void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        CustomDatePiker customDatePiker = this.picker;
        // The hour is stored as HOUR_OF_DAY in the 0 to 23 range, whatever display format the
        // dialog used.
        customDatePiker.getCalendar().set(Calendar.HOUR_OF_DAY, hourOfDay);
        // With pickOnlyHour the calendar keeps its earlier minute, matching the disabled minute
        // selector in the dialog.
        if (!customDatePiker.pickOnlyHour) {
            customDatePiker.getCalendar().set(Calendar.MINUTE, minute);
        }
        // Values are read back from the calendar rather than the arguments, so the text shows the
        // kept minute when only the hour was picked.
        int hour = customDatePiker.getCalendar().get(Calendar.HOUR_OF_DAY);
        int pickedMinute = customDatePiker.getCalendar().get(Calendar.MINUTE);
        String timePattern = customDatePiker.getTimePattern();
        Locale locale = LanguageUtil.getSupportedLocale();
        // A calendar for the current day holding the picked hour and minute; only its time part
        // reaches the formatter.
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.set(Calendar.HOUR_OF_DAY, hour);
        timeCalendar.set(Calendar.MINUTE, pickedMinute);
        // Unlike the date-set path, the time is formatted with the app's supported locale as well
        // as the pattern.
        String time = DateUtils2.formatWithLocale(timeCalendar.getTime(), timePattern, locale);
        String date = DateUtils2.formatDateFields(customDatePiker.getCalendar().get(1), customDatePiker.getCalendar().get(2), customDatePiker.getCalendar().get(5), customDatePiker.getDatePattern(), LanguageUtil.getSupportedLocale());
        // Both parts must be non-empty, or the displayed text stays as it was.
        if (!StringUtils.isEmpty(date) && !StringUtils.isEmpty(time)) {
            customDatePiker.getDateTextView().setText(StringFormatter.newBuilder(date).append(customDatePiker.getDateTimeSeparator()).append(time).toString());
        }
        if (customDatePiker.editableInfo) {
            customDatePiker.updateDuration();
        }
        // Listeners get the picker's live calendar, so any reference they keep sees later changes
        // made through the picker.
        if (customDatePiker.getLocalOnDateChangeListener() != null) {
            customDatePiker.getLocalOnDateChangeListener().onCalendarChanged(customDatePiker.getCalendar());
        }
    }

    /**
     * Same steps as onTimeSet for android.widget.TimePicker; only the hour and minute arguments
     * are used.
     */
    public final void onTimeSets(TimePicker view, int hourOfDay, int minute, int second, boolean selected) {
        CustomDatePiker customDatePiker = this.picker;
        customDatePiker.getCalendar().set(Calendar.HOUR_OF_DAY, hourOfDay);
        if (!customDatePiker.pickOnlyHour) {
            customDatePiker.getCalendar().set(Calendar.MINUTE, minute);
        }
        int hour = customDatePiker.getCalendar().get(Calendar.HOUR_OF_DAY);
        int pickedMinute = customDatePiker.getCalendar().get(Calendar.MINUTE);
        String timePattern = customDatePiker.getTimePattern();
        Locale locale = LanguageUtil.getSupportedLocale();
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.set(Calendar.HOUR_OF_DAY, hour);
        timeCalendar.set(Calendar.MINUTE, pickedMinute);
        String time = DateUtils2.formatWithLocale(timeCalendar.getTime(), timePattern, locale);
        String date = DateUtils2.formatDateFields(customDatePiker.getCalendar().get(1), customDatePiker.getCalendar().get(2), customDatePiker.getCalendar().get(5), customDatePiker.getDatePattern(), LanguageUtil.getSupportedLocale());
        if (!StringUtils.isEmpty(date) && !StringUtils.isEmpty(time)) {
            customDatePiker.getDateTextView().setText(StringFormatter.newBuilder(date).append(customDatePiker.getDateTimeSeparator()).append(time).toString());
        }
        if (customDatePiker.editableInfo) {
            customDatePiker.updateDuration();
        }
        if (customDatePiker.getLocalOnDateChangeListener() != null) {
            customDatePiker.getLocalOnDateChangeListener().onCalendarChanged(customDatePiker.getCalendar());
        }
    }
}
