/*
 * Turns widget events from the process options screen into new values on the activity's view-model
 * flows. The constructor's kind picks which flow a date event targets. Kind 0 forwards to
 * setTimestamp, kind 4 edits the schedule date, kind 3 toggles the schedule range, and other kinds
 * edit the due date. Each handler reads the flow's current value and writes a new value only when
 * something changed. Kind-4 calendar changes also shift the due date window and the form's
 * startTime.
 */
package app.processform

import app.mybusiness.widgets.DateChangeListener
import app.process3.DueDateUiState
import app.process3.PriorityUiState
import app.process3.ScheduleDateUiState
import app.mybusiness.widgets.DateRangeListener
import app.mybusiness.widgets.MyBusinessMarkerListener
import app.mybusiness.widgets.PriorityChangeListener
import app.mybusiness.widgets.SwitchListener
import com.dormeren.smartms.mybusiness.activity.ProcessOptionsActivity
import java.util.Calendar

/** Callbacks of the process options screen; [kind] selects which listener role this instance plays. */
class ProcessOptionsCallback(
    val activity: ProcessOptionsActivity,
    private val kind: Int
) : DateChangeListener, DateRangeListener, MyBusinessMarkerListener, PriorityChangeListener, SwitchListener {

    // The priority toggle is only editable while no template priority is set (0).
    override fun onSwitch(isOn: Boolean) {
        val vm = activity.mViewModel
        val priorityState = vm.filterSortFlow
        val current = priorityState.value
        if (current.templatePriority == 0 && isOn != current.isPriorityUsed) {
            priorityState.value = PriorityUiState(current.templatePriority, current.priority, isOn)
        }
    }

    override fun onCalendarChanged(calendar: Calendar?) {
        when (kind) {
            0 -> {
                // A null calendar is ignored for every kind.
                calendar?.let { cal ->
                    activity.mViewModel.setTimestamp(cal.timeInMillis)
                }
            }
            4 -> {
                calendar?.let { cal ->
                    val vm = activity.mViewModel
                    val timestamp = cal.timeInMillis
                    val flow = vm.timestampFlow
                    val currentTimestamp = flow.value.timestamp
                    // Re-picking the same time skips all the derived updates below.
                    if (timestamp != currentTimestamp) {
                        flow.value = ScheduleDateUiState(flow.value.isEnabled, timestamp)
                        val calendarValue = Calendar.getInstance()
                        // With no positive timestamp the derived dates start from now, so the due
                        // date start is always one hour after the schedule base.
                        if (timestamp > 0L) calendarValue.timeInMillis = timestamp
                        calendarValue.add(Calendar.HOUR_OF_DAY, 1)
                        val statisticsState = vm.syncStateFlow
                        var l = 0L
                        // When the due date is mandatory, its end is timeFrame days after the
                        // schedule. For example, a schedule of day D at 09:00 with timeFrame 3
                        // gives a start of D 10:00 and an end of D+3 09:00. Otherwise the end is
                        // 0.
                        if (statisticsState.value.isMandatory) {
                            val calValue = Calendar.getInstance()
                            if (timestamp > 0L) calValue.timeInMillis = timestamp
                            calValue.add(Calendar.DAY_OF_YEAR, statisticsState.value.timeFrame)
                            l = calValue.timeInMillis
                        }
                        val due = statisticsState.value
                        // Only startTime and endTime are replaced; the due date's own timestamp
                        // and flags are kept.
                        statisticsState.value = DueDateUiState(due.isMandatory, due.timeFrame, due.isEnabled, due.timestamp, calendarValue.timeInMillis, l)
                        val outerFlow = vm.emailToCaseFlow
                        val current2 = outerFlow.value
                        // The form's startTime follows the due date start so both flows share one
                        // bound.
                        outerFlow.value = current2.copy(startTime = calendarValue.timeInMillis)
                    }
                }
            }
            else -> {
                calendar?.let { cal ->
                    val vm = activity.mViewModel
                    val timestamp = cal.timeInMillis
                    val flow = vm.syncStateFlow
                    val current = flow.value
                    // Writes a new DueDateUiState only when the timestamp actually changed,
                    // keeping the other fields.
                    if (current.timestamp != timestamp) {
                        flow.value = DueDateUiState(current.isMandatory, current.timeFrame, current.isEnabled, timestamp, current.startTime, current.endTime)
                    }
                }
            }
        }
    }

    /**
     * Same gate as onSwitch: a fixed template priority makes user selections a no-op, and
     * isPriorityUsed is kept unchanged.
     */
    fun onPrioritySelected(value: Int) {
        val vm = activity.mViewModel
        val priorityState = vm.filterSortFlow
        val snapshot = priorityState.value
        if (snapshot.templatePriority == 0) {
            priorityState.value = PriorityUiState(snapshot.templatePriority, value, snapshot.isPriorityUsed)
        }
    }

    /**
     * isInclusive is stored as the enabled flag of the targeted state.
     */
    override fun onRangeChanged(isInclusive: Boolean, timestamp: Long?) {
        when (kind) {
            3 -> {
                val vm = activity.mViewModel
                val flow = vm.timestampFlow
                val current = flow.value
                // The picker's date comes with the toggle; a null timestamp keeps the stored one
                // and only updates the enabled flag.
                val newTimestamp = timestamp ?: current.timestamp
                if (isInclusive != current.isEnabled || newTimestamp != current.timestamp) {
                    flow.value = ScheduleDateUiState(isInclusive, newTimestamp)
                }
            }
            else -> {
                val vm = activity.mViewModel
                val flow = vm.syncStateFlow
                val current = flow.value
                // As with kind 3, a null timestamp keeps the stored due date and only the enabled
                // flag can change.
                val newTimestamp = timestamp ?: current.timestamp
                if (isInclusive != current.isEnabled || newTimestamp != current.timestamp) {
                    flow.value = DueDateUiState(current.isMandatory, current.timeFrame, isInclusive, newTimestamp, current.startTime, current.endTime)
                }
            }
        }
    }
}
