/*
 * Subscribes to the allowed-feature flow for the lone worker protection block access key in the
 * view model's scope, passing 5 to the disposable adder and values to ValviRoBlockFlowCollector.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi

class ValviRoBlockAccessObserver(
    private val viewModel: IxnoTroViewModel
) {

    suspend fun observe() {
        STWValviRoApi.getAllowedFeaturesAsFlow(
            "lone.worker.protection.block.access.allowed",
            viewModel.viewModelScope,
            ViewModelDisposableAdder(viewModel, 5)
        ).collect(ValviRoBlockFlowCollector(viewModel))
    }
}
