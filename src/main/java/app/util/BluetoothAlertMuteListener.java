package app.util;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.app.Activity;
import android.content.DialogInterface;

import preferences.PreferenceHelper;

/**
 * "Don't show again" button of the Bluetooth-required alert: turns the alert's preference
 * "BeaconBluetoothAlertPopup" off, the flag displayBluetoothRequiredAlert checks on the foreground
 * path and the settings screen toggles.
 */
public final class BluetoothAlertMuteListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public BluetoothAlertMuteListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LOGGER.i(create("BeaconUtil", "displayBluetoothRequiredAlert"), "SETTINGS|SETTINGS_USER",
                " don't show again button is pressed ");
        PreferenceHelper.getPreferences(activity).putBoolean("BeaconBluetoothAlertPopup", false);
    }
}
