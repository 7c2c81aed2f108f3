/*
 * Handles the result of enabling the beacon service from a settings switch. Success confirms the
 * switch. An error shows alerts telling the user what is needed and tells the switch to revert.
 * The revert listener is held as a ConfirmationCallback and gets one confirmation per result,
 * except when the fragment is detached, where the error path returns before confirming.
 */
package app.settings;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.Error;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.geolocation.BeaconError;
import com.dormeren.smartms.lib.core.api.geolocation.STWBeaconServiceCallback;
import com.dormeren.smartms.ui.view.ConfirmationCallback;
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener;

import app.util.BeaconAlertUtil;

public final class BeaconEnableCallback implements STWBeaconServiceCallback {
    public final SettingOptionsFragment fragment;
    public final ConfirmationCallback listener;

    public BeaconEnableCallback(SettingOptionsFragment settingOptionsFragment, SwitchResponseRevertListener switchResponseRevertListener) {
        this.fragment = settingOptionsFragment;
        this.listener = switchResponseRevertListener;
    }

    @Override
    public final void onError(Error error) {
        BeaconError beaconError = (BeaconError) error;
        // The alerts need an attached fragment, since requireActivity would throw otherwise, so a
        // detached fragment only logs.
        if (!this.fragment.isAdded()) {
            STWLoggerHelper.LOGGER.e(Pair.create("SettingOptionsFragment", "enableBeaconService Error"), "SETTINGS|SETTINGS_USER", "On enable beacon service error: Fragment is not attached, no need to refresh UI");
            return;
        }
        STWLoggerHelper.LOGGER.d(Pair.create("SettingOptionsFragment", "onChecked"), "SETTINGS|SETTINGS_USER", "enableBeaconService fail with error = " + beaconError);
        // The error code picks the alert: 1 shows the Bluetooth alert, 2 the location alert, and 3
        // both in that order; any other code shows none but still reverts the switch.
        int code = beaconError.getCode();
        if (code != 1) {
            if (code != 2) {
                if (code == 3) {
                    BeaconAlertUtil.displayBluetoothRequiredAlert(this.fragment.requireActivity(), false);
                    BeaconAlertUtil.displayLocationRequiredAlert(this.fragment.requireActivity());
                }
            } else {
                BeaconAlertUtil.displayLocationRequiredAlert(this.fragment.requireActivity());
            }
        } else {
            BeaconAlertUtil.displayBluetoothRequiredAlert(this.fragment.requireActivity(), false);
        }
        // Reverts the switch on every error that reaches this point, whatever its code.
        this.listener.onConfirmed(false);
    }

    @Override
    public final void onSuccess() {
        STWLoggerHelper.LOGGER.d(Pair.create("SettingOptionsFragment", "onChecked"), "SETTINGS|SETTINGS_USER", "enableBeaconService success");
        this.listener.onConfirmed(true);
    }
}
