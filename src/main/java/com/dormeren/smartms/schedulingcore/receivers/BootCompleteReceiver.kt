package com.dormeren.smartms.schedulingcore.receivers

import app.process.util.ProcessQueryHelper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.dormeren.smartms.scheduling.service.ReminderManager

class BootCompleteReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Reacts only to the boot broadcast; all other actions are ignored.
        if (intent.action != null && intent.action == Intent.ACTION_BOOT_COMPLETED) {
            val period = ProcessQueryHelper.store?.fetchLong("service_order_reminder_period", 0L) ?: 0L
            // A period of 0 means no reminder is set. Alarms do not survive a reboot, so any set
            // reminder is scheduled again, whether it is already due or not.
            if (period != 0L) {
                // reschedules the service order reminder
                ReminderManager.configureNextServiceOrderReminder(context)
            }
        }

    }
}
