/*
 * Controls the contact directory switch, which depends on the READ_CONTACTS permission. Turning it
 * on without the permission starts a permission request and reverts the switch. Turning it off, or
 * on while the permission is held, does four things in order. It stores the choice under the
 * DIRECTORY_CONTACTS preference, notifies MainManager's emergency listeners with the same value,
 * sets the switch to match, and confirms the change.
 */
package app.settings;

import logging.LogHelper;
import com.dormeren.smartms.R;

import android.util.Pair;

import text.StringFormatter;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener;
import com.dormeren.smartms.ui.view.ToggleStateListener;

import app.main.MainManager;
import app.util.PermissionUtil;
import androidx.core.content.ContextCompat;
import preferences.PreferenceHelper;

public final class DirectoryToggleListener implements ToggleStateListener {
    public final SettingOptionsFragment fragment;

    public DirectoryToggleListener(SettingOptionsFragment settingOptionsFragment) {
        this.fragment = settingOptionsFragment;
    }

    @Override
    public final void onToggleChangeState(boolean isChecked, SwitchResponseRevertListener switchResponseRevertListener) {
        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        loggerDelegate.i(Pair.create("SettingOptionsFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " Directory Toggle is pressed ");
        LogHelper.logValue("isChecked Value : ", isChecked, loggerDelegate, Pair.create("SettingOptionsFragment", "initEvent"), "SETTINGS|SETTINGS_USER");
        // Checked once before the branches; only the turn-on branch uses the result.
        boolean hasPermission = PermissionUtil.hasPermission(this.fragment.getContext(), "android.permission.READ_CONTACTS");
        if (isChecked && !hasPermission) {
            // Reached only when PermissionUtil reported no permission. If the stored flag is on
            // and ContextCompat reports the permission granted (0), listeners get true and the
            // switch is checked before the shared revert steps below run.
            if (PreferenceHelper.getInstance(this.fragment.getContext()).getBoolean("DIRECTORY_CONTACTS", false) && ContextCompat.checkSelfPermission(this.fragment.getContext(), "android.permission.READ_CONTACTS") == 0) {
                MainManager.getInstance().notifyEmergencyListeners(true);
                this.fragment.mDirectorySwitch.setChecked(true);
            } else if (this.fragment.shouldShowRequestPermissionRationale("android.permission.READ_CONTACTS")) {
                ((androidx.activity.result.ActivityResultLauncher<String>) this.fragment.getMResultLauncher()).launch("android.permission.READ_CONTACTS");
            } else {
                // When no rationale is due, PermissionUtil's dialog is shown instead of the
                // launcher, with the contacts caption as its text.
                PermissionUtil.showRequestPermissionDialog(this.fragment.requireActivity(), new String[]{this.fragment.getString(R.string.contacts_permission_caption)}, 256, null);
            }
            // Every path of the permission branch ends here: the switch is reverted and unchecked.
            // It can turn on only after a later toggle made while the permission is held.
            switchResponseRevertListener.onConfirmed(false);
            this.fragment.mDirectorySwitch.setChecked(false);
            loggerDelegate.i(Pair.create("SettingOptionsFragment", "mContactDirectoriesToggleCallBack"), "CONTACT", "Read contact permission is not granted, requesting it...");
        } else if (!isChecked) {
            loggerDelegate.w(Pair.create("SettingOptionsFragment", "mContactDirectoriesToggleCallBack"), "CONTACT", "Directory Toggle button is not checked");
            // Off is stored without any permission check, so turning the directory off always
            // succeeds.
            PreferenceHelper.getInstance(this.fragment.getContext()).putBoolean("DIRECTORY_CONTACTS", false);
            MainManager.getInstance().notifyEmergencyListeners(false);
            this.fragment.mDirectorySwitch.setChecked(false);
            switchResponseRevertListener.onConfirmed(true);
        } else {
            loggerDelegate.w(Pair.create("SettingOptionsFragment", "mContactDirectoriesToggleCallBack"), "CONTACT", "Directory Toggle button is checked");
            PreferenceHelper.getInstance(this.fragment.getContext()).putBoolean("DIRECTORY_CONTACTS", true);
            MainManager.getInstance().notifyEmergencyListeners(true);
            this.fragment.mDirectorySwitch.setChecked(true);
            switchResponseRevertListener.onConfirmed(true);
        }
    }
}
