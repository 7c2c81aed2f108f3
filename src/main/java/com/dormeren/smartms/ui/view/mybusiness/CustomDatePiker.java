/*
 * Form widget that shows one selected date and time, optionally behind a header toggle and
 * optionally with an editable duration in days or hours counted from a start date. calendar holds
 * the selected value and is clamped by setStartCalendar and setEndCalendar to the range they give.
 * initDate2 redraws the text from it, updateDuration derives the shown duration from calendar and
 * startCalendar, and applyDayInput goes the other way, turning a typed count back into calendar.
 * startCalendar has to be set before the duration, the typed count or the toggle is used, since
 * those read it without a null check.
 */
package com.dormeren.smartms.ui.view.mybusiness;

import app.util.DateUtils2;

import app.util.LanguageUtil;


import app.config3.AttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;


import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.customfont.CustomFontEditText;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import androidx.appcompat.app.AppCompatActivity;

import app.template.download.TaskExecutor;

import app.mybusiness.widgets.DatePickerClickListener;
import app.mybusiness.widgets.DateChangeListener;
import app.mybusiness.widgets.DateRangeListener;

public class CustomDatePiker extends LinearLayout {

    public final CustomFontEditText dayEditText;
    public final CustomFontTextView dayTextView;
    public final ImageView dateIconView;
    public final CustomFontTextView dateTextView;
    public final MyBusinessOptionsItemHeaderView headerView;
    public final RelativeLayout dateLayout;
    public final CustomFontTextView infoTextView;
    /**
     * These four come from the styled attributes, with -1 meaning absent.
     */
    public final int infoResId;
    public final boolean editableInfo;
    public final int titleResId;
    public DatePickerDialog datePickerDialog;
    public TimePickerDialog timePickerDialog;
    public AppCompatActivity activity;
    public Calendar calendar;
    public Calendar startCalendar;
    public Calendar endCalendar;
    /**
     * Defaults only; the constructor replaces both patterns and the 24-hour flag from DateUtils2.
     */
    public String datePattern = "dd/MM/yyyy - hh:mm aaa";
    public String timePattern = "HH:mm";
    public boolean use24HourFormat = false;
    public boolean pickOnlyHour;
    /**
     * pickOnlyHour zeroes the minute when the value is stored or drawn; pickOnlyDate drops the
     * time part from the shown text.
     */
    public boolean pickOnlyDate;
    public DateChangeListener dateChangeListener;
    public boolean required;
    public DateRangeListener enableDateListener;

    public CustomDatePiker(Context context) {
        this(context, null);

    }

    public CustomDatePiker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomDatePiker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        calendar = Calendar.getInstance();
        datePattern = DateUtils2.getDatePattern(getContext());
        timePattern = DateUtils2.getTimePattern(getContext());
        use24HourFormat = DateUtils2.is24HourLocale(getContext());

        TypedArray op = getContext().obtainStyledAttributes(attrs, AttrIds.SWITCH_ATTRS);
        titleResId = op.getResourceId(3, -1);
        editableInfo = op.getBoolean(0, false);
        infoResId = op.getResourceId(1, -1);
        required = op.getBoolean(2, false);
        op.recycle();

        STWLoggerHelper.LOGGER.d(Pair.create("CustomDatePiker", "initAttribute"), "MY_BUSINESS", "mTitleResId = " + titleResId + ", mIsEditableInfo = " + editableInfo + ", mInfoResId = " + infoResId);

        // Inflated with this as the root, so the layout is attached and the returned view is this;
        // that is why the two lookups on this find the same hierarchy.
        LinearLayout dateFormView = (LinearLayout) inflate(getContext(), R.layout.smartms_date_picker, this);

        headerView = dateFormView.findViewById(R.id.smartms_date_piker_header_view);
        dateLayout = dateFormView.findViewById(R.id.smartms_date_piker_form_value);
        dayEditText = dateFormView.findViewById(R.id.smartms_date_picker_editText);
        dayTextView = dateFormView.findViewById(R.id.smartms_date_picker_textView);
        dateTextView = findViewById(R.id.date_picker_text_view);
        dateIconView = findViewById(R.id.smartms_date_picker_imageView);

        // A title shows the header with a toggle, and a required field starts with its toggle
        // checked.
        if (titleResId > 0) {
            headerView.setVisibility(VISIBLE);
            headerView.setTitleTextView(titleResId);

            if (required) {
                headerView.setToggelCheked(true);
            }

        } else {
            headerView.setVisibility(GONE);
        }

        infoTextView = dateFormView.findViewById(R.id.smartms_date_picker_info_textView);

        // Editable info gets its text from updateDuration instead of the attribute.
        if (!editableInfo && infoResId > 0) {
            infoTextView.setText(infoResId);
        }

        headerView.setInputView(dateLayout);

        if (editableInfo) {
            // Caps the typed count at 4 characters.
            getDayEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            // Back closing the keyboard applies the typed count; returning false lets the IME
            // still close as usual.
            getDayEditText().setKeyPreImeListener((keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) applyDayInput();
                return false;
            });

            dayTextView.setOnClickListener(new DatePickerClickListener(this, 0));
            // Done applies the typed count and consumes the action; other IME actions pass
            // through.
            dayEditText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
                if (actionId != EditorInfo.IME_ACTION_DONE) return false;
                applyDayInput();
                return true;
            });
        }

        dateIconView.setOnClickListener(new DatePickerClickListener(this, 1));

        headerView.setMyBusinessOptionsItemHeaderListener(new TaskExecutor(this));

        STWLoggerHelper.LOGGER.d(Pair.create("CustomDatePiker", "initData"), "MY_BUSINESS", "initData() ");
        // A titled field whose toggle is not checked starts with the date hidden; otherwise the
        // date is drawn now, while startCalendar is still null, so no duration is shown yet.
        if (titleResId > 0 && (headerView.toggle == null || !headerView.toggle.isChecked())) {
            dateLayout.setVisibility(View.GONE);
        } else {
            initDate2();
        }
    }

    /**
     * Shows the date layout and redraws its text from calendar; date pattern dd/MM/yyyy and time
     * pattern HH:mm give dd/MM/yyyy HH:mm, or just the date when pickOnlyDate is set.
     */
    public final void initDate2() {

        STWLoggerHelper.LOGGER.d(Pair.create("CustomDatePiker", "initDate"), "MY_BUSINESS", "initDate() ");

        dateLayout.setVisibility(VISIBLE);

        // updateDuration reads startCalendar, so an editable field shows its duration only once
        // startCalendar is set.
        if (editableInfo) {
            dayTextView.setVisibility(VISIBLE);
            if (startCalendar != null) {
                updateDuration();
            }
        } else {
            dayEditText.setVisibility(GONE);
            dayTextView.setVisibility(GONE);
        }

        String pattern = datePattern;
        if (!pickOnlyDate) {
            pattern += getDateTimeSeparator() + timePattern;
        }

        // The minute is zeroed on calendar itself, not just in the shown text.
        if (pickOnlyHour) {
            calendar.set(Calendar.MINUTE, 0);
        }

        String dateString = DateUtils2.formatWithLocale(calendar.getTime(), pattern, LanguageUtil.getSupportedLocale());
        dateTextView.setText(dateString);

    }

    /**
     * False when there is no header or no toggle.
     */
    public final boolean isToggleChecked() {

        boolean isToggleChecked = false;

        if (headerView != null && headerView.toggle != null) {
            isToggleChecked = headerView.toggle.isChecked();
        }
        return isToggleChecked;
    }

    /**
     * Derives the shown count from calendar minus startCalendar plus one hour: the result is split
     * into whole days, hours and minutes, 30 or more minutes round the hours up, and a day count
     * above 0 wins over hours. Example: calendar 2 h 40 min after start gives 3 h 40 min, shown as
     * 4 hours; 22 h 45 min after start gives 23 h 45 min, the hours become 24 and the day count 1,
     * shown as 1 day.
     */
    public final void updateDuration() {

        long hoursDiff = calendar.getTimeInMillis() - startCalendar.getTimeInMillis() + 3600000;

        // Zero only when calendar is exactly one hour before the start, as applyDayInput sets it
        // for a count of 0; it is shown as 1 hour.
        if (hoursDiff == 0) {

            String description = getResources().getQuantityString(R.plurals.smartms_date_picker_hour_plurals, 1, "");
            dayTextView.setText(String.valueOf(1));
            dayEditText.setText(String.valueOf(1));
            infoTextView.setText(description);
            return;
        }

        // TimeUnit's constants run from NANOSECONDS up to DAYS, so reversing them takes the
        // largest unit first and each unit gets what the larger ones left.
        List<TimeUnit> units = new ArrayList<>(EnumSet.allOf(TimeUnit.class));
        Collections.reverse(units);
        Map<TimeUnit, Long> result = new LinkedHashMap<>();

        for (TimeUnit unit : units) {
            long diff = unit.convert(hoursDiff, TimeUnit.MILLISECONDS);
            long diffInMillisForUnit = unit.toMillis(diff);
            hoursDiff = hoursDiff - diffInMillisForUnit;
            result.put(unit, diff);
        }


        int interval = result.get(TimeUnit.DAYS).intValue();
        int hours = result.get(TimeUnit.HOURS).intValue();

        int minutes = result.get(TimeUnit.MINUTES).intValue();
        String description;
        // When the rounded hours reach 24 the day count goes up, and the hours value is then
        // unused because days are shown.
        if (minutes > 29) {
            hours++;
            if (hours > 23) { //next day
                interval++;
            }
        }

        if (interval > 0) {
            // The count picks the plural form of the unit label.
            description = getResources().getQuantityString(R.plurals.smartms_date_picker_day_plurals, interval, "");
            dayTextView.setText(String.valueOf(interval));
            dayEditText.setText(String.valueOf(interval));
            infoTextView.setText(description);

        } else {
            description = getResources().getQuantityString(R.plurals.smartms_date_picker_hour_plurals, hours, "");
            dayTextView.setText(String.valueOf(hours));
            dayEditText.setText(String.valueOf(hours));
            infoTextView.setText(description);
        }

    }

    /**
     * Leaves the day field's edit mode and moves the due date to the typed count of days (at
     * night, when the date is more than a day minus an hour ahead) or hours after the start, minus
     * the hour updateDuration adds, clamped to endCalendar. Text that is not a number puts the
     * shown value back and changes nothing.
     */
    public void applyDayInput() {
        dayEditText.setVisibility(View.GONE);
        dayTextView.setVisibility(View.VISIBLE);
        int input;
        try {
            // Empty text also fails to parse and takes this path.
            input = Integer.valueOf(dayEditText.getText().toString());
        } catch (NumberFormatException e) {
            dayEditText.setText(dayTextView.getText());
            return;
        }
        Calendar nightBefore = Calendar.getInstance();
        nightBefore.add(Calendar.DAY_OF_MONTH, 1);
        nightBefore.add(Calendar.HOUR_OF_DAY, -1);
        boolean isNight = nightBefore.before(calendar);
        // Example: start 10:00, count 3, not night: 10:00 minus one hour plus 3 hours is 12:00,
        // which updateDuration shows again as 3 hours. A count of 0 or less leaves 09:00, shown as
        // 1 hour.
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
        newCalendar.add(Calendar.HOUR_OF_DAY, -1);
        if (input > 0) {
            newCalendar.add(isNight ? Calendar.DAY_OF_MONTH : Calendar.HOUR_OF_DAY, input);
        }
        if (endCalendar != null && newCalendar.getTimeInMillis() > endCalendar.getTimeInMillis()) {
            calendar.setTimeInMillis(endCalendar.getTimeInMillis());
        } else {
            calendar.setTimeInMillis(newCalendar.getTimeInMillis());
        }
        // initDate2 redraws the date and, with startCalendar set, the duration.
        initDate2();
    }

    /**
     * Returns the text as last drawn, not a fresh formatting of calendar.
     */
    public String getFormattedDate() {
        if (dateTextView != null && dateTextView.getText() != null) {
            return dateTextView.getText().toString();
        }

        return "";
    }

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public Calendar getLocalStartCalendar() {
        return startCalendar;
    }

    /**
     * Zeroes seconds and milliseconds on the stored calendar itself and returns that same
     * instance.
     */
    public Calendar getSelectedCalendar() {

        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    /**
     * Keeps the caller's instance, so later clamping and minute zeroing change that object too; it
     * always redraws and makes the date layout visible, whatever the toggle.
     */
    public void setSelectedCalendar(Calendar calendar) {

        this.calendar = calendar;
        if (pickOnlyHour) {
            calendar.set(Calendar.MINUTE, 0);
        }

        initDate2();
    }

    /**
     * Stores the start (zeroing its minute under pickOnlyHour) and refreshes the duration for an
     * editable field. Example: start 14:00 with selection 13:00 moves the selection to 14:00,
     * which updateDuration shows as 1 hour.
     */
    public void setStartCalendar(Calendar startCalendar) {
        this.startCalendar = startCalendar;
        if (pickOnlyHour) {
            startCalendar.set(Calendar.MINUTE, 0);
        }
        STWLoggerHelper.LOGGER.d(Pair.create("CustomDatePiker", "setStartCalendar"), "MY_BUSINESS", "startCalander = " + startCalendar.getTimeInMillis());
        STWLoggerHelper.LOGGER.d(Pair.create("CustomDatePiker", "setStartCalendar"), "MY_BUSINESS", "mCalendar = " + calendar.getTimeInMillis());

        // A selected value earlier than the new start is moved up to the start, and it is redrawn
        // when the date is shown, that is with no title or with the toggle checked.
        if (this.startCalendar.getTimeInMillis() > calendar.getTimeInMillis()) {
            calendar.setTimeInMillis(this.startCalendar.getTimeInMillis());
            boolean isToggleChecked = false;
            if (headerView.toggle != null) {
                isToggleChecked = headerView.toggle.isChecked();
            }
            if (titleResId <= 0 || isToggleChecked) {
                initDate2();
            }
        }

        if (editableInfo) {
            updateDuration();
        }
        STWLoggerHelper.LOGGER.i(Pair.create("CustomDatePiker", "setStartCalendar"), "MY_BUSINESSWIDGET", "mStartTime: " + this.startCalendar.get(Calendar.HOUR) + ":" + this.startCalendar.get(Calendar.MINUTE));
    }

    /**
     * Pulls a later selection back to the end and redraws when the date is shown, as
     * setStartCalendar does for the start; the duration is not refreshed here.
     */
    public void setEndCalendar(Calendar endCalendar) {
        this.endCalendar = endCalendar;

        if (this.endCalendar.getTimeInMillis() < calendar.getTimeInMillis()) {
            calendar.setTimeInMillis(this.endCalendar.getTimeInMillis());
            boolean isToggleChecked = headerView.toggle != null && headerView.toggle.isChecked();
            if (titleResId <= 0 || isToggleChecked) {
                initDate2();
            }
        }
    }

    /**
     * Zeroes the minute of the current selection but does not redraw; the next initDate2 shows it.
     */
    public void setPickOnlyHour(boolean pickHourOnly) {
        this.pickOnlyHour = pickHourOnly;
        if (pickHourOnly) {
            if (calendar != null) {
                calendar.set(Calendar.MINUTE, 0);
            }
        }
    }

    /**
     * initDate2 and setPickOnlyDate put this between the date and time patterns.
     */
    public String getDateTimeSeparator() {
        return " ";
    }

    public String getDatePattern() {
        return datePattern;
    }

    public String getTimePattern() {
        return timePattern;
    }

    /**
     * Redraws the text at once but leaves calendar and the layout's visibility unchanged.
     */
    public void setPickOnlyDate(boolean pickDateOnly) {
        this.pickOnlyDate = pickDateOnly;

        String pattern = datePattern;
        if (!pickOnlyDate) {
            pattern += getDateTimeSeparator() + timePattern;
        }

        String dateString = DateUtils2.formatWithLocale(calendar.getTime(), pattern, LanguageUtil.getSupportedLocale());
        dateTextView.setText(dateString);
    }

    public void setToggleButtonChecked(boolean checked) {
        headerView.setToggelCheked(checked);
        updateDateVisibility(checked);
    }

    /**
     * Resets the selection to startCalendar before showing or hiding, so turning the toggle off
     * and on again drops the chosen date; startCalendar must be set.
     */
    public final void updateDateVisibility(boolean checked) {

        calendar.setTimeInMillis(startCalendar.getTimeInMillis());

        if (checked) {
            dateLayout.setVisibility(VISIBLE);
            initDate2();
        } else {
            dateLayout.setVisibility(GONE);
        }

    }

    public void setOnDateChangeListener(DateChangeListener dateChangeListener) {
        this.dateChangeListener = dateChangeListener;
    }

    public DateChangeListener getLocalOnDateChangeListener() {
        return this.dateChangeListener;
    }

    public void setIsRequired(boolean required) {
        this.required = required;
    }

    public void setOnEnableDateListener(DateRangeListener enableDateListener) {
        this.enableDateListener = enableDateListener;
    }

    public CustomFontEditText getDayEditText() {
        return dayEditText;
    }

    /**
     * Returns the shown duration count as text; with editable info, getInfo returns its unit
     * label.
     */
    public String getInfoDuration() {
        if (dayTextView.getText() != null) {
            return dayTextView.getText().toString();
        }
        return "";
    }

    public String getInfo() {
        if (infoTextView.getText() != null) {
            return infoTextView.getText().toString();
        }
        return "";
    }

    public CustomFontTextView getDayTextView() {
        return dayTextView;
    }

    public CustomFontTextView getDateTextView() {
        return dateTextView;
    }

    public MyBusinessOptionsItemHeaderView getHeaderView() {
        return headerView;
    }
}
