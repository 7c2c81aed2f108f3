/*
 * Holds a three-flag telephony UI state in a MutableStateFlow, all false at first. Construction
 * starts three feature collectors as separate coroutines in viewModelScope, so they stop when the
 * ViewModel is cleared.
 */
package app.ixnotro;

import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.EmptyCoroutineContext;
import voip.viewmodel.DisposableViewModel;
import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class AutoAnswerSettingsViewModel extends DisposableViewModel {
    /**
     * Readers see this all-false value until something writes to it. ToggleStateUpdater changes
     * one flag at a time here.
     */
    public final MutableStateFlow state = StateFlowKt.MutableStateFlow(new AdvancedTelephonyUiState(false, false, false));

    public AutoAnswerSettingsViewModel() {
        CoroutineScope viewModelCoroutineScope = ViewModelKt.getViewModelScope(this);
        BuildersKt.launch(viewModelCoroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new CallOutValviRoCollector(this).invoke(c));
        BuildersKt.launch(viewModelCoroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> CallForwardingFeatureCollector2Kt.CallForwardingFeatureCollector(this, c));
        BuildersKt.launch(viewModelCoroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> FreeCallFeatureCollector2Kt.FreeCallFeatureCollector(this, c));
    }
}
