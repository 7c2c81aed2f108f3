package app.emergency

import kotlinx.coroutines.launch
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import app.dispatch2.CallButtonUiStateCollector

/**
 * Feeds the view model's UI state into a collector for the builder.
 */
class StateFlowCollector(private val builder: EmergencyCallButtonBuilderImpl) {
    suspend fun collect() {
        // Kind 2 of UiStateCollector: each call-button UI state goes to the builder's controller.
        // This suspends for as long as the flow is collected.
        builder.emergencyViewModel.emergencyCallStateFlow.collect(CallButtonUiStateCollector(builder.actionHandler))
    }

    /** Runs [collect] in [scope] (the Java builder starts it so). */
    fun launchIn(scope: CoroutineScope): Job = scope.launch { collect() }
}
