/*
 * Flips the SMS fallback setting of the network settings fragment when its switch changes. The new
 * state comes from inverting fragment.smsFallbackEnabled rather than from isChecked, so the field
 * and the switch must start in step. Turning the setting off also makes sure the
 * SmsFallbackManager and DeliveryManager singletons exist. It then cancels every scheduled
 * fallback and delivery timer that DeliveryManager tracks and clears its pending maps. The
 * resulting state is stored as 1 or 0 under network_enable_sms_fallback, and the switch change is
 * confirmed.
 */
package app.settings;

import logging.LogHelper;
import text.StringFormatter;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.SwitchResponseRevertListener;
import com.dormeren.smartms.ui.view.ToggleStateListener;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

import app.util.debug.ValueMappers;
import messaging.SmsFallbackManager;
import messaging.DeliveryManager;
import preferences.PreferenceHelper;

public final class SmsFallbackToggleListener implements ToggleStateListener {
    public final NetworkSettingsFragment fragment;

    @Override
    public void onToggleChangeState(boolean isChecked, SwitchResponseRevertListener willResponseRevert) {
        STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
        delegate.i(Pair.create("SettingNetworkFragment", "initEvent"), "SETTINGS|SETTINGS_USER",
                " SettingNetworkEnableSmsFallbackYes Button is pressed ");
        LogHelper.logValue(" isChecked value : ", isChecked, delegate, Pair.create("SettingNetworkFragment", "initEvent"),
                "SETTINGS|SETTINGS_USER");
        // Example: a field value of false becomes true and only a log follows; a field value of
        // true becomes false and the timer cleanup below runs.
        if (!fragment.smsFallbackEnabled) {
            fragment.smsFallbackEnabled = true;
            ValueMappers.logDebug(new StringBuilder(" enableSmsFallback value : "), fragment.smsFallbackEnabled, delegate,
                    Pair.create("SettingNetworkFragment", "initEvent"), "SETTINGS|SETTINGS_USER");
        } else {
            fragment.smsFallbackEnabled = false;
            delegate.d(Pair.create("SettingNetworkFragment", "initEvent"), "SETTINGS|SETTINGS_USER",
                    " enableSmsFallback value : " + fragment.smsFallbackEnabled);
            // Stop every pending message fallback timer
            synchronized (SmsFallbackManager.class) {
                // The instance is created lazily under the class lock, so two threads racing here
                // create only one instance.
                if (SmsFallbackManager.instance == null) {
                    SmsFallbackManager.instance = new SmsFallbackManager();
                }
            }
            delegate.d(Pair.create("SmsFallbackManager", "stopAllMessageFallBackTimer"), "MESSAGE",
                    "stop All Message Fall Back Timer");
            synchronized (DeliveryManager.class) {
                if (DeliveryManager.instance == null) {
                    DeliveryManager.instance = new DeliveryManager();
                }
            }
            DeliveryManager deliveryManager = DeliveryManager.instance;
            delegate.d(Pair.create("DeliveryManager", "stopAllMessageFallBackTimer"), "MESSAGE",
                    "stop All Message Fall Back Timer");
            // For each key in pendingFallbacks, the matching timer is removed from fallbackTimers
            // and cancelled with interruption allowed. The map is cleared after the loop rather
            // than inside it, because removing entries while iterating its entry set would throw a
            // ConcurrentModificationException.
            LinkedHashMap pendingFallbacks = deliveryManager.pendingFallbacks;
            if (pendingFallbacks != null && !pendingFallbacks.isEmpty()) {
                for (Map.Entry entry : (Set<Map.Entry>) pendingFallbacks.entrySet()) {
                    String key = (String) entry.getKey();
                    Future future = (ScheduledFuture) deliveryManager.fallbackTimers.remove(key);
                    if (future != null) {
                        future.cancel(true);
                    }
                }
                pendingFallbacks.clear();
            }
            // Pending deliveries follow the same pattern with deliveryTimers; a key with no timer
            // is skipped without error.
            LinkedHashMap pendingDeliveries = deliveryManager.pendingDeliveries;
            if (pendingDeliveries != null && !pendingDeliveries.isEmpty()) {
                for (Map.Entry entry : (Set<Map.Entry>) pendingDeliveries.entrySet()) {
                    String key = (String) entry.getKey();
                    Future future = (ScheduledFuture) deliveryManager.deliveryTimers.remove(key);
                    if (future != null) {
                        future.cancel(true);
                    }
                }
                pendingDeliveries.clear();
            }
        }
        // The preference is written from the flipped field, not from isChecked, so it mirrors the
        // state this listener just set.
        PreferenceHelper.getStrategy(fragment.getContext()).putInt("network_enable_sms_fallback", fragment.smsFallbackEnabled ? 1 : 0);
        willResponseRevert.onConfirmed(true);
    }

    public SmsFallbackToggleListener(NetworkSettingsFragment networkSettingsFragment) {
        fragment = networkSettingsFragment;
    }
}
