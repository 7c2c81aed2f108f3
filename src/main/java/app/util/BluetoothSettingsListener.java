package app.util;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Positive button of the Bluetooth-required alert (BeaconAlertUtil.displayBluetoothRequiredAlert):
 * opens the system Bluetooth settings, as the location alert's positive button opens the location
 * settings (LocationSettingsListener).
 */
public final class BluetoothSettingsListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public BluetoothSettingsListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Skips launching when the activity is null or finishing, to avoid starting from a dead
        // screen.
        if (activity != null && !activity.isFinishing()) {
            LOGGER.i(create("BeaconUtil", "displayBluetoothRequiredAlert"), "SETTINGS|SETTINGS_USER",
                    " positive button is pressed ");
            activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        } else {
            LOGGER.i(create("BeaconUtil", "displayBluetoothRequiredAlert"), "MY_BUSINESSWIDGET",
                    "Activity is null or finishing when click on positive button");
        }
    }
}
