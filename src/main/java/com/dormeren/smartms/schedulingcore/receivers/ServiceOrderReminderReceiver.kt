/*
 * Handles a fired reminder alarm by passing its service order id to ReminderManager, then asking
 * it to schedule the following reminder.
 */
package com.dormeren.smartms.schedulingcore.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.dormeren.smartms.scheduling.service.ReminderManager


class ServiceOrderReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra yields 0, which is still passed on.
        val serviceOrderId = intent.getLongExtra(
            "extra_service_order_id", 0
        )

        // Handling runs before rescheduling, so each fired reminder sets up the next one.
        ReminderManager.handleReminderReceived(context, serviceOrderId)

        // reschedules the service order reminder
        ReminderManager.configureNextServiceOrderReminder(context)

    }
}
