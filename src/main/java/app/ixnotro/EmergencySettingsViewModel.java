/*
 * Keeps two observable states for the emergency settings: valviRoState starts with protection not
 * allowed and is fed by a coroutine in the view model's scope, while emergencyState starts null
 * and takes each event from a subscription to six emergency topics.
 */
package app.ixnotro;

import androidx.lifecycle.ViewModelKt;
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import voip.viewmodel.DisposableViewModel;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class EmergencySettingsViewModel extends DisposableViewModel {
    public final MutableStateFlow emergencyState;
    public final MutableStateFlow valviRoState;

    public EmergencySettingsViewModel() {
        super();

        Object initialState;
        initialState = new ValviRoProtectionUiState(false);
        this.valviRoState = StateFlowKt.MutableStateFlow(initialState);
        // Null until the first event arrives, so readers must handle null.
        this.emergencyState = StateFlowKt.MutableStateFlow(null);

        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new ValviRoFeatureCollector(this).invoke(continuation));

        // Each event replaces the previous one; only the latest event of any listed topic is kept.
        STWEmergencyApi.INSTANCE.subscribeFor(new String[]{"emergency.message.features.changed", "emergency.call.features.changed", "emergency.ambient.features.changed", "emergency.alert.off_status.received", "emergency.ambient_listening.off.status.received", "emergency.alert.states.changed"}, event -> this.emergencyState.setValue(event));
    }
}
