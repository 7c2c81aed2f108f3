/*
 * Handles the process auto-removal alarm. When the broadcast arrives, onReceive asks
 * AutoDeletionManager to schedule deletion. ProcessRemover, shared through the companion's
 * processRemover field, sets, checks and cancels that alarm. Setting and cancelling go through the
 * AppHelper singleton, while the existence check builds the broadcast PendingIntent itself.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Pair
import android.app.PendingIntent
import app.mybusiness.process.AutoDeletionManager
import app.util3.AppHelper
import com.dormeren.smartms.lib.logger.Logger

internal class ProcessAutoRemoveReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {

        if (intent != null) {

            Logger.i(Pair.create(ProcessAutoRemoveReceiver::class.java.simpleName, "onReceive"), "MY_BUSINESS|NOTIFICATION_ALARM", " action received ")
            // Only a non-null intent triggers AutoDeletionManager; the intent's action and extras
            // are not inspected.
            AutoDeletionManager.scheduleDeletion(context)
        } else {

            Logger.w(Pair.create(ProcessAutoRemoveReceiver::class.java.simpleName, "onReceive"), "MY_BUSINESS|NOTIFICATION_ALARM", "Intent is null !")
        }


    }
    companion object {
        @JvmField
        val processRemover = ProcessRemover()
    }

    /**
     * The alarm of this receiver (request code 2304); AppHelper sets and cancels it.
     */
    class ProcessRemover {
        fun setAlarm(context: Context, alarmTime: Long) = AppHelper.getInstance().setAlarm(context, alarmTime)

        fun cancelAlarm(context: Context) = AppHelper.getInstance().cancelAlarm(context)

        /** True while the alarm's PendingIntent exists. */
        fun exists(context: Context): Boolean = PendingIntent.getBroadcast(
            context, 2304, Intent(context, ProcessAutoRemoveReceiver::class.java),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        ) != null

        fun scheduleSynchronizedProcessDeletion(context: Context, deletionDate: Long) = setAlarm(context, deletionDate)

        fun cancelSynchronizedProcessDeletion(context: Context) = cancelAlarm(context)

        /** On sign-out no process is left to remove later, so the alarm goes. */
        fun removeProcesses(context: Context) = cancelAlarm(context)
    }
}
