package app.ixnotro;

import android.content.Context;

import app.coroutine.CoroutineLauncher;
import app.emit.CallSettings;
import app.flow.dispatch.FlowKt;
import app.flow.dispatch.MutableStateFlow;
import app.main.MainManager;
import app.preference.PreferenceHelper;
import closeables.CloseableCoroutineScope;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy;

import voip.viewmodel.DisposableViewModel;

/**
 * Settings home view model; it registers a headset listener on construction and must remove it in
 * onCleared.
 */
public final class HomeViewModel extends DisposableViewModel {
    public final GeolocationBinding deviceListener;

    public final MutableStateFlow<SettingOptionsUiState> contactsState;

    public final CallSettings guard;

    public HomeViewModel() {
        CallSettings guard = new CallSettings();
        this.guard = guard;

        GeolocationBinding defs = new GeolocationBinding(this, 0);
        this.deviceListener = defs;

        // All eighteen flags start false; only the directory contacts flag is filled in from
        // preferences before the collectors start.
        this.contactsState = FlowKt
                .mutableStateFlow(new SettingOptionsUiState(
                        false, false, false, false,
                        false, false, false, false, false,
                        false, false, false, false, false,
                        false, false, false, false
                ));

        Context context = MainApplication.getContext();
        SharedPreferenceStrategy preference = PreferenceHelper.getPreferences(context);
        // Reads the preference once at construction; later preference changes do not reach this
        // value through this code.
        boolean directoryContacts = preference.getBoolean("DIRECTORY_CONTACTS", false);

        MutableStateFlow<SettingOptionsUiState> flow = this.contactsState;
        // Retries until the compare-and-set wins, so a collector update made in between is not
        // overwritten by a stale copy.
        while (true) {
            SettingOptionsUiState current = flow.getValue();
            // 262015 marks every argument except directoryContacts as defaulted
            SettingOptionsUiState next = SettingOptionsUiState
                    .copy(current, false, false, false, false, false, false,
                            false, directoryContacts, false, false,
                            false, false, false, false, false, false,
                            false, false, 262015);
            if (flow.compareAndSet(current, next)) {
                break;
            }
        }

        MainManager manager = MainManager.getInstance();
        manager.getClass();
        // Registered on a static list, so without the removal in onCleared the listener would keep
        // this view model reachable.
        MainManager.headsetListeners.add(defs);

        CloseableCoroutineScope scope = androidx.lifecycle.ViewModelKt.getViewModelScope(this);

        // Every launch uses the view model scope, so all these collectors are cancelled together
        // when the view model is cleared.
        CoroutineLauncher.launch(scope, null, null, new GeolocationBeaconFeatureCollector(this, null), 3);
        CoroutineLauncher.launch(scope, null, null, new GeolocationStatusCollector2(this, null), 3);
        CoroutineLauncher.launch(scope, null, null, new WakeUpDeviceCollector(this, null), 3);
        CoroutineLauncher.launch(scope, null, null, new DistanceBasedLocationCollector(this, null), 3);
        CoroutineLauncher.launch(scope, null, null, new FastTrackingCollector(this, null), 3);

        CloseableCoroutineScope special = androidx.lifecycle.ViewModelKt.getViewModelScope(this);

        CoroutineLauncher.launch(special, null, null, new AccountFeatureCollector(this, null), 3);
        CoroutineLauncher.launch(special, null, null, new OutgoingVoipFeatureCollector2(this, null), 3);
        CoroutineLauncher.launch(special, null, null, new CellularCallFeatureCollector(this, null), 3);
        CoroutineLauncher.launch(special, null, null, new AccountAvailabilityFeatureCollector(this, null), 3);

        CoroutineLauncher.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(this), null, null, new ContactVisibilityFeatureCollector2(this, null), 3);

        CloseableCoroutineScope coScope = androidx.lifecycle.ViewModelKt.getViewModelScope(this);

        CoroutineLauncher.launch(coScope, null, null, new FeatureStatusCollector(this, null), 3);
        CoroutineLauncher.launch(coScope, null, null, new WalkiesTalkiesVoipObserver2(this, null), 3);
        CoroutineLauncher.launch(coScope, null, null, new FreeCallVoipObserver2(this, null), 3);
        CoroutineLauncher.launch(coScope, null, null, new CallForwardingObserver(this, null), 3);
        CoroutineLauncher.launch(coScope, null, null, new MultipleChannelsVoipObserver(this, null), 3);

        CloseableCoroutineScope gamble = androidx.lifecycle.ViewModelKt.getViewModelScope(this);

        CoroutineLauncher.launch(gamble, null, null, new MyBusinessChangeCollector(this, null), 3);
        CoroutineLauncher.launch(gamble, null, null, new MyBusinessAutoSaveObserver(this, null), 3);
    }

    @Override
    public void onCleared() {
        MainManager navigator = MainManager.getInstance();
        navigator.getClass();
        // Removes the listener added in the constructor before the parent clears the scope.
        MainManager.headsetListeners.remove(this.deviceListener);

        super.onCleared();
    }
}
