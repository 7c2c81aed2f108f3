package com.dormeren.smartms.ui.view

import android.app.TimePickerDialog
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.widget.NumberPicker

/**
 * Spinner time picker whose minute column steps by 15 minutes (00, 15, 30, 45). The minute value
 * it takes and hands to the listener is the step index (0..3), which the callers (meeting duration
 * and period pickers) multiply by 15.
 */
class MinuteIntervalTimePickerDialog(
    context: Context,
    listener: OnTimeSetListener?,
    hourOfDay: Int,
    minuteStep: Int
) : TimePickerDialog(context, THEME_HOLO_LIGHT, listener, hourOfDay, minuteStep, true) {

    private val initialStep = minuteStep

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val minutePicker = findViewById<NumberPicker>(
            Resources.getSystem().getIdentifier("minute", "id", "android")
        ) ?: return
        minutePicker.minValue = 0
        minutePicker.maxValue = MINUTE_STEPS.size - 1
        minutePicker.displayedValues = MINUTE_STEPS
        minutePicker.value = initialStep.coerceIn(0, MINUTE_STEPS.size - 1)
    }

    companion object {
        private val MINUTE_STEPS = arrayOf("00", "15", "30", "45")
    }
}
