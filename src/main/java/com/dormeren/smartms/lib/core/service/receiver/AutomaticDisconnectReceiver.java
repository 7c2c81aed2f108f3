/*
 * Runs the automatic disconnect cycle: when the alarm fires, every listener registered with
 * AccountManager is notified and the alarm is rearmed from the AutomaticDisconnectInterval
 * preference. startAlarms always cancels the previous alarm before scheduling a new one, and an
 * interval of 0 leaves no alarm set. Scheduling is handed to an AlarmSetterThread with type 0,
 * while cancelAlarms rebuilds the matching PendingIntent itself.
 */
package com.dormeren.smartms.lib.core.service.receiver;

import app.receiver2.AlarmSetterThread;


import account.AccountManager;

import app.di.PreferenceStore;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.account.STWAutomaticDisconnectListener;
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.HashSet;
import java.util.Iterator;

public class AutomaticDisconnectReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Logger.w(Pair.create("AutomaticDisconnectReceiver", "onReceive"),
                    "AUTOMATIC_DISCONNECT_ALARM",
                    "Intent is null !"
            );
        } else {
            Logger.i(Pair.create("AutomaticDisconnectReceiver", "onReceive"),
                    "AUTOMATIC_DISCONNECT_ALARM",
                    "action received :" + intent
            );
            // Listeners are notified before the alarm is rearmed, so each firing starts a fresh
            // full interval from now.
            doAutomaticDisconnect(context);
            startAlarms(context);
        }
    }

    private static void doAutomaticDisconnect(Context context) {
        Logger.i(Pair.create("AutomaticDisconnectReceiver", "doAutomaticDisconnect"),
                "AUTOMATIC_DISCONNECT_ALARM",
                "notify disconnecting user"
        );
        // Iterate over a copy so listeners may unregister while being notified
        for (Iterator iterator = new HashSet<>(AccountManager.INSTANCE.getAutomaticDisconnectListeners()).iterator();
                iterator.hasNext();) {
            STWAutomaticDisconnectListener listener = (STWAutomaticDisconnectListener) iterator.next();
            listener.onAutomaticDisconnectIntervalReached();
        }
    }

    public final synchronized void setAlarm(final Context context, final long alarmTime) {
        Logger.d(Pair.create("AutomaticDisconnectReceiver", "setAlarm"), "AUTOMATIC_DISCONNECT_ALARM",
                "alarmTime at = " + alarmTime
        );

        // The alarm is registered on a separate thread with type 0, so this method returns before
        // the alarm exists.
        AlarmSetterThread alarmSetterThread = new AlarmSetterThread(context, alarmTime, 0);
        alarmSetterThread.start();
    }

    /**
     * Static, so it can be called without an instance; a missing AlarmManager service is skipped
     * silently.
     */
    public static synchronized void cancelAlarms(final Context context) {
        Logger.d(Pair.create("AutomaticDisconnectReceiver", "cancelAlarmsIfExists"),
                "AUTOMATIC_DISCONNECT_ALARM",
                " cancel alarm"
        );
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Cancellation only matches a PendingIntent built with this request code and an intent
            // aimed at this receiver.
            int errorCodeDisconnectAlarm = 1921;
            Intent disconnectIntent = new Intent(context, AutomaticDisconnectReceiver.class);
            PendingIntent sender = PendingIntent.getBroadcast(context, errorCodeDisconnectAlarm, disconnectIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(sender);
        }
    }

    public final synchronized void startAlarms(final Context context) {
        // The interval is read in hours and defaults to 0 when unset.
        int automaticDisconnectInterval = PreferenceStore.getPreferences(context).getIntLocked(0, "AutomaticDisconnectInterval");
        Logger.i(Pair.create("AutomaticDisconnectReceiver", "startAlarms"), "AUTOMATIC_DISCONNECT_ALARM",
                ConfigurationLabelHelper.getLabel(" automaticDisconnectInterval = ", automaticDisconnectInterval)
        );
        // Zero disables the feature: any existing alarm is removed and nothing new is scheduled.
        if (automaticDisconnectInterval == 0) {
            cancelAlarms(context);
            return;
        }
        cancelAlarms(context);
        // Casting to long before multiplying avoids int overflow; for example, an interval of 8
        // gives 8 * 3,600,000 = 28,800,000 ms after now.
        long disconnectAlarmTime = System.currentTimeMillis() + (long) automaticDisconnectInterval * 60 * 60 * 1000;
        setAlarm(context, disconnectAlarmTime);
    }

}
