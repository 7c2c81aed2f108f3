package app.dispatch2

import app.calls.CallFeatureController
import app.calls.CustomChannelUIState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Sets the call feature controller's uiState from the multi-channel feature flag. (Kind 9 of
 * UiStateCollector.)
 */
class CustomChannelFeatureCollector(@JvmField val target: CallFeatureController) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        val flag = value
        val flow = target.uiState
        // The retry loop re-reads and retries when another writer changed the value
        // between the read and compareAndSet; the new state ignores the old one, so the
        // result is the same as a plain assignment, just done through compare-and-set.
        while (true) {
            val old = flow.value
            if (flow.compareAndSet(old, CustomChannelUIState(flag))) break
        }
    }
}
