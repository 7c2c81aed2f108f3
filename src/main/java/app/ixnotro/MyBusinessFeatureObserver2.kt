package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi

class MyBusinessFeatureObserver2(private val viewModel: IxnoTroViewModel) {
    suspend fun invoke() {
        // Each emission is handled by IxnoTroFlowCollector2 with index 5; the disposable
        // index 6 must stay unique within this view model.
        STWMyBusinessSettingsApi.getAllowedFeaturesAsFlow(
            "mybusiness.feature.changed",
            viewModel.viewModelScope,
            ViewModelDisposableAdder(viewModel, 6)
        ).collect(IxnoTroFlowCollector2(viewModel, 5))
    }
}
