/*
 * Requests the lone-worker-protection feature flow from STWValviRoApi in the emergency settings
 * view model's scope. The callback passes this to a new DispatchLambda of kind 1 each time it
 * runs, and ValviRoFeatureStateCollector from app.dispatch2 receives the values.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi
import com.dormeren.smartms.voip.viewmodel.DispatchLambda
import app.dispatch2.ValviRoFeatureStateCollector

class ValviRoFeatureCollector(val viewModel: EmergencySettingsViewModel) {

    suspend fun invoke() {
        val flow = STWValviRoApi.getAllowedFeaturesAsFlow(
            "lone.worker.protection.feature.allowed",
            viewModel.viewModelScope,
            { DispatchLambda(viewModel, 1).invoke(this) }
        )

        flow.collect(ValviRoFeatureStateCollector(viewModel))
    }
}
