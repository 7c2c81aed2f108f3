/*
 * Drives periodic cleaning of MyBusiness processes with two alarm kinds, carried in the alarm_type
 * extra: 1 means retention and any other value is treated as grace. On a firing, every registered
 * process listener gets a ProcessUpdateTask on TaskExecutor and a MyBusinessProcessAutoCleaning
 * event is dispatched. Only a retention firing starts an AlarmScheduleThread to plan the next
 * cycle. startAlarms cancels both alarms and disables TimeChangeReceiver, then schedules again
 * only when AllowMyBusiness is true. getPlannedCleaningDate computes the next cleaning time from a
 * stored reference date and a retention period.
 */
package com.dormeren.smartms.lib.core.service.receiver;


import app.mybusiness.MyBusinessManager;

import app.process.ProcessListenerRegistry;
import app.process.ProcessManager;
import process.ProcessUpdateTask;

import app.receiver2.AlarmScheduleThread;

import app.media.DateUtil;
import app.media.Constants;

import app.timer.TaskExecutor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationTextHelper;
import com.dormeren.smartms.lib.core.api.mybusiness.OnProcessUpdateListener;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessAutoCleaning;
import com.dormeren.smartms.lib.logger.Logger;

import app.di.PreferenceStore;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

public class ProcessAutoCleaningReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Logger.w(Pair.create("ProcessAutoCleaningReceiver", "onReceive"),
                    "MY_BUSINESS|NOTIFICATION_ALARM",
                    "Intent is null !"
            );
        } else {
            Logger.i(Pair.create("ProcessAutoCleaningReceiver", "onReceive"),
                    "MY_BUSINESS|NOTIFICATION_ALARM",
                    "action received :" + intent
            );
            // A missing extra yields -1, which is logged and otherwise ignored.
            int alarmType = intent.getIntExtra("alarm_type", -1);
            if (alarmType == -1) {
                Logger.w(Pair.create("ProcessAutoCleaningReceiver", "onReceive"),
                        "MY_BUSINESS|NOTIFICATION_ALARM",
                        "alarm type is empty"
                );
            } else {
                handleProcessAutoCleaningReceived(context, alarmType);
            }

        }
    }

    /**
     * Steps forward from the reference date by the retention period, expressed in the largest
     * whole unit that fits, until it reaches the present. It returns the first step at or after
     * now.
     */
    public static long getPlannedCleaningDate(Context context, long retentionPeriod) {
        long referenceDate = PreferenceStore.getPreferences(context).getLongLocked(1514793600000L, "CloudStorageProcessAutoCleaningDate");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(referenceDate);
        Logger.d(Pair.create("ProcessAutoCleaningReceiver", "getPlannedCleaningDate"),
                "MY_BUSINESS|NOTIFICATION_ALARM",
                "Reference date = " + DateUtil.formatDate("yyyy-MM-dd HH:mm:ss", new Date(referenceDate))
        );
        int unit;
        int ratio;
        // Periods become whole years, 31-day months or weeks, with any remainder dropped: 400
        // gives 1 year, 90 gives 2 months, 20 gives 2 weeks and 3 gives 3 days.
        if (retentionPeriod >= 365) {
            ratio = (int) (retentionPeriod / 365);
            unit = Calendar.YEAR;
        } else if (retentionPeriod >= 31) {
            ratio = (int) (retentionPeriod / 31);
            unit = Calendar.MONTH;
        } else if (retentionPeriod >= 7) {
            ratio = (int) (retentionPeriod / 7);
            unit = Calendar.WEEK_OF_YEAR;
        } else {
            ratio = (int) retentionPeriod;
            unit = Calendar.DAY_OF_MONTH;
        }
        // Adding whole calendar units follows real month and year lengths rather than a fixed
        // count of days.
        while (c.before(Calendar.getInstance())) {
            c.add(unit, ratio);
        }
        Logger.d(Pair.create("ProcessAutoCleaningReceiver", "getPlannedCleaningDate"),
                "MY_BUSINESS|NOTIFICATION_ALARM",
                "Next planned date = " + DateUtil.formatDate("yyyy-MM-dd HH:mm:ss", new Date(c.getTimeInMillis()))
        );
        // If the reference date is already in the future, the loop never runs and that date is
        // returned unchanged.
        return c.getTimeInMillis();
    }

    private void handleProcessAutoCleaningReceived(Context context, int alarmType) {
        if (alarmType == -1) {
            Logger.w(Pair.create("ProcessAutoCleaningReceiver", "handleProcessAutoCleaningReceived"),
                    "MY_BUSINESS|NOTIFICATION_ALARM",
                    " alarm type is empty"
            );
        } else {
            Logger.d(Pair.create("ProcessAutoCleaningReceiver", "handleProcessAutoCleaningReceived"),
                    "MY_BUSINESS|NOTIFICATION_ALARM",
                    "alarmType = " + ((alarmType == 1) ? "RETENTION" : "GRACE")
            );
            // This value is read only for logging here.
            boolean isApplicationFront = Constants.isApplicationFront(context);
            Logger.d(Pair.create("ProcessAutoCleaningReceiver", "handleProcessAutoCleaningReceived"),
                    "MY_BUSINESS|NOTIFICATION_ALARM",
                    ConfigurationTextHelper.translate("isApplicationFront = ", isApplicationFront)
            );
            ProcessListenerRegistry registry = ProcessListenerRegistry.getInstance();
            // Computed once and shared by every listener task.
            boolean isRetention = alarmType == 1;
            // Each listener runs on TaskExecutor rather than inside this broadcast call, so
            // onReceive does not wait for them.
            for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) registry.listeners) {
                TaskExecutor.execute(new ProcessUpdateTask(listener, context, isRetention));
            }
            com.dormeren.smartms.lib.core.internal_ktx.mybusiness.ProcessManager.INSTANCE.dispatchEvent(new MyBusinessProcessAutoCleaning(alarmType == 1));
            // Only a retention alarm starts a scheduling thread for the next cycle. A grace alarm
            // does not reschedule.
            if (alarmType == 1) {
                // The thread gets a new receiver instance, and the synchronized block locks only
                // that new object.
                ProcessAutoCleaningReceiver alarmReceiver = new ProcessAutoCleaningReceiver();
                synchronized (alarmReceiver) {
                    // Type 0 is used for rescheduling after a retention firing, while startAlarms
                    // uses type 1.
                    new AlarmScheduleThread(alarmReceiver, context, 0).start();
                }
            }
        }
    }

    public final synchronized void startAlarms(final Context context) {
        Logger.d(Pair.create("ProcessAutoCleaningReceiver", "startAlarms"),
                "MY_BUSINESS|NOTIFICATION_ALARM",
                " startAlarms"
        );
        // Existing alarms are always cleared first, so calling this with AllowMyBusiness off
        // leaves nothing scheduled.
        cancelAlarms(context);
        // Instantiates the managers before the MyBusiness preference is read
        ProcessManager.getInstance();
        MyBusinessManager.getInstance();
        if (!PreferenceStore.getPreferences(context).getBooleanLocked("AllowMyBusiness", false)) {
            return;
        }
        new AlarmScheduleThread(this, context, 1).start();
    }

    public static synchronized void cancelAlarms(final Context context) {
        Logger.d(Pair.create("ProcessAutoCleaningReceiver", "cancelAlarmsIfExists"),
                "MY_BUSINESS_PROCESS",
                " cancel alarm"
        );
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            Intent retentionIntent = new Intent(context, ProcessAutoCleaningReceiver.class);
            // The alarm with request code 1888 is cancelled unconditionally.
            PendingIntent sender = PendingIntent.getBroadcast(context, 1888, retentionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(sender);
            // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so the 1904 alarm
            // is only cancelled when one was created before.
            PendingIntent graceReminderSender = PendingIntent.getBroadcast(context, 1904, retentionIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (graceReminderSender != null) {
                alarmManager.cancel(PendingIntent.getBroadcast(context, 1904, retentionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        }
        // TimeChangeReceiver is disabled even when no AlarmManager was available; DONT_KILL_APP
        // keeps the app process running during the change.
        ComponentName receiver = new ComponentName(context, TimeChangeReceiver.class);

        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

}
