/*
 * Schedules a wakeup alarm for each process that has a due date, and reacts when the alarm fires.
 * setAlarm builds a broadcast PendingIntent aimed back at this receiver, using the process id as
 * the request code and carrying the id and alarm type as extras. onReceive reads those extras, and
 * handleProcessDueDateAlarmReceived notifies the listeners, dispatches a ProcessManager event,
 * stores notified flags and posts a bus event. When a type 1 alarm is received, it schedules the
 * type 2 alarm for the same process. setAlarm enables TimeChangeReceiver, and cancelAlarm disables
 * it once no other process has a due date.
 */
package com.dormeren.smartms.lib.core.service.receiver;

import app.eventbus.MessageEventBusService;
import events.BusEvent;

import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.ProcessManager;

import app.process.ProcessListenerRegistry;
import app.process.ProcessDispatchTask;

import app.receiver2.StartupTaskThread;

import app.media.StringUtil;
import app.media.CommonUtil;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper;
import com.dormeren.smartms.lib.core.api.mybusiness.OnProcessUpdateListener;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessOverDue;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper;
import com.dormeren.smartms.lib.logger.Logger;

import app.timer.TaskExecutor;

import java.util.HashSet;
import java.util.List;

public class ProcessDueDateAlarmReceiver extends BroadcastReceiver {

    public static final int INITIAL_VALUE = 0;

    /**
     * Cancels by building a PendingIntent with the same request code and target class as setAlarm.
     * Extras are ignored when PendingIntents are matched, so the alarm of either type for this
     * process is cancelled.
     */
    public synchronized static void cancelAlarm(int processId, Context context) {
        Logger.d(Pair.create("ProcessDueDateAlarmReceiver", "cancelAlarm"), "MY_BUSINESS_PROCESS",
                ConfigurationLabelHelper.getLabel(" cancel alarm, processId = ", processId));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            PendingIntent intent = PendingIntent.getBroadcast(context, processId, new Intent(context, ProcessDueDateAlarmReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(intent);
        }
        // The boot receiver stays enabled while another process has a due date, as it reschedules
        // the alarms of all of them.
        List<ProcessItem> processes = NotificationHelper.getInstance().getAllProcessWithDueDate();
        // The boot receiver is disabled only when the list is null, empty, or holds nothing but
        // this process. Example: with ids "3" and "7" and processId 3, the loop reaches "7", which
        // differs, so the method returns and the receiver stays enabled.
        if (processes != null) {
            for (ProcessItem process : processes) {
                if (!String.valueOf(processId).equals(process.getId())) {
                    return;
                }
            }
        }
        ComponentName receiver = new ComponentName(context, TimeChangeReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    // Alarm type 1 fires 24h before the due date, alarm type 2 at the due date
    public final synchronized void setAlarm(Context context, ProcessItem process, int alarmType) {
        Logger.d(Pair.create("ProcessDueDateAlarmReceiver", "setAlarm"), "MY_BUSINESS|NOTIFICATION_ALARM", " set alarm");
        if (process == null) {
            Logger.w(Pair.create("ProcessDueDateAlarmReceiver", "setAlarm"), "MY_BUSINESS|NOTIFICATION_ALARM", "  could not set an alarm for a null process");
            return;
        }
        if (StringUtil.isBlank(process.getDueDate())) {
            Logger.w(Pair.create("ProcessDueDateAlarmReceiver", "setAlarm"), "MY_BUSINESS|NOTIFICATION_ALARM", "  could not set an alarm for a process with empty due date");
            return;
        }


        // The due date is stored as epoch milliseconds in a string, so a non-numeric value throws
        // NumberFormatException here.
        long dueDate = Long.parseLong(process.getDueDate());
        if (alarmType == 1) {
            // 86400000 ms is 24 hours, so a due date of 1000000000 gives a trigger time of
            // 913600000.
            dueDate = dueDate - 86400000L;
        }
        long currentTime = System.currentTimeMillis();
        // When the trigger time has passed, the code falls back to the due date itself. Example: 3
        // hours before the due date, a type 1 request finds its trigger time 21 hours in the past;
        // it resets to the due date, which is 3 hours ahead, and becomes a type 2 alarm. A type 2
        // request whose due date has passed sets nothing.
        if (currentTime > dueDate) {
            dueDate = Long.valueOf(process.getDueDate());
            if (dueDate - currentTime <= 0) {
                Logger.w(Pair.create("ProcessDueDateAlarmReceiver", "setAlarm"), "MY_BUSINESS|NOTIFICATION_ALARM", "  could not set an alarm for passed time");
                return;
            } else {
                Logger.w(Pair.create("ProcessDueDateAlarmReceiver", "setAlarm"), "MY_BUSINESS|NOTIFICATION_ALARM", "Process will expire in less than 24h from now, setAlarm for Process expiration");
                alarmType = 2;
            }
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }


        Intent intent = new Intent(context, ProcessDueDateAlarmReceiver.class);
        // The process id must parse as an int, because it serves both as the alarm_id extra and as
        // the request code; a non-numeric id throws NumberFormatException.
        intent.putExtra("alarm_id", Integer.valueOf(process.getId()));
        intent.putExtra("alarm_type", alarmType);

        Logger.d(Pair.create("ProcessDueDateAlarmReceiver", "setAlarm"), "MY_BUSINESS|NOTIFICATION_ALARM", " set alarm, processId = " + Integer.valueOf(process.getId()));

        // Because the request code is the process id, each process has one PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes its extras, so onReceive reads the alarm type from the
        // latest setAlarm call.
        CommonUtil.setRtcWakeupAlarm(alarmManager, dueDate, PendingIntent.getBroadcast(context,
                Integer.valueOf(process.getId()), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        ComponentName receiver = new ComponentName(context, TimeChangeReceiver.class);

        PackageManager pm = context.getPackageManager();

        // Enables the boot receiver so alarms can be rebuilt after a restart. cancelAlarm disables
        // it again once no other process has a due date.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }


    public synchronized static void rescheduleAlarms(Context context) {
        // The rescheduling work is handed to a new thread, so the caller returns at once.
        new StartupTaskThread(context, 0).start();
    }


    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger.i(Pair.create("ProcessDueDateAlarmReceiver", "onReceive"), "MY_BUSINESS|NOTIFICATION_ALARM", " action received ");
        // -1 marks a missing extra, and an alarm that lacks either the id or the type is dropped.
        int processId = intent.getIntExtra("alarm_id", -1);
        int alarmType = intent.getIntExtra("alarm_type", -1);
        if (processId == -1) {
            Logger.w(Pair.create("ProcessDueDateAlarmReceiver", "onReceive"), "MY_BUSINESS|NOTIFICATION_ALARM", " process id is empty");
            return;
        }
        if (alarmType == -1) {
            Logger.w(Pair.create("ProcessDueDateAlarmReceiver", "onReceive"), "MY_BUSINESS|NOTIFICATION_ALARM", " alarm type is empty");
            return;
        }
        final int notificationId = processId;
        handleProcessDueDateAlarmReceived(context, notificationId, alarmType);
    }


    private void handleProcessDueDateAlarmReceived(Context context, final int processId, final int alarmType) {
        if (processId == -1) {
            Logger.w(Pair.create("ProcessDueDateAlarmReceiver", "handleProcessDueDateAlarmReceived"), "MY_BUSINESS|NOTIFICATION_ALARM", " process id is empty");
            return;
        }
        if (alarmType == -1) {
            Logger.w(Pair.create("ProcessDueDateAlarmReceiver", "handleProcessDueDateAlarmReceived"), "MY_BUSINESS|NOTIFICATION_ALARM", " alarm type is empty");
            return;
        }


        // The stored process is looked up again by id, so an alarm for a process removed after
        // scheduling stops here.
        ProcessItem processItem = NotificationHelper.getInstance().getProcessById(String.valueOf(processId));
        if (processItem == null) {
            Logger.w(Pair.create("ProcessDueDateAlarmReceiver", "handleProcessDueDateAlarmReceived"), "MY_BUSINESS|NOTIFICATION_ALARM", " process Item is null");
            return;
        }


        ProcessListenerRegistry registry = ProcessListenerRegistry.getInstance();
        // True for the alarm 24h before the due date, and false for any other type.
        boolean willExpire = alarmType == 1;
        // Each registered listener gets its own task on TaskExecutor, so listeners run off the
        // broadcast thread in no set order.
        for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) registry.listeners) {
            TaskExecutor.execute(new ProcessDispatchTask(listener, context, processItem, willExpire));
        }

        // The overdue event is keyed by the process UUID and carries the same type 1 flag as the
        // listener tasks.
        MyBusinessProcessOverDue event = new MyBusinessProcessOverDue(processItem.getProcessUUID(), alarmType == 1);
        ProcessManager.INSTANCE.dispatchEvent(event);


        ContentValues processData = new ContentValues();

        // After the 24h alarm, the due-date alarm is scheduled and the will-expire flag is reset
        // to 0. Any other type sets due_date_notified to 0 and due_date_will_expire_notified to 1.
        // The flags are then stored through updateProcess before bus event 57 is posted.
        if (alarmType == 1) {
            // The will-expire alarm was received: schedule the alarm for the due date itself
            new ProcessDueDateAlarmReceiver().setAlarm(context, processItem, 2);
            processData.put("due_date_will_expire_notified", Integer.valueOf(0));
        } else {
            processData.put("due_date_notified", 0);
            processData.put("due_date_will_expire_notified", 1);
        }

        NotificationHelper.getInstance().updateProcess(context, processItem, processData);
        MessageEventBusService.getInstance().post(new BusEvent(57, null));
    }


}
