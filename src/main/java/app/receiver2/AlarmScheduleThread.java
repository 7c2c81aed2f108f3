/*
 * Schedules alarms on a separate thread, choosing the work by mode. Modes 0 and 1 read the
 * retention interval from preferences, turn it into a planned cleaning time and register one
 * broadcast alarm for ProcessAutoCleaningReceiver; mode 0 also changes TimeChangeReceiver's
 * enabled setting. Every other mode walks the processes that have due dates and asks the receiver,
 * as a ProcessDueDateAlarmReceiver, to set one alarm for each qualifying process. The mode must
 * match the receiver's type, because mode 0 and the default branch cast it, and a mismatch throws
 * ClassCastException on this thread.
 */
package app.receiver2;

import app.json.JsonSerializer;

import app.util6.ActivityHelper;

import app.di.PreferenceStore;
import app.media.CommonUtil;
import app.media.DateUtil;
import app.media.StringUtil;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper;
import com.dormeren.smartms.lib.core.service.receiver.ProcessAutoCleaningReceiver;
import com.dormeren.smartms.lib.core.service.receiver.ProcessDueDateAlarmReceiver;
import com.dormeren.smartms.lib.core.service.receiver.TimeChangeReceiver;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Clase que controla las configuraciones de las alarmas que puedes utilizarse
 * para ejecutar funciones programadas
 */
public final class AlarmScheduleThread extends Thread {
    public final int mode;
    public final BroadcastReceiver receiver;
    public final Context context;


    public AlarmScheduleThread(BroadcastReceiver receiver, Context context, int mode) {
        this.mode = mode;
        this.receiver = receiver;
        this.context = context;

    }

    /**
     * Programa las alarmas según el modo del hilo
     */
    @Override
    public void run() {
        switch(mode) {
            case 0:
                Logger.d(Pair.create("ProcessAutoCleaningReceiver", "setAlarm"), "MY_BUSINESS|NOTIFICATION_ALARM", "set alarm");
                long numberOfDays = PreferenceStore.getPreferences(context).getLong(0L, "CloudStorageProcessRetentionInterval");
                long gracePeriod = PreferenceStore.getPreferences(context).getLong(0L, "CloudStorageProcessGracePeriod");
                long plannedDate = ProcessAutoCleaningReceiver.getPlannedCleaningDate(context, numberOfDays);
                // The grace period is only logged; neither mode passes it into the planned date.
                Logger.d(Pair.create("ProcessAutoCleaningReceiver", "setAlarm"), "MY_BUSINESS|NOTIFICATION_ALARM", "reNumberOfDays = " + numberOfDays + " | gracePeriod = " + gracePeriod);
                // Mode 0 locks the receiver it was given, so other code synchronized on that same
                // receiver object cannot interleave with this alarm registration.
                synchronized ((ProcessAutoCleaningReceiver)receiver) {
                    Logger.d(Pair.create("ProcessAutoCleaningReceiver", "setRetentionAlarm"), "MY_BUSINESS|NOTIFICATION_ALARM", "setRetentionAlarm");
                    // "alarm" is the value of Context.ALARM_SERVICE.
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
                    Intent intent = new Intent(context, ProcessAutoCleaningReceiver.class);
                    intent.putExtra("alarm_type", 1);
                    // Modes 0 and 1 build the same broadcast intent with request code 1888, so
                    // both resolve to the same PendingIntent identity, and scheduling again reuses
                    // it rather than creating a second one.
                    CommonUtil.setAlarm(alarmManager, plannedDate, PendingIntent.getBroadcast(context, 1888, intent, 201326592));
                }
                ComponentName timeChangeReceiver = new ComponentName(context, TimeChangeReceiver.class);
                // Only mode 0 changes TimeChangeReceiver's enabled setting; mode 1 leaves it
                // untouched.
                context.getPackageManager().setComponentEnabledSetting(timeChangeReceiver, 1, 1);
                return;
            case 1:
                long retentionInterval = PreferenceStore.getPreferences(context).getLong(0L, "CloudStorageProcessRetentionInterval");
                // The value read here is discarded; mode 1 only logs the planned date.
                PreferenceStore.getPreferences(context).getLong(0L, "CloudStorageProcessGracePeriod");
                long cleaningDate = ProcessAutoCleaningReceiver.getPlannedCleaningDate(context, retentionInterval);
                Logger.d(Pair.create("ProcessAutoCleaningReceiver", "startAlarms"), "MY_BUSINESS|NOTIFICATION_ALARM", "plannedDate = " + DateUtil.formatDate("yyyy-MM-dd HH:mm:ss", new Date(cleaningDate)));
                // Mode 1 locks a freshly created receiver rather than the receiver field, so this
                // block does not share a lock with mode 0's block.
                ProcessAutoCleaningReceiver cleaningReceiver = new ProcessAutoCleaningReceiver();
                synchronized (cleaningReceiver) {
                    Logger.d(Pair.create("ProcessAutoCleaningReceiver", "setRetentionAlarm"), "MY_BUSINESS|NOTIFICATION_ALARM", "setRetentionAlarm");
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
                    Intent intent = new Intent(context, ProcessAutoCleaningReceiver.class);
                    intent.putExtra("alarm_type", 1);
                    CommonUtil.setAlarm(alarmManager, cleaningDate, PendingIntent.getBroadcast(context, 1888, intent, 201326592));
                }
                return;
            default:
                List<ProcessItem> mNotificationsList = NotificationHelper.getInstance().getAllProcessWithDueDate();
                // A null list only logs that there is no process; an empty list runs no loop body
                // and logs nothing.
                if (mNotificationsList != null) {
                    Iterator iterator = mNotificationsList.iterator();

                    while(iterator.hasNext()) {
                        ProcessItem mNotification = (ProcessItem)iterator.next();
                        // A null process, null recipients, or a list that is only brackets, such
                        // as "[]", skips only this item.
                        if (mNotification == null || (mNotification != null && mNotification.getRecipients() == null || StringUtil.isBlank(mNotification.getRecipients().replace("[", "").replace("]", "")))) {
                            Logger.w(Pair.create("ProcessDueDateAlarmReceiver", "startAlarms"), "MY_BUSINESS|NOTIFICATION_ALARM", "Could not set an alarm for a process with empty recipients");
                            continue;
                        }

                        // Recipients are stored as a JSON array string and parsed into a List,
                        // which ActivityHelper then checks against the context.
                        List recipients = (List)(new JsonSerializer()).fromJson(List.class, mNotification.getRecipients());
                        boolean isRecipient = ActivityHelper.INSTANCE.isExistInRecipients(context, recipients);
                        // Being the initiator is enough on its own; membership in the recipients
                        // is then not required.
                        if (!mNotification.isIAmInitiator() && !isRecipient) {
                            Logger.w(Pair.create("ProcessDueDateAlarmReceiver", "startAlarms"), "MY_BUSINESS|NOTIFICATION_ALARM", "Could not set an alarm for a process when im not in recipientList and i'm not the initiator");
                            // This also skips only this item, so later processes still get an
                            // alarm.
                            continue;
                        }
                        // The due date is a string of epoch milliseconds. A non-numeric value
                        // throws NumberFormatException, which ends run and leaves the remaining
                        // processes without alarms.
                        long dueDate = Long.parseLong(mNotification.getDueDate());

                        Date now = new Date();
                        Date dueDateTime = new Date(dueDate);
                        Locale locale = DateUtil.ENGLISH_LOCALE;
                        long remaining = dueDateTime.getTime() - now.getTime();
                        // DAYS.convert truncates toward zero, so only a full day or more of
                        // remaining time counts. 25 hours (90,000,000 ms) gives 1 and selects
                        // alarm type 1, while 23 hours gives 0 and selects type 2. A past due date
                        // gives zero or a negative count and also selects type 2.
                        boolean lessThanOneDay = TimeUnit.DAYS.convert(remaining, TimeUnit.MILLISECONDS) < 1L;
                        if (lessThanOneDay) {
                            ((ProcessDueDateAlarmReceiver)receiver).setAlarm(context, mNotification, 2);
                        } else {
                            ((ProcessDueDateAlarmReceiver)receiver).setAlarm(context, mNotification, 1);
                        }
                    }
                } else {
                    Logger.d(Pair.create("ProcessDueDateAlarmReceiver", "startAlarms"), "MY_BUSINESS|NOTIFICATION_ALARM", "There is no process");
                }

        }
    }
}
