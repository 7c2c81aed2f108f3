/*
 * Dispatches button clicks from dialogs on the options settings screen, with the type fixed at
 * construction choosing the action. Type 0 only logs: the cancel press when the fragment is
 * attached, or an error when it is not. Type 1 stores the clicked index as the selected active
 * rule. Any other type opens the system Wi-Fi settings screen.
 */
package app.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class LocationDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final SettingOptionsFragment owner;

    public LocationDialogClickListener(SettingOptionsFragment settingOptionsFragment, int i) {
        this.type = i;
        this.owner = settingOptionsFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        SettingOptionsFragment settingOptionsFragment = this.owner;
        switch (this.type) {
            case 0:
                if (!settingOptionsFragment.isAdded()) {
                    STWLoggerHelper.LOGGER.e(Pair.create("SettingOptionsFragment", "redirectToSystemLocationServiceDialog"), "SETTINGS|SETTINGS_USER", "redirectToSystemLocationServiceDialog : fragment not yet attached to the activity");
                    return;
                } else {
                    STWLoggerHelper.LOGGER.i(Pair.create("SettingOptionsFragment", "redirectToSystemLocationServiceDialog"), "SETTINGS|SETTINGS_USER", " System Location Service Dialog : Cancel button is pressed ");
                    return;
                }
            case 1:
                // The which argument is stored as is; for list items it is the item position, but
                // for dialog buttons Android passes a negative button constant.
                settingOptionsFragment.setMSelectedActiveRuleIndex(i);
                return;
            default:
                settingOptionsFragment.getClass();
                Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                settingOptionsFragment.startActivity(intent);
                return;
        }
    }
}
