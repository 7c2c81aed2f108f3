/*
 * Lets the user edit the priority, schedule date, due date and repeat rule of one process, chosen
 * by the process_uuid intent extra. onCreate reads the intent extras, looks up the stored
 * ProcessItem through STWProcessManager and fills the picker and spinner views from it, and only
 * then attaches listener objects that are given this activity. saveOptions collects the current
 * view state into an STWProcessOptions and hands it to STWProcessManager. It runs on a valid back
 * press and when the background event arrives. The schedule picker must be set up first, because
 * the due-date and repeat-end pickers take their earliest allowed time from it.
 * onSaveInstanceState and onRestoreInstanceState carry only the sections whose toggles are on
 * across recreation.
 */
package com.dormeren.smartms.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager;
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessOptions;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessOptionsItemHeaderView;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessPriorityView;
import com.dormeren.smartms.ui.view.mybusiness.ProcessRepeatDaysMultiCheckView;
import com.dormeren.smartms.ui.view.mybusiness.widget.CustomDatePiker;
import com.dormeren.smartms.util.CommonUtil;
import com.teamontherun.R;

import events.MainEvent;
import common.client.app.lib.feature.activity.navigation.DialogHelper;
import common.client.app.ui.listener.ProcessOptionsDueDateChangeListener;
import common.client.app.ui.listener.ProcessOptionsNavigationClickListener;
import common.client.app.ui.listener.ProcessOptionsRepeatDaysSelectedListener;
import common.client.app.ui.listener.ProcessOptionsRepeatEndDateChangeListener;
import common.client.app.ui.listener.ProcessOptionsRepeatFrequencySelectedListener;
import common.client.app.ui.listener.ProcessOptionsRepeatSelectedListener;
import common.client.app.ui.listener.ProcessOptionsRepeatToggleChangeListener;
import common.client.app.ui.listener.ProcessOptionsScheduleDateChangeListener;
import common.client.app.util.DateFormatUtils;
import app.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * The repeat spinner position and the stored frequency code are not the same number: saveOptions
 * maps positions 0, 1, 2 and 3 to codes 4, 1, 2 and 3, and onCreate maps code 4 back to position
 * 0. The frequency spinner position is always the stored repeat value minus one.
 */
public class MyBusinessProcessOptionsActivity extends BaseActivity {
    public MyBusinessPriorityView priorityView;
    public CustomDatePiker scheduleDatePicker;
    public CustomDatePiker dueDatePicker;
    public SwitchCompat repeatToggle;
    public RelativeLayout repeatContainer;
    public LinearLayout repeatDetailContainer;
    public Spinner repeatSpinner;
    public Spinner repeatFrequencySpinner;
    public CustomDatePiker repeatEndDatePicker;
    /**
     * Read from the repeat_allowed extra, which defaults to true. When it is false, the repeat
     * container is hidden, the repeat listeners are not attached and saveOptions saves repeat as
     * disabled.
     */
    public boolean repeatAllowed;
    /**
     * Zero means the user may edit the priority. Any other value is shown read-only and is always
     * saved with priority marked as used.
     */
    public int templatePriority;
    /**
     * When true, the due picker is marked required and switched on, and its latest allowed date is
     * dueDateTimeframe days after the schedule time or after now.
     */
    public boolean dueDateMandatory;
    /**
     * The day count added to form the latest allowed due date. It defaults to -1 when the extra is
     * absent.
     */
    public int dueDateTimeframe;
    /**
     * The key used for the process lookup in onCreate, for the save call, and for matching the
     * process-changed event in onMainEventReceived.
     */
    public String processUuid;
    public String processName;
    /**
     * Used as the frequency text in the repeat summary whenever the frequency spinner is past
     * position 0. Position 0 uses a fixed resource word instead.
     */
    public String frequencyLabel;
    public CustomFontTextView repeatSummaryView;
    public boolean isTabletLayout = false;
    public Toolbar toolbar;
    /**
     * Holds the frequency spinner position. It is written by onCreate from the stored repeat value
     * and by onRestoreInstanceState from the bundle.
     */
    public int repeatValueSelection = 0;
    /**
     * Holds the selected repeat days string that onRestoreInstanceState reads from the bundle.
     */
    public String repeatDaysSelection = "";
    public ProcessItem processItem;
    public ProcessRepeatDaysMultiCheckView repeatDaysView;

    public boolean isSaveRequested = false;

    @Override
    public int getActivityType() {
        return 1;
    }

    /**
     * Back is the save path. The activity stays open when the repeat-days check fails. Otherwise
     * it saves, marks the result as a save, and then finishes through the superclass.
     */
    @Override
    public void onBackPressed() {
        STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessProcessOptionsActivity", "onBackPressed"), "MY_BUSINESS", "onBackPressed Called");
        boolean doBackPressedAction = true;
        // The soft keyboard is hidden using the window token of the due picker's input view, so it
        // does not stay up after the screen closes.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(dueDatePicker.inputView.getWindowToken(), 0);
        String tag = "MyBusinessProcessOptionsActivity";
        String key = "onClickSaveProcess";

        Pair tagAndKey = Pair.create(tag, key);
        String message = "Save button clicked";

        String tag1 = "MY_BUSINESS";
        STWLoggerHelper.LoggerDelegate logger = STWLoggerHelper.LOGGER;
        logger.i(tagAndKey, tag1, message);


        // Blocks leaving while repeat spinner position 3 is chosen with no days ticked. Position 3
        // is the only one whose saveOptions branch stores repeat-on days. The check reads only the
        // spinner position and the days view, not the repeat toggle.
        if(this.repeatSpinner.getSelectedItemPosition() == ((Number)Integer.valueOf(3)).intValue() && StringUtils.isEmpty(this.repeatDaysView.getSelectedDays())) {
            // Colours the days label with the error colour and shows a long toast, so the user
            // sees which field is missing.
            this.repeatDaysView.labelView.setTextColor(ContextCompat.getColor(this.repeatDaysView.getContext(), R.color.login_error_prompt_color));
            logger.w(Pair.create("MyBusinessProcessOptionsActivity", "onClickSaveProcess"), "MY_BUSINESS", "No day is selected for repeat option");
            Toast.makeText(this.getApplicationContext(), (CharSequence)this.getResources().getString(R.string.my_business_options_repeat_on_error), Toast.LENGTH_LONG).show();
            doBackPressedAction = false;
        } else {
            // saveOptions runs before setResult, so the stored options are already written when
            // the caller receives the result.
            this.saveOptions();
            // The result reuses the activity's own launch intent, so the caller gets back the
            // extras it sent plus is_save_action. A fresh Intent is used only when getIntent
            // returns null.
            Intent dataIntent = this.getIntent();
            if(dataIntent == null) {
                dataIntent = new Intent();
            }

            dataIntent.putExtra("is_save_action", true);
            // -1 is Activity.RESULT_OK.
            this.setResult(-1, dataIntent);
        }

        // super.onBackPressed finishes the activity, so it is skipped when validation failed and
        // the user stays on the screen to fix the days.
        if(doBackPressedAction) {
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_business_options);
        toolbar = findViewById(R.id.activity_my_business_options_toolbar);
        toolbar.setTitle(getString(R.string.options_dialog_title));
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_back_icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        priorityView = findViewById(R.id.activity_my_business_options_priority_view);
        scheduleDatePicker = findViewById(R.id.activity_my_business_options_schedule_view);
        scheduleDatePicker.setActivity(this);

        // Builds today at hour 15, minute 0, keeping the current seconds. It is the reference for
        // the earliest selectable schedule time.
        Calendar fifteenThirty = Calendar.getInstance();
        fifteenThirty.set(Calendar.HOUR_OF_DAY, 15);
        fifteenThirty.set(Calendar.MINUTE, 0);

        Calendar now15ZeroTen = Calendar.getInstance();
        // At 16:20 the schedule start becomes 17:20, one hour from now. At 10:05 it becomes today
        // 15:00, so the earliest schedule time is never before 15:00 today.
        if (now15ZeroTen.after(fifteenThirty)) {
            now15ZeroTen.add(Calendar.HOUR_OF_DAY, 1);
        } else {
            now15ZeroTen.setTimeInMillis(fifteenThirty.getTimeInMillis());
        }

        scheduleDatePicker.setStartCalendar(now15ZeroTen);
        // The schedule picker chooses only whole hours.
        scheduleDatePicker.setPickOnlyHour(true);
        dueDatePicker = findViewById(R.id.activity_my_business_options_due_date_view);
        dueDatePicker.setActivity(this);
        // The due date's earliest time is one hour after the schedule time when scheduling is on,
        // or one hour after now otherwise. For a schedule at 15:00 the due picker starts at 16:00.
        Calendar startCalDueDate = Calendar.getInstance();
        if (scheduleDatePicker.isHeaderChecked()) {
            startCalDueDate.setTimeInMillis(scheduleDatePicker.getSelectedCalendar().getTimeInMillis());
        }
        startCalDueDate.add(Calendar.HOUR_OF_DAY, 1);
        dueDatePicker.setStartCalendar(startCalDueDate);
        repeatToggle = findViewById(R.id.activity_my_business_options_repeat_toggle);
        repeatContainer = findViewById(R.id.activity_my_business_options_repeat_container);
        repeatDetailContainer = findViewById(R.id.activity_my_business_options_repeat_detail_container);
        repeatSpinner = findViewById(R.id.activity_my_business_options_repeat);
        repeatFrequencySpinner = findViewById(R.id.activity_my_business_options_repeat_frequency);
        repeatDaysView = findViewById(R.id.activity_my_business_options_repeat_frequency_days_multi_check);
        repeatDaysView.setIitemSelected(new ProcessOptionsRepeatDaysSelectedListener(this));
        repeatEndDatePicker = findViewById(R.id.activity_my_business_options_repeat_end_date_view);
        // This runs before the repeat spinner has an adapter. The spinner then reports no position
        // in 0 to 3, so the repeat-end start keeps the unshifted schedule-or-now time.
        updateRepeatEndDatePicker();
        repeatSummaryView = findViewById(R.id.activity_my_business_options_repeat_summary);
        videoStreamingBar = findViewById(R.id.video_streaming_header_bar);
        Intent dataIntent = getIntent();
        // Without an intent, every field keeps its Java default. repeatAllowed is then false, the
        // priority stays editable, and processUuid stays null.
        if (dataIntent == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("MyBusinessProcessOptionsActivity", "initResolver"), "MY_BUSINESS", "Intent is null");
        } else {
            repeatAllowed = dataIntent.getBooleanExtra("repeat_allowed", true);
            templatePriority = dataIntent.getIntExtra("process_priority", 0);
            dueDateMandatory = dataIntent.getBooleanExtra("due_date_mandatory", false);
            // When the extra is missing, -1 moves the due end one day before the schedule-or-now
            // time.
            dueDateTimeframe = dataIntent.getIntExtra("due_date_timeframe", -1);
            dueDatePicker.setIsRequired(dueDateMandatory);
            processUuid = dataIntent.getStringExtra("process_uuid");
            processName = dataIntent.getStringExtra("process_name");
            STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessProcessOptionsActivity", "initResolver"), "MY_BUSINESS", "mProcessUUID = " + processUuid);
        }
        DateFormatUtils.getDatePattern(this);
        DateFormatUtils.getTimePattern(this);
        isTabletLayout = DateFormatUtils.isTabletLayout(this);

        // A null result means no stored process matches the uuid. The views then keep their setup
        // defaults, apart from the mandatory due-date case further down.
        processItem = STWProcessManager.getInstance().getProcessByUuid(this, processUuid);
        toolbar.setSubtitle(processName);
        // With a timeframe of 3 and scheduling on for the 10th at 15:00, the latest due date is
        // the 13th at 15:00. With scheduling off, it is three days from now.
        if (dueDateMandatory) {
            Calendar startCalDue;
            startCalDue = Calendar.getInstance();
            if (scheduleDatePicker.isHeaderChecked()) {
                startCalDue.setTimeInMillis(scheduleDatePicker.getSelectedCalendar().getTimeInMillis());
            }
            startCalDue.add(Calendar.DAY_OF_YEAR, dueDateTimeframe);
            dueDatePicker.setEndCalendar(startCalDue);
        }
        // The due start is computed again from the schedule picker's current state, giving the
        // same one-hour offset as earlier.
        final Calendar startCalDue;
        startCalDue = Calendar.getInstance();
        if (scheduleDatePicker.isHeaderChecked()) {
            startCalDue.setTimeInMillis(scheduleDatePicker.getSelectedCalendar().getTimeInMillis());
        }
        startCalDue.add(Calendar.HOUR_OF_DAY, 1);
        dueDatePicker.setStartCalendar(startCalDue);
        // The spinner is filled from the frequency options array and opens at position 0. Stored
        // repeat settings loaded below may change that selection.
        if (repeatAllowed) {
            repeatContainer.setVisibility(View.VISIBLE);
            String[] repeatOptions = getResources().getStringArray(R.array.my_business_options_repeat_frequency_options);
            ArrayAdapter<String> repeatOptionsAdapter = new ArrayAdapter<String>(this, R.layout.layout_option_drop_down, repeatOptions);
            repeatOptionsAdapter.setDropDownViewResource(R.layout.item_widget_spinner_dropdown);
            repeatSpinner.setAdapter(repeatOptionsAdapter);
            repeatSpinner.setSelection(0);
        } else {
            repeatContainer.setVisibility(View.GONE);
        }
        STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessProcessOptionsActivity", "initData"), "MY_BUSINESS", "mTemplatePriority = " + templatePriority);
        // For an editable priority, a stored process restores its own priority only when that
        // process marks priority as used. Otherwise the toggle is off and the value shown is 2,
        // the same default saveOptions writes when the toggle is off.
        if (templatePriority == 0) {
            priorityView.setEditable(true);
            if (processItem != null) {
                boolean isProcessPriorityUsed = processItem.isPriorityUsed();
                int processPriority = processItem.getPriority();
                STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessProcessOptionsActivity", "initData"), "MY_BUSINESS", "processPriority = " + processPriority + ", isProcessPriorityUsed = " + isProcessPriorityUsed);
                if (isProcessPriorityUsed) {
                    priorityView.setToggleButtonChecked(true);
                    priorityView.setPriority(processPriority);
                } else {
                    priorityView.setToggleButtonChecked(false);
                    priorityView.setPriority(2);
                }
            }
        } else {
            priorityView.setEditable(false);
            priorityView.setPriority(templatePriority);
        }
        // The stored label replaces the process_name extra as the toolbar subtitle.
        if (processItem != null) {
            processName = processItem.getLabel();
            toolbar.setSubtitle(processName);
            if (processItem.isScheduled()) {
                scheduleDatePicker.setToggleButtonChecked(true);
                String scheduleDateStr = processItem.getScheduledDate();
                if (!StringUtils.isEmpty(scheduleDateStr)) {
                    // The stored date strings must be decimal epoch milliseconds, the form
                    // saveOptions writes with String.valueOf. Other text makes Long.valueOf throw
                    // NumberFormatException.
                    long scheduleDate = Long.valueOf(scheduleDateStr);
                    Calendar calendarSchedule = Calendar.getInstance();
                    calendarSchedule.setTimeInMillis(scheduleDate);
                    scheduleDatePicker.setSelectedCalendar(calendarSchedule);
                    Calendar curCal = Calendar.getInstance();
                    curCal.setTime(calendarSchedule.getTime());
                }
            } else {
                scheduleDatePicker.setToggleButtonChecked(false);
            }
            // The due section is turned on when the process has a due date or a due date is
            // mandatory. An empty stored due string leaves the picker on its default time.
            boolean toggleOnForDueDate = processItem.isDue() || dueDateMandatory;
            if (toggleOnForDueDate) {
                dueDatePicker.setToggleButtonChecked(true);
                String dueDateStr = processItem.getDueDate();
                if (!StringUtils.isEmpty(dueDateStr)) {
                    long dueDate = Long.valueOf(dueDateStr);
                    Calendar calendarDue = Calendar.getInstance();
                    calendarDue.setTimeInMillis(dueDate);
                    Calendar now1 = Calendar.getInstance();
                    // A stored due time already in the past is replaced by one hour from now, so
                    // the picker never opens before its start calendar.
                    if (now1.after(calendarDue)){
                        calendarDue = Calendar.getInstance();
                        calendarDue.add(Calendar.HOUR_OF_DAY, 1);
                    }
                    dueDatePicker.setSelectedCalendar(calendarDue);
                }
            } else {
                dueDatePicker.setToggleButtonChecked(false);
            }
            if (repeatAllowed) {
                STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessProcessOptionsActivity", "initData"), "MY_BUSINESS", "initData Repeat is Allowed :");
                if (processItem.isRepeat()) {
                    repeatDetailContainer.setVisibility(View.VISIBLE);
                    repeatToggle.setChecked(true);
                    // Stored code 4 is shown at position 0, and codes 1 to 3 at the position of
                    // the same number. This is the reverse of the switch in saveOptions.
                    int repeatFrequency = processItem.getRepeatFrequency();
                    int repeatPosition = repeatFrequency;
                    if (repeatFrequency == 4) {
                        repeatPosition = 0;
                    }
                    repeatSpinner.setSelection(repeatPosition);
                    if (repeatFrequency == 3) {
                        // The stored repeat-on string is split on a comma followed by a space. The
                        // days view is given each entry as a list element.
                        String[] formatedRepeatOn = processItem.getRepeatOn().split(", ");
                        ArrayList<String> repeatOnArray = new ArrayList(Arrays.asList(formatedRepeatOn));
                        repeatDaysView.setSelectedDaysList(repeatOnArray);
                    }
                    // The stored repeat value is converted to a spinner position by subtracting
                    // one, so a value of 3 selects position 2. A value of 0 also selects position
                    // 0, and saveOptions would later write it back as 1.
                    int repeatFrequencyValue = processItem.getRepeatValue();
                    if (repeatFrequencyValue == 0) {
                        repeatFrequencyValue = 0;
                    } else {
                        repeatFrequencyValue = repeatFrequencyValue - 1;
                    }
                    repeatValueSelection = repeatFrequencyValue;
                    repeatFrequencySpinner.setSelection(repeatFrequencyValue);
                    {
                        String repeatEndDateStr = processItem.getRepeatEndDate();
                        if (!StringUtils.isEmpty(repeatEndDateStr)) {
                            long repeatEndDate = Long.valueOf(repeatEndDateStr);
                            long currentDate = System.currentTimeMillis();
                            // A stored end date in the past is moved up to now before it is shown.
                            if (repeatEndDate < currentDate) {
                                repeatEndDate = currentDate;
                            }
                            Calendar calendarRepeatEnd = Calendar.getInstance();
                            calendarRepeatEnd.setTimeInMillis(repeatEndDate);
                           // For every frequency except the one stored as 4, the shown end date is
                           // one day earlier than the stored one, so the 1st becomes the last day
                           // of the previous month.
                           if(repeatFrequency != 4){
                                calendarRepeatEnd.add(Calendar.DAY_OF_MONTH, -1);
                            }
                            repeatEndDatePicker.setSelectedCalendar(calendarRepeatEnd);
                        }
                    }
                    // The summary is built from the days view after the stored days were applied,
                    // so monthly text lists them.
                    String repeatOnDaysHasSelected = repeatDaysView.getSelectedDays();
                    updateRepeatSummary(repeatOnDaysHasSelected);
                } else {
                    repeatToggle.setChecked(false);
                    repeatDetailContainer.setVisibility(View.GONE);
                }
            } else {
                repeatDetailContainer.setVisibility(View.GONE);
            }

        } else if (processItem == null && dueDateMandatory) {
            dueDatePicker.setIsRequired(true);
            dueDatePicker.setToggleButtonChecked(true);
        }

        // Listeners are attached only after all initial values are set. The toggle's setChecked
        // calls during setup therefore do not reach its change listener. The four repeat listeners
        // are attached only when repeat is allowed.
        toolbar.setNavigationOnClickListener(new ProcessOptionsNavigationClickListener(this));
        dueDatePicker.setOnDateChangeListener(new ProcessOptionsDueDateChangeListener(this));
        scheduleDatePicker.setOnDateChangeListener(new ProcessOptionsScheduleDateChangeListener(this));
        if (repeatAllowed) {
            repeatToggle.setOnCheckedChangeListener(new ProcessOptionsRepeatToggleChangeListener(this));
            repeatEndDatePicker.setOnDateChangeListener(new ProcessOptionsRepeatEndDateChangeListener(this));
            repeatSpinner.setOnItemSelectedListener(new ProcessOptionsRepeatSelectedListener(this));
            repeatFrequencySpinner.setOnItemSelectedListener(new ProcessOptionsRepeatFrequencySelectedListener(this));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // The first back key event goes through the validating onBackPressed and is consumed.
        // Repeats of a held key and all other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessProcessOptionsActivity", "onKeyDown"), "MY_BUSINESS", "onKeyDown Called");
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMainEventReceived(@Nullable MainEvent event) {
        // Reacts to app-wide events while the screen is open. Only the three action codes below
        // have an effect, and a null event is only logged.
        if(event == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("MyBusinessProcessOptionsActivity", "onMainEventReceived"), "MESSAGE", "event is null, abort event received");
        } else {
            int eventAction = event.action;
            STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessProcessOptionsActivity", "onMainEventReceived"), "MESSAGE", "event received with action = " + eventAction);
            Object eventObject = event.data;
            // For the action that logs ALLOW_MY_BUSINESS_FEATURE_CHANGED, the app navigates home
            // with no transition and the options are not saved.
            if(eventAction == 2034) {
                STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessProcessOptionsActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : ALLOW_MY_BUSINESS_FEATURE_CHANGED");
                DialogHelper.navigateHome(this, CommonUtil.TransitionAnimationEnum.NO_TRANSITION, -1);
            } else if(eventAction == 2078) {
                STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessProcessOptionsActivity", "onMainEventReceived"), "MY_BUSINESS", "Observer : APPLICATION_BECAME_ON_BACKGROUND");
                saveOptions();
            } else if(eventAction == 2086 && eventObject != null) {
                String uuid = (String)eventObject;
                // The screen closes when the process is gone or isIOwn reports false for it. The
                // process is looked up again, so current stored state decides this, not the copy
                // from onCreate.
                if(this.processUuid.equals(uuid)) {
                    ProcessItem processItem = STWProcessManager.getInstance().getProcessByUuid(this, uuid);
                    if(processItem != null) {
                        if(!processItem.isIOwn()) {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            }

        }
    }


    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Each value is restored only when its section's toggle is already checked, matching the
        // conditions under which onSaveInstanceState wrote it. The call to super first restores
        // the view states that these checks read.
        super.onRestoreInstanceState(savedInstanceState);
        if (dueDatePicker.isHeaderChecked()) {
            long savedTimeDue = savedInstanceState.getLong("due_date");
            Calendar calendarDueDate = Calendar.getInstance();
            calendarDueDate.setTimeInMillis(savedTimeDue);
            dueDatePicker.setSelectedCalendar(calendarDueDate);
        }
        if (scheduleDatePicker.isHeaderChecked()) {
            long savedTimeSchedule = savedInstanceState.getLong("schedule_date");
            Calendar calendarScheduleDate = Calendar.getInstance();
            calendarScheduleDate.setTimeInMillis(savedTimeSchedule);
            scheduleDatePicker.setSelectedCalendar(calendarScheduleDate);
        }
        if (repeatToggle.isChecked()) {
            long savedRepeatEndDate = savedInstanceState.getLong("repeat_end_date");
            Calendar calendarRepeatEndDate = Calendar.getInstance();
            calendarRepeatEndDate.setTimeInMillis(savedRepeatEndDate);
            repeatEndDatePicker.setSelectedCalendar(calendarRepeatEndDate);
            // The repeat-frequency position and the days string go only into fields. Only the
            // repeat spinner's selection is applied directly to a view here.
            repeatValueSelection = savedInstanceState.getInt("repeat_frequency_spinner");
            repeatDaysSelection =  savedInstanceState.getString("repeat_frequency_spinner_days_multi_check");
            repeatSpinner.setSelection(savedInstanceState.getInt("repeat_spinner"));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Times are stored as epoch milliseconds under fixed keys. The repeat keys are written
        // only when the repeat toggle is on, which keeps them in step with the reads in
        // onRestoreInstanceState.
        super.onSaveInstanceState(outState);
        if (dueDatePicker.isHeaderChecked()) {
            outState.putLong("due_date", dueDatePicker.getSelectedCalendar().getTimeInMillis());
        }
        if (scheduleDatePicker.isHeaderChecked()) {
            outState.putLong("schedule_date", scheduleDatePicker.getSelectedCalendar().getTimeInMillis());
        }
        if (repeatToggle.isChecked()) {
            outState.putLong("repeat_end_date", repeatEndDatePicker.getSelectedCalendar().getTimeInMillis());
            outState.putInt("repeat_spinner", repeatSpinner.getSelectedItemPosition());
            outState.putInt("repeat_frequency_spinner", repeatFrequencySpinner.getSelectedItemPosition());
            outState.putString("repeat_frequency_spinner_days_multi_check", repeatDaysView.getSelectedDays());
        }
    }

    /**
     * Sets the earliest repeat end to one period after the schedule time, or after now when
     * scheduling is off. The period comes from the repeat spinner position. Only position 0 keeps
     * time-of-day picking; positions 1 to 3 pick dates only.
     */
    public void updateRepeatEndDatePicker() {
        repeatEndDatePicker.setActivity(MyBusinessProcessOptionsActivity.this);
        Calendar startCal = Calendar.getInstance();
        if (scheduleDatePicker.isHeaderChecked()) {
            startCal.setTimeInMillis(scheduleDatePicker.getSelectedCalendar().getTimeInMillis());
        }
        // With a schedule at 09:00 on the 10th, position 0 gives 10:00 on the 10th, position 1
        // gives the 11th, position 2 gives the 17th, and position 3 gives the same day next month.
        // Any other position leaves the start and the picking mode unchanged.
        switch (repeatSpinner.getSelectedItemPosition()) {
            case 0:
                repeatEndDatePicker.setPickOnlyDate(false);
                startCal.add(Calendar.HOUR_OF_DAY, 1);
                break;
            case 1:
                repeatEndDatePicker.setPickOnlyDate(true);
                startCal.add(Calendar.DAY_OF_MONTH, 1);
                break;
            case 2:
                repeatEndDatePicker.setPickOnlyDate(true);
                startCal.add(Calendar.WEEK_OF_MONTH, 1);
                break;
            case 3:
                repeatEndDatePicker.setPickOnlyDate(true);
                startCal.add(Calendar.MONTH, 1);
                break;
        }
        repeatEndDatePicker.setStartCalendar(startCal);
    }

    /**
     * Builds one STWProcessOptions from the views and saves it for processUuid. Dates are written
     * as epoch-millisecond strings, which onCreate reads back with Long.valueOf.
     */
    public final void saveOptions() {
        STWProcessOptions options = new STWProcessOptions();
        int priority;
        int priorityToggleState;
        int repeatFrequency;
        // An editable priority is saved as the chosen value only when the priority header toggle
        // is on. A missing header counts as off, which saves priority 2 with priority not used.
        if (templatePriority == 0) {
            priority = priorityView.getPeriority();
            MyBusinessOptionsItemHeaderView headerView = priorityView.headerView;
            priorityToggleState = headerView != null && headerView.isToggleChecked() ? 1 : 0;
            options.setPriority(priorityToggleState != 0 ? priority : 2);
            options.setPriorityUsed(priorityToggleState != 0);
        } else {
            options.setPriority(templatePriority);
            options.setPriorityUsed(true);
        }
        // Each date is written only when its section is enabled. A disabled section sends just the
        // disabled flag.
        boolean hasDueDate = dueDatePicker.isHeaderChecked();
        options.enableDueDate(hasDueDate);
        if (hasDueDate) {
            options.setDueDate(String.valueOf(dueDatePicker.getSelectedCalendar().getTimeInMillis()));
        }
        boolean hasScheduleDate = scheduleDatePicker.isHeaderChecked();
        options.enableScheduleDate(hasScheduleDate);
        if (hasScheduleDate) {
            options.setScheduleDate(String.valueOf(scheduleDatePicker.getSelectedCalendar().getTimeInMillis()));
        }
        if (repeatAllowed) {
            boolean repeatEnable = repeatToggle.isChecked();
            options.enableRepeat(repeatEnable);
            if (repeatEnable) {
                // Positions map to stored codes 4, 1, 2 and 3. The repeat value is always the
                // frequency position plus one, so position 0 saves 1. Only position 3 also stores
                // the repeat-on days. An unmatched position saves code 0 with no repeat value.
                switch (repeatSpinner.getSelectedItemPosition()) {
                    case 0:
                        repeatFrequency = 4;
                        options.setRepeatValue(repeatFrequencySpinner.getSelectedItemPosition() + 1);
                        break;
                    case 1:
                        repeatFrequency = 1;
                        options.setRepeatValue(repeatFrequencySpinner.getSelectedItemPosition() + 1);
                        break;
                    case 2:
                        repeatFrequency = 2;
                        options.setRepeatValue(repeatFrequencySpinner.getSelectedItemPosition() + 1);
                        break;
                    case 3:
                        repeatFrequency = 3;
                        options.setRepeatValue(repeatFrequencySpinner.getSelectedItemPosition() + 1);
                        options.setRepeatOn(repeatDaysView.getSelectedDays());
                        break;
                    default:
                        repeatFrequency = 0;
                }
                options.setRepeatFrequency(repeatFrequency);
                STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessProcessOptionsActivity", "saveOptions"), "MY_BUSINESS", "COLUMN_REPEAT_FREQUENCY : " + repeatFrequency);
                options.setRepeatEndDate(String.valueOf(repeatEndDatePicker.getSelectedCalendar().getTimeInMillis()));
            } else {
                // Turning repeat off clears every repeat field, so old repeat values are not kept
                // with the disabled flag.
                options.setRepeatValue( 0);
                options.setRepeatOn( null);
                options.setRepeatFrequency(0);
                options.setRepeatEndDate(null);
            }
        } else {
            // When repeat is not allowed, only the disabled flag is set. The other repeat fields
            // are left unset on the options object.
            options.enableRepeat(false);
        }
        // The last argument is passed as null.
        STWProcessManager.getInstance().saveProcessOptions(this, this.processUuid, options, null);
    }

    /**
     * Writes a one-line description of the repeat rule into repeatSummaryView. The repeat spinner
     * position chooses the wording, and the frequency position chooses between a fixed unit word
     * and frequencyLabel. The due-date duration and info are appended whenever the due section is
     * on.
     */
    public void updateRepeatSummary(String repeatOnDaysHasSelected) {
        String weekDay;
        String repeatSummary = "";
        Date todayDate;
        int repeatType = repeatSpinner.getSelectedItemPosition();
        String repeatFrequency;
        // When the repeat end date falls on today, the today template is used instead of the
        // template with an end date. The weekly branch does not use this flag.
        boolean  todayIsLastRepeat = DateFormatUtils.isSameDay(repeatEndDatePicker.getSelectedCalendar(), Calendar.getInstance());
        if (repeatType == 0) {
            // Position 0 of the frequency spinner is the single-unit case, which uses the hour
            // word from resources. Higher positions use frequencyLabel.
            if (repeatFrequencySpinner.getSelectedItemPosition() == 0) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder = stringBuilder.append(getResources().getString(R.string.my_business_options_repeat_summary_frequency_hour));
                repeatFrequency = stringBuilder.toString();
                if (dueDatePicker.isHeaderChecked()) {
                    if(todayIsLastRepeat)
                    {
                        repeatSummary =  String.format(getString(R.string.my_business_options_repeat_summary_value_today),repeatFrequency,repeatEndDatePicker.getFormattedDate());
                        repeatSummary += String.format(getString(R.string.my_business_options_repeat_summary_value_with_due_date), dueDatePicker.getInfoDuration())+ " " + dueDatePicker.getInfo();
                    }else {
                        repeatSummary = String.format(getString(R.string.my_business_options_repeat_summary_value_without_due_date),repeatFrequency,repeatEndDatePicker.getFormattedDate());
                        repeatSummary += String.format(getString(R.string.my_business_options_repeat_summary_value_with_due_date), dueDatePicker.getInfoDuration())+ " " + dueDatePicker.getInfo();}
                } else {
                    if(todayIsLastRepeat)
                        repeatSummary = String.format(getString(R.string.my_business_options_repeat_summary_value_today),repeatFrequency,repeatEndDatePicker.getFormattedDate());
                    else
                        repeatSummary = String.format(getString(R.string.my_business_options_repeat_summary_value_without_due_date),repeatFrequency,repeatEndDatePicker.getFormattedDate());
                }
            } else if (repeatFrequencySpinner.getSelectedItemPosition() > 0) {
                // Same four combinations as above, with frequencyLabel as the frequency text.
                STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessProcessOptionsActivity", "setRepeatSummaryLabel"), "MY_BUSINESS", "repeat for > 1 hour ");
                if (dueDatePicker.isHeaderChecked()) {
                    if (todayIsLastRepeat)
                    {
                        repeatSummary = String.format(getString(R.string.my_business_options_repeat_summary_value_today),frequencyLabel,repeatEndDatePicker.getFormattedDate());
                        repeatSummary += String.format(getString(R.string.my_business_options_repeat_summary_value_with_due_date), dueDatePicker.getInfoDuration())+ " " + dueDatePicker.getInfo();
                    } else
                    {
                        repeatSummary = String.format(getString(R.string.my_business_options_repeat_summary_value_without_due_date),frequencyLabel,repeatEndDatePicker.getFormattedDate());
                        repeatSummary += String.format(getString(R.string.my_business_options_repeat_summary_value_with_due_date), dueDatePicker.getInfoDuration())+ " " + dueDatePicker.getInfo();
                    }
                } else {
                    if(todayIsLastRepeat)
                        repeatSummary = String.format(getString(R.string.my_business_options_repeat_summary_value_today),frequencyLabel,repeatEndDatePicker.getFormattedDate()) ;
                    else
                        repeatSummary = String.format(getString(R.string.my_business_options_repeat_summary_value_without_due_date),frequencyLabel,repeatEndDatePicker.getFormattedDate());
                }
            }
        } else if (repeatType == 1) {
            // The day case follows the hour case. Its today variants pass an empty end-date
            // argument instead of the formatted end date.
            if (repeatFrequencySpinner.getSelectedItemPosition() == 0) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder = stringBuilder.append(getResources().getString(R.string.my_business_options_repeat_summary_frequency_day));
                repeatFrequency = stringBuilder.toString();
                if (dueDatePicker.isHeaderChecked()) {
                    if(todayIsLastRepeat){
                        // repeatSummary starts empty, so += here gives the same result as a plain
                        // assignment.
                        repeatSummary += String.format(getString(R.string.my_business_options_repeat_summary_value_today),repeatFrequency,"");
                        repeatSummary += String.format(getString(R.string.my_business_options_repeat_summary_value_with_due_date), dueDatePicker.getInfoDuration())+ " " + dueDatePicker.getInfo();
                    }else{
                        repeatSummary += String.format(getString(R.string.my_business_options_repeat_summary_value_without_due_date),repeatFrequency,repeatEndDatePicker.getFormattedDate());
                        repeatSummary += String.format(getString(R.string.my_business_options_repeat_summary_value_with_due_date), dueDatePicker.getInfoDuration())+ " " + dueDatePicker.getInfo();
                    }
                } else {
                    if(todayIsLastRepeat)
                        repeatSummary = String.format(getString(R.string.my_business_options_repeat_summary_value_today),repeatFrequency,"");
                    else
                        repeatSummary = String.format(getString(R.string.my_business_options_repeat_summary_value_without_due_date),repeatFrequency,repeatEndDatePicker.getFormattedDate());
                }
            } else {
                STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessProcessOptionsActivity", "setRepeatSummaryLabel"), "MY_BUSINESS", "repeat for > 1 day ");
                if (dueDatePicker.isHeaderChecked()) {
                    if (todayIsLastRepeat)
                    {
                        repeatSummary += String.format(getString(R.string.my_business_options_repeat_summary_value_today),frequencyLabel,"");
                        repeatSummary += String.format(getString(R.string.my_business_options_repeat_summary_value_with_due_date), dueDatePicker.getInfoDuration())+ " " + dueDatePicker.getInfo();
                    }  else{
                        repeatSummary = String.format(getString(R.string.my_business_options_repeat_summary_value_without_due_date),frequencyLabel,repeatEndDatePicker.getFormattedDate());
                        repeatSummary += String.format(getString(R.string.my_business_options_repeat_summary_value_with_due_date), dueDatePicker.getInfoDuration())+ " " + dueDatePicker.getInfo();
                    }
                } else {
                    if (todayIsLastRepeat)
                        repeatSummary = String.format(getString(R.string.my_business_options_repeat_summary_value_today),frequencyLabel,"");
                    else
                        repeatSummary = String.format(getString(R.string.my_business_options_repeat_summary_value_without_due_date),frequencyLabel,repeatEndDatePicker.getFormattedDate());
                }
            }
        } else if (repeatType == 2) {
            // The weekday name comes from the schedule date when scheduling is on, or from today
            // otherwise. It is formatted with the EEEE pattern in the default locale, for example
            // Monday.
            STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessProcessOptionsActivity", "setRepeatSummaryLabel"), "MY_BUSINESS", "repeat for one week ");
            if (scheduleDatePicker.isHeaderChecked()) {
                todayDate = scheduleDatePicker.getSelectedCalendar().getTime();
                weekDay = new SimpleDateFormat("EEEE", Locale.getDefault()).format(todayDate);
            } else {
                todayDate = new Date();
                weekDay = new SimpleDateFormat("EEEE", Locale.getDefault()).format(todayDate);
            }
            String repeatOn = getString(R.string.my_business_options_repeat_summary_month_on);
            if (repeatFrequencySpinner.getSelectedItemPosition() == 0) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder = stringBuilder.append(getResources().getString(R.string.my_business_options_repeat_summary_frequency_week));
                // append returns the same builder, so both appends go into stringBuilder.
                // repeatFrequency therefore reads as the week word, the on word and the weekday.
                StringBuilder uri = stringBuilder.append(" ").append(repeatOn);
                StringBuilder url = uri.append(" ").append(weekDay);
                repeatFrequency = stringBuilder.toString();
                if (dueDatePicker.isHeaderChecked()) {
                    repeatSummary = String.format(getString(R.string.my_business_options_repeat_summary_value_without_due_date), repeatFrequency, repeatEndDatePicker.getFormattedDate());
                    repeatSummary +=  String.format(getString(R.string.my_business_options_repeat_summary_value_with_due_date), dueDatePicker.getInfoDuration())+ " " + dueDatePicker.getInfo();
                } else {
                    repeatSummary = String.format(getString(R.string.my_business_options_repeat_summary_value_without_due_date), repeatFrequency, repeatEndDatePicker.getFormattedDate());
                }
            } else {
                if (dueDatePicker.isHeaderChecked()) {
                    // For higher frequency positions, the same week text is built inline from
                    // frequencyLabel, the on word and the weekday.
                    repeatSummary = String.format(getString(R.string.my_business_options_repeat_summary_value_without_due_date), frequencyLabel + " " + repeatOn + " " + weekDay,repeatEndDatePicker.getFormattedDate());
                    repeatSummary += String.format(getString(R.string.my_business_options_repeat_summary_value_with_due_date), dueDatePicker.getInfoDuration()) + " " + dueDatePicker.getInfo();
                } else {
                    repeatSummary = String.format(getString(R.string.my_business_options_repeat_summary_value_without_due_date), frequencyLabel + " " + repeatOn + " " + weekDay,repeatEndDatePicker.getFormattedDate());
                }
            }
        } else {
            // Any repeat position other than 0 to 2 takes this branch. It lists the selected day
            // numbers.
            String repeatOnDays = "";
            if (!StringUtils.isEmpty(repeatOnDaysHasSelected)) {
                // Spaces are removed and the string is split on commas. Each entry must parse as
                // an int, or Integer.parseInt throws NumberFormatException. For example, "15, 3,
                // 28" becomes the numbers 3, 15 and 28 after sorting.
                String[] days = repeatOnDaysHasSelected.replace(" ", "").trim().split(",");
                if (days != null && days.length > 0) {
                    ArrayList<Integer> daysList = new ArrayList<Integer>();
                    for (int i = 0; i < days.length; i++) {
                        daysList.add(Integer.parseInt(days[i]));
                    }

                    Collections.sort(daysList);

                    // The plural label is chosen by the count of days, followed by the smallest
                    // day. For one day, 3, the text ends with the label and 3.
                    repeatOnDays += getResources().getQuantityString(R.plurals.my_business_options_repeat_summary_month_on_day, daysList.size(), "") + " " + daysList.get(0);

                    if (daysList.size() > 1) {
                        // Middle days are joined with a comma and a space, and the last day
                        // follows the and word. For 3, 15 and 28 the result is the label, then 3,
                        // 15, the and word, and 28.
                        for (int i = 1; i < daysList.size() - 1; i++) {
                            repeatOnDays += "," + " " + daysList.get(i);
                        }
                        repeatOnDays += " " + getString(R.string.my_business_options_repeat_summary_month_and) + " " + daysList.get(daysList.size() - 1);
                    }
                }
            }

            int frequency = repeatFrequencySpinner.getSelectedItemPosition();
            String frequencyString = frequencyLabel;
            // Frequency position 0 uses the month word from resources. Other positions use
            // frequencyLabel.
            if (frequency == 0) {
                frequencyString = getResources().getString(R.string.my_business_options_repeat_summary_frequency_month);
            }
            // The today template passes an empty end-date argument. Otherwise the formatted end
            // date is shown.
            if (todayIsLastRepeat){
                if (dueDatePicker.isHeaderChecked()) {
                    repeatSummary = String.format(getString(R.string.my_business_options_repeat_summary_value_today), frequencyString + " " + repeatOnDays,"");
                    repeatSummary += String.format(getString(R.string.my_business_options_repeat_summary_value_with_due_date),dueDatePicker.getInfoDuration()) + " " + dueDatePicker.getInfo();
                }else {
                    repeatSummary = String.format(getString(R.string.my_business_options_repeat_summary_value_today), frequencyString + " " + repeatOnDays,"");
                }
            }else {
                if (dueDatePicker.isHeaderChecked()) {
                    repeatSummary = String.format(getString(R.string.my_business_options_repeat_summary_value_without_due_date), frequencyString + " " + repeatOnDays,repeatEndDatePicker.getFormattedDate());
                    repeatSummary += String.format(getString(R.string.my_business_options_repeat_summary_value_with_due_date),dueDatePicker.getInfoDuration()) + " " + dueDatePicker.getInfo();
                } else {
                    repeatSummary = String.format(getString(R.string.my_business_options_repeat_summary_value_without_due_date), frequencyString + " " + repeatOnDays,repeatEndDatePicker.getFormattedDate());
                }
            }
        }
        // With no matching branch, such as repeat position 0 and no frequency position selected,
        // the view is set to the empty string.
        repeatSummaryView.setText(repeatSummary);
    }

}
