/*
 * Holds the account settings state, starting with all three flags false, and starts three
 * collectors in the view model's coroutine scope, each given this view model; they run until that
 * scope is cancelled.
 */
package app.ixnotro;

import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import voip.viewmodel.DisposableViewModel;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class CallSettingsViewModel extends DisposableViewModel {
    public final MutableStateFlow<SettingAccountUIState> state;

    public CallSettingsViewModel() {

        SettingAccountUIState initialState;
        CoroutineScope scope;

        initialState = new SettingAccountUIState(false,
                false, false);
        // The state is assigned before any launch, so a coroutine that starts at once inside the
        // constructor already finds it.
        this.state = StateFlowKt.MutableStateFlow(initialState);

        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (coroutineScope, continuation) -> new AccountRemoteSettingsFeatureCollector(this).collect(continuation));

        // Same scope object as the first launch uses; the last two collectors share it.
        scope = ViewModelKt.getViewModelScope(this);

        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (coroutineScope, continuation) -> new ContactAliasLabelSettingsCollector(this).collect(continuation));

        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (coroutineScope, continuation) -> new ContactAliasLabelFeatureCollector(this).collect(continuation));
    }
}
