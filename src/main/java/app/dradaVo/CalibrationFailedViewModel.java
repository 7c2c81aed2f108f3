/*
 * Owns the two-flag UI state and, when constructed, starts two coroutines in viewModelScope whose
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

public final class CalibrationFailedViewModel extends DisposableViewModel {
    public final MutableStateFlow state;

    public CalibrationFailedViewModel() {
        CalibrationFailedUIState initialState = new CalibrationFailedUIState(false, false);
        // Both flags start false until a collector writes a value; the flow is assigned before the
        // launches because a started coroutine may read it at once.
        this.state = StateFlowKt.MutableStateFlow(initialState);
        kotlinx.coroutines.CoroutineScope scope = ViewModelKt.getViewModelScope(this);
        // Each coroutine builds a new collector bound to this view model and runs
        // collectAllowedFeatures; both are cancelled with viewModelScope when the view model is
        // cleared.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, continuation) -> new ValviRoFeatureCollector(this).collectAllowedFeatures(continuation));
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, continuation) -> new DradaVoFeatureCollector(this).collectAllowedFeatures(continuation));
    }
}
