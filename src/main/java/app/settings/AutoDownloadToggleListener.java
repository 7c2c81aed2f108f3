package app.settings;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener;
import com.dormeren.smartms.ui.view.ToggleStateListener;

import app.config7.AppConfig;
import text.StringFormatter;
import preferences.PreferenceHelper;
import logging.LogHelper;

/**
 * Master switch for automatic attachment download. It also drives the dependent Wi-Fi-only switch
 * and the options block.
 */
public final class AutoDownloadToggleListener implements ToggleStateListener {
    public final NetworkSettingsFragment fragment;

    @Override
    public void onToggleChangeState(boolean isChecked, SwitchResponseRevertListener willResponseRevert) {
        STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
        // Log the event of the button press
        delegate.i(Pair.create("SettingNetworkFragment", "initEvent"), "SETTINGS|SETTINGS_USER",
                " Attachment Auto Retrieval Button is pressed ");
        // Logs the checked state through a shared helper.
        LogHelper.logValue(" isChecked value : ", isChecked, delegate, Pair.create("SettingNetworkFragment", "initEvent"),
                "SETTINGS|SETTINGS_USER");

        // Handle the state of the toggle switch
        if (isChecked) {
            // If the switch is checked, set auto-download setting to 1 (enabled)
            fragment.autoDownloadSetting = 1;
            // autoDownloadSetting and the "automatic_download" preference hold 1 for on and 0 for
            // off, and must stay in step.
            StringFormatter.appendAndLog(new StringBuilder(" autoDownLoad Value : "), fragment.autoDownloadSetting, delegate,
                    Pair.create("SettingNetworkFragment", "initEvent"), "SETTINGS|SETTINGS_USER");

            // Save the auto-download setting to preferences
            PreferenceHelper.getStrategy(fragment.getActivity()).putInt("automatic_download", 1);

            // Update UI elements to reflect the enabled state
            fragment.autoDownloadOptions.setAlpha(1.0F);
            fragment.autoDownloadOptions.setEnabled(true);

            // Fetch and log the value of "downloadOnlyOnWifi" preference
            int downloadOnlyOnWifi = PreferenceHelper.getStrategy(fragment.getActivity()).getInt("automatic_download_only_on_wifi", AppConfig.secondaryItemSpacing);
            LogHelper.logValue(" downloadOnlyOnWifi Value : ", downloadOnlyOnWifi, delegate,
                    Pair.create("SettingNetworkFragment", "initEvent"), "SETTINGS|SETTINGS_USER");

            // Set the Wi-Fi only switch based on the preference
            fragment.wifiOnlySwitch.setChecked(downloadOnlyOnWifi == 1);
        } else {
            // If the switch is unchecked, set auto-download setting to 0 (disabled)
            fragment.autoDownloadSetting = 0;
            StringFormatter.appendAndLog(new StringBuilder(" autoDownLoad Value : "), fragment.autoDownloadSetting, delegate,
                    Pair.create("SettingNetworkFragment", "initEvent"), "SETTINGS|SETTINGS_USER");

            // Save the auto-download setting to preferences
            PreferenceHelper.getStrategy(fragment.getActivity()).putInt("automatic_download", 0);

            // Update UI elements to reflect the disabled state
            fragment.autoDownloadOptions.setAlpha(0.5F);
            // Turning the master switch off unchecks Wi-Fi-only in the UI only. Its stored
            // preference is kept, so it comes back when auto-download is re-enabled.
            fragment.autoDownloadOptions.setEnabled(false);

            // Uncheck the Wi-Fi only switch
            fragment.wifiOnlySwitch.setChecked(false);
        }

        // Enable or disable the Wi-Fi only switch based on the toggle state
        fragment.wifiOnlySwitch.setEnabled(isChecked);

        // Confirm the switch response
        willResponseRevert.onConfirmed(true);
    }

    public AutoDownloadToggleListener(NetworkSettingsFragment fragment) {
        this.fragment = fragment;
    }
}
