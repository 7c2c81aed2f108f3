/*
 * Shows one calendar event passed in through the launching intent, with a single action button for
 * it. onCreate reads the event and a mode, fills the title, a date text built as HTML and a
 * location text whose conference links become tappable, and labels the button by mode. The mode
 * field is shared with onClick, which either opens the device calendar's insert screen through
 * addEventToCalendar or shows a dialog. Modes outside 1 to 3 leave the button inert.
 */
package com.dormeren.smartms.ui.activity

import app.callbacks.ClickableLinkSpan
import app.camera.ui.CallbackClickListener
import dialogs.DialogHelper
import app.jitsi.OpenRoomHandler
import events.MainEvent
import app.res.DrawableLoader
import app.galnelia.DateFormats
import app.util.DialogActionListener
import app.util.EmojiSpanner
import app.util.StringUtils
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.CalendarContract
import android.provider.CalendarContract.Events
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.Pair
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.data.item.CalendarEventModel
import com.dormeren.smartms.ui.view.videostreaming.VideoStreamingHeaderBar
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class CalendarDetailActivity : BaseActivity(), View.OnClickListener {
    private var toolbar: Toolbar? = null
    /**
     * Null when the intent has no "CalendarEventModel" extra; onCreate then falls back to the
     * current time for both dates, and addEventToCalendar only logs.
     */
    var calendarEvent: CalendarEventModel? = null
    private var titleView: TextView? = null
    private var dateView: TextView? = null
    private var locationView: TextView? = null
    private var actionButton: Button? = null
    /**
     * Read once in onCreate from the "mode_key" short extra, defaulting to 1; it picks both the
     * button label and what onClick does.
     */
    private var mode = 0
    val actionHelper = lazy { OpenRoomHandler(this) }

    /**
     * Creates an intent and launches an ACTION_INSERT from native Calendar app
     */
    private fun addEventToCalendar() {
        // A null event only logs a warning, so the button press has no visible effect.
        if (calendarEvent == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("IntentUtil", "saveEventCalendar"), "ATTACHMENT",
                "calendarEvent is null"
            )
        } else {
            // The device's default zone id is sent, so the calendar app reads the event in the
            // phone's current zone; begin and end are the model's timestamps unchanged.
            val timeZone = TimeZone.getDefault()
            val calIntent = Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, (calendarEvent!!.startDatetimeStamp))
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendarEvent!!.endDateTimeStamp)
                .putExtra(Events.TITLE, calendarEvent!!.title)
                .putExtra(Events.ORGANIZER, calendarEvent!!.organiser)
                .putExtra(Events.EVENT_LOCATION, calendarEvent!!.location)
                .putExtra(Events.EVENT_TIMEZONE, timeZone.id)
                .putExtra(Events.DESCRIPTION, calendarEvent!!.description)
            // With no app that handles ACTION_INSERT on the events URI, startActivity throws
            // ActivityNotFoundException, which is caught and logged so the screen stays open.
            try {
                this.startActivity(calIntent)
            } catch (exception: ActivityNotFoundException) {
                STWLoggerHelper.LOGGER.e(
                    Pair.create("IntentUtil", "saveEventCalendar"),
                    exception, "ATTACHMENT",
                    "No activity present to save calendar event!"
                )
            }
        }
    }

    // modes 1 and 2 add the event to the calendar, mode 3 asks for confirmation through a dialog
    override fun onClick(v: View) {
        when (mode) {
            3 -> DialogHelper.showDialog(
                this@CalendarDetailActivity, 2132017324, 2132017323, 2132017776, 2132017765, true,
                DialogActionListener(this@CalendarDetailActivity, 2), null
            )
            2 -> addEventToCalendar()
            1 -> addEventToCalendar()
            else -> return
        }
    }

    override fun onCreate(intent: Bundle?) {
        super.onCreate(intent)
        setContentView(R.layout.calendar_event_detail_activity)
        calendarEvent = getIntent().getSerializableExtra("CalendarEventModel") as CalendarEventModel?
        mode = getIntent().getShortExtra("mode_key", 1).toInt()
        toolbar = findViewById(R.id.calendar_detail_toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setTitle(R.string.calendar_description_toolbar_tittle)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        val tintDrawable: Drawable? = DrawableLoader.getDrawable(this, R.drawable.ic_close_black_24dp)
        supportActionBar?.setHomeAsUpIndicator(tintDrawable)
        titleView = findViewById(R.id.calendar_detail_title)
        dateView = findViewById(R.id.calendar_detail_date)
        actionButton = findViewById(R.id.calendar_detail_button)
        locationView = findViewById(R.id.calendar_detail_location)
        mVideoStreamingHeaderBar = findViewById<VideoStreamingHeaderBar>(R.id.videoStreamingHeaderBar_id)
        // With any other mode the button keeps the text the layout gives it.
        when (mode) {
            1 -> actionButton?.setText(R.string.calendar_action_save_meeting)
            2 -> actionButton?.setText(R.string.calendar_action_save_meeting)
            3 -> actionButton?.setText(R.string.calendar_action_join_conference)
        }
        toolbar?.setNavigationOnClickListener(CallbackClickListener(this, 7))
        actionButton?.setOnClickListener(this)
        if (titleView != null) {
            titleView!!.text = calendarEvent?.title
        }
        val startDate: Long? = calendarEvent?.startDatetimeStamp
        val endDate: Long? = calendarEvent?.endDateTimeStamp
        // A missing timestamp becomes the current time, so an absent event renders as a same-day
        // range from now to now.
        val startDateDate =
            if (startDate != null) Date(startDate) else Date()
        val endDateDate =
            if (endDate != null) Date(endDate) else Date()
        // Only a zero end timestamp takes the else branch, which formats the start alone through
        // DateFormats; a null end still goes through range formatting with the end set to now.
        val htmlDescription: String? = if (endDate == null || endDate != 0L) {
            val context: Context = applicationContext
            val is24HourFormat: Boolean = android.text.format.DateFormat.is24HourFormat(context)
            val dateFormat: DateFormat = SimpleDateFormat("EEE dd MMM yyyy", Locale.getDefault())
            val startDateFormat: String = dateFormat.format(startDateDate)
            val endDateFormat: String = dateFormat.format(endDateDate)
            val timeFormat: DateFormat
            timeFormat = if (is24HourFormat) {
                SimpleDateFormat("HH:mm", Locale.getDefault())
            } else {
                // The 12-hour pattern uses Locale.US, so the AM/PM marker is in English, while the
                // 24-hour pattern follows the device locale.
                SimpleDateFormat("h:mm a", Locale.US)
            }
            val startTimeFormat: String = timeFormat.format(startDateDate)
            val endTimeFormat: String = timeFormat.format(endDateDate)
            val startCalendar: Calendar = Calendar.getInstance()
            val endCalendar: Calendar = Calendar.getInstance()
            startCalendar.time = startDateDate
            endCalendar.time = endDateDate
            // Same day is decided from year and day-of-year in the default zone, so 23:30 to 00:15
            // the next morning counts as two days. For 09:00 to 10:30 on one day in 24-hour mode,
            // the result is the bold date, a line break, then the from string, 09:00, the to
            // string and 10:30.
            if (startCalendar.get(Calendar.YEAR) == endCalendar.get(Calendar.YEAR) && startCalendar.get(Calendar.DAY_OF_YEAR) == endCalendar.get(Calendar.DAY_OF_YEAR)) {
                "<b>$startDateFormat</b> <br>${context.getString(R.string.from)} $startTimeFormat ${context.getString(R.string.to)} $endTimeFormat"
            } else {
                // Each date then gets its own line followed by its time, start first and end after
                // the <br>.
                STWLoggerHelper.LOGGER.d(
                    Pair.create("DateUtil", "getCalendarDateFormat"), "ATTACHMENT",
                    "is not the Same Day  "
                )
                ("${context.getString(R.string.calendar_date_from)} $startDateFormat ${context.getString(R.string.to)} $startTimeFormat<br>${context.getString(R.string.calendar_date_to)} $endDateFormat ${context.getString(R.string.to)} $endTimeFormat")
            }
        } else {
            DateFormats.formatDate(applicationContext, startDateDate)!!
        }
        // Html.fromHtml turns the <b> and <br> tags into bold and line-break spans.
        dateView?.text = (Html.fromHtml(htmlDescription))
        STWLoggerHelper.LOGGER.d(
            Pair.create("CalendarDetailActivity", "onMainEventReceived"), "MESSAGE",
            "Start date is = $startDateDate end date is $endDate"
        )

        if (StringUtils.isEmpty(calendarEvent?.location)) {
            locationView?.visibility = View.GONE
        } else {
            // An Error result still shows the location with emoji replacement but no clickable
            // spans. On Success, each returned link is spanned at its first occurrence in the
            // location text, so a repeated link is clickable only once.
            when (val result = STWCallApi.getConferenceLinkFromText(calendarEvent?.location.toString())) {
                is ApiResult.Error<*> -> {
                    locationView?.text = (EmojiSpanner.replaceWithEmojis(this, calendarEvent?.location.toString()))
                }

                is ApiResult.Success<*> -> {
                    // All links are marked on one spannable built from the full location text.
                    val spannableString = EmojiSpanner.replaceWithEmojis(this, calendarEvent?.location.toString())
                    (result.data as List<String>?)?.forEach { link ->
                        spannableString.setSpan(
                            ClickableLinkSpan(0, link, this),
                            calendarEvent?.location.toString().indexOf(link),
                            calendarEvent?.location.toString().indexOf(link) + link.length,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                    // LinkMovementMethod passes taps on to the ClickableLinkSpan objects; without
                    // it the spans would be drawn but would not respond.
                    locationView?.movementMethod = LinkMovementMethod.getInstance()
                    locationView?.text = spannableString
                }
            }
        }
    }

    /**
     * Each view is looked up with !!, so the layout must contain all four ids or this throws.
     */
    override fun sidePaddingViews(): List<View> {
        return listOf<View>(
            findViewById(R.id.calendar_detail_toolbar)!!, findViewById(R.id.calendar_detail_title)!!,
            findViewById(R.id.calendar_detail_location)!!,
            findViewById(R.id.calendar_detail_date)!!
        )
    }

    override fun getActivityType(): Int {
        return 31
    }

    override fun onMainEventReceived(event: MainEvent) {
    }
}
