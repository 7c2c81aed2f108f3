package app.ixnotro;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.CoroutineScope;
import voip.viewmodel.DisposableViewModel;
import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Starts the lone-worker feature observers in the view model's own scope, so they are cancelled
 * when the model is cleared.
 */
public final class SettingValviRoViewModel extends DisposableViewModel {

    /**
     * All four flags start false and stay false until the observers emit.
     */
    public final MutableStateFlow<SettingsValviRoUIState> state = StateFlowKt.MutableStateFlow(new SettingsValviRoUIState(false, false, false, false));

    /** Whether the lone-worker (ValviRo) protection feature is allowed, as the observers last reported. */
    public final boolean isEnabled() {
        return state.getValue().isValviRoProtectionAllowed;
    }

    /** The man down detection flag of the lone-worker state; the other flags are kept. */
    public final void setDradaVoAllowed(boolean allowed) {
        SettingsValviRoUIState current;
        do {
            current = (SettingsValviRoUIState) state.getValue();
        } while (!state.compareAndSet(current, SettingsValviRoUIState.copy$default(current, false, allowed, false, false, 13)));
    }

    /** The positive security flag of the lone-worker state; the other flags are kept. */
    public final void setPositiveSecurityAllowed(boolean allowed) {
        SettingsValviRoUIState current;
        do {
            current = (SettingsValviRoUIState) state.getValue();
        } while (!state.compareAndSet(current, SettingsValviRoUIState.copy$default(current, false, false, allowed, false, 11)));
    }

    public SettingValviRoViewModel() {
        CoroutineScope closeCallback = ViewModelKt.getViewModelScope(this);
        BuildersKt.launch(closeCallback, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new ValviRoProtectionObserver(this).invoke(continuation));
        BuildersKt.launch(closeCallback, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new DradaVoFeatureCollector(this).collectAllowed(continuation));
        BuildersKt.launch(closeCallback, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new PositiveSecurityFeatureCollector(this).collectAllowed(continuation));
        // The access-blocked flag (the fourth field) comes from ValviRoFeatureCollector2.kt.
        BuildersKt.launch(closeCallback, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> ValviRoFeatureCollector2Kt.valviRoFeatureCollector2(this, continuation));
    }
}
