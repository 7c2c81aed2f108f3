/*
 * Reacts to the two auto-deletion switches on the storage settings screen: type 0 drives message
 * auto-deletion, and any other type drives MyBusiness auto-deletion. Turning a switch on defers to
 * an options dialog, which receives the revert listener and settles the switch later. Turning it
 * off confirms at once and then clears the stored setting: a preference plus the messages task for
 * type 0, or the MyBusiness enabled flag and period for the other types.
 */
package app.settings;

import logging.LogHelper;
import android.util.Pair;

import app.config7.AppConfig;
import app.context.ProcessUtil;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.MBAutoDeletionPeriod;
import com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy;
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener;
import com.dormeren.smartms.ui.view.ToggleStateListener;

import text.StringFormatter;
import preferences.PreferenceHelper;

public final class StorageSwitchListener implements ToggleStateListener {

    public final int type;
    public final SettingStorageFragment fragment;

    public StorageSwitchListener(SettingStorageFragment settingStorageFragment, int i) {
        this.type = i;
        this.fragment = settingStorageFragment;
    }

    @Override // com.dormeren.smartms.ui.view.ToggleStateListener
    public final void onToggleChangeState(boolean z, SwitchResponseRevertListener switchResponseRevertListener) {
        int i = this.type;
        SettingStorageFragment settingStorageFragment = this.fragment;
        STWLoggerHelper.LoggerDelegate loggerDelegate = STWLoggerHelper.LOGGER;
        switch (i) {
            case 0:
                loggerDelegate.d(Pair.create("SettingStorageFragment", "initEvent"), "SETTINGS|SETTINGS_USER", " SettingStorageEnableAutoDeletionButton is pressed : ");
                if (z) {
                    // The switch result is not confirmed here; the dialog is handed the listener
                    // and reports the choice itself, for instance false on cancel.
                    settingStorageFragment.showAutoDeletionOptionsDialog(switchResponseRevertListener);
                    break;
                } else {
                    // Switching off needs no confirmation, so the listener is told true before any
                    // settings are written.
                    switchResponseRevertListener.onConfirmed(true);
                    settingStorageFragment.setAutoDeletionOptionEnabled(false);
                    settingStorageFragment.autoDeletionEnabled = false;
                    // The fragment field, the preference and the messages auto-deletion task are
                    // all set to off so they agree.
                    PreferenceHelper.getPreferenceStrategy(settingStorageFragment.getContext()).putBoolean("setting_storage_enable_auto_deletion", false);
                    STWMessagesApi.INSTANCE.enableMessagesAutoDeletionTask(settingStorageFragment.getContext(), false, null);
                    PreferenceHelper strategy = PreferenceHelper.getPreferenceStrategy(settingStorageFragment.getActivity());
                    // The saved option position is reset to AppConfig.maxAttachmentCount and
                    // mirrored into the fragment field, so the preference and the field hold the
                    // same value.
                    int position = AppConfig.maxAttachmentCount;
                    strategy.putInt("setting_storage_auto_deletion_option_position", position);
                    settingStorageFragment.autoDeletionPosition = position;
                    StringBuilder sb = new StringBuilder(" CurrentAutoDeletionOptionsPosition Value : ");
                    Pair create = Pair.create("SettingStorageFragment", "initEvent");
                    StringFormatter.appendAndLog(sb, settingStorageFragment.autoDeletionPosition, loggerDelegate, create, "SETTINGS|SETTINGS_USER");
                    break;
                }
            default:
                // Logs the new switch state for every type other than 0.
                LogHelper.logValue(" Enable MyBusiness Auto Deletion is pressed : ", z, loggerDelegate, Pair.create("SettingStorageFragment", "initEvent"), "SETTINGS|SETTINGS_USER");
                if (z) {
                    settingStorageFragment.showMyBusinessAutoDeletionOptionsDialog(switchResponseRevertListener);
                    break;
                } else {
                    switchResponseRevertListener.onConfirmed(true);
                    settingStorageFragment.setMyBusinessAutoDeletionOptionEnabled(false);
                    // An input of -1 is converted to the period stored along with the disabled
                    // flag.
                    MBAutoDeletionPeriod period = ProcessUtil.toAutoDeletionPeriod(-1);
                    STWMyBusinessSettingsApi.INSTANCE.setMyBusinessAutoDeletionEnabled(settingStorageFragment.getContext(), false);
                    STWMyBusinessSettingsApi.INSTANCE.setMyBusinessAutoDeletionPeriod(settingStorageFragment.getContext(), period);
                    StringBuilder sb2 = new StringBuilder(" CurrentMyBusinessAutoDeletionOptionsPosition Value : ");
                    // The logged position is read back from the fragment after the change.
                    sb2.append(settingStorageFragment.getMyBusinessAutoDeletionOptionPosition());
                    loggerDelegate.d(Pair.create("SettingStorageFragment", "initEvent"), "SETTINGS|SETTINGS_USER", sb2.toString());
                    break;
                }
        }
    }
}
