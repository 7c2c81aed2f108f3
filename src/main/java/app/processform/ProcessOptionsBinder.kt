/*
 * Pushes view-model state into the process options screen. As a FlowCollector, each emitted value
 * is treated as a DueDateUiState when kind is 0 and as a PriorityUiState otherwise. It then writes
 * that state into the matching widget of the activity's binding. Widget setters are called only
 * where the state differs from what the widget already shows.
 */
package app.processform

import app.process3.DueDateUiState
import app.process3.PriorityUiState
import com.dormeren.smartms.mybusiness.activity.ProcessOptionsActivity
import com.dormeren.smartms.ui.view.mybusiness.CustomDatePiker
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessPriorityView
import kotlinx.coroutines.flow.FlowCollector
import java.util.Calendar

/** Bind-state → MyBusiness UI projection for ProcessOptionsActivity. */
class ProcessOptionsBinder(
    private val activity: ProcessOptionsActivity,
    private val kind: Int
) : FlowCollector<Any?> {
    // Kind 0 renders the due date state, any other kind the priority state.
    override suspend fun emit(value: Any?) {
        if (kind == 0) {
            // The unchecked cast throws ClassCastException if a kind-0 binder is fed anything
            // other than a DueDateUiState, including null.
            val state = value as DueDateUiState
            val binding = activity.mBinding
            val view = binding.pickProcessExpirationDate
            when (state.isEnabled) {
                true -> {
                    if (!view.isToggleChecked()) view.setToggleButtonChecked(true)
                    val timestamp = state.timestamp
                    // A timestamp of 0 or less leaves the picker's current selection untouched;
                    // only the toggle and start calendar are updated.
                    if (timestamp > 0L) {
                        val minimum = Calendar.getInstance()
                        minimum.timeInMillis = timestamp
                        val m = Calendar.getInstance()
                        // Compares the current time to the stored timestamp before adding the
                        // hour. If it is now 12:00 and the stored time is 10:00, the picker shows
                        // 13:00; if the stored time is 15:00, it shows 15:00.
                        val isAfter = m.after(minimum)
                        m.add(Calendar.HOUR_OF_DAY, 1)
                        val curr = if (isAfter) m else minimum
                        view.setSelectedCalendar(curr)
                    }
                    // Despite the name, this holds startTime and becomes the picker's start bound.
                    val maximum = Calendar.getInstance()
                    maximum.timeInMillis = state.startTime
                    view.setStartCalendar(maximum)
                }
                false -> if (view.isToggleChecked()) view.setToggleButtonChecked(false)
            }
        } else {
            val state = value as PriorityUiState
            // A templatePriority of 0 means no priority is fixed, so the user may edit it.
            val isOffMode = state.templatePriority == 0
            val binding = activity.mBinding
            val view = binding.priorityView as MyBusinessPriorityView
            if (!isOffMode) {
                // A nonzero template priority locks the view to that value and ignores
                // isPriorityUsed and priority.
                view.setEditable(false)
                view.setPriority(state.templatePriority)
            } else {
                view.setEditable(true)
                if (state.isPriorityUsed) {
                    view.setToggleButtonChecked(true)
                    view.setPriority(state.priority)
                } else view.setToggleButtonChecked(false)
            }
        }
    }
}
