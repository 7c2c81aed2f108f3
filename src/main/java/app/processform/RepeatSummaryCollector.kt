/*
 * Renders the repeat section of ProcessOptionsActivity from each RepeatUIState that a flow emits,
 * acting as that flow's FlowCollector. A state that is not allowed hides both repeat layouts. An
 * allowed but disabled state clears the switch and hides the details. An enabled state syncs the
 * switch, the repetition-type spinner, the days view and the repeat-date picker, then builds the
 * summary text. The summary reads the current values of three view-model streams and of several
 * pickers in the activity's binding, so those widgets must already hold their values when a state
 * arrives. Views are changed directly, so collection must run on the main thread.
 */
package app.processform

import android.util.Pair
import android.view.View
import app.process3.DueDateUiState
import app.process3.RepeatUIState
import app.process3.ScheduleDateUiState
import app.util.DateUtils2
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.mybusiness.activity.ProcessOptionsActivity
import text.StringFormatter
import kotlinx.coroutines.flow.FlowCollector
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Holds only the activity. The binding and the view model are fetched again through mBinding and
 * mViewModel on every emission, so nothing is cached between states.
 */
class RepeatSummaryCollector(
    val activity: ProcessOptionsActivity
) : FlowCollector<RepeatUIState> {

    /**
     * Handles one state by choosing one of three outcomes in order: not allowed, allowed and
     * enabled, or allowed and disabled. Only the enabled outcome writes summaryText.
     */
    override suspend fun emit(state: RepeatUIState) {
        val binding = activity.mBinding
        // Returns before the log call and before any other widget is touched, so a disallowed
        // state leaves the switch, the spinner and the summary text as they were.
        if (!state.isAllowed) {
            binding.repeatLayout.visibility = View.GONE
            binding.repeatDetailsLayout.visibility = View.GONE
            return
        }

        LOGGER.i(
            Pair.create("ProcessOptionsActivity", "CollectFlow"),
            "MY_BUSINESS",
            "Repeat is Allowed"
        )

        // From here on the outer repeat layout is visible, whatever isEnabled says.
        binding.repeatLayout.visibility = View.VISIBLE

        if (state.isEnabled) {
            binding.repeatDetailsLayout.visibility = View.VISIBLE

            // Writes the switch only when it differs, so repeated emissions of an enabled state
            // leave it alone.
            if (!binding.repeatSwitch.isChecked) {
                binding.repeatSwitch.isChecked = true
            }

            val freq = state.frequency
            // Frequency 4 is shown at the first spinner position
            var spinnerFreq = if (freq == 4) {
                0
            } else {
                freq
            }

            // With the mapping above, frequency 2 selects position 2, while frequency 4 selects
            // position 0, the same position frequency 0 would get. The selection is changed only
            // when it differs from the current one.
            if (binding.pickRepetitionType.selectedItemPosition != spinnerFreq) {
                binding.pickRepetitionType.setSelection(spinnerFreq)
            }

            // syncSpinnerSelection called here with current data
            activity.syncSpinnerSelection(state)

            // Only frequency 3 shows the days view and loads state.repeatOn into it. Every other
            // frequency hides it.
            when (freq) {
                3 -> {
                    binding.repeatDaysView.visibility = View.VISIBLE
                    binding.repeatDaysView.setSelectedDaysList(state.repeatOn)
                }
                else -> binding.repeatDaysView.visibility = View.GONE
            }

            // Preset for the repeat-date picker: the current time plus state.value units of the
            // calendar field chosen by the frequency. With frequency 1 and value 3 the preset is
            // three days from now. With frequency 4 and value 2 it is two hours from now.
            val repeatDatePresetDateTime = Calendar.getInstance()
            val calendarUnitToAdd = when (freq) {
                1 -> Calendar.DAY_OF_YEAR
                2 -> Calendar.WEEK_OF_YEAR
                3 -> Calendar.MONTH
                4 -> Calendar.HOUR
                else -> 0
            }
            // Frequencies outside 1 to 4 map to 0 and skip the add, so the preset stays at the
            // current moment.
            if (calendarUnitToAdd > 0) {
                repeatDatePresetDateTime.add(calendarUnitToAdd, state.value)
            }
            val presetTimestamp = repeatDatePresetDateTime.timeInMillis
            val endTimestamp = state.endDateTimestamp
            // A stored end date later than the preset replaces it. An end date of 0 or earlier
            // than the preset keeps the computed value. For example, a preset 3 days ahead and an
            // end date 10 days ahead gives 10 days ahead.
            if (endTimestamp > presetTimestamp) {
                repeatDatePresetDateTime.timeInMillis = endTimestamp
            }

            binding.pickRepeatDate.setSelectedCalendar(repeatDatePresetDateTime)

            // Compute the repeat summary label
            val viewModel = activity.mViewModel
            // The summary inputs come from the view model's current stream values, not from the
            // emitted state. Each cast throws ClassCastException if a stream holds another type.
            val repeatState = viewModel.processFormStream.value as RepeatUIState
            val syncState = viewModel.syncStateStream.value as DueDateUiState
            val scheduleState = viewModel.timestampStream.value as ScheduleDateUiState

            // The branches below switch on this stream frequency, not on the freq used for the
            // widgets above.
            val summaryFreq = repeatState.frequency
            // Text of processRepeatSpinner's selected item, read after syncSpinnerSelection has
            // run. It is null when nothing is selected.
            val value = binding.processRepeatSpinner.selectedItem?.toString()

            val endTimestampCalendar = Calendar.getInstance()
            endTimestampCalendar.timeInMillis = repeatState.endDateTimestamp
            // True when DateUtils2.isSameDay matches the stored end date with the current date. It
            // chooses between the same-day format string and the dated format string in the
            // frequency 1, frequency 4 and default branches.
            val sameDayRepeat = DateUtils2.isSameDay(endTimestampCalendar, Calendar.getInstance())
            val repeatValue = repeatState.value

            // Each branch formats a summary with two arguments: a frequency phrase, then either a
            // date or an empty string. When syncStateStream is enabled, a second string is
            // formatted with the expiration picker's duration. StringFormatter.concat then
            // receives the summary, that string, a space and the picker's info.
            val eRepeatSummaryTextLabel = when (summaryFreq) {
                // Frequency 1: a value of exactly 1 uses a fixed string resource as the phrase,
                // and any other value uses the spinner text.
                1 ->
                    if (repeatValue == 1) {
                        var every: String = activity.resources.getString(2132018365)
                        if (syncState.isEnabled) { // Due date enabled
                            if (sameDayRepeat) { // Repeat until today
                                var summary = activity.getString(2132018372)
                                // In the same-day case the second argument is empty, so no end
                                // date is put into the summary.
                                summary = String.format(summary, every, "")

                                var details = activity.getString(2132018373)
                                details =
                                    String.format(details, binding.pickProcessExpirationDate.getInfoDuration())

                                details = StringFormatter.concat(
                                    summary,
                                    details,
                                    " ",
                                    binding.pickProcessExpirationDate.getInfo()
                                )

                                details
                            } else { // Because the repeat is not until today, thus the summary should end with the chosen date
                                var summary = activity.getString(2132018374)
                                summary = String.format(
                                    summary,
                                    every,
                                    binding.pickRepeatDate.getFormattedDate()
                                )

                                var details = activity.getString(2132018373)
                                details =
                                    String.format(details, binding.pickProcessExpirationDate.getInfoDuration())

                                details = StringFormatter.concat(
                                    summary,
                                    details,
                                    " ",
                                    binding.pickProcessExpirationDate.getInfo()
                                )

                                details
                            }
                        } else { // Due date disabled
                            if (sameDayRepeat) { // Repeat until today
                                val summary: String = activity.getString(2132018372)
                                String.format(summary, every, "")
                            } else { // Because the repeat is not until today, thus the summary should end with the chosen date
                                val summary: String = activity.getString(2132018374)
                                String.format(summary, every, binding.pickRepeatDate.getFormattedDate())
                            }
                        }
                    } else {
                        // Reached for any value other than 1, including 0 or negative values. The
                        // phrase is the spinner text.
                        LOGGER.d(
                            Pair.create("ProcessOptionsActivity", "setRepeatSummaryLabel"),
                            "MY_BUSINESS",
                            "repeat for > 1 day "
                        )
                        if (syncState.isEnabled) {
                            if (sameDayRepeat) {
                                var summary = activity.getString(2132018372)
                                summary = String.format(summary, value, "")
                                var details: String = activity.getString(2132018373)
                                details = String.format(details, binding.pickProcessExpirationDate.getInfoDuration())
                                details = StringFormatter.concat(summary, details, " ", binding.pickProcessExpirationDate.getInfo())
                                details
                            } else {
                                var summary = activity.getString(2132018374)
                                summary =
                                    String.format(summary, value, binding.pickRepeatDate.getFormattedDate())
                                var details: String = activity.getString(2132018373)
                                details = String.format(details, binding.pickProcessExpirationDate.getInfoDuration())
                                details = StringFormatter.concat(summary, details, " ", binding.pickProcessExpirationDate.getInfo())
                                details
                            }
                        } else {
                            if (sameDayRepeat) {
                                val summary: String = activity.getString(2132018372)
                                String.format(summary, value, "")
                            } else {
                                val summary: String = activity.getString(2132018374)
                                String.format(summary, value, binding.pickRepeatDate.getFormattedDate())
                            }
                        }
                    }

                // Frequency 2 never checks sameDayRepeat. It always uses the dated format with the
                // repeat picker's date.
                2 -> {
                    LOGGER.d(
                        Pair.create("ProcessOptionsActivity", "setRepeatSummaryLabel"),
                        "MY_BUSINESS",
                        "repeat for one week "
                    )
                    // Full weekday name in the default locale, such as "Tuesday" for a Tuesday
                    // date under an English locale. It comes from the expiration picker when the
                    // schedule is enabled, and from the current date otherwise.
                    val repeatDayOfWeek = if (scheduleState.isEnabled) {
                        val cal: Calendar = binding.pickExpirationDate.getSelectedCalendar()
                        val df = SimpleDateFormat("EEEE", Locale.getDefault())
                        df.format(cal.time)
                    } else {
                        val cal2: Date = Date()
                        val df2 = SimpleDateFormat("EEEE", Locale.getDefault())
                        df2.format(cal2)
                    }
                    var freqString = activity.getString(2132018370)
                    // At spinner position 0 the phrase starts with a fixed string resource instead
                    // of the spinner text. The phrase is then that start, a space, another fixed
                    // string, a space and the weekday.
                    freqString = if (binding.processRepeatSpinner.selectedItemPosition == 0) {
                        val every: String = activity.resources.getString(2132018368)
                        every + " " + freqString + " " + repeatDayOfWeek
                    } else {
                        value + " " + freqString + " " + repeatDayOfWeek
                    }
                    if (syncState.isEnabled) {
                        var summary: String = activity.getString(2132018374)
                        summary = String.format(
                            summary,
                            freqString,
                            binding.pickRepeatDate.getFormattedDate()
                        )
                        var details = activity.getString(2132018373)
                        details = String.format(details, binding.pickProcessExpirationDate.getInfoDuration())
                        details = StringFormatter.concat(summary, details, " ", binding.pickProcessExpirationDate.getInfo())
                        details
                    } else {
                        var summary: String = activity.getString(2132018374)
                        String.format(summary, freqString, binding.pickRepeatDate.getFormattedDate())
                    }
                }

                // Frequency 4: unlike frequency 1, both the same-day and the dated format receive
                // the repeat picker's date as the second argument.
                4 ->
                    if (repeatValue == 1) {
                        val repeatString: String = activity.resources.getString(2132018366)
                        if (syncState.isEnabled) {
                            if (sameDayRepeat) {
                                var summary = activity.getString(2132018372)
                                summary =
                                    String.format(summary, repeatString, binding.pickRepeatDate.getFormattedDate())
                                var details: String = activity.getString(2132018373)
                                details = String.format(details, binding.pickProcessExpirationDate.getInfoDuration())
                                details = StringFormatter.concat(summary, details, " ", binding.pickProcessExpirationDate.getInfo())
                                details
                            } else {
                                var summary = activity.getString(2132018374)
                                summary =
                                    String.format(summary, repeatString, binding.pickRepeatDate.getFormattedDate())
                                var details: String = activity.getString(2132018373)
                                details = String.format(details, binding.pickProcessExpirationDate.getInfoDuration())
                                details = StringFormatter.concat(summary, details, " ", binding.pickProcessExpirationDate.getInfo())
                                details
                            }
                        } else {
                            if (sameDayRepeat) {
                                val summary: String = activity.getString(2132018372)
                                String.format(summary, repeatString, binding.pickRepeatDate.getFormattedDate())
                            } else {
                                val summary: String = activity.getString(2132018374)
                                String.format(summary, repeatString, binding.pickRepeatDate.getFormattedDate())
                            }
                        }
                    } else if (repeatValue > 1) {
                        LOGGER.d(
                            Pair.create("ProcessOptionsActivity", "setRepeatSummaryLabel"),
                            "MY_BUSINESS",
                            "repeat for > 1 hour "
                        )
                        // Reads syncStateStream's current value again instead of using syncState
                        // captured above.
                        if ((activity.mViewModel.syncStateStream.value as DueDateUiState).isEnabled) {
                            if (sameDayRepeat) {
                                var summary = activity.getString(2132018372)
                                summary =
                                    String.format(summary, value, binding.pickRepeatDate.getFormattedDate())
                                var details: String = activity.getString(2132018373)
                                details = String.format(details, binding.pickProcessExpirationDate.getInfoDuration())
                                details = StringFormatter.concat(summary, details, " ", binding.pickProcessExpirationDate.getInfo())
                                details
                            } else {
                                var summary = activity.getString(2132018374)
                                summary =
                                    String.format(summary, value, binding.pickRepeatDate.getFormattedDate())
                                var details: String = activity.getString(2132018373)
                                details = String.format(details, binding.pickProcessExpirationDate.getInfoDuration())
                                details = StringFormatter.concat(summary, details, " ", binding.pickProcessExpirationDate.getInfo())
                                details
                            }
                        } else {
                            if (sameDayRepeat) {
                                val summary: String = activity.getString(2132018372)
                                String.format(summary, value, binding.pickRepeatDate.getFormattedDate())
                            } else {
                                val summary: String = activity.getString(2132018374)
                                String.format(summary, value, binding.pickRepeatDate.getFormattedDate())
                            }
                        }
                    } else {
                        ""
                    }

                else -> {
                    // The default branch covers frequency 3 and any frequency not matched above.
                    // Its phrase is a fixed string, a space and the chosen days.
                    var selectedDays: String = ""
                    val selectedDaysList = repeatState.repeatOn
                    // An empty repeatOn leaves selectedDays empty, so the phrase ends with the
                    // fixed string and a trailing space.
                    if (selectedDaysList.isNotEmpty()) {
                        // Days are converted and sorted numerically. For example, entries 15, 3
                        // and 7 become 3, 7, 15. That yields the quantity string, then " 3", then
                        // ", 7", then a space, the joining string, a space and 15.
                        val selectedDaysIntList = selectedDaysList.map { it.toInt() }.toMutableList()
                        selectedDaysIntList.sort()
                        val size = selectedDaysIntList.size
                        // The plural form is picked by the number of days, and an empty string is
                        // passed as its format argument.
                        selectedDays = activity.resources.getQuantityString(2131886095, size, "")
                        selectedDays += " " + selectedDaysIntList[0]
                        // With two days the loop body never runs, so the result is the first day,
                        // the joining string and the second day. With one day only that day is
                        // appended.
                        if (size > 1) {
                            for (i in 1 until size - 1) {
                                selectedDays += ", " + selectedDaysIntList[i]
                            }
                            val last: String = activity.getString(2132018369)
                            selectedDays += " " + last + " " + selectedDaysIntList[size - 1]
                        }
                    }
                    var every: String = activity.resources.getString(2132018367)
                    if (syncState.isEnabled) {
                        if (sameDayRepeat) {
                            var summary: String =
                                activity.getString(2132018372)
                            summary = String.format(
                                summary,
                                every + " " + selectedDays,
                                ""
                            )
                            var details: String = activity.getString(2132018373)
                            details = String.format(details, binding.pickProcessExpirationDate.getInfoDuration())
                            val result = StringFormatter.concat(summary, details, " ", binding.pickProcessExpirationDate.getInfo())
                            result
                        } else {
                            var summary: String =
                                activity.getString(2132018374)
                            summary = String.format(
                                summary,
                                every + " " + selectedDays,
                                binding.pickRepeatDate.getFormattedDate()
                            )
                            var details: String = activity.getString(2132018373)
                            details = String.format(details, binding.pickProcessExpirationDate.getInfoDuration())
                            val result = StringFormatter.concat(summary, details, " ", binding.pickProcessExpirationDate.getInfo())
                            result
                        }
                    } else {
                        if (sameDayRepeat) {
                            val summary: String = activity.getString(2132018372)
                            String.format(
                                summary,
                                every + " " + selectedDays,
                                ""
                            )
                        } else {
                            val summary: String = activity.getString(2132018374)
                            String.format(
                                summary,
                                every + " " + selectedDays,
                                binding.pickRepeatDate.getFormattedDate()
                            )
                        }
                    }
                }
            }
            // Every branch yields a String, so each enabled emission replaces the label, even with
            // an empty string.
            binding.summaryText.text = eRepeatSummaryTextLabel
        } else {
            // Allowed but disabled: the outer repeat layout made visible above stays visible and
            // only the details are hidden. summaryText keeps its previous text.
            binding.repeatSwitch.isChecked = false
            binding.repeatDetailsLayout.visibility = View.GONE
        }
    }
}
