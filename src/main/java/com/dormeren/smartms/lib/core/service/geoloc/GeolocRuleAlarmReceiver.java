/*
 * Reacts to the geolocation rule alarm the same way as the plain geolocation alarm, by starting a
 * geolocation event through GeolocationManager. It also cancels the alarm held in its own static
 * PendingIntent.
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

public class GeolocRuleAlarmReceiver extends BroadcastReceiver {

    public static PendingIntent pendingIntent = null;
    public static AlarmManager alarmManager = null;

    /**
     * Guards the static fields inside cancelAlarm, together with the method's own monitor.
     */
    public final Object lock = new Object();

    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger.i(Pair.create("GeolocRuleAlarmReceiver", "onReceive"), "GEOLOC_ALARM", " action received");
        GeolocationManager.getInstance().handleStartGeolocationEvent(context);
    }

    public final synchronized void cancelAlarm(final Context context) {
        Logger.i(Pair.create("GeolocRuleAlarmReceiver", "cancelAlarm"), "GEOLOC_ALARM", "  cancel alarm");
        synchronized (lock) {
            if (pendingIntent != null) {
                if (alarmManager == null) {
                    alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                }
                // Cancels the scheduled alarm first and then the PendingIntent itself; nulling the
                // field afterwards makes a second call a no-op.
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
                pendingIntent = null;
            }
        }
    }
}
