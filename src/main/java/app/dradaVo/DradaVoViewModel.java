/*
 * Owns the two-flag UI state and, on construction, starts two coroutines in viewModelScope whose
 * collectors write into that state.
 */
package app.dradaVo;

import kotlin.coroutines.EmptyCoroutineContext;

import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.CoroutineStart;

import kotlinx.coroutines.BuildersKt;

import voip.viewmodel.DisposableViewModel;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class DradaVoViewModel extends DisposableViewModel {
    public final MutableStateFlow state;

    public DradaVoViewModel() {
        DradaVoUIState initialState = new DradaVoUIState(false, false);
        // Both flags start false; the flow must exist before the launches, since a coroutine may
        // start running and read it immediately.
        this.state = StateFlowKt.MutableStateFlow(initialState);
        kotlinx.coroutines.CoroutineScope scope = ViewModelKt.getViewModelScope(this);
        // Each coroutine creates a collector bound to this view model and runs
        // collectAllowedFeatures; viewModelScope cancels both when the view model is cleared.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, continuation) -> new ValviRoMonitorCollector(this).collectAllowedFeatures(continuation));
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, continuation) -> new DradaVoMonitorCollector(this).collectAllowedFeatures(continuation));
    }
}
