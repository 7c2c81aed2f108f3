/*
 * Holds the accessories settings state, starting with both flags false. On creation it launches
 * two collectors in viewModelScope, one over collectorJobs and one over the walkie-talkie feature,
 * that feed this state until the view model is cleared.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import app.coroutine.ops.EmergencyRepositoryContract
import app.emit.CallSettings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import voip.viewmodel.DisposableViewModel

class SettingsViewModel(
    val repository: EmergencyRepositoryContract,
) : DisposableViewModel() {

    val collectorJobs = CallSettings()

    val uiState = MutableStateFlow(SettingAccessoriesUIState(false, false))

    init {
        viewModelScope.launch {
            repositoryFlowCollector(this@SettingsViewModel)
        }

        viewModelScope.launch {
            walkieTalkieFeatureCollector(this@SettingsViewModel)
        }
    }

}
