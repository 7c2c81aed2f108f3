package app.dispatch2

import app.ixnotro.EmergencySettingsViewModel
import app.ixnotro.ValviRoProtectionUiState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Sets the lone worker protection state of the emergency settings from its feature flag. (Kind 14 of
 * UiStateCollector.)
 */
class ValviRoFeatureStateCollector(@JvmField val target: EmergencySettingsViewModel) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        val enabled = value
        // Kind 14: the lone worker protection feature flag of the emergency settings
        // (ValviRoFeatureCollector).
        val flow = target.valviRoState
        while (true) {
            val old = flow.value
            if (flow.compareAndSet(old, ValviRoProtectionUiState(enabled))) break
        }
    }
}
