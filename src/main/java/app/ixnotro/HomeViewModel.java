/*
 * View model for the home settings options. It seeds an 18-flag UI state, sets its
 * directory-contacts flag from a stored preference and registers a headset listener with
 * MainManager. It then launches seventeen collectors and observers in viewModelScope, each given
 * this view model, which run until that scope is cancelled. onCleared unregisters the same
 * listener instance.
 */
package app.ixnotro;

import android.content.Context;

import kotlin.coroutines.EmptyCoroutineContext;
import app.emit.CallSettings;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import app.main.MainManager;
import preferences.PreferenceHelper;
import kotlinx.coroutines.CoroutineScope;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy;

import voip.viewmodel.DisposableViewModel;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class HomeViewModel extends DisposableViewModel {
    /**
     * Kept in a field so onCleared can remove exactly the instance that was added to the headset
     * listeners.
     */
    public final DirectoryActivationListener deviceListener;

    public final MutableStateFlow<SettingOptionsUiState> contactsState;

    public final CallSettings guard;

    public HomeViewModel() {
        CallSettings guard = new CallSettings();
        this.guard = guard;

        DirectoryActivationListener defs = new DirectoryActivationListener(this, 0);
        this.deviceListener = defs;

        // All 18 flags start false; this constructor changes only the directory-contacts flag.
        this.contactsState = StateFlowKt
                .MutableStateFlow(new SettingOptionsUiState(
                        false, false, false, false,
                        false, false, false, false, false,
                        false, false, false, false, false,
                        false, false, false, false
                ));

        Context context = MainApplication.getContext();
        PreferenceHelper preference = PreferenceHelper.getPreferences(context);
        // A missing preference counts as false, which matches the initial state, so the copy below
        // then yields an equal state.
        boolean directoryContacts = preference.getBoolean("DIRECTORY_CONTACTS", false);

        MutableStateFlow<SettingOptionsUiState> flow = this.contactsState;
        // compareAndSet retries if contactsState changed between getValue and the swap; the loop
        // ends only on a successful swap.
        while (true) {
            // With all 18 mask bits set the value is 262143; clearing bit 7, worth 128, leaves
            // 262015. copy$default therefore keeps current's value for every field except the
            // eighth argument, and the false placeholders are ignored.
            SettingOptionsUiState current = flow.getValue();
            // 262015 marks every argument except directoryContacts as defaulted
            SettingOptionsUiState next = SettingOptionsUiState
                    .copy$default(current, false, false, false, false, false, false,
                            false, directoryContacts, false, false,
                            false, false, false, false, false, false,
                            false, false, 262015);
            if (flow.compareAndSet(current, next)) {
                break;
            }
        }

        MainManager manager = MainManager.getInstance();
        manager.getClass();
        // The listener stays registered until onCleared removes it, and it was built with this
        // view model, so the shared list reaches this view model until then.
        manager.getHeadsetListeners().add(defs);

        // Every scope fetched below is the same viewModelScope, so all launches here are cancelled
        // together when the view model is cleared.
        kotlinx.coroutines.CoroutineScope scope = androidx.lifecycle.ViewModelKt.getViewModelScope(this);

        // Each launch is independent, so these collectors start in no guaranteed order relative to
        // one another.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope2, c) -> GeolocationBeaconFeatureCollectorKt.GeolocationBeaconFeatureCollector(this, c));
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope2, c) -> new GeolocationStatusCollector2(this).collect(c));
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope2, c) -> new WakeUpDeviceCollector(this).collect(c));
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope2, c) -> new DistanceBasedLocationCollector(this).collect(c));
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope2, c) -> new FastTrackingCollector(this).collect(c));

        kotlinx.coroutines.CoroutineScope special = androidx.lifecycle.ViewModelKt.getViewModelScope(this);

        // Some of these are top-level functions that take the view model; others are instances
        // built with it.
        BuildersKt.launch(special, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope2, c) -> new AccountFeatureCollector(this).invoke(c));
        BuildersKt.launch(special, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope2, c) -> OutgoingVoipFeatureCollector2Kt.OutgoingVoipFeatureCollector(this, c));
        BuildersKt.launch(special, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope2, c) -> CellularCallFeatureCollectorKt.CellularCallFeatureCollector(this, c));
        BuildersKt.launch(special, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope2, c) -> AccountAvailabilityFeatureCollectorKt.AccountAvailabilityFeatureCollector(this, c));

        BuildersKt.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope2, c) -> ContactVisibilityFeatureCollector2Kt.ContactVisibilityFeatureCollector(this, c));

        kotlinx.coroutines.CoroutineScope coScope = androidx.lifecycle.ViewModelKt.getViewModelScope(this);

        BuildersKt.launch(coScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope2, c) -> new FeatureStatusCollector(this).observe(c));
        BuildersKt.launch(coScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope2, c) -> new WalkiesTalkiesVoipObserver2(this).observe(c));
        BuildersKt.launch(coScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope2, c) -> new FreeCallVoipObserver2(this).observe(c));
        BuildersKt.launch(coScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope2, c) -> new CallForwardingObserver(this).observe(c));
        BuildersKt.launch(coScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope2, c) -> new MultipleChannelsVoipObserver(this).observe(c));

        kotlinx.coroutines.CoroutineScope gamble = androidx.lifecycle.ViewModelKt.getViewModelScope(this);

        BuildersKt.launch(gamble, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope2, c) -> new MyBusinessChangeCollector(this).collect(c));
        BuildersKt.launch(gamble, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope2, c) -> new MyBusinessAutoSaveObserver(this).observe(c));
    }

    @Override
    public void onCleared() {
        // getClass() only forces a NullPointerException if no instance exists; the removal fetches
        // the instance again.
        MainManager navigator = MainManager.getInstance();
        navigator.getClass();
        // Removing by the stored field matches the instance added in the constructor, so the list
        // no longer holds this view model after clearing.
        MainManager.getInstance().getHeadsetListeners().remove(this.deviceListener);

        super.onCleared();
    }
}
