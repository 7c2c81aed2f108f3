/*
 * Turns each settings options UI state into a view update for SettingOptionsFragment. It stores
 * the multiple-channels flag on the fragment and reads five more values directly from the contact
 * and geolocation managers. It logs everything in one debug line, then posts a SettingsViewUpdater
 * with the combined values to a main-thread Handler. So the view changes after onChanged returns,
 * and the manager values are the ones read at the moment of the call.
 */
package app.settings;

import text.StringFormatter;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.lifecycle.Observer;

import com.dormeren.smartms.lib.core.api.contact.STWContactManager;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager;
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi;

import app.ixnotro.SettingOptionsUiState;
import logging.LogHelper;

public final class OptionsStateObserver implements Observer {
    public final SettingOptionsFragment fragment;

    public OptionsStateObserver(SettingOptionsFragment settingOptionsFragment) {
        this.fragment = settingOptionsFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        // The cast requires a SettingOptionsUiState; any other value throws ClassCastException.
        SettingOptionsUiState settingOptionsUiState = (SettingOptionsUiState) obj;
        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        loggerDelegate.i(Pair.create("SettingOptionsFragment", "initObserves"), "SETTINGS", "settingsOptionsUIState: " + settingOptionsUiState);
        SettingOptionsFragment settingOptionsFragment = this.fragment;
        boolean multipleChannelsAllowed = settingOptionsUiState.isMultipleChannelsAllowed;
        // Set before the log line, which reads it back through getMProcessClickLock.
        settingOptionsFragment.setMProcessClickLock(multipleChannelsAllowed);
        // This value and the next four come from the managers rather than the state object, so
        // they reflect manager state when the update arrives.
        boolean isPublicVisibilityChangeEnabled = STWContactManager.getInstance().isPublicVisibilityChangeEnabled(this.fragment.getContext());
        STWGeolocationApi geolocationApi = STWGeolocationApi.INSTANCE;
        boolean isFastTrackingEnabledByUser = geolocationApi.isFastTrackingEnabledByUser();
        long geolocationStatus = STWGeolocationManager.getInstance().getGeolocationStatus(this.fragment.getContext());
        boolean isReverseContactNameDisplayEnabled = STWContactManager.getInstance().isReverseContactNameDisplayEnabled(this.fragment.getContext());
        boolean isGeolocationEnabled = STWGeolocationManager.getInstance().isGeolocationEnabled(this.fragment.getContext());
        STWLoggerHelper.LoggerDelegate loggerDelegate2 = STWLoggerHelper.LOGGER;
        // The builder ends mid-label; the wake-up flag, the last label and the geolocation flag
        // are passed to StringFormatter.concat on the next line.
        StringBuilder message = new StringBuilder(" isSettingsModificationAllowed : " + settingOptionsUiState.isSettingsModificationAllowed + " allowOrganisationLockChange value : " + isPublicVisibilityChangeEnabled + " isVoipCallAllowed : " + settingOptionsUiState.isFreeCallAllowed + " isCellularCallAllowed : " + settingOptionsUiState.isCellularCallAllowed + " isCallOutAllowed : " + settingOptionsUiState.isCallOutAllowed + " isDirectoryActivated : " + settingOptionsUiState.isDirectoryActivated + " isWalkieTalkieAllowed : " + settingOptionsUiState.isWalkieTalkieCallAllowed + " isChannelAllowed : " + settingOptionsUiState.isChannelsAllowed + " isMultipleChannelsAllowed : " + this.fragment.getMProcessClickLock() + " isAllowMyBusiness : " + settingOptionsUiState.isMyBusinessAllowed + " canDesactivateGeolocation value : " + settingOptionsUiState.isGeolocationStatusModificationAllowed + " highSpeedGeolocOption value : " + isFastTrackingEnabledByUser + " isFastTrackingEnabledByDispatcher value : " + settingOptionsUiState.isFastTrackingEnabledByDispatcher + " subscriberDataStatus value : " + geolocationStatus + " isBeaconServiceAllowed = " + settingOptionsUiState.isBeaconServiceAllowed + " isGeolocationWakeUpDeviceAllowed = ");
        loggerDelegate2.d(Pair.create("SettingOptionsFragment", "initView"), "SETTINGS|SETTINGS_USER", StringFormatter.concat(message, settingOptionsUiState.isGeolocationWakeUpDeviceAllowed, " isGeolocationActivated = ", isGeolocationEnabled));
        // Posting to the main looper keeps view changes on the UI thread. The updater receives
        // each flag separately plus the whole state object, in the order its constructor takes
        // them.
        new Handler(Looper.getMainLooper()).post(new SettingsViewUpdater(this.fragment, settingOptionsUiState.isFastTrackingEnabledByDispatcher, isGeolocationEnabled, isFastTrackingEnabledByUser, settingOptionsUiState.isSettingsModificationAllowed, settingOptionsUiState.isUserAvailabilityAllowed, isReverseContactNameDisplayEnabled, settingOptionsUiState.isCallOutAllowed, settingOptionsUiState.isCellularCallAllowed, isPublicVisibilityChangeEnabled, settingOptionsUiState.isFreeCallAllowed, settingOptionsUiState.isWalkieTalkieCallAllowed, settingOptionsUiState.isMyBusinessAllowed, geolocationStatus, settingOptionsUiState.isGeolocationStatusModificationAllowed, settingOptionsUiState.isGeolocationWakeUpDeviceAllowed, settingOptionsUiState.isBeaconServiceAllowed, settingOptionsUiState, settingOptionsUiState.isChannelsAllowed));
    }
}
