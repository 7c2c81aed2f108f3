package app.dispatch2

import app.process3.ProcessFormModelView
import com.dormeren.smartms.MainApplication
import kotlinx.coroutines.flow.FlowCollector

/**
 * Restarts the process form's auto-save timer when the auto-save feature flag changes to false. (Kind
 * 19 of UiStateCollector.)
 */
class AutoSaveFeatureCollector(@JvmField val target: ProcessFormModelView) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        val result = value
        if (!result) {
            // The application context is used, so the reload does not depend on any screen
            // being alive.
            val context = MainApplication.context
            target.startAutoSaveTimer(context)
        }
    }
}
