package app.ixnotro

import androidx.lifecycle.viewModelScope

/**
 * Pushes each status of the guard's channels feature flow into isChannelsAllowed of the home UI
 * state (SettingFlagUpdater kind 11, the one flag no other collector writes).
 */
class FeatureStatusCollector(private val viewModel: HomeViewModel) {
    suspend fun observe() {
        // Disposables from the guard flow are registered with the view model so they are released
        // with it.
        viewModel.guard(viewModel.viewModelScope, viewModel::addDisposable)
            .collect(SettingFlagUpdater(viewModel, 11))
    }
}
