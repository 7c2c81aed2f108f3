/*
 * Shows one day as formatted text with previous/next arrows and a date picker dialog, keeping the
 * day in a single Calendar. The arrows, setSelectedDate and the picker each change that Calendar,
 * refresh the text and then notify the listener. The day starts as now, passed through
 * LocationFilter.truncateToDay. Highlighted days are read only when the picker opens. The picker
 * reports the chosen day, and it also reports through a separate listener the month of each day
 * selected in it.
 */
package com.dormeren.smartms.scheduling.ui.view

import com.dormeren.smartms.R

import android.content.Context
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import datepicker.OnMonthChangedListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import app.location.filter.LocationFilter

class SwitchDateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private val mDateTextView: TextView

    private var onDateChangedListener: OnDateChangedListener? = null

    /**
     * Sole source of the shown day; the arrows and the picker change it in place, while
     * setSelectedDate replaces it with a new instance.
     */
    private var mCalendar: Calendar = Calendar.getInstance().apply { LocationFilter.truncateToDay(this) }

    /**
     * Copied into the dialog on each showDatePicker call, so a later setHighlightedDays does not
     * reach a dialog already showing.
     */
    private var mHighlightedDays = arrayListOf<Calendar>()

    /**
     * Locale-ordered pattern built from a skeleton asking for weekday, full month name, two-digit
     * day and year.
     */
    private var mDatePattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEMMMMddyyyy")

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_switch_date_view, this, true)
        // The !! makes a layout without this id fail when the view is constructed.
        mDateTextView = findViewById(R.id.tv_date_text)!!

        refreshDateText()

        findViewById<ImageView>(R.id.iv_date_previous)!!.setOnClickListener {
            // Calendar.add rolls over month and year, so stepping back from 1 March lands on the
            // last day of February.
            mCalendar.add(Calendar.DAY_OF_MONTH, -1)
            refreshDateText()
            onDateChangedListener?.onDateChanged(mCalendar.timeInMillis)

        }

        findViewById<ImageView>(R.id.iv_date_next_day)!!.setOnClickListener {
            mCalendar.add(Calendar.DAY_OF_MONTH, +1)
            refreshDateText()
            onDateChangedListener?.onDateChanged(mCalendar.timeInMillis)
        }
    }

    private fun refreshDateText() {
        // An invalid pattern passed to setDatePattern makes SimpleDateFormat throw; the text then
        // becomes empty instead of crashing.
        mDateTextView.text = mCalendar.time?.let {
            try {
                SimpleDateFormat(mDatePattern, Locale.getDefault()).format(it)
            } catch (e: Exception) {
                ""
            }
        } ?: ""
    }

    fun setDatePattern(pattern: String) {
        mDatePattern = pattern
        refreshDateText()
    }

    /**
     * Keeps the list reference as given, so changes to it show up the next time the picker opens.
     */
    fun setHighlightedDays(days: ArrayList<Calendar>) {
        mHighlightedDays = days
    }

    fun setOnDateChangedListener(listener: OnDateChangedListener) {
        onDateChangedListener = listener
    }

    fun setSelectedDate(date: Long) {
        // Only a different millisecond value refreshes and notifies; the listener gets the value
        // passed in, while the stored calendar holds its truncated form.
        if (date != mCalendar.timeInMillis) {
            mCalendar = Calendar.getInstance().also { it.timeInMillis = date }.apply { LocationFilter.truncateToDay(this) }
            refreshDateText()
            onDateChangedListener?.onDateChanged(date)
        }
    }

    /**
     * The view's context must be an AppCompatActivity, since the dialog is shown through its
     * support fragment manager; the dialog opens on the day currently shown.
     */
    fun showDatePicker(onMonthChangedListener: OnMonthChangedListener?) {

        val callback = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth -> onDatePicked(year, monthOfYear, dayOfMonth) }

        val year = mCalendar[Calendar.YEAR]
        val monthOfYear = mCalendar[Calendar.MONTH]
        val dayOfMonth = mCalendar[Calendar.DAY_OF_MONTH]

        val datePickerDialog = DatePickerDialog.newInstance(callback, year, monthOfYear, dayOfMonth)
        datePickerDialog.version = DatePickerDialog.Version.VERSION_2
        datePickerDialog.scrollOrientation = DatePickerDialog.ScrollOrientation.HORIZONTAL
        datePickerDialog.highlightedDays = mHighlightedDays.toTypedArray()

        (context as AppCompatActivity).supportFragmentManager.let { datePickerDialog.show(it, DATE_PICKER_TAG) }
        // materialdatetimepicker 4.2.3 has no month-paging hook (the app's copy of the dialog had
        // one): the listener is told the month of each day the user selects.
        datePickerDialog.registerOnDateChangedListener {
            datePickerDialog.selectedDay.let { onMonthChangedListener?.onMonthChanged(it.year, it.month) }
        }
    }

    private fun onDatePicked(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // Only year, month and day are replaced; the remaining fields of mCalendar stay as they
        // were.
        mCalendar[Calendar.YEAR] = year
        mCalendar[Calendar.MONTH] = monthOfYear
        mCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth

        refreshDateText()

        onDateChangedListener?.onDateChanged(mCalendar.timeInMillis)
    }

    interface OnDateChangedListener {
        fun onDateChanged(date: Long)
    }

    companion object {
        private const val DATE_PICKER_TAG = "DATE_PICKER_TAG"
    }
}
