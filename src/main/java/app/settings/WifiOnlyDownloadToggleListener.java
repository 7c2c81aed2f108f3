/*
 * Records whether automatic attachment download is limited to Wi-Fi. Each toggle sets the
 * fragment's wifiOnlySetting to 1 when checked or 0 otherwise, writes the same value under
 * automatic_download_only_on_wifi and confirms the switch change.
 */
package app.settings;

import logging.LogHelper;
import text.StringFormatter;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener;
import com.dormeren.smartms.ui.view.ToggleStateListener;

import preferences.PreferenceHelper;

public final class WifiOnlyDownloadToggleListener implements ToggleStateListener {
    public final NetworkSettingsFragment fragment;

    @Override
    public void onToggleChangeState(boolean isChecked, SwitchResponseRevertListener willResponseRevert) {
        STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
        delegate.i(Pair.create("SettingNetworkFragment", "initEvent"), "SETTINGS|SETTINGS_USER",
                " NetworkAttachementOnlyWifi Button is pressed ");
        LogHelper.logValue(" isChecked value : ", isChecked, delegate, Pair.create("SettingNetworkFragment", "initEvent"),
                "SETTINGS|SETTINGS_USER");
        // Unlike the SMS fallback and Wi-Fi sleep listeners, the value follows isChecked directly.
        // The auto-download listener reads this same key back to set the Wi-Fi-only switch when
        // downloads are turned on again.
        if (isChecked) {
            fragment.wifiOnlySetting = 1;
            PreferenceHelper.getStrategy(fragment.getActivity()).putInt("automatic_download_only_on_wifi", 1);
        } else {
            fragment.wifiOnlySetting = 0;
            PreferenceHelper.getStrategy(fragment.getActivity()).putInt("automatic_download_only_on_wifi", 0);
        }
        willResponseRevert.onConfirmed(true);
    }

    public WifiOnlyDownloadToggleListener(NetworkSettingsFragment fragment) {
        this.fragment = fragment;
    }
}
