/*
 * Subscribes to the allowed-feature flow for the man-down detection key in the view model's scope,
 * passing subscriptions to ViewModelDisposableAdder and each value to DradaVoFeatureCollector.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi

class DradaVoFeatureObserver(
    private val viewModel: IxnoTroViewModel
) {

    suspend fun observe() {
        STWValviRoApi.getAllowedFeaturesAsFlow(
            "man.down.detection.feature.allowed",
            viewModel.viewModelScope,
            ViewModelDisposableAdder(viewModel, 3)
        ).collect(DradaVoFeatureCollector(viewModel))
    }
}
