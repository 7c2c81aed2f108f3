/*
 * Broadcast receiver that acts only when the stored keep_wifi_on_during_device_sleep preference
 * equals 1. In that case it asks ScreenOnOffManager to keep Wi-Fi on when the screen turns off and
 * to stop doing so when it turns on. Any other preference value makes every broadcast a no-op.
 */
package app.main;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Pair;

import androidx.annotation.NonNull;

import app.config7.AppConfig;
import app.network.NetworkSettingsHelper;
import logging.LogHelper;
import preferences.PreferenceHelper;

public final class ScreenOnOffReceiver
        extends BroadcastReceiver {
    @NonNull
    public final ScreenOnOffManager manager;

    public ScreenOnOffReceiver(@NonNull ScreenOnOffManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        final PreferenceHelper preferences = PreferenceHelper.getPreferences(context);
        // AppConfig.flagValue is the default when the preference was never stored. Only exactly 1
        // enables the policy; any other value disables it.
        final int enableWifiSleepPolicy = preferences.getInt("keep_wifi_on_during_device_sleep", AppConfig.flagValue);

        LogHelper.logValue("ScreenOnOffReceiver - onReceive : enableWifiSleepPolicy = ", enableWifiSleepPolicy == 1, LOGGER, Pair.create("ScreenOnOffManager", "ScreenOnOffReceiver"), "RECEIVER");

        if (enableWifiSleepPolicy == 1) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                LOGGER.d(Pair.create("ScreenOnOffManager", "ScreenOnOffReceiver"), "RECEIVER", "ScreenOnOffReceiver - onReceive : action = ACTION_SCREEN_OFF");

                final boolean isWifiAvailable = NetworkSettingsHelper.isOnWifiNetwork();
                LogHelper.logValue("Device connected to WIFI ", isWifiAvailable, LOGGER, Pair.create("ScreenOnOffManager", "ScreenOnOffReceiver"), "RECEIVER");
                // A screen-off broadcast without a Wi-Fi connection calls nothing.
                if (isWifiAvailable) {
                    ScreenOnOffManager.keepWifiOn(true);
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                LOGGER.d(Pair.create("ScreenOnOffManager", "ScreenOnOffReceiver"), "RECEIVER", "ScreenOnOffReceiver - onReceive : action = ACTION_SCREEN_ON");
                // Screen on calls keepWifiOn(false) even if screen off did not request true.
                // Actions other than these two are ignored.
                ScreenOnOffManager.keepWifiOn(false);
            }
        }
    }

}
