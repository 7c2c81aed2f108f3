/*
 * Handles the geolocation alarm broadcast by asking GeolocationManager to start a geolocation
 * event. It also lets callers cancel the alarm tied to the shared static PendingIntent, and
 * cancelAlarm does nothing while that field is null.
 */
package com.dormeren.smartms.lib.core.service.geoloc;

import app.geolocation.GeolocationManager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

public class GeolocAlarmReceiver extends BroadcastReceiver {

    /**
     * Static, so every instance sees the same PendingIntent; cancelAlarm sets it back to null
     * after cancelling.
     */
    public static PendingIntent pendingIntent = null;
    public static AlarmManager alarmManager = null;

    public final Object lock = new Object();

    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger.i(Pair.create("GeolocAlarmReceiver", "onReceive"), "GEOLOC_ALARM", " action is received");
        GeolocationManager.getInstance().handleStartGeolocationEvent(context);
    }

    public final synchronized void cancelAlarm(final Context context) {
        Logger.i(Pair.create("GeolocAlarmReceiver", "cancelAlarm"), "GEOLOC_ALARM", "  cancel alarm");
        synchronized (lock) {
            if (pendingIntent != null) {
                if (alarmManager == null) {
                    // Resolved lazily from the given context and cached in the static field for
                    // later calls.
                    alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                }
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
                pendingIntent = null;
            }
        }
    }
}
