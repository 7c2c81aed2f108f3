/*
 * Runs message auto-deletion when its alarm broadcast arrives. onReceive reads a stored long under
 * the auto-deletion date setting and passes it to MessagingManager. The companion sets and cancels
 * the alarm through one shared MessageAutoDeletionAlarm.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Pair
import app.messaging.MessageAutoDeletionAlarm
import app.messaging2.MessagingManager
import app.di.PreferenceStore
import com.dormeren.smartms.lib.logger.Logger

internal class MessageAutoDeletionReceiver : BroadcastReceiver() {


    /**
     * Here context is non-null, so only a null intent skips deletion.
     */
    override fun onReceive(context: Context, intent: Intent?) {

        val TAG = Pair.create(MessageAutoDeletionReceiver::class.java.simpleName, "onReceive")
        val category = "MESSAGE"

        if (intent == null) {

            Logger.w(TAG, category, "Intent is null !")

        } else {

            Logger.i(TAG, category, "action received :$intent")

            val preferenceStore = PreferenceStore.getPreferences(context)
            // The date is read fresh from preferences on each broadcast rather than carried in the
            // intent, so the latest stored setting is the one passed on.
            val value = preferenceStore.getLongLocked(0, "setting_storage_auto_deletion_date")

            MessagingManager.handleMessageAutoDeletion(context, true, value)
        }

    }

    /**
     * Sets and cancels this receiver's alarm (request code 2320).
     */
    companion object {
        @JvmField
        val messageDeleter = MessageAutoDeletionAlarm(0)

        /** The alarm fires at the given wall-clock time, replacing any earlier one. */
        @JvmStatic
        fun scheduleAutoDeletion(context: Context, autoDeletionDate: Long) {
            messageDeleter.cancelAlarms(context)
            messageDeleter.setAlarm(context, autoDeletionDate)
        }

        @JvmStatic
        fun cancelAutoDeletion(context: Context) = messageDeleter.cancelAlarms(context)
    }


}
