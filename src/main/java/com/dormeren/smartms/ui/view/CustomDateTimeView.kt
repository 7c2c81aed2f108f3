/*
 * Lets the user pick a future date and time through two chained dialogs and exposes the result
 * both as text and as epoch milliseconds. Tapping the edit text opens a date picker, and onDateSet
 * formats the day into selectedDate and then opens a time picker. onTimeSet formats selectedTime,
 * parses both together into value, and then either shows them or, if that moment has passed,
 * clears all three and shows a toast. The patterns and the 24-hour flag are all chosen in initView
 * from DateFormats.isKnownRegion, so the combined parse relies on them staying in step.
 */
package com.dormeren.smartms.ui.view

import com.dormeren.smartms.R

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.textfield.TextInputLayout
import app.util.StringUtils
import app.galnelia.DateFormats
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CustomDateTimeView : LinearLayout, DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener {

    lateinit var mEditText: AppCompatEditText
    private lateinit var mViewTitle: TextView
    private lateinit var mEditTextLayout: TextInputLayout
    private var title: String? = ""
    private var datePattern = ""
    private var timePattern = ""
    private var hintPattern = "MM/DD/YYYY, HH:MM AM/PM"
    private var is24Hour: Boolean = false
    /**
     * selectedDate and selectedTime hold strings in datePattern and timePattern. value holds the
     * epoch milliseconds of their combination and is null until a valid future moment is chosen.
     */
    var selectedDate: String? = null
    var selectedTime: String? = null
    var value: Long? = null

    /**
     * Invoked only with a non-null value, that is, after a time was picked that is not in the
     * past.
     */
    private var onDateChangedListener: ((date: Long) -> Unit)? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        loadAttributes(attrs)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        loadAttributes(attrs)
        initView()
    }

    /**
     * Reads the title from the CustomizableCheckBox styleable's text attribute. If any exception
     * is thrown, it is printed and the title stays empty.
     */
    private fun loadAttributes(attrs: AttributeSet) {
        try {
            val styledAttrs = context.obtainStyledAttributes(
                attrs, R.styleable.CustomizableCheckBox
            )
            title = styledAttrs.getString(R.styleable.CustomizableCheckBox_text)

            styledAttrs.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initView() {
        // When isKnownRegion is true, the view uses day-first dates and a 24-hour clock. Otherwise
        // it uses month-first dates with an AM/PM marker, and the hint text changes to match.
        datePattern = if (DateFormats.isKnownRegion(context)) "dd/MM/yyyy" else "MM/dd/yyyy"
        timePattern = if (DateFormats.isKnownRegion(context)) "H:mm" else "h:mm a"
        is24Hour = DateFormats.isKnownRegion(context)
        if (is24Hour) {
            hintPattern = "DD/MM/YYYY, HH:MM"
        }
        val view = View.inflate(context, R.layout.custom_date_time_view, this)

        mEditText = view.findViewById(R.id.edit_view)!!
        mViewTitle = view.findViewById(R.id.view_title)!!
        mEditTextLayout = view.findViewById(R.id.edit_text_layout)!!
        mViewTitle.text = title
        mEditText.hint = hintPattern
        // Each tap restarts the date-then-time sequence, with the date picker preset to today.
        mEditText.setOnClickListener {
            val cal = Calendar.getInstance()
            DatePickerDialog(
                context, R.style.dialogTheme, this, cal.get(Calendar.YEAR), cal
                    .get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
    }

    override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {

        val c = Calendar.getInstance().apply {
            this.set(Calendar.YEAR, year)
            this.set(Calendar.MONTH, monthOfYear)
            this.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        }.time

        // Formatting with Locale.ENGLISH keeps the digits and the AM/PM marker in the form that
        // the later parse in onTimeSet expects.
        selectedDate = try {
            c?.let { SimpleDateFormat(datePattern, Locale.ENGLISH).format(it) }
        } catch (e: Exception) {
            ""
        }

        c.apply {
            val cal = Calendar.getInstance()
            // A previously chosen time, parsed back with timePattern, seeds the time picker;
            // otherwise the picker opens at the current hour and minute.
            selectedTime?.let {
                SimpleDateFormat(
                    timePattern,
                    Locale.ENGLISH
                ).parse(it)?.let { d -> cal.time = d }
            }
            TimePickerDialog(
                context, R.style.dialogTheme, this@CustomDateTimeView, cal.get(Calendar.HOUR_OF_DAY), cal
                    .get(Calendar.MINUTE), is24Hour
            ).show()
        }


    }

    override fun onTimeSet(p0: TimePicker?, hourOfDay: Int, minute: Int) {
        // Only the hour and minute of this calendar are used. For example, hourOfDay 14 and minute
        // 5 become "14:05" under "H:mm" or "2:05 PM" under "h:mm a".
        val localDate = Calendar.getInstance().apply {
            this.set(Calendar.HOUR_OF_DAY, hourOfDay)
            this.set(Calendar.MINUTE, minute)
        }.time


        selectedTime = try {
            localDate?.let { SimpleDateFormat(timePattern, Locale.ENGLISH).format(it) }
        } catch (e: Exception) {
            ""
        }
        val date = StringUtils.join(selectedDate, " ", selectedTime)
        val pattern = "$datePattern $timePattern"
        val sdf = SimpleDateFormat(pattern, Locale.ENGLISH)
        // A parse failure sets value to 0, which the next check treats as a past moment, so bad
        // input ends in the cleared state.
        value = try {
            val mDate = sdf.parse(date)
            mDate.time
        } catch (e: ParseException) {
            0
        }

        // Any choice earlier than now resets the field to the prompt string and nulls all three
        // results, so the listener below is skipped.
        if (value!! < System.currentTimeMillis()) {
            mEditText.setText(context.getString(R.string.select_schedule_date))
            selectedTime = null
            selectedDate = null
            value = null
            Toast.makeText(context, "The date is in the past", Toast.LENGTH_LONG).show()
        } else {
            mEditText.setText("$selectedDate,$selectedTime")
        }

        value?.let {
            onDateChangedListener?.invoke(it)
        }
    }

    fun setErrorEnabled(isErrorEnabled: Boolean) {
        // A single-space error turns on the layout's error state without visible message text. The
        // title is recoloured red here and black when the error is cleared.
        if (isErrorEnabled) {
            mEditTextLayout.error = " "
            mViewTitle.setTextColor(Color.parseColor("#FF0000"))
        } else {
            mEditTextLayout.error = null
            mViewTitle.setTextColor(Color.parseColor("#000000"))
        }
    }

    fun setOnDateChangedListener(listener: (date: Long) -> Unit) {
        onDateChangedListener = listener
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
