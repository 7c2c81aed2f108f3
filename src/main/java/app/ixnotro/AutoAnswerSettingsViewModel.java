package app.ixnotro;

import app.flow.dispatch.FlowKt;
import app.flow.dispatch.MutableStateFlow;
import closeables.CloseableCoroutineScope;
import scopes.CoroutineLauncher;
import voip.viewmodel.DisposableViewModel;

/**
 * Starts with all three telephony flags false. Three observers, all in one scope, each update
 * their own field.
 */
public final class AutoAnswerSettingsViewModel extends DisposableViewModel {
    public final MutableStateFlow state = FlowKt.mutableStateFlow(new AdvancedTelephonyUiState(false, false, false));

    public AutoAnswerSettingsViewModel() {
        CloseableCoroutineScope viewModelCoroutineScope = androidx.lifecycle.v0_2.n(this);
        CoroutineLauncher.launch(viewModelCoroutineScope, null, null, new AutoAnswerSettingsViewModel$observeCallOutValviRoStatusChanges$1(this, null), 3);
        CoroutineLauncher.launch(viewModelCoroutineScope, null, null, new AutoAnswerSettingsViewModel$observeCallForwardingFeatureStatusChanges$1(this, null), 3);
        CoroutineLauncher.launch(viewModelCoroutineScope, null, null, new AutoAnswerSettingsViewModel$observeFreeCallFeatureStatusChanges$1(this, null), 3);
    }
}
