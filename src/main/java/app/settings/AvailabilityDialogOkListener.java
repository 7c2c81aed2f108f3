/*
 * Handles the OK button of the availability dialog. It maps the fragment's availabilitySelection
 * to a numeric availability, puts the chosen option label on the availability button, and compares
 * the new value with the availability stored for the account. Only when the two differ does it dim
 * and disable the button and ask STWAccountSettings to update. It passes an
 * AvailabilityUpdateCallback that keeps the button's earlier label so the label can be restored on
 * error. The fragment's availabilityDialog reference is cleared at the end whenever the fragment
 * is attached.
 */
package app.settings;

import android.content.DialogInterface;
import android.util.Pair;
import android.widget.Button;

import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager;

import logging.LogHelper;

public final class AvailabilityDialogOkListener implements DialogInterface.OnClickListener {
    public final SettingListFragment fragment;
    /**
     * Option labels indexed by availabilitySelection; the selection must be a valid index into
     * this array, or the setText call below throws.
     */
    public final String[] options;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!fragment.isAdded()) {
            STWLoggerHelper.LOGGER.e(Pair.create("SettingListFragment", "showAvailabilityDialog"), "SETTINGS|SETTINGS_USER",
                    "showAvailabilityDialog : fragment not yet attached to the activity");
            return;
        }
        STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
        delegate.i(Pair.create("SettingListFragment", "showAvailabilityDialog"), "SETTINGS|SETTINGS_USER",
                " Availability Dialog : OK Button is pressed ");
        // A selection other than 0 or 1 keeps this value at 0, the same result as selection 0.
        long newUserAvailabilityValue = 0L;
        switch (fragment.availabilitySelection) {
            case 0:
                newUserAvailabilityValue = 0L;
                delegate.d(Pair.create("SettingListFragment", "showAvailabilityDialog"), "SETTINGS|SETTINGS_USER",
                        " newUserAvailabilityValue  : 0");
                break;
            case 1:
                newUserAvailabilityValue = 1L;
                delegate.d(Pair.create("SettingListFragment", "showAvailabilityDialog"), "SETTINGS|SETTINGS_USER",
                        " newUserAvailabilityValue  : 1");
                break;
        }
        // The current label is read before it is overwritten, so the callback can put it back if
        // the update fails.
        String text = ((Button) fragment.binding.availabilitySpinner).getText().toString();
        ((Button) fragment.binding.availabilitySpinner).setText(options[fragment.availabilitySelection]);
        // Example: a stored availability of 1 and a selection of 0 give a new value of 0, so the
        // update runs; choosing 1 again skips it.
        long oldUserAvailability = STWAccountSettings.getInstance().getUserAvailability(fragment.getContext());
        delegate.d(Pair.create("SettingListFragment", "showAvailabilityDialog"), "SETTINGS|SETTINGS_USER",
                LogHelper.withPrefix(oldUserAvailability, " oldUserAvailability Value : "));
        long subscriberDataStatus = STWGeolocationManager.getInstance().getGeolocationStatus(fragment.getContext());
        delegate.d(Pair.create("SettingListFragment", "showAvailabilityDialog"),
                "SETTINGS|SETTINGS_USER", LogHelper.withPrefix(subscriberDataStatus, " subscriberDataStatus Value : "));

        if (newUserAvailabilityValue != oldUserAvailability) {
            // The button stays dimmed and disabled until the callback re-enables it in onSuccess
            // or onError, so no second change can be started from it while this one is pending.
            delegate.d(Pair.create("SettingListFragment", "showAvailabilityDialog"), "SETTINGS|SETTINGS_USER",
                    LogHelper.withPrefix(newUserAvailabilityValue, " finalNewUserAvailabilityValue Value : "));
            ((Button) fragment.binding.availabilitySpinner).setEnabled(false);
            ((Button) fragment.binding.availabilitySpinner).setAlpha(0.5F);
            delegate.d(Pair.create("SettingListFragment", "showDialogWithSingleChoiceWithActions"),
                    "SETTINGS|SETTINGS_USER", LogHelper.withPrefix(newUserAvailabilityValue, " newUserAvailabilityValue = "));
            // The cast to int keeps the value intact, because it can only be 0 or 1 here.
            STWAccountSettings.getInstance().updateUserAvailability(fragment.getContext(),
                    (int) newUserAvailabilityValue, new AvailabilityUpdateCallback(this, text));
        }

        // This reference is cleared whether or not an update was requested.
        fragment.availabilityDialog = null;
    }

    public AvailabilityDialogOkListener(SettingListFragment fragment, String[] options) {
        this.fragment = fragment;
        this.options = options;
    }
}
