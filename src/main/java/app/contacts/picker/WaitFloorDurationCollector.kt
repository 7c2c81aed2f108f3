/*
 * Each wait-floor duration from the flow is narrowed to an Int, logged, then set as the seek bar
 * progress and placed between a prefix and a suffix string resource in its label.
 */
package app.contacts.picker

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.flow.FlowCollector

/**
 * Logs each wait-floor duration and shows it on its seek bar and label.
 */
class WaitFloorDurationCollector(
    val fragment: ContactPickerFragment,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A null or non-numeric emission throws here, and a fractional value loses its fraction.
        val intValue = (value as Number).toInt()
        val tag = "ProbeConfigFragment"
        val methodName = "startObserve"
        STWLoggerHelper.LOGGER.i(Pair.create(tag, methodName), "PROBE", "waitFloorDuration = $intValue")
        this.fragment.binding.waitFloorSeekBar.setProgress(intValue)
        val sb = StringBuilder().append(this.fragment.getString(2132018700))
        sb.append(intValue)
        // This is the same suffix resource that the take-floor label uses.
        sb.append(this.fragment.getString(2132018682))
        this.fragment.binding.waitFloorLabel.setText(sb.toString())
    }
}
