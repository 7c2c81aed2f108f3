/*
 * Handles the cancel button of CustomizeAppFragment's reset-settings confirmation. It logs the
 * press when the fragment is attached and logs an error otherwise. Neither path touches any
 * setting or fragment field, so cancelling leaves the settings as they were.
 */
package app.settings;

import android.content.DialogInterface;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class ResetSettingsCancelListener implements DialogInterface.OnClickListener{

    private final CustomizeAppFragment fragment;

    public ResetSettingsCancelListener(final CustomizeAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if(!fragment.isAdded()) {
            STWLoggerHelper.LOGGER.e(Pair.create("CustomizeAppFragment", "confirmResetSettings"), "SETTINGS|SETTINGS_USER", "showAvailabilityDialog : fragment not yet attached to the activity");
            return;
        }
        STWLoggerHelper.LOGGER.i(Pair.create("CustomizeAppFragment", "confirmResetSettings"), "SETTINGS|SETTINGS_USER", " Confirm Reset Settings Dialog : Cancel Button is pressed : ");
        // do nothing
    }
}
