/*
 * Flips the keep-Wi-Fi-on-during-sleep policy of the network settings fragment. Like the SMS
 * fallback listener, it inverts fragment.wifiSleepPolicyEnabled rather than reading isChecked.
 * Enabling the policy registers ScreenOnOffManager's screen receiver with the application context,
 * and disabling it unregisters that receiver. The new state is then stored as 1 or 0 under
 * keep_wifi_on_during_device_sleep, and the switch change is confirmed.
 */
package app.settings;

import logging.LogHelper;
import text.StringFormatter;
import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener;
import com.dormeren.smartms.ui.view.ToggleStateListener;

import app.main.ScreenOnOffManager;
import preferences.PreferenceHelper;

public final class WifiSleepPolicyToggleListener implements ToggleStateListener {
    public final NetworkSettingsFragment fragment;

    @Override
    public void onToggleChangeState(boolean isChecked, SwitchResponseRevertListener willResponseRevert) {
        STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
        delegate.i(Pair.create("SettingNetworkFragment", "initEvent"), "SETTINGS|SETTINGS_USER",
                " SettingWifiSleepPolicyToggle Button is pressed ");
        LogHelper.logValue(" isChecked value : ", isChecked, delegate, Pair.create("SettingNetworkFragment", "initEvent"),
                "SETTINGS|SETTINGS_USER");
        // Each call inverts the field, so two toggles in a row register and then unregister the
        // screen receiver.
        if (!fragment.wifiSleepPolicyEnabled) {
            fragment.wifiSleepPolicyEnabled = true;
            delegate.d(Pair.create("SettingNetworkFragment", "initEvent"), "SETTINGS|SETTINGS_USER",
                    " EnableWifiSleepPolicy value : " + fragment.wifiSleepPolicyEnabled);
            // Register and unregister both use MainApplication.getContext(), so each pair acts on
            // the same context.
            ScreenOnOffManager.getInstance().registerScreenReceiver(MainApplication.getContext());
        } else {
            fragment.wifiSleepPolicyEnabled = false;
            delegate.d(Pair.create("SettingNetworkFragment", "initEvent"), "SETTINGS|SETTINGS_USER",
                    " EnableWifiSleepPolicy value : " + fragment.wifiSleepPolicyEnabled);
            ScreenOnOffManager.unregisterScreenReceiver(MainApplication.getContext());
        }
        ScreenOnOffManager.getInstance();
        Context context = fragment.getContext();
        // Example: a field that was false is now true, so 1 is stored; the next toggle stores 0.
        int keepWifiOn = fragment.wifiSleepPolicyEnabled ? 1 : 0;
        PreferenceHelper.getStrategy(context).putInt("keep_wifi_on_during_device_sleep", keepWifiOn);
        willResponseRevert.onConfirmed(true);
    }

    public WifiSleepPolicyToggleListener(NetworkSettingsFragment networkSettingsFragment) {
        fragment = networkSettingsFragment;
    }
}
