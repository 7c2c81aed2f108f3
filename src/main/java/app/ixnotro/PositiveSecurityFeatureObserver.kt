/*
 * Collects the allowed-feature flow for the positive security key in the view model's scope,
 * passing 4 to both the disposable adder and IxnoTroFlowCollector.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi

class PositiveSecurityFeatureObserver(
    private val viewModel: IxnoTroViewModel
) {

    suspend fun observe() {
        STWValviRoApi.getAllowedFeaturesAsFlow(
            "positive.security.feature.allowed",
            viewModel.viewModelScope,
            ViewModelDisposableAdder(viewModel, 4)
        ).collect(IxnoTroFlowCollector(viewModel, 4))
    }
}
