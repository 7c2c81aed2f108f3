package com.dormeren.smartms.probetest.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import app.listener.TimeValueListener
import app.voip.click.AmPmToggleClickListener
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Locale

/**
 * Hour, minute and second picker of the probe test's time dialog (app.listener.TimePickerDialog).
 * The hour is kept in 0..23 whatever the display mode; in 12-hour mode the hour spinner shows
 * 1..12 and the AM/PM button flips the half of the day (DispatchingClickListener kind 4). The
 * spinners write back through TimeValueListener (kinds 0 hour, 1 minute, 2 second), which then
 * calls updateDisplay.
 */
class TimePickerKt @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    /** Told the selected time each time a field changes (the dialog's title follows it). */
    fun interface OnTimeChangedListener {
        fun onPositionsChanged(hour: Int, minute: Int, seconds: Int)
    }

    /** Hour of day, 0..23. */
    var hour: Int
    var minute: Int
    var second: Int
    var is24Hour = false
    var isAm: Boolean

    val amLabel: String
    val pmLabel: String

    private val hourPicker = NumberPicker(context)
    private val minutePicker = NumberPicker(context)
    private val secondPicker = NumberPicker(context)
    private val amPmButton = Button(context)
    private var onTimeChangedListener: OnTimeChangedListener? = null

    val currentHour: Int
        get() = hour
    val currentMinute: Int
        get() = minute
    val currentSeconds: Int
        get() = second

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val amPm = DateFormatSymbols.getInstance(Locale.getDefault()).amPmStrings
        amLabel = amPm[0]
        pmLabel = amPm[1]

        val twoDigits = NumberPicker.Formatter { String.format(Locale.getDefault(), "%02d", it) }
        minutePicker.minValue = 0
        minutePicker.maxValue = 59
        minutePicker.setFormatter(twoDigits)
        secondPicker.minValue = 0
        secondPicker.maxValue = 59
        secondPicker.setFormatter(twoDigits)

        hourPicker.setOnValueChangedListener(TimeValueListener(this, 0))
        minutePicker.setOnValueChangedListener(TimeValueListener(this, 1))
        secondPicker.setOnValueChangedListener(TimeValueListener(this, 2))
        amPmButton.setOnClickListener(AmPmToggleClickListener(amPmButton, this))

        addView(hourPicker)
        addView(minutePicker)
        addView(secondPicker)
        addView(amPmButton)

        val now = Calendar.getInstance()
        hour = now.get(Calendar.HOUR_OF_DAY)
        minute = now.get(Calendar.MINUTE)
        second = now.get(Calendar.SECOND)
        isAm = hour < 12
        refreshTime()
    }

    fun setCurrentHour(hour: Int) {
        this.hour = hour
        isAm = hour < 12
        refreshTime()
    }

    fun setCurrentMinute(minute: Int) {
        this.minute = minute
        refreshTime()
    }

    fun setCurrentSecond(second: Int) {
        this.second = second
        refreshTime()
    }

    fun setIs24HourView(is24HourView: Boolean) {
        is24Hour = is24HourView
        refreshTime()
    }

    fun setOnTimeChangedListener(listener: OnTimeChangedListener?) {
        onTimeChangedListener = listener
    }

    /** Reports the selected time to the listener. */
    fun updateDisplay() {
        onTimeChangedListener?.onPositionsChanged(hour, minute, second)
    }

    /**
     * Puts hour, minute and second on the spinners (the hour as 1..12 with the AM/PM button in
     * 12-hour mode, as 0..23 without it in 24-hour mode), then reports the time.
     */
    fun refreshTime() {
        if (is24Hour) {
            hourPicker.minValue = 0
            hourPicker.maxValue = 23
            hourPicker.value = hour
            amPmButton.visibility = GONE
        } else {
            hourPicker.minValue = 1
            hourPicker.maxValue = 12
            val hourOfHalfDay = hour % 12
            hourPicker.value = if (hourOfHalfDay == 0) 12 else hourOfHalfDay
            amPmButton.visibility = VISIBLE
            amPmButton.text = if (isAm) amLabel else pmLabel
        }
        minutePicker.value = minute
        secondPicker.value = second
        updateDisplay()
    }
}
