/*
 * Shows a month calendar with an agenda list of events. currentCalendar holds the displayed month.
 * The month adapter builds the day grid from it, and one agenda adapter feeds both the portrait
 * and the landscape list, only one of which is visible. After a grid rebuild, a refresh task is
 * posted to the handler so it runs after the current call returns. Selecting an event opens
 * CalendarDetailActivity; if that returns RESULT_OK, its data is passed back to this screen's
 * caller and this screen closes.
 */
package com.dormeren.smartms.ui.activity;

import androidx.appcompat.content.res.AppCompatResources;
import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import app.util.LanguageUtil;

import app.callbacks.CalendarBackClickListener;
import app.callbacks.PreviousMonthClickListener;
import app.callbacks.NextMonthClickListener;
import app.callbacks.MultiItemClickListener;
import app.callbacks.CalendarRefreshTask;

import app.attachment2.CalendarMonthAdapter;
import app.attachment2.CalendarAgendaAdapter;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.data.item.CalendarEventModel;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import events.MainEvent;

public class CalendarViewActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public Toolbar toolbar;

    public GridView daysGrid;
    public TextView monthText;
    public TextView yearText;
    public GridView weekdayGrid;
    public ListView portraitEventList;
    /**
     * Both lists use the same eventAdapter. Orientation decides which one is visible, in onCreate
     * and again in onConfigurationChanged.
     */
    public ListView landscapeEventList;

    public CalendarMonthAdapter calendarAdapter;
    public CalendarAgendaAdapter eventAdapter;

    public ArrayList eventItems;

    /**
     * This is the month shown on screen. showNextMonth, showPreviousMonth and the today action
     * change it in place, and the grid adapter was given this same object.
     */
    public GregorianCalendar currentCalendar;

    public Handler handler;

    public final MultiItemClickListener onDayClickListener = new MultiItemClickListener(this, 0);
    /**
     * Both runnables are CalendarRefreshTask instances that differ only by their second argument.
     * refreshRunnable is posted after a normal rebuild, and moveToTodayRunnable after the jump to
     * today.
     */
    public final CalendarRefreshTask refreshRunnable = new CalendarRefreshTask(this, 0);
    public final CalendarRefreshTask moveToTodayRunnable = new CalendarRefreshTask(this, 1);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calendar_view);
        LOGGER.i(create(CalendarViewActivity.class.getSimpleName(), "onCreate"), "ATTACHMENT", "Calendar View Screen is displayed");

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.CALENDAR_VIEW_TITLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.ic_action_back);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        monthText = findViewById(R.id.calendar_month_textview);
        yearText = findViewById(R.id.calendar_year_textview);
        weekdayGrid = findViewById(R.id.calendar_weekdays);
        daysGrid = findViewById(R.id.calendar_days);
        portraitEventList = findViewById(R.id.calendar_portrait_events_list);
        landscapeEventList = findViewById(R.id.calendar_landscape_events_list);

        // check orientation to set which list will be visible
        int orientation = getResources().getConfiguration().orientation;
        // Any orientation other than landscape or portrait leaves both lists at the visibility set
        // in the layout.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeEventList.setVisibility(View.VISIBLE);
            portraitEventList.setVisibility(View.GONE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscapeEventList.setVisibility(View.GONE);
            portraitEventList.setVisibility(View.VISIBLE);
        }

        toolbar.setNavigationOnClickListener(new CalendarBackClickListener(this));

        // With Locale.US, the calendar's week starts on Sunday, matching the weekday header built
        // below. The month name is localized with the supported locale and upper-cased with the
        // default locale.
        currentCalendar = (GregorianCalendar) GregorianCalendar.getInstance(Locale.US);
        monthText.setText(currentCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, LanguageUtil.getSupportedLocale()).toUpperCase(Locale.getDefault()));
        yearText.setText(DateFormat.format("yyyy", currentCalendar));

        //Display the first row of days names dynamically
        String[] weekDaysName = new String[7];
        Locale supLocale = LanguageUtil.getSupportedLocale();
        // getShortWeekdays is indexed by the Calendar day constants 1 to 7, and index 0 is unused.
        // The explicit copies place Sunday at header position 0 and Saturday at position 6.
        String[] shortWeekdays = new DateFormatSymbols(supLocale).getShortWeekdays();
        weekDaysName[0] = shortWeekdays[Calendar.SUNDAY];
        weekDaysName[1] = shortWeekdays[Calendar.MONDAY];
        weekDaysName[2] = shortWeekdays[Calendar.TUESDAY];
        weekDaysName[3] = shortWeekdays[Calendar.WEDNESDAY];
        weekDaysName[4] = shortWeekdays[Calendar.THURSDAY];
        weekDaysName[5] = shortWeekdays[Calendar.FRIDAY];
        weekDaysName[6] = shortWeekdays[Calendar.SATURDAY];
        ArrayAdapter<String> dayAdapter = new ArrayAdapter<>(this, R.layout.accordion_item_expend_content, R.id.accordion_item_title, weekDaysName);
        weekdayGrid.setAdapter(dayAdapter);

        calendarAdapter = new CalendarMonthAdapter(this, currentCalendar);
        daysGrid.setAdapter(calendarAdapter);
        daysGrid.setOnItemClickListener(onDayClickListener);

        eventAdapter = new CalendarAgendaAdapter(this);
        portraitEventList.setAdapter(eventAdapter);
        portraitEventList.setOnItemClickListener(this);

        landscapeEventList.setAdapter(eventAdapter);
        landscapeEventList.setOnItemClickListener(this);

        // The handler is bound to the looper of the thread running onCreate. Posting
        // refreshRunnable lets it run only after onCreate has finished setting up the views.
        handler = new Handler();
        handler.post(refreshRunnable);

        RelativeLayout previousMonthBtn = findViewById(R.id.previous_month_btn);
        previousMonthBtn.setOnClickListener(new PreviousMonthClickListener(this));

        RelativeLayout nextMonthBtn = findViewById(R.id.next_month_btn);
        nextMonthBtn.setOnClickListener(new NextMonthClickListener(this));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_calendar, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_calendar_today) {
            LOGGER.i(create(CalendarViewActivity.class.getSimpleName(), "onOptionsItemSelected"),
                    "ATTACHMENT", "Calendar ActionBar : today button is clicked");
            GregorianCalendar now = (GregorianCalendar) GregorianCalendar.getInstance(LanguageUtil.getSupportedLocale());
            int now_month = now.get(Calendar.MONTH);
            int now_year = now.get(Calendar.YEAR);
            int c_month = currentCalendar.get(Calendar.MONTH);
            // If the shown month or year differs, jump to day 1 of the current month, rebuild and
            // select today. Otherwise re-click the already selected day.
            if (now_month != c_month || now_year != currentCalendar.get(Calendar.YEAR)) {
                // The day is set to 1, so the jump is valid whatever day the calendar held before.
                // For example, Jan 31 2024 with today in March 2024 becomes Mar 1 2024.
                currentCalendar.set(now_year, now_month, 1);
                monthText.setText(currentCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, LanguageUtil.getSupportedLocale()).toUpperCase(Locale.getDefault()));
                yearText.setText(DateFormat.format("yyyy", currentCalendar));
                calendarAdapter.isSelecting = true;
                calendarAdapter.rebuildGrid();
                handler.post(moveToTodayRunnable);
            } else {
                View selectView = calendarAdapter.selectedView;
                int selectPos = calendarAdapter.selectedPosition;
                // The day grid's click listener receives the adapter's stored selected view and
                // position, as if the user had tapped that day again.
                daysGrid.performItemClick(selectView, selectPos, 0);
            }
        }
        // Every menu item, including the today action, is still passed on to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onMainEventReceived(MainEvent mainEvent) {

    }

    @Override
    public final int getActivityType() {
        return 59;
    }

    @Override
    public final void onResume() {
        // The screen registers itself as the application's current activity on each resume, before
        // the base class runs.
        MainApplication.getInstance().setCurrentActivity(this);
        super.onResume();
    }

    /**
     * move the calendar to the next month
     */
    public final void showNextMonth() {
        // In December, getActualMaximum(MONTH) is 11, so the year is advanced and the month wraps.
        // For example, Dec 2024 becomes Jan 1 2025. Otherwise only the month field is incremented.
        if (currentCalendar.get(Calendar.MONTH) == currentCalendar.getActualMaximum(Calendar.MONTH)) {
            currentCalendar.set((currentCalendar.get(Calendar.YEAR) + 1),
                    currentCalendar.getActualMinimum(Calendar.MONTH), 1);
        } else {
            currentCalendar.set(Calendar.MONTH, currentCalendar.get(Calendar.MONTH) + 1);
        }
    }

    /**
     * move the calendar to the previous month
     */
    public final void showPreviousMonth() {
        // In January, the month wraps back to December of the previous year. For example, Jan 2025
        // becomes Dec 1 2024.
        if (currentCalendar.get(Calendar.MONTH) == currentCalendar.getActualMinimum(Calendar.MONTH)) {
            currentCalendar.set((currentCalendar.get(Calendar.YEAR) - 1),
                    currentCalendar.getActualMaximum(Calendar.MONTH), 1);
        } else {
            currentCalendar.set(Calendar.MONTH, currentCalendar.get(Calendar.MONTH) - 1);
        }
    }

    /**
     * refresh the month and year labels and the days grid
     */
    public final void refreshCalendarView() {
        monthText.setText(currentCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, LanguageUtil.getSupportedLocale()).toUpperCase(Locale.getDefault()));
        yearText.setText(DateFormat.format("yyyy", currentCalendar));
        // isSelecting is false on this path but true on the today jump in onOptionsItemSelected.
        // That is the only difference between the two rebuilds before their runnables are posted.
        calendarAdapter.isSelecting = false;
        calendarAdapter.rebuildGrid();
        handler.post(refreshRunnable);
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        LOGGER.i(create(CalendarViewActivity.class.getSimpleName(), "onItemClick"), "ATTACHMENT", "Calendar View : item event selected at position " + position);
        //get selected event, start calendar detail
        CalendarEventModel selectItem = (CalendarEventModel) eventAdapter.getItem(position);
        Intent intent = new Intent(getApplicationContext(), CalendarDetailActivity.class);
        // The mode is sent as a short, so the detail screen has to read it as a short.
        intent.putExtra("mode_key", (short) 3);
        intent.putExtra("CalendarEventModel", selectItem);
        startActivityForResult(intent, 1825);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1825, the one started in onItemClick, is handled. Any result other than
        // RESULT_OK leaves this screen open.
        if (requestCode == 1825) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public final List sidePaddingViews() {
        // List.of rejects null elements, so if any of these views is missing from the layout, this
        // throws NullPointerException.
        return List.of(
                findViewById(2131362382),
                findViewById(2131362662),
                findViewById(R.id.toolbar));
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        // When this callback runs, the activity is not recreated, so the list visibility is
        // switched here the same way onCreate sets it.
        LOGGER.i(create(CalendarViewActivity.class.getSimpleName(), "onConfigurationChanged"),
                "ATTACHMENT", "Calendar View Screen onConfigurationChanged() ");

        int orientation = configuration.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeEventList.setVisibility(View.VISIBLE);
            portraitEventList.setVisibility(View.GONE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscapeEventList.setVisibility(View.GONE);
            portraitEventList.setVisibility(View.VISIBLE);
        }

        super.onConfigurationChanged(configuration);
    }
}
