package ui.mybusiness.adapter

import android.app.DatePickerDialog
import android.widget.DatePicker
import app.mybusiness.widgets.FilterByDateListener
import java.util.Calendar

/**
 * The date picked for one row of the date filter: row 0 becomes the start date, row 1 the due
 * (end) date, and the row is shown again. [callback] is the filter view's DateChangeCallback.
 */
class DateSetListener(
    private val adapter: DateOptionAdapter,
    private val calendar: Calendar,
    private val position: Int,
    private val callback: FilterByDateListener?
) : DatePickerDialog.OnDateSetListener {

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        calendar.set(year, month, dayOfMonth)
        if (position == 0) adapter.startDate = calendar else adapter.endDate = calendar
        adapter.notifyItemChanged(position)
    }
}
