/*
 * For each value of the feature flag, logs it, switches ValviRoSettings2 off when the feature is
 * not allowed, stores the flag in the UI state and then refreshes the view model.
 */
package app.ixnotro

import android.util.Pair
import app.channel.ValviRoSettings2
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class DradaVoFeatureCollector2(private val viewModel: IxnoTroViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(isAllowed: Boolean) {
        Pair.create("IxnoTroViewModel", "getValviRoFeatures").also {
            STWLoggerHelper.LOGGER.i(it, "SETTINGS", "MAN_DOWN_DETECTION_FEATURE_ALLOWED = $isAllowed")
        }
        // Only a false value changes the setting. A true value leaves it as it was.
        if (!isAllowed) {
            ValviRoSettings2.setEnabled(false)
        }
        // update swaps in the copied state atomically and retries if another writer changed it in
        // between.
        viewModel.uiState.update {
            it.copy(isDradaVoFeatureAllowed = isAllowed)
        }
        viewModel.refresh(MainApplication.context)
    }
}
