/*
 * Reacts to device boot and shutdown broadcasts. On boot it posts bus event 306 and dispatches a
 * BootCompleteReceived configuration event; on a standard or quick power-off it snapshots device
 * state into PreferenceStore. The snapshot is only written when subscriber data status is 2,
 * location is enabled and GeolocationManager says a location may be sent. It records the time,
 * battery level, signal strength and network type, plus the mobile country and network codes on
 * cellular networks.
 */
package com.dormeren.smartms.lib.core.service.receiver;

import app.async.tasks.SdkConfigurationManager;

import events.BusEvent;
import app.eventbus.MessageEventBusService;

import app.di.PreferenceStore;

import app.geolocation.GeolocationManager;

import app.media.CommonLocationUtil;
import app.media.CommonUtil;
import app.media.Constants;
import app.media.StringUtil;

import config.SecuredMemoryPreferences;

import geolocation2.ActiveNetworkInfo;
import geolocation2.SwLocationMonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.api_ktx.config.events.STWConfigurationEvents;
import com.dormeren.smartms.lib.core.data.sync.item.IntPreferenceWriter;
import com.dormeren.smartms.lib.logger.Logger;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent or a blank action is ignored without logging.
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (StringUtil.isBlank(action)) {
            return;
        }

        Logger.i(Pair.create("BootCompleteReceiver", "onReceive"), "APPLICATION", Intrinsics.stringPlus("action = ", action));
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            Logger.d(Pair.create("BootCompleteReceiver", "onReceive"), "APPLICATION", "action = ACTION_BOOT_COMPLETED");
            MessageEventBusService.getInstance().post(new BusEvent(306, null));
            SdkConfigurationManager.getInstance().dispatch(new STWConfigurationEvents.BootCompleteReceived());
        } else if (Intent.ACTION_SHUTDOWN.equals(action)
                || "android.intent.action.QUICKBOOT_POWEROFF".equals(action)
                || "com.htc.intent.action.QUICKBOOT_POWEROFF".equals(action)) {
            Logger.d(Pair.create("BootCompleteReceiver", "onReceive"), "APPLICATION", "action = ACTION_SHUTDOWN || QUICK_BOOT_POWER_OFF || HTC_QUICK_BOOT_POWER_OFF ");
            handleDeviceShutDown(context);
        }
    }

    // Stores the device state at shutdown while location tracking is on
    private static void handleDeviceShutDown(Context context) {
        // The returned instance is discarded; only the call's side effects, if any, matter here.
        SwLocationMonitor.getInstance();
        // The three checks run in order and each failing one returns early, so no shutdown keys
        // are written unless all pass; status 2 is the tracking state named in the log.
        if (PreferenceStore.getPreferences(context).getLongLocked(0L, "SubscriberDataStatus") != 2L) {
            Logger.d(Pair.create("SwLocationMonitor", "handleDeviceShutDown"), "GEOLOC_REALTIME",
                    "subscriberDataStatus is not ON_TRACKING");
            return;
        }
        if (!CommonLocationUtil.isLocationEnabled(context)) {
            Logger.d(Pair.create("SwLocationMonitor", "handleDeviceShutDown"), "GEOLOC_REALTIME",
                    "location permission disabled");
            return;
        }
        GeolocationManager.getInstance();
        if (!GeolocationManager.isLocationCouldBeSent(context)) {
            Logger.d(Pair.create("SwLocationMonitor", "handleDeviceShutDown"), "GEOLOC_REALTIME",
                    "geolocation option is OFF");
            return;
        }
        PreferenceStore preferences = PreferenceStore.getPreferences(context);
        long currentTimeMillis = System.currentTimeMillis();
        // Values are stored as strings; the time is epoch milliseconds, so 1,700,000,000,000
        // becomes "1700000000000".
        preferences.putString("LastDeviceShutdownTime", Long.toString(currentTimeMillis));
        double batteryLevel = Constants.getBatteryLevel(context);
        // The battery level is truncated toward zero before storing, so 57.9 is saved as "57".
        PreferenceStore.getPreferences(context).putString("LastDeviceShutdownBatteryLevel", Long.toString((long) batteryLevel));
        Pair networkInfo = ActiveNetworkInfo.getNetworkTypeAndSignalStrength(context);
        // The pair's second element must be a non-null Integer, or the unboxing throws.
        int signalStrength = (Integer) networkInfo.second;
        IntPreferenceWriter.putInt(PreferenceStore.getPreferences(context), signalStrength,
                "LastDeviceShutdownSignalStrength");
        String networkType = (String) networkInfo.first;
        PreferenceStore.getPreferences(context).putString("LastDeviceShutdownNetworkType", networkType);
        // Only 2G to 5G network types record the carrier codes; for any other type the codes from
        // an earlier shutdown are left as they were.
        if (networkType.equals("2G") || networkType.equals("3G") || networkType.equals("4G") || networkType.equals("5G")) {
            Pair mobileCodes = CommonUtil.getMccAndMnc(context);
            // A null result skips both codes rather than writing partial values.
            if (mobileCodes != null) {
                String mobileCountryCode = (String) mobileCodes.first;
                String mobileNetworkCode = (String) mobileCodes.second;
                PreferenceStore.getPreferences(context).putString("LastDeviceShutdownMobileCountryCode", mobileCountryCode);
                PreferenceStore.getPreferences(context).putString("LastDeviceShutdownMobileNetworkCode", mobileNetworkCode);
            }
        }
    }
}
