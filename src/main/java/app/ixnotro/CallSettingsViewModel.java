package app.ixnotro;

import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import voip.viewmodel.DisposableViewModel;

/**
 * Holds account settings state, starting with all three flags false until the collectors report
 * values.
 */
public final class CallSettingsViewModel extends DisposableViewModel {
    public final MutableStateFlow state;

    public CallSettingsViewModel() {

        Object initialState;
        CoroutineScope scope;

        initialState = new SettingAccountUIState(false,
                false, false);
        this.state = StateFlowKt.MutableStateFlow(initialState);

        // Each collector runs in the view model scope and stops when the view model is cleared.
        Cn.E_2.u(ViewModelKt.getViewModelScope(this), null, null, new AccountRemoteSettingsFeatureCollector(this, null), 3);

        scope = ViewModelKt.getViewModelScope(this);

        Cn.E_2.u(scope, null, null, new ContactAliasLabelSettingsCollector(this, null), 3);

        Cn.E_2.u(scope, null, null, new ContactAliasLabelFeatureCollector(this, null), 3);
    }
}
