/*
 * Handles the cancel button of the accessory channel choice dialog: it clears the fragment's
 * pending selection, logs the cancel and closes the dialog.
 */
package app.settings;

import android.content.DialogInterface;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class CancelChoiceListener implements DialogInterface.OnClickListener {
    public final SettingAccessoriesFragment fragment;

    public CancelChoiceListener(SettingAccessoriesFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SettingAccessoriesFragment settingsAccessories;
        settingsAccessories = this.fragment;
        // Minus one marks no choice, which SingleChoiceClickListener reads as nothing selected.
        settingsAccessories.selectedChannel = -1;
        STWLoggerHelper.LOGGER.i(Pair.create("SettingAccessoriesFragment", "showDialogWithSingleChoiceWithActions"), "SETTINGS|SETTINGS_USER", "user cancel the operation");
        dialogInterface.dismiss();
    }
}
