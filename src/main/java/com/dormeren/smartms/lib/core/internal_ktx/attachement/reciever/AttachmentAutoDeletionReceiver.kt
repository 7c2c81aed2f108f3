/*
 * Deletes attachments when an alarm broadcast arrives: onReceive hands the context to
 * AttachmentManager. The companion's functions set or cancel that alarm through one
 * AttachmentAlarmScheduler.
 */
package com.dormeren.smartms.lib.core.internal_ktx.attachement.reciever

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Pair
import app.attachment3.AttachmentManager
import app.attachment4.AttachmentAlarmScheduler
import com.dormeren.smartms.lib.logger.Logger

internal class AttachmentAutoDeletionReceiver : BroadcastReceiver(){

    /**
     * Both parameters are nullable. A null intent or a null context is logged and deletion is
     * skipped. The intent itself is only logged; its action and extras are not checked.
     */
    override fun onReceive(context: Context?, intent: Intent?) {

        val TAG = Pair.create(AttachmentAutoDeletionReceiver::class.java.simpleName, "onReceive")
        val category = "ATTACHMENT"

        if (intent == null) {

            Logger.w(TAG, category, "Intent is null !")

        } else {

            Logger.i(TAG, category, "action received :$intent")


            if (context != null) {
                AttachmentManager.handleAttachmentsAutoDeletion(context)
            }else{
                Logger.i(TAG, category, "context is null")
            }
        }
    }

    /**
     * Sets and cancels this receiver's alarm (request code 2321), through one shared scheduler.
     */
    companion object {
        @JvmField
        val attachmentDeleter = AttachmentAlarmScheduler()

        fun scheduleAlarm(context: Context, alarmTime: Long) = attachmentDeleter.scheduleAlarm(context, alarmTime)

        fun cancelAlarm(context: Context) = attachmentDeleter.cancelAlarm(context)

        /**
         * Does the same as cancelAlarm, but is exposed as a static method for Java callers.
         */
        @JvmStatic
        fun cancel(context: Context) = attachmentDeleter.cancelAlarm(context)
    }
}
