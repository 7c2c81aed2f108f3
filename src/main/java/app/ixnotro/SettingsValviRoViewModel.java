package app.ixnotro;

import app.flow.dispatch.FlowKt;
import app.flow.dispatch.MutableStateFlow;
import app.ui.SecureFileStrategy;
import closeables.CloseableCoroutineScope;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import geolocation2.GeolocationPinManager;
import scopes.CoroutineLauncher;
import voip.viewmodel.DisposableViewModel;

/**
 * Settings state starts with every flag false, an empty string and availability 0. The observer
 * coroutines launched in the constructor then fill it in.
 */
public final class SettingsValviRoViewModel extends DisposableViewModel {
    public final SecureFileStrategy eventBus = new SecureFileStrategy();
    public final GeolocationPinManager requestCounter = new GeolocationPinManager(0);
    public final MutableStateFlow state = FlowKt.mutableStateFlow(new SettingsUiState(false, false, false, false, false, false, false, false, false, false, false, false, false, "", 0, false, false));

    public SettingsValviRoViewModel() {
        CloseableCoroutineScope viewModelCoroutineScope = androidx.lifecycle.v0_2.n(this);
        CoroutineLauncher.launch(viewModelCoroutineScope, null, null, new SettingsValviRoViewModel$observeAccountSettingsChanges$1(this, null), 3);
        CoroutineLauncher.launch(androidx.lifecycle.v0_2.n(this), null, null, new SettingsValviRoViewModel$observeAccountStatus$1(this, null), 3);
        CloseableCoroutineScope viewModelCoroutineScope2 = androidx.lifecycle.v0_2.n(this);
        CoroutineLauncher.launch(viewModelCoroutineScope2, null, null, new SettingsValviRoViewModel$observeSecurityFeatureAllowingStatus$1(this, null), 3);
        CoroutineLauncher.launch(viewModelCoroutineScope2, null, null, new SettingsValviRoViewModel$observeValviRoProtectionFeatureAllowingStatus$1(this, null), 3);
        CoroutineLauncher.launch(androidx.lifecycle.v0_2.n(this), null, null, new SettingsValviRoViewModel$observeMyBusinessFeatureStatusChanges$1(this, null), 3);
        CloseableCoroutineScope viewModelCoroutineScope3 = androidx.lifecycle.v0_2.n(this);
        CoroutineLauncher.launch(viewModelCoroutineScope3, null, null, new SettingsValviRoViewModel$observeFreeCallFeatureStatusChanges$1(this, null), 3);
        CoroutineLauncher.launch(viewModelCoroutineScope3, null, null, new SettingsValviRoViewModel$observeWalkiesTalkiesFeatureStatusChanges$1(this, null), 3);
        CoroutineLauncher.launch(viewModelCoroutineScope3, null, null, new SettingsValviRoViewModel$observeVideoVoipFeatureStatusChanges$1(this, null), 3);
        CoroutineLauncher.launch(viewModelCoroutineScope3, null, null, new SettingsValviRoViewModel$observeCallOutFeatureStatusChanges$1(this, null), 3);
        CoroutineLauncher.launch(viewModelCoroutineScope3, null, null, new SettingsValviRoViewModel$observeCallForwardingFeatureStatusChanges$1(this, null), 3);
        CoroutineLauncher.launch(viewModelCoroutineScope3, null, null, new SettingsValviRoViewModel$observeBroadcastVideoFeatureStatusChanges$1(this, null), 3);
        CoroutineLauncher.launch(androidx.lifecycle.v0_2.n(this), null, null, new SettingsValviRoViewModel$observeContactsFeatureStatusChanges$1(this, null), 3);
        // The (int) cast truncates the value returned by getUserAvailability.
        int userAvailability = (int) STWAccountSettings.getInstance().getUserAvailability(MainApplication.getContext());
        MutableStateFlow mutableStateFlow = this.state;
        while (true) {
            Object value = mutableStateFlow.getValue();
            // 17 parameters give a full mask of 131071. Subtracting bit 14 (16384) gives 114687,
            // so only the int at index 14, the availability, is replaced. The null passed at index
            // 13 is ignored because its bit stays set.
            if (mutableStateFlow.compareAndSet(value, SettingsUiState.copy$default((SettingsUiState) value, false, false, false, false, false, false, false, false, false, false, false, false, false, null, userAvailability, false, false, 114687))) {
                // These observers are launched only after the availability write has succeeded.
                // Any state they write therefore lands on top of an already-stored availability.
                CloseableCoroutineScope observeAccountManagerStatusChanges = androidx.lifecycle.v0_2.n(this);
                CoroutineLauncher.launch(observeAccountManagerStatusChanges, null, null, new SettingsValviRoViewModel$observeAccountManagerStatusChanges$1(this, null), 3);
                CoroutineLauncher.launch(observeAccountManagerStatusChanges, null, null, new SettingsValviRoViewModel$observeActorStatusChanges$1(this, null), 3);
                CoroutineLauncher.launch(androidx.lifecycle.v0_2.n(this), null, null, new SettingsValviRoViewModel$observeGeoLocationStatusChanges$1(this, null), 3);
                CoroutineLauncher.launch(androidx.lifecycle.v0_2.n(this), null, null, new SettingsValviRoViewModel$observeQuotaStatusChanges$1(this, null), 3);
                return;
            }
        }
    }
}
