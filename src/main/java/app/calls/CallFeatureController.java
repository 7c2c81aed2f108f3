/*
 * Holds a call screen's UI state in a flow and starts observing work as soon as the controller is
 * built.
 */
package app.calls;

import kotlin.coroutines.EmptyCoroutineContext;

import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.CoroutineStart;

import kotlinx.coroutines.BuildersKt;

import voip.viewmodel.DisposableViewModel;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class CallFeatureController extends DisposableViewModel {
    public final MutableStateFlow uiState;

    public CallFeatureController() {
        // Starts with multi-channel not allowed, so observers see false until something replaces
        // the state.
        MutableStateFlow stateOf = StateFlowKt.MutableStateFlow(new CustomChannelUIState(false));
        this.uiState = stateOf;
        // Launched in the view model scope, so the BeaconEntry observer is cancelled when the view
        // model is cleared.
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new BeaconEntry(this).observe(c));
    }
}
