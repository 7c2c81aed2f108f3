/*
 * Collects the auto save change flag from the business settings API as a flow bound to the home
 * view model's scope, and writes each value through SettingFlagUpdater kind 10.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MyBusinessAutoSaveObserver(private val viewModel: HomeViewModel) {
    suspend fun observe() {
        // The scope and addDisposable are handed to the API with the key.
        STWMyBusinessSettingsApi.getAllowedFeaturesAsFlow(
            "mybusiness.feature.process.auto.save.changed",
            viewModel.viewModelScope,
            viewModel::addDisposable
        ).collect(SettingFlagUpdater(viewModel, 10))
    }
}
