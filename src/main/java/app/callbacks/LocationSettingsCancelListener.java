/*
 * Dialog button listener that only logs that cancel was pressed on the system location service
 * prompt. It takes no other action.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class LocationSettingsCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        STWLoggerHelper.LOGGER.i(Pair.create("BLEWirelessAccessoriesActivity", "requestEnableSystemLocationSettings"),
                "SETTINGS|SETTINGS_USER",
                " System Location Service Dialog : Cancel button is pressed ");
    }
}
