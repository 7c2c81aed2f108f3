/*
 * Negative-button handler for the location-required alert built in BeaconAlertUtil. A click only
 * writes an info log and changes nothing else.
 */
package app.util;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.DialogInterface;

public final class BeaconAlertNegativeListener implements DialogInterface.OnClickListener {

    public BeaconAlertNegativeListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Tagged with the BeaconUtil location-alert method name, the same pair
        // LocationSettingsListener uses for the positive button.
        LOGGER.i(create("BeaconUtil", "displaySystemLocationRequiredAlert"), "SETTINGS|SETTINGS_USER",
                " negative button is pressed ");
    }
}
