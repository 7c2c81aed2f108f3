/*
 * Each wait-call duration from the flow is narrowed to an Int, logged, then used as the seek bar
 * position and inside a label built from two string resources.
 */
package app.contacts.picker

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.flow.FlowCollector

/**
 * Logs each wait-call duration and shows it on its seek bar and label.
 */
class WaitCallDurationCollector(
    val fragment: ContactPickerFragment,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val intValue = (value as Number).toInt()
        val tag = "ProbeConfigFragment"
        val methodName = "startObserve"
        STWLoggerHelper.LOGGER.i(Pair.create(tag, methodName), "PROBE", "waitCallDuration = $intValue")
        // The seek bar clamps values outside its range, while the label below still shows the
        // unclamped number.
        this.fragment.binding.waitCallSeekBar.setProgress(intValue)
        // The label reads prefix, number, suffix, so 30 becomes the prefix text followed by "30"
        // and then the suffix text.
        val sb = StringBuilder().append(this.fragment.getString(2132018699))
        sb.append(intValue)
        sb.append(this.fragment.getString(2132018673))
        this.fragment.binding.waitCallLabel.setText(sb.toString())
    }
}
