package app.dispatch2

import app.ixnotro.StorageSettingsViewModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Copies the MyBusiness feature flag into the storage settings UI state. (Kind 15 of UiStateCollector.)
 */
class StorageSettingsFeatureCollector(@JvmField val target: StorageSettingsViewModel) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        val flag = value
        val flow = target.uiState
        while (true) {
            val old = flow.value
            // Unlike the other retry loops, the new value is built from the old one with
            // copy, so retrying on conflict keeps any fields another writer changed in the
            // meantime.
            if (flow.compareAndSet(old, old.copy(flag))) break
        }
    }
}
