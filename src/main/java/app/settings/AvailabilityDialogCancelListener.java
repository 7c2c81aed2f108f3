/*
 * Handles the Cancel button of the availability dialog. When the owning fragment is still
 * attached, it logs the press and clears the fragment's availabilityDialog reference. When the
 * fragment is detached, it logs an error and leaves that reference as it is.
 */
package app.settings;

import android.content.DialogInterface;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class AvailabilityDialogCancelListener implements DialogInterface.OnClickListener {
    public final SettingListFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The attachment check comes first, so a click that arrives after the fragment has left
        // its activity returns before any fragment state is touched.
        if (!fragment.isAdded()) {
            STWLoggerHelper.LOGGER.e(Pair.create("SettingListFragment", "showAvailabilityDialog"), "SETTINGS|SETTINGS_USER",
                    "showAvailabilityDialog : fragment not yet attached to the activity");
            return;
        }
        STWLoggerHelper.LOGGER.i(Pair.create("SettingListFragment", "showAvailabilityDialog"), "SETTINGS|SETTINGS_USER",
                " Availability Dialog : Cancel Button is pressed : ");
        fragment.availabilityDialog = null;
    }

    public AvailabilityDialogCancelListener(SettingListFragment fragment) {
        this.fragment = fragment;
    }
}
