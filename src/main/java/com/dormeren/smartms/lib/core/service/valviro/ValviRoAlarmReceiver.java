/*
 * Schedules and cancels a one-shot wake-up alarm for the lone-worker snooze, and runs
 * ValviRoManager.handleSnooze when it fires. setAlarm stores the PendingIntent in a static field,
 * so cancelAlarm can later cancel both the alarm and the intent and clear the field.
 */
package com.dormeren.smartms.lib.core.service.valviro;

import app.media.CommonUtil;
import app.valviro.ValviRoManager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

public class ValviRoAlarmReceiver extends BroadcastReceiver {

    /**
     * Shared across instances; null means no alarm is known to be pending.
     */
    public static PendingIntent pendingIntent = null;
    public static AlarmManager alarmManager = null;

    public final Object lock = new Object();

    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger.i(Pair.create("ValviRoAlarmReceiver", "onReceive"), "LONE_WORKER", " action received");
        ValviRoManager.getInstance().handleSnooze();
    }

    /**
     * Schedules this receiver (the snooze restart) delayMillis from now, as an RTC wake-up alarm
     * through CommonUtil.setRtcWakeupAlarm; the PendingIntent is kept so cancelAlarm can undo it.
     */
    public final synchronized void setAlarm(final Context context, final long delayMillis) {
        Logger.i(Pair.create("ValviRoAlarmReceiver", "setAlarm"), "LONE_WORKER", "  set alarm in " + delayMillis + " ms");
        // The nested lock guards the static fields together with the method's monitor.
        synchronized (lock) {
            if (alarmManager == null) {
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            }
            Intent intent = new Intent(context, ValviRoAlarmReceiver.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent.
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The trigger time is absolute wall-clock time; a delay of 300,000 ms fires five
            // minutes after this call.
            CommonUtil.setRtcWakeupAlarm(alarmManager, System.currentTimeMillis() + delayMillis, pendingIntent);
        }
    }

    public final synchronized void cancelAlarm(final Context context) {
        Logger.i(Pair.create("ValviRoAlarmReceiver", "cancelAlarm"), "LONE_WORKER", "  cancel alarm");
        synchronized (lock) {
            // With no stored PendingIntent there is nothing to cancel, so a repeated call is a
            // no-op.
            if (pendingIntent != null) {
                if (alarmManager == null) {
                    alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                }
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
                pendingIntent = null;
            }
        }
    }
}
