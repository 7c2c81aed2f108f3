package app.account3

import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import kotlinx.coroutines.flow.FlowCollector

/** Émet si la capture d'écran est autorisée pour le compte courant. */
class ScreenCaptureFlow(private val holder: AppContextHolder) {
    suspend operator fun invoke(collector: FlowCollector<Boolean>) {
        // The resource flag is passed as the default setting, and exactly one value is emitted
        // each time this runs.
        val composedValue = STWAccountManager.getInstance()
            .checkScreenCaptureEnabled(holder.context, holder.context.resources.getBoolean(R.bool.enable_screen_capture))
        collector.emit(composedValue)
    }
}
