package datepicker

/**
 * Told when the date picker shows another month (month is zero-based, like Calendar.MONTH), so
 * the scheduling screens can load the assigned days to highlight in it.
 */
interface OnMonthChangedListener {
    fun onMonthChanged(year: Int, month: Int)
}
