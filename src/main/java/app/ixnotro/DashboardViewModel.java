package app.ixnotro;

import app.coroutine.CoroutineLauncher;
import app.flow.dispatch.FlowKt;
import app.flow.dispatch.MutableStateFlow;
import closeables.CloseableCoroutineScope;
import voip.viewmodel.DisposableViewModel;

/**
 * Holds the auto-answer settings screen state; three collectors launched at construction feed it
 * for as long as the view model scope lives.
 */
public final class DashboardViewModel extends DisposableViewModel {
    public final MutableStateFlow<SettingAutoAnswerUIState> uiState;

    public DashboardViewModel() {
        // Starts with every flag false so the screen has a value before any collector emits.
        MutableStateFlow<SettingAutoAnswerUIState> value = FlowKt.mutableStateFlow(new SettingAutoAnswerUIState(false, false, false));
        this.uiState = value;
        CloseableCoroutineScope context = androidx.lifecycle.ViewModelKt.getViewModelScope(this);
        CoroutineLauncher.launch(context, null, null, new VoipFeatureCollector(this, null), 3);
        CoroutineLauncher.launch(context, null, null, new FreeCallFeatureCollector3(this, null), 3);
        CoroutineLauncher.launch(context, null, null, new ConferenceCallFeatureCollector2(this, null), 3);
    }
}
