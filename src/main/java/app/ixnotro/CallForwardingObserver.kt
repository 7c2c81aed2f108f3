/*
 * Collects the call forwarding permission flag from the call API as a flow bound to the home view
 * model's scope, and writes each value through SettingFlagUpdater kind 14.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CallForwardingObserver(private val viewModel: HomeViewModel) {
    suspend fun observe() {
        // This call does not return until the flow completes.
        STWCallApi.getAllowedFeaturesAsFlow(
            "call.feature.voip.call.forwarding.allowed",
            viewModel.viewModelScope,
            viewModel::addDisposable
        ).collect(SettingFlagUpdater(viewModel, 14))
    }
}
