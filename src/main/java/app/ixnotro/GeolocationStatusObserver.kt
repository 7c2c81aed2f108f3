/*
 * Collects the geolocation status modification permission flag from the geolocation API and copies
 * each value into isGeolocationStatusEditAllowed of the UI state.
 */
package app.ixnotro

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GeolocationStatusObserver(private val viewModel: IxnoTroViewModel) {
    suspend fun observe() {
        // Each value gets its own coroutine in viewModel.jobs for the state write, so the
        // collector does not wait for it.
        STWGeolocationApi.getAllowedFeaturesAsFlow(
            "geolocation.feature.geolocation.status.modification.allowed",
            viewModel.viewModelScope,
            viewModel::addDisposable
        ).collect { isAllowed ->
            viewModel.jobs.launch { viewModel.uiState.update { it.copy(isGeolocationStatusEditAllowed = isAllowed) } }
        }
    }
}
