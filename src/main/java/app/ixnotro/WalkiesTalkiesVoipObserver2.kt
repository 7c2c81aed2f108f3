/*
 * Collects the walkie talkie permission flag from the call API as a flow bound to the home view
 * model's scope, and writes each value through SettingFlagUpdater kind 12.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class WalkiesTalkiesVoipObserver2(private val viewModel: HomeViewModel) {
    suspend fun observe() {
        STWCallApi.getAllowedFeaturesAsFlow(
            "walkies.talkies.voip.feature.allowed",
            viewModel.viewModelScope,
            viewModel::addDisposable
        ).collect(SettingFlagUpdater(viewModel, 12))
    }
}
