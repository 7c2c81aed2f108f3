/*
 * Turns each value from a probe statistics flow into updates of the fragment's bound views, with
 * the fixed branch number given at construction deciding what the value means. The per-statistic
 * collectors pass 0 for successful, 1 for failed and 2 for aborted counts; branch 3 shows an
 * executed count, 4 a start time, 5 restyles the screen for a ConversationStatus, and any other
 * number reads the value as an error key. Every emission is logged under the same tag pair before
 * any view changes. Because emit writes views directly, the flow must be collected on Android's
 * main thread.
 */
package app.probe4

import com.dormeren.smartms.R

import android.util.Pair
import android.view.View
import android.widget.Toast
import androidx.core.view.iterator
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import ui.seekbar.DurationFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.status.ConversationStatus
import app.util.StringUtils

/**
 * branch stays fixed for the instance and decides in emit both how value is cast and which view it
 * reaches; an emission whose type does not fit the branch throws ClassCastException at the cast,
 * which ends the collection.
 */
class ProbeStatsCollector(
    scope: CoroutineScope,
    private val fragment: ScheduleFragment,
    private val branch: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (branch) {
            0 -> {
                // Casting to Number accepts any numeric emission; toInt keeps only the low 32
                // bits, so a Long count beyond Int range would show wrapped.
                val successfulCalls = (value as Number).toInt()
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ProbeStarterFragment", "startCollect"),
                    "PROBE",
                    "successfulCalls = $successfulCalls"
                )
                fragment.binding.mapImageView.text = successfulCalls.toString()
            }
            1 -> {
                val failedCalls = (value as Number).toInt()
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ProbeStarterFragment", "startCollect"),
                    "PROBE",
                    "failedCalls = $failedCalls"
                )
                fragment.binding.progressBar.text = failedCalls.toString()
            }
            2 -> {
                val abortedCalls = (value as Number).toInt()
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ProbeStarterFragment", "startCollect"),
                    "PROBE",
                    "abortedCalls = $abortedCalls"
                )
                fragment.binding.placeList.text = abortedCalls.toString()
            }
            3 -> {
                val executedCalls = (value as Number).toInt()
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ProbeStarterFragment", "startCollect"),
                    "PROBE",
                    "executedCalls = $executedCalls"
                )
                fragment.binding.parentLayout.text = executedCalls.toString()
            }
            4 -> {
                val startTime = (value as Number).toLong()
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ProbeStarterFragment", "startCollect"),
                    "PROBE",
                    "startTime = $startTime"
                )
                // Zero means no start time: e.g. 0L shows the probe_not_running string, while any
                // other value, negative included, goes through DurationFormatter.formatTimestamp.
                if (startTime == 0L) {
                    fragment.binding.dividerNearby.text =
                        fragment.getString(R.string.probe_not_running)
                } else {
                    fragment.binding.dividerNearby.text = DurationFormatter.formatTimestamp(startTime)
                }
            }
            5 -> {
                // Each state below sets the same group of views (textNearby colour and label,
                // textTip, the enabled state and selection of mapPlaceLayout, shareButton
                // visibility), so a switch leaves nothing from the previous state; the exceptions
                // are shareButton text, set only in FINISHING, and its visibility in FINISHING at
                // zero.
                val scenarioState = value as ConversationStatus
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ProbeStarterFragment", "startCollect"),
                    "PROBE",
                    "scenarioState = $scenarioState"
                )
                when (scenarioState) {
                    ConversationStatus.ONGOING -> {
                        // -0x10000 is opaque red (0xFFFF0000); ONGOING and FINISHING share it.
                        fragment.binding.textNearby.setBackgroundColor(-0x10000)
                        fragment.binding.textNearby.text = fragment.getString(R.string.start)
                        fragment.binding.textTip.text =
                            fragment.getString(R.string.nearby_textView_text_2)
                        // Radio buttons stay disabled while the scenario runs and are re-enabled
                        // only in ENDED.
                        for (element in fragment.binding.mapPlaceLayout) {
                            element.isEnabled = false
                        }
                        // Selection is reset even though the buttons are disabled, so a choice
                        // made in an earlier state does not carry over.
                        fragment.binding.mapPlaceLayout.check(R.id.radio_contact)
                        fragment.binding.shareButton.visibility = View.GONE
                    }
                    ConversationStatus.SCHEDULED -> {
                        // SCHEDULED matches ONGOING except for this colour and the
                        // nearby_textView_text_0 tip.
                        fragment.binding.textNearby.setBackgroundColor(-0x100)
                        fragment.binding.textNearby.text = fragment.getString(R.string.start)
                        fragment.binding.textTip.text =
                            fragment.getString(R.string.nearby_textView_text_0)
                        for (element in fragment.binding.mapPlaceLayout) {
                            element.isEnabled = false
                        }
                        fragment.binding.mapPlaceLayout.check(R.id.radio_contact)
                        fragment.binding.shareButton.visibility = View.GONE
                    }
                    ConversationStatus.ENDED -> {
                        // The pause lasts until the next alarm (the view model's alarmTime).
                        val number: Long = fragment.getViewModel().alarmTime
                        // With alarmTime 0L the tip shows nearby_text_4 as is; otherwise the same
                        // string serves as the format pattern, with the formatted alarm time
                        // filling its placeholder.
                        if (number == 0L) {
                            fragment.binding.textTip.text =
                                fragment.getString(R.string.nearby_text_4)
                        } else {
                            fragment.binding.textTip.text = StringUtils.format(
                                fragment.getString(R.string.nearby_text_4),
                                DurationFormatter.formatTimestamp(number)
                            )
                        }
                        // ENDED is the only state that gives textNearby this colour and the resume
                        // label.
                        fragment.binding.textNearby.setBackgroundColor(-0xff0100)
                        fragment.binding.textNearby.text = fragment.getString(R.string.resume)
                        for (element in fragment.binding.mapPlaceLayout) {
                            element.isEnabled = true
                        }
                        fragment.binding.mapPlaceLayout.check(R.id.radio_contact)
                        fragment.binding.shareButton.visibility = View.GONE
                    }
                    ConversationStatus.FINISHING -> {
                        // Unlike ENDED, the duration is formatted even when zero, so the tip
                        // always carries a value.
                        // Finishing pauses until the scenario's end (the view model's endTime).
                        val number2: Long = fragment.getViewModel().endTime
                        // Formatted once and reused, so textTip and shareButton show identical
                        // text.
                        val pauseTimeString = DurationFormatter.formatTimestamp(number2)
                        fragment.binding.textNearby.setBackgroundColor(-0x10000)
                        // stop is a label that only FINISHING puts on textNearby.
                        fragment.binding.textNearby.text = fragment.getString(R.string.stop)
                        fragment.binding.textTip.text = StringUtils.format(
                            fragment.getString(R.string.finish_probe_pause_time_tip),
                            pauseTimeString
                        )
                        for (element in fragment.binding.mapPlaceLayout) {
                            element.isEnabled = false
                        }
                        // FINISHING is the only state that selects textView38; all others reset to
                        // radio_contact.
                        fragment.binding.mapPlaceLayout.check(R.id.textView38)
                        // The share button is shown only for a positive pause total; at zero its
                        // visibility is left as the earlier state set it, which ONGOING, SCHEDULED and
                        // ENDED all set to GONE.
                        if (number2 > 0) {
                            fragment.binding.shareButton.text = StringUtils.format(
                                fragment.getString(R.string.finish_probe_pause_time_tip),
                                pauseTimeString
                            )
                            fragment.binding.shareButton.visibility = View.VISIBLE
                        }
                    }
                }
            }
            else -> {
                // Any branch outside 0 to 5 reads the value as an error key String; only the two
                // keys checked below raise a toast, and every other key is only logged.
                val error = value as String
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ProbeStarterFragment", "startCollect"),
                    "PROBE",
                    "error = $error"
                )
                // Keys compare by exact equality, so e.g. "Empty_Date" or a key with a trailing
                // space gets no toast.
                val isUpdateError = error == "empty_destination"
                if (isUpdateError) {
                    // requireContext throws IllegalStateException when the fragment is not
                    // attached to a context.
                    Toast.makeText(fragment.requireContext(), fragment.getString(R.string.empty_name), Toast.LENGTH_SHORT).show()
                } else {
                    val isEmptyDate = (error == "empty_date")
                    if (isEmptyDate) {
                        Toast.makeText(fragment.requireContext(), fragment.getString(R.string.empty_date), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
