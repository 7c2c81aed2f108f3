/*
 * Keeps at most one pending service-order reminder alarm, set a fixed period before an order's
 * scheduled start. The period and the timestamp of the armed alarm live in
 * ProcessQueryHelper.store, where a stored timestamp of 0 means no alarm is armed and cancelAlarm
 * resets it to that. configureNextServiceOrderReminder re-arms from the repository,
 * handleNewServiceOrderReceived replaces the alarm only with an earlier one, and
 * handleReminderReceived runs when the broadcast fires and shows the notification. All three
 * public entry points do their lookups and scheduling on GlobalScope coroutines.
 */
package com.dormeren.smartms.scheduling.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.dormeren.smartms.schedulingcore.logger.Logger
import com.dormeren.smartms.schedulingcore.receivers.ServiceOrderReminderReceiver
import app.scheduling.mapper.toServiceOrder
import app.scheduling.work.ServiceOrderRepository
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.dormeren.smartms.schedulingcore.domain.api.model.ServiceOrder
import yi.NotificationHelper
import preferences.PreferenceHelper
import app.process.util.ProcessQueryHelper
import com.dormeren.smartms.scheduling.ui.notification.ReminderNotification

object ReminderManager {

    /**
     * Any armed alarm is cancelled first, so a period of 0 or less, or a missing store, leaves no
     * reminder at all.
     */
    fun configureNextServiceOrderReminder(appContext: Context) {
        val appPreferences = PreferenceHelper.getInstance(appContext)
        val period = ProcessQueryHelper.store?.fetchLong("service_order_reminder_period", 0L) ?: 0L
        cancelAlarm(appContext)
        if (period <= 0) return
        // The order used is the one the repository returns for the instant now plus period, and
        // its reminder fires one period before its start; e.g. a 30-minute period and a 10:00
        // start give a 9:30 alarm.
        GlobalScope.launch {
            val nextReceivedServiceOrder =
                ServiceOrderRepository(appContext).getNextServiceOrder(
                    System.currentTimeMillis() + period
                )?.toServiceOrder()
            nextReceivedServiceOrder?.let {
                val reminderTimestamp = it.scheduledStartDate - period
                Logger.info("ReminderManager", "configureNextReminder: programmed time = $reminderTimestamp")
                scheduleAlarm(appContext, reminderTimestamp, it)
            }
        }
    }

    /**
     * Arms a reminder for a newly received order only if it lies in the future and is earlier than
     * the stored one, or none is stored; e.g. with 9:30 stored, a new 9:15 replaces it and a new
     * 9:45 is ignored.
     */
    fun handleNewServiceOrderReceived(
        context: Context,
        serviceOrder: ServiceOrder,
        period: Long
    ) {
        GlobalScope.launch {
            val appPreferences = PreferenceHelper.getInstance(context)
            val currentReminderTime =
                ProcessQueryHelper.store?.fetchLong("service_order_reminder_scheduled_timestamp", 0L) ?: 0L
            val now = System.currentTimeMillis()
            val reminderTimestamp = serviceOrder.scheduledStartDate - period
            if (reminderTimestamp > now && (currentReminderTime == 0L || reminderTimestamp < currentReminderTime)) {
                cancelAlarm(context)
                Logger.info("ReminderManager", "handleNewServiceOrderReceived: programmed time = $reminderTimestamp")
                scheduleAlarm(context, reminderTimestamp, serviceOrder)
            }
        }
    }

    fun handleReminderReceived(context: Context, serviceOrderId: Long) {
        GlobalScope.launch {
            val repository = ServiceOrderRepository(context)
            val alarmServiceOrder = repository.findByServerId(serviceOrderId)?.toServiceOrder()
            // A reminder is shown only if the order (looked up by the server id the alarm carries) still exists and
            // has not been started (a real start date of 0, its "status 0"); otherwise the alarm ends without a notification.
            if (alarmServiceOrder != null && alarmServiceOrder.realStartDate == 0L) {
                val reminderNotificationData = ReminderNotification(alarmServiceOrder)
                NotificationHelper.show(context, reminderNotificationData)
            }
        }
    }

    /**
     * The timestamp is stored before arming so that handleNewServiceOrderReceived can compare
     * later orders against it.
     */
    private fun scheduleAlarm(context: Context, timestamp: Long, serviceOrder: ServiceOrder) {
        val appPreferences = PreferenceHelper.getInstance(context)
        ProcessQueryHelper.store?.persistLong("service_order_reminder_scheduled_timestamp", timestamp)
        val intent = Intent(context, ServiceOrderReminderReceiver::class.java)
        intent.putExtra("extra_service_order_id", serviceOrder.id)
        // Request code 100000 and a receiver-only intent match those in cancelAlarm, so the system
        // treats both as one PendingIntent: a new alarm replaces the old one and cancel finds it,
        // while FLAG_UPDATE_CURRENT swaps in the new order id extra.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            100000,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
        )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
        when {
            // From Android 12 the alarm may fire anywhere in a 10-minute window starting at
            // timestamp rather than exactly on it.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                alarmManager?.setWindow(
                    AlarmManager.RTC_WAKEUP,
                    timestamp,
                    TimeUnit.MINUTES.toMillis(10),
                    pendingIntent
                )
            }
            // setExactAndAllowWhileIdle still fires while the device is in Doze.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ->
                alarmManager?.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    timestamp,
                    pendingIntent
                )
            else -> alarmManager?.setExact(AlarmManager.RTC_WAKEUP, timestamp, pendingIntent)
        }
    }

    /**
     * Zeroing the stored timestamp marks that no alarm is armed.
     */
    fun cancelAlarm(context: Context) {
        val appPreferences = PreferenceHelper.getInstance(context)
        ProcessQueryHelper.store?.persistLong("service_order_reminder_scheduled_timestamp", 0)
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            100000,
            Intent(context, ServiceOrderReminderReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
        )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
        alarmManager?.cancel(pendingIntent)
    }
}
