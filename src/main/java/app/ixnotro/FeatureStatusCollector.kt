package app.ixnotro

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Pushes each feature status from the guard into the home UI state.
 */
class FeatureStatusCollector(private val viewModel: HomeViewModel) {
    suspend fun observe() {
        // Disposables from the guard flow are registered with the view model so they are released
        // with it.
        viewModel.guard.guardFlow(viewModel.viewModelScope, viewModel::addDisposable)
            .flow
            .collect { featureStatus ->
                viewModel.jobs.launch { viewModel._uiState.update { it.copy(featureStatus = featureStatus) } }
            }
    }
}
