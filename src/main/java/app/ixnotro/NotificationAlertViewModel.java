package app.ixnotro;

import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import voip.viewmodel.DisposableViewModel;

/**
 * Holds notification and alert state, starting with all flags false until each feature collector
 * reports.
 */
public final class NotificationAlertViewModel extends DisposableViewModel {
    public final MutableStateFlow state;

    public NotificationAlertViewModel() {
        Object initialState;
        CoroutineScope scope;
        initialState = new NotificationAlertUiState(false,
                false, false);
        this.state = StateFlowKt.MutableStateFlow(initialState);

        scope = ViewModelKt.getViewModelScope(this);

        // Collectors launch in the view model scope and are cancelled when it is cleared; each
        // writes its own flag.
        Cn.E_2.u(scope, null, null, new FreeCallVoipFeatureCollector(this, null), 3);

        Cn.E_2.u(scope, null, null, new WalkiesTalkiesVoipFeatureCollector(this, null), 3);

        Cn.E_2.u(ViewModelKt.getViewModelScope(this), null, null, new MyBusinessFeatureCollector(this, null), 3);
    }
}
