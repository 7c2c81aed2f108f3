package app.dispatch2

import androidx.lifecycle.viewModelScope
import app.mybusiness.ReloadEvent
import app.process3.DoodleWidget
import app.process3.collectStateCoroutine
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Starts a reload of the view model when the MyBusiness features are no longer allowed (false). (Kind
 * 18 of UiStateCollector.)
 */
class ProcessFeaturesReloadCollector(@JvmField val target: DoodleWidget) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        val finished = value
        // A reload is started only when the emitted value is false.
        if (!finished) {
            val viewModel = target
            viewModel.viewModelScope.launch { collectStateCoroutine(viewModel, ReloadEvent) }
        }
    }
}
