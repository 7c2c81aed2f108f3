/*
 * Handles the OK button of the system location service prompt. It logs the press and opens the
 * system location settings screen for a result. The flag chosen at construction selects one of two
 * request codes, which lets the activity's result handling tell apart which flow opened the
 * settings.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.activity.BLEWirelessAccessoriesActivity;

public final class LocationSettingsOkListener implements DialogInterface.OnClickListener {
    public final BLEWirelessAccessoriesActivity activity;
    public final boolean useAltRequestCode;

    public LocationSettingsOkListener(BLEWirelessAccessoriesActivity activity, boolean useAltRequestCode) {
        this.activity = activity;
        this.useAltRequestCode = useAltRequestCode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        STWLoggerHelper.LOGGER.i(Pair.create("BLEWirelessAccessoriesActivity", "requestEnableSystemLocationSettings"),
                "SETTINGS|SETTINGS_USER",
                " System Location Service Dialog : Ok button is pressed ");
        // send user to the device settings
        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // startActivityForResult is used so that, when the user leaves settings, the activity gets
        // a result callback carrying this request code.
        activity.startActivityForResult(settingsIntent, useAltRequestCode ? 1837 : 1836);
    }
}
