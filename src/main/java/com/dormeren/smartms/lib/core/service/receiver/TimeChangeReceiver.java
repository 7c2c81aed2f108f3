/*
 * Restores time-based work after a device boot. Due-date alarms are rescheduled on a new
 * AlarmScheduleThread when the AllowMyBusiness preference is true. The auto-cleaning alarms and
 * the auto-deletion job are restarted in every case. A null intent or any other action does
 * nothing. ProcessDueDateAlarmReceiver enables this component in setAlarm and disables it in
 * cancelAlarm.
 */
package com.dormeren.smartms.lib.core.service.receiver;

import app.mybusiness.process.AutoDeletionManager;

import app.mybusiness.MyBusinessManager;

import app.process.ProcessManagerHolder;

import app.receiver2.AlarmScheduleThread;

import app.media.StringUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import app.di.PreferenceStore;

public class TimeChangeReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Logger.i(Pair.create("TimeChangeReceiver", "onReceive"), "MY_BUSINESS|NOTIFICATION_ALARM", " action received");
            // Only BOOT_COMPLETED is handled, because AlarmManager alarms do not survive a reboot
            // and must be set again.
            if (!StringUtil.isBlank(action)
                    && action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                ProcessDueDateAlarmReceiver dueDateAlarmReceiver = new ProcessDueDateAlarmReceiver();
                ProcessAutoCleaningReceiver processAutoCleaningReceiver = new ProcessAutoCleaningReceiver();
                synchronized (dueDateAlarmReceiver) {
                    app.process.ProcessManager.getInstance();
                    MyBusinessManager.getInstance();
                    // Due date alarms are only rescheduled when My Business is allowed
                    if (PreferenceStore.getPreferences(context).getBoolean("AllowMyBusiness", false)) {
                        new AlarmScheduleThread(dueDateAlarmReceiver, context, 2).start();
                    }
                }
                // These two steps run whatever the preference says.
                processAutoCleaningReceiver.startAlarms(context);
                AutoDeletionManager.INSTANCE.scheduleDeletion(context, AutoDeletionManager.INSTANCE.getAutoDeletionPeriod(context), false);
            }
        }
    }
}
