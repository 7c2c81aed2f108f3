package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Pair
import app.mybusiness.process.AutoDeletionManager
import com.dormeren.smartms.lib.logger.Logger

/**
 * Alarm receiver for process auto-removal; a null intent skips the update and is only logged.
 */
internal class ProcessAutoRemoveReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {

        if (intent != null) {

            Logger.i(Pair.create(ProcessAutoRemoveReceiver::class.java.simpleName, "onReceive"), "MY_BUSINESS|NOTIFICATION_ALARM", " action received ")
            // The intent content is never read; any non-null intent triggers the update.
            AutoDeletionManager.updateAutoDeletion(context)
        } else {

            Logger.w(Pair.create(ProcessAutoRemoveReceiver::class.java.simpleName, "onReceive"), "MY_BUSINESS|NOTIFICATION_ALARM", "Intent is null !")
        }


    }
    companion object
}
