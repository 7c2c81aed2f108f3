package app.calls

import androidx.lifecycle.viewModelScope
import app.dispatch2.CustomChannelFeatureCollector
import app.emit.CallSettings

/**
 * The multi-channel feature subscription of [controller] (launched from its constructor): each
 * value of the channels use case goes to UiStateCollector kind 9, which sets the controller's
 * uiState. Collection lasts as long as the view model's scope.
 */
class BeaconEntry(private val controller: CallFeatureController) {
    suspend fun observe() {
        CallSettings()(controller.viewModelScope) { controller.addDisposable(it) }
            .collect(CustomChannelFeatureCollector(controller))
    }
}
