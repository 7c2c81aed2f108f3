package app.ixnotro;

import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import closeables.CloseableCoroutineScope;
import kotlin.coroutines.EmptyCoroutineContext;
import voip.viewmodel.DisposableViewModel;
import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Starts with all three telephony flags false. Three observers, all in one scope, each update
 * their own field.
 */
public final class AutoAnswerSettingsViewModel extends DisposableViewModel {
    public final MutableStateFlow state = StateFlowKt.MutableStateFlow(new AdvancedTelephonyUiState(false, false, false));

    public AutoAnswerSettingsViewModel() {
        CloseableCoroutineScope viewModelCoroutineScope = ViewModelKt.getViewModelScope(this);
        BuildersKt.launch(viewModelCoroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AutoAnswerSettingsViewModel$observeCallOutValviRoStatusChanges$1(this, null));
        BuildersKt.launch(viewModelCoroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AutoAnswerSettingsViewModel$observeCallForwardingFeatureStatusChanges$1(this, null));
        BuildersKt.launch(viewModelCoroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AutoAnswerSettingsViewModel$observeFreeCallFeatureStatusChanges$1(this, null));
    }
}
