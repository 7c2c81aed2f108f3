/*
 * Builds the settings-list UI state. It starts one coroutine per feature or account source in
 * viewModelScope, then writes the stored user availability into the shared state flow. Only once
 * that write succeeds does it start AccountServerNameSyncer, FlowCollectorJob,
 * GeolocationStatusFeatureCollector and QuotaStatusSubscriber. Every coroutine is a child of
 * viewModelScope, so clearing the ViewModel cancels them all.
 */
package app.ixnotro;

import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import app.ui.SecureFileStrategy;
import kotlinx.coroutines.CoroutineScope;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import geolocation2.GeolocationPinManager;
import kotlin.coroutines.EmptyCoroutineContext;
import voip.viewmodel.DisposableViewModel;
import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class SettingsValviRoViewModel extends DisposableViewModel {
    public final SecureFileStrategy eventBus = new SecureFileStrategy();
    public final GeolocationPinManager requestCounter = new GeolocationPinManager(0);
    /**
     * Holds thirteen false flags, an empty string, availability 0 and two more false flags.
     * Readers see this value until a collector or the availability seed writes.
     */
    public final MutableStateFlow<SettingsListUIState> state = StateFlowKt.MutableStateFlow(new SettingsListUIState(false, false, false, false, false, false, false, false, false, false, false, false, false, "", 0, false, false));

    public SettingsValviRoViewModel() {
        CoroutineScope viewModelCoroutineScope = ViewModelKt.getViewModelScope(this);
        // Each launch is an independent coroutine, so none of these collectors waits for another
        // to finish.
        BuildersKt.launch(viewModelCoroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> AccountRemoteSettingsCollectorKt.accountRemoteSettingsCollector(this, c));
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> UserAvailabilityCollector3Kt.userAvailabilityCollector3(this, c));
        CoroutineScope viewModelCoroutineScope2 = ViewModelKt.getViewModelScope(this);
        BuildersKt.launch(viewModelCoroutineScope2, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new ValviRoSecurityFeatureCollector(this).invoke(scope, c));
        BuildersKt.launch(viewModelCoroutineScope2, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new ValviRoProtectionFeatureCollector(this).invoke(scope, c));
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new MyBusinessFeatureCollector(this).invoke(scope, c));
        CoroutineScope viewModelCoroutineScope3 = ViewModelKt.getViewModelScope(this);
        BuildersKt.launch(viewModelCoroutineScope3, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new FreeCallFeatureCollector(this).invoke(c));
        BuildersKt.launch(viewModelCoroutineScope3, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new WalkiesTalkiesFeatureCollector(this).invoke(c));
        BuildersKt.launch(viewModelCoroutineScope3, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new VideoVoipFeatureCollector2(this).invoke(c));
        BuildersKt.launch(viewModelCoroutineScope3, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new CallOutFeatureCollector(this).invoke(c));
        BuildersKt.launch(viewModelCoroutineScope3, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new CallForwardingFeatureCollector(this).invoke(c));
        BuildersKt.launch(viewModelCoroutineScope3, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> BroadcastVideoFeatureCollectorKt.BroadcastVideoFeatureCollector(this, c));
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new ContactVisibilityFeatureCollector(this).invoke(scope, c));
        // Read synchronously in the constructor and narrowed to int, the type of the availability
        // slot in the state.
        int userAvailability = (int) STWAccountSettings.getInstance().getUserAvailability(MainApplication.getContext());
        MutableStateFlow mutableStateFlow = this.state;
        // Collectors launched above may already be writing state. The seed therefore retries
        // compareAndSet instead of setting the value outright, which would lose their changes.
        while (true) {
            Object value = mutableStateFlow.getValue();
            // Mask 114687 is 131071 (bits 0 to 16, one per argument) minus 16384, so only bit 14
            // is clear. That bit matches argument 14, userAvailability. The null for the string at
            // argument 13 sits under a set bit.
            if (mutableStateFlow.compareAndSet(value, SettingsListUIState.copy((SettingsListUIState) value, false, false, false, false, false, false, false, false, false, false, false, false, false, null, userAvailability, false, false, 114687))) {
                // These launches sit inside the success branch, so they start only after
                // availability has been written. The return then exits both the loop and the
                // constructor.
                CoroutineScope observeAccountManagerStatusChanges = ViewModelKt.getViewModelScope(this);
                BuildersKt.launch(observeAccountManagerStatusChanges, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new AccountServerNameSyncer(this).invoke(scope, c));
                BuildersKt.launch(observeAccountManagerStatusChanges, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new FlowCollectorJob(this).invoke(c));
                BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new GeolocationStatusFeatureCollector(this).invoke(scope, c));
                // QuotaStatusSubscriber is passed as the coroutine body itself, not wrapped in a
                // lambda.
                BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new QuotaStatusSubscriber(this, null));
                return;
            }
        }
    }
}
