/*
 * A compound date and time field: an optional header with a toggle, the formatted selected date, a
 * button that opens a separate date or time picker activity, and, when info is editable, a
 * days-or-hours count that moves the selection relative to startCalendar. The selection is kept in
 * calendar, while startCalendar and the optional endCalendar bound it. setStartCalendar,
 * setEndCalendar, applyDayInput and toggleInput pull calendar back into range or reset it, and
 * initDate2 then redraws the text and the count from that state. setStartCalendar must run before
 * the button, the toggle or the day input is used, because each of them reads startCalendar
 * without a null check.
 */
package com.dormeren.smartms.ui.view.mybusiness.widget;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dormeren.smartms.ui.view.customfont.CustomFontEditText;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessOptionsItemHeaderView;
import com.teamontherun.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import app.core.main.util.PermissionUtils;
import app.core.main.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CustomDatePiker extends LinearLayout {

    private final String TAG = "CustomDatePiker";

    /**
     * The current selection. setSelectedCalendar and setCalendar store the caller's object here
     * rather than copying into it, so later clamps and resets in this view also change the
     * caller's Calendar.
     */
    public Calendar calendar = Calendar.getInstance();

    /**
     * Optional upper bound: when it is null, neither the date picker intent nor applyDayInput
     * limits the selection from above.
     */
    public Calendar endCalendar;
    /**
     * Lower bound and reference point: updateRemainingTime measures the count from it, and
     * applyDayInput and toggleInput rebuild the selection from it.
     */
    public Calendar startCalendar;

    public DatePickerDialog datePickerDialog;
    public TimePickerDialog timePickerDialog;

    public OnDateChangeListener onDateChangeListener;
    public AppCompatActivity activity;

    public boolean useSystemFormat = false;
    /**
     * These initial values are replaced in the constructor by the patterns from DateFormatUtils.
     */
    public String datePattern = "dd/MM/yyyy - hh:mm aaa";
    public String timePattern = "HH:mm";
    public String dateTimeSeparator = " ";
    public boolean pickOnlyDate;
    /**
     * When true, the button opens the time picker instead of the date picker, and the minutes of
     * the selection and of startCalendar are forced to 0.
     */
    public boolean pickOnlyHour;
    /**
     * Holds -1 when the attribute is absent; any value above 0 means a header with a title is
     * shown.
     */
    public int titleResId;
    public int infoResId;
    public boolean isEditableInfo;
    public boolean isRequired;

    public CustomFontTextView infoTextView;
    public CustomFontTextView dateTextView;

    public ImageView dateButton;
    public CustomFontTextView dayTextView;
    public CustomFontEditText dayEditText;
    public RelativeLayout inputContainer;

    public MyBusinessOptionsItemHeaderView headerView;

    public CustomDatePiker(@NonNull Context context) {
        this(context, null);
    }

    public CustomDatePiker(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomDatePiker(@NonNull final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        datePattern = DateFormatUtils.getDatePattern(getContext());
        timePattern = DateFormatUtils.getTimePattern(getContext());
        useSystemFormat = DateFormatUtils.useSystemFormat(getContext());

        // Values are read by their position in the R.styleable.CustomDatePiker array, not by
        // attribute id; a missing resource gives -1 and a missing boolean gives false.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomDatePiker);
        titleResId = a.getResourceId(3, -1);
        isEditableInfo = a.getBoolean(0, false);
        infoResId = a.getResourceId(1, -1);
        isRequired = a.getBoolean(2, false);

        // The TypedArray goes back to the pool here, so no attribute can be read after this line.
        a.recycle();


        LOGGER.d(Pair.create(TAG, "initAttribute"), "MY_BUSINESS", "mTitleResId = " + titleResId
                + ", mIsEditableInfo = " + isEditableInfo
                + ", mInfoResId = " + infoResId);

        // View.inflate with a non-null root attaches the layout to that root and returns it, so
        // contentView is this view, and findViewById on either one finds the same children.
        final LinearLayout contentView = (LinearLayout) View.inflate(context, R.layout.view_custom_date_picker, this);
        headerView = (MyBusinessOptionsItemHeaderView) contentView.findViewById(R.id.view_custom_date_picker_header);
        inputContainer = (RelativeLayout) contentView.findViewById(R.id.view_custom_date_picker_date_piker_input_container);
        dayEditText = (CustomFontEditText) contentView.findViewById(R.id.view_custom_date_picker_date_piker_day_edit_text);
        dayTextView = (CustomFontTextView) contentView.findViewById(R.id.view_custom_date_picker_date_piker_day_text_view);
        dateTextView = (CustomFontTextView) findViewById(R.id.view_custom_date_picker_date_piker);
        dateButton = (ImageView) findViewById(R.id.view_custom_date_picker_date_piker_button);
        // A title turns the header on, and a required field starts with its toggle checked, which
        // initData reads below to decide whether the date is shown.
        if (titleResId > 0) {
            headerView.setVisibility(View.VISIBLE);
            headerView.setTitleTextView(titleResId);
            if (isRequired) {
                headerView.setToggelCheked(true);
            }
        } else {
            headerView.setVisibility(View.GONE);
        }

        infoTextView = (CustomFontTextView) contentView.findViewById(R.id.view_custom_date_picker_date_piker_info);

        // Fixed info text is set only for non-editable fields; editable ones get their text from
        // updateRemainingTime.
        if (!isEditableInfo && infoResId > 0) {
            infoTextView.setText(infoResId);
        }

        headerView.setInputView(inputContainer);


        if (isEditableInfo) {
            // Allows at most four characters in the hand-typed count.
            getDayEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            getDayEditText().setKeyPreImeListener(new CustomFontEditText.OnKeyPreImeListener() {

                // Back normally dismisses the keyboard before the field sees the key, so applying
                // on key-up commits what was typed. Returning false lets the event carry on to its
                // normal handling.
                @Override
                public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                    /* Adjust day on key back pressed */
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                        applyDayInput();
                    return false;
                }
            });

            dayTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swaps the editor in over the read-only count, puts the cursor at the end and
                    // asks for the keyboard explicitly.
                    getDayEditText().setVisibility(VISIBLE);
                    getDayEditText().requestFocus();
                    getDayEditText().setSelection(getDayEditText().length());
                    InputMethodManager smm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    smm.showSoftInput(getDayEditText(), 0);
                }
            });

            dayEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    switch (actionId) {
                        // Done commits the count and consumes the action; other actions are left
                        // unhandled.
                        case EditorInfo.IME_ACTION_DONE:
                            applyDayInput();
                            return true;
                    }
                    return false;
                }
            });

        }

        // Both branches pass the selection and startCalendar as epoch millis. The result goes back
        // to the hosting activity under the request codes in CustomField, not to this view.
        dateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pickOnlyHour) {
                    Context ctx = getContext();
                    Intent intent = new Intent(ctx, TimePickerActivity.class);
                    intent.putExtra(TimePickerActivity.TIME_PICKER_CURRENT_CALENDAR_KEY, calendar.getTimeInMillis());
                    intent.putExtra(TimePickerActivity.TIME_PICKER_LOCAL_START_CALENDAR_KEY, startCalendar.getTimeInMillis());

                    // Only an Activity can start another activity for a result; with any other
                    // context the tap just logs an error.
                    if (ctx instanceof Activity) {
                        Activity activity = (Activity) ctx;
                        activity.startActivityForResult(intent, CustomField.TIME_PICKER_ACTIVITY_REQUEST_CODE);
                    } else {
                        LOGGER.e(Pair.create(TAG, "Button.onClick"), "MY_BUSINESS",
                                "we cannot find a suitable android activity: " + "pickOnlyHour = " + pickOnlyHour);
                    }
                } else {

                    Context ctx = getContext();
                    Intent intent = new Intent(ctx, DatePickerActivity.class);
                    intent.putExtra(DatePickerActivity.DATE_PICKER_CURRENT_CALENDAR_KEY, calendar.getTimeInMillis());
                    intent.putExtra(DatePickerActivity.DATE_PICKER_LOCAL_START_CALENDAR_KEY, startCalendar.getTimeInMillis());

                    // The end bound is optional and is sent only to the date picker; the time
                    // picker gets no upper limit.
                    if (endCalendar != null) {
                        intent.putExtra(DatePickerActivity.DATE_PICKER_LOCAL_END_CALENDAR_KEY, endCalendar.getTimeInMillis());
                    }


                    if (ctx instanceof Activity) {
                        Activity activity = (Activity) ctx;
                        activity.startActivityForResult(intent, CustomField.DATE_PICKER_ACTIVITY_REQUEST_CODE);
                    } else {
                        LOGGER.e(Pair.create(TAG, "Button.onClick"), "MY_BUSINESS",
                                "we cannot find a suitable android activity: " + "pickOnlyHour = " + pickOnlyHour);
                    }

                }
            }
        });

        headerView.setMyBusinessOptionsItemHeaderListener(new MyBusinessOptionsItemHeaderView.MyBusinessOptionsItemHeaderListener() {
            @Override
            public void onToggelChanged(boolean isChecked) {

                toggleInput(isChecked);

            }
        });

        initData();
    }

    public boolean isHeaderChecked() {
        if (headerView != null) {
            return headerView.isChecked();
        } else {
            return false;
        }
    }

    /**
     * Sets the first display: with no title, or with the header checked, the date is drawn;
     * otherwise the input stays hidden until the toggle is turned on.
     */
    private void initData() {
        LOGGER.d(Pair.create(TAG, "initData"), "MY_BUSINESS", "initData() ");
        if (titleResId <= 0 || headerView.isChecked()) {
            initDate2();
        } else {
            inputContainer.setVisibility(GONE);
        }

    }

    /**
     * Each toggle resets the selection to startCalendar, so a value picked earlier is lost when
     * the field is switched off and on again. The listener gets the calendar when the field is
     * turned on and null when it is turned off.
     */
    public void toggleInput(boolean isChecked) {
        calendar.setTimeInMillis(startCalendar.getTimeInMillis());

        if (isChecked) {
            inputContainer.setVisibility(VISIBLE);
            initDate2();
        } else {
            inputContainer.setVisibility(GONE);
        }


        /* Notify listener if exists */
        if (onDateChangeListener != null) {
            if (isChecked) {
                onDateChangeListener.onDateChanged(calendar);
            } else {
                onDateChangeListener.onDateChanged(null);
            }
        }

    }

    /**
     * Redraws from the current state and shows the input whatever the header state is; callers
     * that must respect the header check it first, as setStartCalendar and setEndCalendar do. The
     * count is refreshed only once startCalendar exists, which is not yet the case during the
     * constructor.
     */
    public final void initDate2() {
        LOGGER.d(Pair.create(TAG, "initDate"), "MY_BUSINESS", "initDate() ");
        inputContainer.setVisibility(View.VISIBLE);
        /* Set remaining time */
        if (isEditableInfo) {
            dayTextView.setVisibility(View.VISIBLE);
            if (startCalendar != null) {
                updateRemainingTime();
            }
        } else {
            dayEditText.setVisibility(View.GONE);
            dayTextView.setVisibility(View.GONE);
        }
        /* Set selected date text */
        String pattern = datePattern;
        // The time part is appended unless only a date is wanted; in hour mode the time is still
        // shown, with its minutes set to 0 just below.
        if (!pickOnlyDate) {
            pattern = datePattern + dateTimeSeparator + timePattern;
        }

        if (pickOnlyHour) {
            calendar.set(Calendar.MINUTE, 0);
        }
        String dateText = DateFormatUtils.formatDate(calendar.getTime(), pattern, PermissionUtils.getLocale());
        dateTextView.setText(dateText);
    }

    /**
     * Shows the distance from startCalendar to the selection as whole days, or as hours when it is
     * under a day, with the matching plural info text. The extra hour makes up for the hour that
     * applyDayInput subtracts: start 10:00, input 5 in hour mode, selection 14:00, diff 4 h + 1 h
     * = 5 h, so 5 is shown again.
     */
    public void updateRemainingTime() {
        long diff = calendar.getTimeInMillis() - startCalendar.getTimeInMillis()
                + 60 * 60 * 1000;
        // A diff of exactly 0 means the selection is one hour before start, which applyDayInput
        // produces for an input of 0 or less; it is shown as 1 hour.
        if (diff == 0) {
            String slaInfo = getResources().getQuantityString(R.plurals.my_business_process_due_date_info_hour, 1, "");
            /* Set day/hrs input value */
            dayTextView.setText(String.valueOf(1));
            dayEditText.setText(String.valueOf(1));
            infoTextView.setText(slaInfo);
            return;
        }
        /* Retrieve elapsed time in days/hrs/mins */
        ArrayList<TimeUnit> timeUnits = new ArrayList<>(
                EnumSet.allOf(TimeUnit.class));

        // TimeUnit constants run from NANOSECONDS up to DAYS, so the reversed list takes whole
        // days first, then hours, minutes and the smaller units from what remains.
        Collections.reverse(timeUnits);
        Map<TimeUnit, Long> elapsedInformation = new LinkedHashMap<>();
        for (TimeUnit unit : timeUnits) {
            // convert truncates and the converted amount is subtracted, so each entry holds only
            // what the larger units left: 1 d 3 h 40 min of millis gives DAYS 1, HOURS 3, MINUTES
            // 40.
            long diffInDays = unit.convert(diff,
                    TimeUnit.MILLISECONDS);
            diff = diff - unit.toMillis(diffInDays);
            elapsedInformation.put(unit, diffInDays);
        }
        /* Retrieve days/hrs/mins */
        int days = elapsedInformation.get(TimeUnit.DAYS).intValue();
        int hours = elapsedInformation.get(TimeUnit.HOURS).intValue();

        long minutes = elapsedInformation.get(TimeUnit.MINUTES);
        // Rounds up from 30 minutes. A selection 22 h 45 min after start gives a diff of 23 h 45
        // min, which becomes 24 h and carries into days 1, hours 0.
        if (minutes > 29) {
            hours++;
            if (hours > 23) {
                hours = 0;
                days++;
            }
        }

        /* Generate info with correct plurals */
        String slaInfo;
        // Days take precedence, and the hour count is shown only when the rounded distance is
        // under one day. Both views get the same number, so the editor opens with the value on
        // display.
        if (days > 0) {
            slaInfo = getResources().getQuantityString(R.plurals.my_business_process_due_date_info, days, "");
            /* Set day/hrs input value */
            dayTextView.setText(String.valueOf(days));
            dayEditText.setText(String.valueOf(days));
        } else {
            slaInfo = getResources().getQuantityString(R.plurals.my_business_process_due_date_info_hour, hours, "");
            /* Set day/hrs input value */
            dayTextView.setText(String.valueOf(hours));
            dayEditText.setText(String.valueOf(hours));
        }
        infoTextView.setText(slaInfo);
    }

    /**
     * @return last selected calendar
     */
    public Calendar getCalendar() {
        return calendar;
    }

    public String getDatePattern() {
        return datePattern;
    }

    public CustomFontTextView getDateTextView() {
        return dateTextView;
    }

    public String getDateTimeSeparator() {
        return dateTimeSeparator;
    }

    public CustomFontEditText getDayEditText() {
        return dayEditText;
    }

    public CustomFontTextView getDayTextView() {
        return dayTextView;
    }

    /**
     * @return the formatted date currently displayed
     */
    @NonNull
    public String getFormattedDate() {
        if (dateTextView != null && dateTextView.getText() != null) {
            return dateTextView.getText().toString();
        }
        return "";
    }

    public MyBusinessOptionsItemHeaderView getHeaderView() {
        return headerView;
    }

    @NonNull
    public String getInfo() {
        if (infoTextView.getText() != null) {
            return infoTextView.getText().toString();
        }
        return "";
    }

    @NonNull
    public String getInfoDuration() {
        if (dayTextView.getText() != null) {
            return dayTextView.getText().toString();
        }
        return "";
    }

    public OnDateChangeListener getLocalOnDateChangeListener() {
        return onDateChangeListener;
    }

    public Calendar getLocalStartCalendar() {
        return startCalendar;
    }

    @NonNull
    public Calendar getSelectedCalendar() {
        // Truncates the stored calendar itself, not a copy, so the returned instance and this
        // view's selection are the same object.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public String getTimePattern() {
        return timePattern;
    }

    public void setActivity(@NonNull AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the selection without clamping it to the bounds or redrawing, unlike
     * setSelectedCalendar.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public void setEndCalendar(@NonNull Calendar endCalendar) {
        this.endCalendar = endCalendar;
        // A selection later than the new end is clamped down to it. The view is redrawn only when
        // the date is shown, that is with no header or with the header checked.
        if (this.endCalendar.getTimeInMillis() < calendar.getTimeInMillis()) {
            this.calendar.setTimeInMillis(this.endCalendar.getTimeInMillis());
            if (titleResId <= 0 || headerView.isChecked()) {
                initDate2();
            }
        }
    }

    public void setIsRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

    public void setOnDateChangeListener(@NonNull OnDateChangeListener onDateChangeListener) {
        this.onDateChangeListener = onDateChangeListener;
    }

    public void setPickOnlyDate(boolean pickOnlyDate) {
        this.pickOnlyDate = pickOnlyDate;

        // Redraws only the date text; unlike initDate2 it leaves visibility, the count and the
        // hour-mode minutes as they are.
        String pattern = this.datePattern;
        if (!pickOnlyDate) {
            pattern += dateTimeSeparator + timePattern;
        }
        String dateText = DateFormatUtils.formatDate(calendar.getTime(), pattern, PermissionUtils.getLocale());
        dateTextView.setText(dateText);
    }

    public void setPickOnlyHour(boolean pickOnlyHour) {

        this.pickOnlyHour = pickOnlyHour;
        // Clears only the selection's minutes and redraws nothing; setStartCalendar clears the
        // start's minutes only if this flag is already set when it runs.
        if (pickOnlyHour && calendar != null) {
            calendar.set(Calendar.MINUTE, 0);
        }
    }

    public void setSelectedCalendar(@NonNull Calendar selectedCalendar) {
        // Stores the caller's instance, then redraws through initDate2, which also shows the input
        // even when the header is unchecked.
        this.calendar = selectedCalendar;
        if (pickOnlyHour) {
            calendar.set(Calendar.MINUTE, 0);
        }
        initDate2();
    }

    public void setStartCalendar(@NonNull Calendar startCalendar) {
        this.startCalendar = startCalendar;
        if (pickOnlyHour) {
            this.startCalendar.set(Calendar.MINUTE, 0);
        }

        LOGGER.d(Pair.create(TAG, "setStartCalendar"), "MY_BUSINESS", "startCalander = " + startCalendar.getTimeInMillis());
        LOGGER.d(Pair.create(TAG, "setStartCalendar"), "MY_BUSINESS", "mCalendar = " + calendar.getTimeInMillis());

        // A selection earlier than the new start is raised to it and redrawn only when the date is
        // shown. The count is refreshed for editable info in every case, even while the input is
        // hidden.
        if (this.startCalendar.getTimeInMillis() > this.calendar.getTimeInMillis()) {
            this.calendar.setTimeInMillis(startCalendar.getTimeInMillis());
            if (titleResId <= 0 || headerView.isChecked()) {
                initDate2();
            }
        }
        if (isEditableInfo) {
            updateRemainingTime();
        }

        LOGGER.i(Pair.create(TAG, "setStartCalendar"), "MY_BUSINESSWIDGET", "mStartTime: " + this.startCalendar.get(Calendar.HOUR) + ":" + this.startCalendar.get(Calendar.MINUTE));
    }

    /**
     * Sets the header toggle, then applies the same reset and notification as a user toggle.
     */
    public void setToggleButtonChecked(boolean checked) {
        headerView.setToggelCheked(checked);
        toggleInput(checked);
    }

    public void applyDayInput() {
        /* Hide input */
        dayEditText.setVisibility(View.GONE);
        dayTextView.setVisibility(View.VISIBLE);

        /* Retrieve day/hrs input value*/
        int input;
        // Empty or non-numeric text restores the last shown count and leaves the selection
        // unchanged.
        try {
            input = Integer.valueOf(dayEditText.getText().toString());
        } catch (NumberFormatException e) {
            dayEditText.setText(dayTextView.getText());
            return;
        }

        /* Set new due date */
        Calendar nightBefor0650 = Calendar.getInstance();
        nightBefor0650.add(Calendar.DAY_OF_MONTH, 1);
        nightBefor0650.add(Calendar.HOUR_OF_DAY, -1);
        boolean isNight = nightBefor0650.before(calendar);

        Calendar newCalendar = Calendar.getInstance();
        newCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
        // The base is one hour before start; an input of 0 or less keeps that base, which
        // updateRemainingTime shows as 1 hour.
        newCalendar.add(Calendar.HOUR_OF_DAY, -1);
        if (input > 0) {
            if (isNight)
                newCalendar.add(Calendar.DAY_OF_MONTH, input);
            else
                newCalendar.add(Calendar.HOUR_OF_DAY, input);
        }

        // The result is clamped to endCalendar when one is set; initDate2 then redraws the text
        // and recomputes the count from the stored selection.
        if (endCalendar != null && newCalendar.getTimeInMillis() > endCalendar.getTimeInMillis()) {
            this.calendar.setTimeInMillis(endCalendar.getTimeInMillis());
        } else {
            this.calendar.setTimeInMillis(newCalendar.getTimeInMillis());
        }
        initDate2();
    }

    /**
     * Notified when the selected calendar changes or is cleared.
     */
    public interface OnDateChangeListener {

        /**
         * Gets this view's own selection object, not a copy, or null when the header toggle turns
         * the field off.
         */
        void onDateChanged(@Nullable Calendar calendar);
    }
}
