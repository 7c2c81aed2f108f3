package app.ixnotro;

import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import app.ui.SecureFileStrategy;
import closeables.CloseableCoroutineScope;
import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import geolocation2.GeolocationPinManager;
import kotlin.coroutines.EmptyCoroutineContext;
import voip.viewmodel.DisposableViewModel;
import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Settings state starts with every flag false, an empty string and availability 0. The observer
 * coroutines launched in the constructor then fill it in.
 */
public final class SettingsValviRoViewModel extends DisposableViewModel {
    public final SecureFileStrategy eventBus = new SecureFileStrategy();
    public final GeolocationPinManager requestCounter = new GeolocationPinManager(0);
    public final MutableStateFlow state = StateFlowKt.MutableStateFlow(new SettingsUiState(false, false, false, false, false, false, false, false, false, false, false, false, false, "", 0, false, false));

    public SettingsValviRoViewModel() {
        CloseableCoroutineScope viewModelCoroutineScope = ViewModelKt.getViewModelScope(this);
        BuildersKt.launch(viewModelCoroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsValviRoViewModel$observeAccountSettingsChanges$1(this, null));
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsValviRoViewModel$observeAccountStatus$1(this, null));
        CloseableCoroutineScope viewModelCoroutineScope2 = ViewModelKt.getViewModelScope(this);
        BuildersKt.launch(viewModelCoroutineScope2, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsValviRoViewModel$observeSecurityFeatureAllowingStatus$1(this, null));
        BuildersKt.launch(viewModelCoroutineScope2, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsValviRoViewModel$observeValviRoProtectionFeatureAllowingStatus$1(this, null));
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsValviRoViewModel$observeMyBusinessFeatureStatusChanges$1(this, null));
        CloseableCoroutineScope viewModelCoroutineScope3 = ViewModelKt.getViewModelScope(this);
        BuildersKt.launch(viewModelCoroutineScope3, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsValviRoViewModel$observeFreeCallFeatureStatusChanges$1(this, null));
        BuildersKt.launch(viewModelCoroutineScope3, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsValviRoViewModel$observeWalkiesTalkiesFeatureStatusChanges$1(this, null));
        BuildersKt.launch(viewModelCoroutineScope3, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsValviRoViewModel$observeVideoVoipFeatureStatusChanges$1(this, null));
        BuildersKt.launch(viewModelCoroutineScope3, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsValviRoViewModel$observeCallOutFeatureStatusChanges$1(this, null));
        BuildersKt.launch(viewModelCoroutineScope3, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsValviRoViewModel$observeCallForwardingFeatureStatusChanges$1(this, null));
        BuildersKt.launch(viewModelCoroutineScope3, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsValviRoViewModel$observeBroadcastVideoFeatureStatusChanges$1(this, null));
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsValviRoViewModel$observeContactsFeatureStatusChanges$1(this, null));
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
                CloseableCoroutineScope observeAccountManagerStatusChanges = ViewModelKt.getViewModelScope(this);
                BuildersKt.launch(observeAccountManagerStatusChanges, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsValviRoViewModel$observeAccountManagerStatusChanges$1(this, null));
                BuildersKt.launch(observeAccountManagerStatusChanges, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsValviRoViewModel$observeActorStatusChanges$1(this, null));
                BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsValviRoViewModel$observeGeoLocationStatusChanges$1(this, null));
                BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsValviRoViewModel$observeQuotaStatusChanges$1(this, null));
                return;
            }
        }
    }
}
