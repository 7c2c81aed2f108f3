/*
 * Records which entry the user tapped in the availability choice dialog on the owning
 * SettingListFragment. Taps that arrive after the fragment is detached are logged as errors and
 * ignored.
 */
package app.settings;

import android.content.DialogInterface;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class AvailabilityDialogClickListener implements DialogInterface.OnClickListener{

    private final SettingListFragment fragment;

    public AvailabilityDialogClickListener(final SettingListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if(!fragment.isAdded()) {
            STWLoggerHelper.LOGGER.e(Pair.create("SettingListFragment", "showAvailabilityDialog"), "SETTINGS|SETTINGS_USER", "showAvailabilityDialog : fragment not yet attached to the activity");
            return;
        }
        STWLoggerHelper.LOGGER.i(Pair.create("SettingListFragment", "showAvailabilityDialog"), "SETTINGS", " Click On Availability Dialog");
        // which is the tapped item's index. SettingListStateObserver writes the same field (1 when
        // the user availability is 1, else 0), so both share one index into the availability label
        // array.
        fragment.availabilitySelection = which;
        STWLoggerHelper.LOGGER.d(Pair.create("SettingListFragment", "showAvailabilityDialog"), "SETTINGS", " AvailabilityChoicePosition value : " + fragment.availabilitySelection);
    }
}
