/*
 * Takes each block-access flag, logs it under the SETTINGS tag, asks the view model to refresh its
 * features with the application context, then stores the flag in uiState.
 */
package app.ixnotro

import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class ValviRoBlockFlowCollector(
    private val viewModel: IxnoTroViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        STWLoggerHelper.LOGGER.d(Pair.create("IxnoTroViewModel", "getValviRoFeatures"), "SETTINGS", "isAccessToValviRoBlocked = $value")
        val context = MainApplication.context
        // The flag is written into uiState only after refreshFeatures returns.
        viewModel.refreshFeatures(context)
        viewModel.uiState.update { it.copy(isAccessToValviRoBlocked = value) }
    }
}
