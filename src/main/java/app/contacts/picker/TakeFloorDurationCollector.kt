/*
 * Each take-floor duration from the flow is narrowed to an Int, logged, and pushed both to the
 * seek bar position and to a label built from two string resources around the number.
 */
package app.contacts.picker

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.flow.FlowCollector

/**
 * Logs each take-floor duration and shows it on its seek bar and label.
 */
class TakeFloorDurationCollector(
    val fragment: ContactPickerFragment,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Any Number is accepted, and fractional values are truncated toward zero, so 12.7 shows
        // as 12.
        val intValue = (value as Number).toInt()
        val tag = "ProbeConfigFragment"
        val methodName = "startObserve"
        STWLoggerHelper.LOGGER.i(Pair.create(tag, methodName), "PROBE", "takeFloorDuration = $intValue")
        this.fragment.binding.takeFloorSeekBar.setProgress(intValue)
        val sb = StringBuilder().append(this.fragment.getString(2132018687))
        sb.append(intValue)
        sb.append(this.fragment.getString(2132018682))
        this.fragment.binding.takeFloorLabel.setText(sb.toString())
    }
}
