/*
 * Each observer alias emitted into the flow is cast to a string, logged, then shown in the
 * fragment's binding after a string-resource prefix, so the binding must be available during
 * collection.
 */
package app.contacts.picker

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.flow.FlowCollector

/**
 * Logs each observer alias and shows it in the observer alias field without keyboard input.
 */
class ObserverAliasCollector(
    val fragment: ContactPickerFragment,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Any emission that is not a non-null String throws here and stops collecting.
        val alias = value as String
        val tag = "ProbeConfigFragment"
        val methodName = "startObserve"
        STWLoggerHelper.LOGGER.i(Pair.create(tag, methodName), "PROBE", "observerAlias = $alias")
        val string = this.fragment.getString(2132018674)
        val observerAliasInput = this.fragment.binding.observerAliasInput
        observerAliasInput.setText(string + alias)
        observerAliasInput.setInputType(0)
    }
}
