/*
 * Each destination alias emitted into the flow is cast to a string, logged, then written into the
 * fragment's binding after a string-resource prefix, so the binding must exist while collection
 * runs.
 */
package app.contacts.picker

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.flow.FlowCollector

/**
 * Logs each destination alias and shows it in the destination alias field without keyboard input.
 */
class DestinationAliasCollector(
    val fragment: ContactPickerFragment,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A null or non-String emission makes this cast throw, which ends the collection.
        val alias = value as String
        val tag = "ProbeConfigFragment"
        val methodName = "startObserve"
        STWLoggerHelper.LOGGER.i(Pair.create(tag, methodName), "PROBE", "destinationAlias = $alias")
        val string = this.fragment.getString(2132018679)
        val destinationAliasInput = this.fragment.binding.destinationAliasInput
        destinationAliasInput.setText(string + alias)
        destinationAliasInput.setInputType(0)
    }
}
