/*
 * Runs a daily check for a full contact sync: each alarm firing calls doFullSyncIfNeeded and
 * schedules the next alarm one day ahead through AlarmSetterThread with type 1. The check compares
 * the time since the stored last full sync with the contacts_sync_interval preference, given in
 * days. When that interval is exceeded, it stores the new sync time and posts bus event 334.
 * cancelAlarms removes the alarm by rebuilding its PendingIntent with request code 1920.
 */
package com.dormeren.smartms.lib.core.service.receiver;

import events.BusEvent;
import app.eventbus.MessageEventBusService;

import app.receiver2.AlarmSetterThread;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import config.AppResources;

import app.di.PreferenceStore;

import core.SdkEnvironment;

import java.util.Date;

import app.util.debug.ValueMappers;


import text.StringFormatter;

public class ContactFullSyncReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Logger.w(Pair.create("ContactFullSyncReceiver", "onReceive"),
                    "CONTACT|NOTIFICATION_ALARM",
                    "Intent is null !"
            );
        } else {
            Logger.i(Pair.create("ContactFullSyncReceiver", "onReceive"),
                    "CONTACT|NOTIFICATION_ALARM",
                    "action received :" + intent
            );
            doFullSyncIfNeeded();
            // 86,400,000 ms is one day; the alarm is rearmed whether or not a sync was triggered.
            long nextAlarmTime = System.currentTimeMillis() + 86400000L;
            setAlarm(context, nextAlarmTime);
        }
    }

    public static void doFullSyncIfNeeded() {
        // Uses the SDK's stored context rather than a receiver context.
        Context context = SdkEnvironment.sdkState.context;
        // With no stored date, the default 0 makes elapsed the full epoch time, so the first check
        // triggers a sync for any ordinary interval.
        long lastContactFullSyncTime = PreferenceStore.getPreferences(context).getLongLocked(0, "contact_last_fullsync_date");
        // The interval is stored as a day count string; "7" gives 7 * 86,400,000 = 604,800,000 ms,
        // and a non-numeric value makes parseLong throw.
        long syncInterval = Long.parseLong(PreferenceStore.getPreferences(context).getStringLocked("contacts_sync_interval", AppResources.firstStringValue)) * 86400000L;
        long now = new Date().getTime();
        // Taking the absolute value means a clock set backwards also counts as elapsed time.
        long elapsed = Math.abs(now - lastContactFullSyncTime);
        Pair logPair = Pair.create("ContactFullSyncReceiver", "doFullSyncIfNeeded");
        StringBuilder builder = StringFormatter.builderOf("ContactsFullSync check : ellapsed=", elapsed, " (last=");
        builder.append(lastContactFullSyncTime);
        ValueMappers.INSTANCE.appendLong(builder, " | now=", now, ") interval=");
        Logger.d(logPair, "SERVICE", builder.append(syncInterval).toString());
        if (elapsed > syncInterval) {
            // The new sync time is saved before the event is posted, so the next check measures
            // from this moment.
            PreferenceStore.getPreferences(context).putString("contact_last_fullsync_date", Long.toString(now));
            Logger.i(Pair.create("ContactFullSyncReceiver", "doFullSyncIfNeeded"), "SERVICE", "ContactFullSync interval reached, proceed.");
            MessageEventBusService.getInstance().post(new BusEvent(334, null));
        }
    }

    public final synchronized void setAlarm(final Context context, final long alarmTime) {
        Logger.d(Pair.create("ContactFullSyncReceiver", "setAlarm"), "CONTACT|NOTIFICATION_ALARM",
                "set alarm at = " + System.currentTimeMillis()
        );
        Logger.d(Pair.create("ContactFullSyncReceiver", "setAlarm"), "CONTACT|NOTIFICATION_ALARM",
                "alarmTime at = " + alarmTime
        );
        // Stores the time the alarm was set, not the time it will fire, under a different key from
        // the one doFullSyncIfNeeded reads.
        PreferenceStore.getPreferences(context).putString("ContactFullSyncDate", Long.toString(System.currentTimeMillis()));
        AlarmSetterThread alarmSetterThread = new AlarmSetterThread(context, alarmTime, 1);
        alarmSetterThread.start();
    }

    public final synchronized void cancelAlarms(final Context context) {
        Logger.d(Pair.create("ContactFullSyncReceiver", "cancelAlarmsIfExists"),
                "CONTACT|NOTIFICATION_ALARM",
                " cancel alarm"
        );
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Cancellation only matches a PendingIntent with this request code and an intent aimed
            // at this receiver.
            int errorCodeContactSyncAlarm = 1920;
            Intent contactIntent = new Intent(context, ContactFullSyncReceiver.class);
            PendingIntent sender = PendingIntent.getBroadcast(context, errorCodeContactSyncAlarm, contactIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(sender);
        }
    }
}
