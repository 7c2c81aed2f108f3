/*
 * Handles the result of starting device location tracking from the settings screen. When a switch
 * revert listener was supplied, it receives the outcome; otherwise the fragment's profile switch
 * is set directly. This lets the callback serve both a toggle and a call made without one. Success
 * also refreshes the tracking rules section and enables the visibility switch. Some errors lead
 * the user to a background location prompt or to the fragment's dialog. Both results only log once
 * the fragment is detached.
 */
package app.settings;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.Error;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.geolocation.GeolocationError;
import com.dormeren.smartms.lib.core.api.geolocation.TrackingDeviceLocationCallback;
import com.dormeren.smartms.ui.view.ConfirmationCallback;
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener;

import app.dispatch3.DispatchLambda;
import app.geoloc.BackgroundLocationPromptManager;

public final class DeviceLocationTrackingCallback implements TrackingDeviceLocationCallback {
    public final SettingOptionsFragment fragment;
    /**
     * May be null; both result methods check it before use.
     */
    public final ConfirmationCallback listener;

    public DeviceLocationTrackingCallback(SettingOptionsFragment settingOptionsFragment, SwitchResponseRevertListener switchResponseRevertListener) {
        this.fragment = settingOptionsFragment;
        this.listener = switchResponseRevertListener;
    }

    @Override
    public final void onError(Error error) {
        GeolocationError geolocationError = (GeolocationError) error;
        // requireActivity below would throw on a detached fragment, so this case only logs.
        if (!this.fragment.isAdded()) {
            STWLoggerHelper.LOGGER.e(Pair.create("SettingOptionsFragment", "onStartTrackingDeviceLocationError"), "SETTINGS|SETTINGS_USER", "start tracking device location error: Fragment is not attached, no need to refresh UI");
            return;
        }
        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        loggerDelegate.w(Pair.create("SettingOptionsFragment", "onError"), "SETTINGS|SETTINGS_USER", "an error has occured when start tracking device location : error = " + geolocationError.getMessage());
        // The failure goes to the listener when one exists; otherwise the profile switch is turned
        // off directly.
        ConfirmationCallback listener = this.listener;
        if (listener != null) {
            listener.onConfirmed(false);
        } else {
            this.fragment.mProfileSwitch.setChecked(false);
        }
        // Codes 4 and 20 both open the background location prompt with a callback built from this
        // object and the error; code 5 opens the fragment's dialog; any other code only reverts.
        if (geolocationError.getCode() == 4 || geolocationError.getCode() == 20) {
            BackgroundLocationPromptManager.showBackgroundLocationPrompt(this.fragment.requireActivity(), (kotlin.jvm.functions.Function1) new DispatchLambda(20, this, geolocationError));
        } else if (geolocationError.getCode() == 5) {
            loggerDelegate.i(Pair.create("SettingOptionsFragment", "onChecked"), "SETTINGS|SETTINGS_USER", " Redirect To System Location Service Dialog");
            this.fragment.showAppNameDialog();
        }
    }

    @Override
    public final void onSuccess() {
        if (!this.fragment.isAdded()) {
            STWLoggerHelper.LOGGER.i(Pair.create("SettingOptionsFragment", "onStartTrackingDeviceLocationSuccess"), "SETTINGS|SETTINGS_USER", "On start tracking device location success: Fragment is not attached, no need to refresh UI");
            return;
        }
        STWLoggerHelper.LOGGER.d(Pair.create("SettingOptionsFragment", "onChecked"), "SETTINGS|SETTINGS_USER", "start tracking device location success ! ");
        ConfirmationCallback listener = this.listener;
        if (listener != null) {
            listener.onConfirmed(true);
        } else {
            this.fragment.mProfileSwitch.setChecked(true);
        }
        // Runs after the switch is confirmed; in the shown code, only success enables the
        // visibility switch.
        this.fragment.refreshTrackingRulesSection();
        this.fragment.mVisibilitySwitch.setEnabled(true);
    }
}
