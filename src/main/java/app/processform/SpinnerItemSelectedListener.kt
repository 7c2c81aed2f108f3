/*
 * Reacts to selections in the two repeat spinners of the process options screen. With kind 0, the
 * selected position becomes the repeat frequency. It then extends the form's end date, resets the
 * repeat value to 1 and rebuilds the value spinner's choices. With any other kind, the position is
 * a repeat count. The count is applied in the unit chosen by the frequency spinner to set the
 * repeat date picker's start and the view model timestamp. Both paths write to emailToCaseFlow.
 */
package app.processform

import android.util.Pair
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.mybusiness.activity.ProcessOptionsActivity
import com.dormeren.smartms.ui.view.mybusiness.CustomDatePiker
import logging.LogHelper
import java.util.Calendar

/** Kind 0 handles the repeat frequency spinner, any other kind the repeat interval spinner. */
class SpinnerItemSelectedListener(
    private val activity: ProcessOptionsActivity,
    private val kind: Int
) : AdapterView.OnItemSelectedListener {

    override fun onNothingSelected(adapterView: AdapterView<*>?) {
    }

    /**
     * All selection handling is delegated to onValueAdapter, and clearing the selection does
     * nothing.
     */
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        onValueAdapter(adapterView, view, position, id)
    }

    private fun onEmptySelection(adapterView: AdapterView<*>?) {
    }

    private fun onEmptyAdapter(adapterView: AdapterView<*>?) {
    }

    private fun onValueAdapter(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val vm = activity.mViewModel
        val frequency: Int
        when (kind) {
            0 -> {
            // frequency holds the spinner position, not a frequency value.
            frequency = position
            // Position 0 stands for frequency 4.
            val normalizedFreq = if (frequency == 0) {
                4
            } else frequency
            val processFormState = vm.emailToCaseFlow
            val state = processFormState.value
            // Selecting the frequency already stored leaves the form state alone, but the value
            // list is still rebuilt below.
            if (normalizedFreq != state.frequency) {
                val calendar = Calendar.getInstance()
                var unit = 0
                // Each frequency maps to a Calendar field number that is passed to add. A
                // frequency outside 1 to 4 leaves unit at 0 and skips the shift.
                when (normalizedFreq) {
                    1 -> {
                        unit = 6
                    }
                    2 -> {
                        unit = 3
                    }
                    3 -> {
                        unit = 2
                    }
                    4 -> {
                        unit = 10
                    }
                }
                if (unit > 0) {
                    // Moves the end date forward by the current repeat value in that unit.
                    calendar.add(unit, state.value)
                }
                // The end date never moves earlier: a stored end later than the computed one is
                // kept.
                if (state.endDateTimestamp > calendar.getTimeInMillis()) {
                    calendar.setTimeInMillis(state.endDateTimestamp)
                }
                LogHelper.logValue("frequency is = ", normalizedFreq, STWLoggerHelper.LOGGER, Pair.create("ProcessOptionsViewModel", "repeatEndDateChanged"), "MY_BUSINESS")
                // The repeat value restarts at 1 because the value list changes with the
                // frequency.
                processFormState.value = state.copy(frequency = normalizedFreq, value = 1, endDateTimestamp = calendar.getTimeInMillis())
            }
            val perSourcePosition = ArrayList<String>()
            val resources = activity.resources
            val valueSpinner = activity.mBinding.processRepeatSpinner
            // Builds one plural label per allowed count. This gives 1 to 31 for frequency 1, 1 to
            // 52 for 2, 1 to 100 for 4, and 1 to 12 otherwise. The value spinner's position is
            // therefore the count minus 1.
            when (normalizedFreq) {
                1 -> {
                    var index = 1
                    while (index <= 31) {
                        perSourcePosition.add(resources.getQuantityString(2131886100, index, index))
                        index++
                    }
                }
                2 -> {
                    var ii = 1
                    while (ii <= 52) {
                        perSourcePosition.add(resources.getQuantityString(2131886103, ii, ii))
                        ii++
                    }
                }
                4 -> {
                    var hourIndex = 1
                    while (hourIndex <= 100) {
                        perSourcePosition.add(resources.getQuantityString(2131886101, hourIndex, hourIndex))
                        hourIndex++
                    }
                }
                else -> {
                    var monthIndex = 1
                    while (monthIndex <= 12) {
                        perSourcePosition.add(resources.getQuantityString(2131886102, monthIndex, monthIndex))
                        monthIndex++
                    }
                }
            }
            val spinnerAdapter = ArrayAdapter(activity, 2131558795, perSourcePosition)
            spinnerAdapter.setDropDownViewResource(2131558791)
            // Replacing the adapter drops the old selection. The current form state is then passed
            // to the activity so the value spinner's selection can be set again.
            valueSpinner.setAdapter(spinnerAdapter)
            val s = vm.processFormStream.value
            activity.syncSpinnerSelection(s)
        }
        else -> {
            val calendar = Calendar.getInstance()
            val binding = activity.mBinding
            val startDatePicker = binding.pickExpirationDate
            // The base is the start picker's date when its toggle is on, otherwise the current
            // time.
            if (startDatePicker.isToggleChecked()) calendar.timeInMillis = startDatePicker.getSelectedCalendar().timeInMillis
            val binding2 = activity.mBinding
            val frequencySpinner = binding2.pickRepetitionType
            val purchaseDatePicker = binding.pickRepeatDate
            val sp = frequencySpinner as Spinner
            val sel = sp.getSelectedItemPosition()
            val sel2 = sel
            // The frequency spinner's position picks the unit. Positions 1 to 3 restrict the
            // repeat picker to dates only, and position 0 also allows a time.
            when (sel2) {
                3 -> {
                    purchaseDatePicker.setPickOnlyDate(true)
                    // A position stands for position + 1 units, e.g. position 2 gives 3 months.
                    calendar.add(Calendar.MONTH, position + 1)
                }
                2 -> {
                    purchaseDatePicker.setPickOnlyDate(true)
                    // For example, position 2 on the value spinner with weeks selected moves the
                    // base 3 weeks ahead.
                    calendar.add(Calendar.WEEK_OF_MONTH, position + 1)
                }
                1 -> {
                    purchaseDatePicker.setPickOnlyDate(true)
                    calendar.add(Calendar.DATE, position + 1)
                }
                0 -> {
                    purchaseDatePicker.setPickOnlyDate(false)
                    calendar.add(Calendar.HOUR_OF_DAY, position + 1)
                }
            }
            // The computed date becomes both the repeat picker's lower bound and the view model
            // timestamp.
            purchaseDatePicker.setStartCalendar(calendar)
            vm.setTimestamp(calendar.timeInMillis)
            val processFormState = vm.emailToCaseFlow
            val formState = processFormState.value
            val newSelection = position + 1
            // The stored repeat value is the count, position + 1, and it is written only when it
            // differs.
            if (newSelection != formState.value) {
                processFormState.value = formState.copy(value = newSelection)
            }
        }
        }
    }
}
