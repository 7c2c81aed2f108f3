/*
 * Collects the tracking rules permission flag from the geolocation API and copies each value into
 * isTrackingRulesAllowed of the UI state.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TrackingRulesObserver(private val viewModel: IxnoTroViewModel) {
    suspend fun observe() {
        // Each value gets its own coroutine in viewModel.jobs for the state write, so collection
        // goes on without waiting for it.
        STWGeolocationApi.getAllowedFeaturesAsFlow(
            "geolocation.feature.tracking.rules.allowed",
            viewModel.viewModelScope,
            viewModel::addDisposable
        ).collect { isAllowed ->
            viewModel.jobs.launch { viewModel.uiState.update { it.copy(isTrackingRulesAllowed = isAllowed) } }
        }
    }
}
