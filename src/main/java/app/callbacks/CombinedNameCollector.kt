/*
 * Works as a suspend function that logs each non-null combined name and writes it into the caller
 * name view of the waiting VoIP screen. Null values are ignored, so the text already shown stays
 * in place.
 */
package app.callbacks

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.WaitingVoipSessionActivity

class CombinedNameCollector(private val activity: WaitingVoipSessionActivity) : suspend (String?) -> Unit {
    override suspend operator fun invoke(value: String?) {
        value?.let {
            STWLoggerHelper.LOGGER.i(
                Pair.create("WaitingVoipSessionActivity", "combinedPreArrangedGroupAndCaller"),
                "VOIP",
                "combinedPreArrangedGroupAndCaller  is : $it "
            )
            activity.binding.callerName.apply { text = it }
        }
    }
}
