/*
 * Subscribes to the lone worker protection flag through STWValviRoApi in the view model's scope,
 * passing index 0 to both the disposable adder and the emitter.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi

class ValviRoProtectionObserver(private val viewModel: SettingValviRoViewModel) {
    suspend fun invoke() {
        STWValviRoApi.getAllowedFeaturesAsFlow(
            "lone.worker.protection.feature.allowed",
            viewModel.viewModelScope,
            ValviRoDisposableAdder(viewModel, 0)
        ).collect(ValviRoStateEmitter(viewModel, 0))
    }
}
