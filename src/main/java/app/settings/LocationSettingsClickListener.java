/*
 * Handles the confirm button of the dialog that sends the user to the system location settings.
 * When the fragment is attached, it starts the platform location settings screen for a result with
 * request code 1792, so the answer comes back to SettingOptionsFragment; otherwise it only logs.
 */
package app.settings;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Pair;

/**
 * This listener is used to launch the settings for Location when the user prefers to change its Settings.
 **/
public final class LocationSettingsClickListener implements DialogInterface.OnClickListener {

    public final SettingOptionsFragment fragment;

    public LocationSettingsClickListener(SettingOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SettingOptionsFragment fragment = this.fragment;
        // Fragment.startActivityForResult throws when the fragment is not attached, so the
        // detached case stops after logging.
        if (!fragment.isAdded()) {
            LOGGER.e(Pair.create("SettingOptionsFragment", "redirectToSystemLocationServiceDialog"), "SETTINGS|SETTINGS_USER", "redirectToSystemLocationServiceDialog : fragment not yet attached to the activity");
            return;
        }
        LOGGER.i(Pair.create("SettingOptionsFragment", "redirectToSystemLocationServiceDialog"), "SETTINGS|SETTINGS_USER", " System Location Service Dialog : Ok button is pressed ");
        fragment.startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 1792);
    }
}
