/*
 * Positive-button handler for the location-required alert. It opens the system location settings
 * screen from the stored activity.
 */
package app.util;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

public final class LocationSettingsListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public LocationSettingsListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // With a null or finishing activity, nothing is launched and the click is only logged.
        if (activity != null && !activity.isFinishing()) {
            // The settings screen is started for a result with request code 1824, so the stored
            // activity's onActivityResult receives it under that code.
            LOGGER.i(create("BeaconUtil", "displaySystemLocationRequiredAlert"), "SETTINGS|SETTINGS_USER",
                    " positive button is pressed ");
            //to open the location settings screen
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1824);

        } else {
            LOGGER.i(create("BeaconUtil", "displaySystemLocationRequiredAlert"), "MY_BUSINESSWIDGET",
                    "Activity is null or finishing when click on positive button");
        }
    }
}
