package app.contacts.picker

import android.util.Pair
import android.widget.Toast
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.flow.FlowCollector

/**
 * Code 0 handles the durations being stored (logged), code 1 a notice (a toast of the text resource), code 2
 * whether a probe test runs (the page's fields and buttons are disabled meanwhile).
 */
class FlowValueCollector(
    val fragment: ContactPickerFragment,
    val code: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (code) {
            0 -> STWLoggerHelper.LOGGER.i(Pair.create("ProbeConfigFragment", "startObserve"), "PROBE", "settings saved")

            1 -> Toast.makeText(fragment.requireContext(), value as Int, Toast.LENGTH_SHORT).show()

            else -> fragment.setInputsEnabled(!(value as Boolean))
        }
    }
}
