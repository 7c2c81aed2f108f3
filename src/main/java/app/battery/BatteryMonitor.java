package app.battery;

import android.content.BroadcastReceiver;

import battery.BatteryInfo;

/**
 * Holds the one BATTERY_CHANGED receiver that SdkEnvironment registers, and the last battery
 * reading it stored; null until the first broadcast arrives.
 */
public final class BatteryMonitor {
    public static BroadcastReceiver receiver;
    public static BatteryInfo batteryInfo;

    private BatteryMonitor() {
    }
}
