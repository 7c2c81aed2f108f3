/*
 * Collects the allowed-features flow for the "mybusiness.feature.changed" key in the view model's
 * scope and hands each emission to ProcessFeaturesReloadCollector; collect suspends until the flow
 * completes.
 */
package app.process3

import androidx.lifecycle.viewModelScope
import app.dispatch2.ProcessFeaturesReloadCollector
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi
import com.dormeren.smartms.voip.viewmodel.DispatchLambda

suspend fun observeFeaturesCoroutine(viewModel:DoodleWidget) {
    STWMyBusinessSettingsApi.getAllowedFeaturesAsFlow("mybusiness.feature.changed", viewModel.viewModelScope, { DispatchLambda(viewModel, 9).invoke(it) })
        .collect(ProcessFeaturesReloadCollector(viewModel))

}
