package com.dormeren.smartms.lib.core.internal_ktx.messaging.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Pair
import app.messaging2.MessagingManager
import app.di.PreferenceStore
import com.dormeren.smartms.lib.logger.Logger

internal class MessageAutoDeletionReceiver : BroadcastReceiver() {


    override fun onReceive(context: Context, intent: Intent?) {

        val TAG = Pair.create(MessageAutoDeletionReceiver::class.java.simpleName, "onReceive")
        val category = "MESSAGE"

        if (intent == null) {

            Logger.w(TAG, category, "Intent is null !")

        } else {

            Logger.i(TAG, category, "action received :$intent")

            // Defaults to 0 when the stored auto-deletion date is missing.
            val preferenceStore = PreferenceStore[context]
            val value = preferenceStore.getLongLocked(0, "setting_storage_auto_deletion_date")

            // The boolean is passed as true on every alarm, with the stored date.
            MessagingManager.getInstance().handleMessageAutoDeletion(context, true, value)
        }

    }

    companion object


}
