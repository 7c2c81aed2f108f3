/*
 * Logs each broadcast and reacts to the dismissal of the renvaVelRequest notification. A
 * "PROCESS_ACTION" intent reports the held request to CallsMainManager as cancelled. A missing
 * intent, or any other action, unregisters the receiver from the application context.
 */
package voip.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Pair
import app.notify2.CallsMainManager
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWRenvaVelRequestReceived

/**
 * BroadcastReceiver for the dismissal of the current renvaVelRequest notification
 */
internal class RenvaVelRequestDismissedReceiver(private val renvaVelRequest: STWRenvaVelRequestReceived) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        STWLoggerHelper.LOGGER.d(STRING_VOIP_REACH_BACK_REQUEST_NOTIFICATION, "Call", "Cancel renvaVelRequest Notification")
        // A null intent has no action to match, so the receiver only removes itself.
        if (intent == null) {
            MainApplication.context.unregisterReceiver(this)
        } else {
            val action = intent.action
            // only "PROCESS_ACTION" is handled, any other action removes the receiver
            if ("PROCESS_ACTION" == action) {
                STWLoggerHelper.LOGGER.i(STRING_VOIP_REACH_BACK_REQUEST_NOTIFICATION, "NOTIFICATION", "BroadcastReceiver to handleCancelNotification")
                // This branch leaves the receiver registered; only the other branches unregister
                // it.
                CallsMainManager.onRenvaVelRequestCancelled(renvaVelRequest)
            } else {
                MainApplication.context.unregisterReceiver(this)
            }
        }
    }

}

/**
 * Log tag pair used by both log calls, holding a class label and a receiver label.
 */
private val STRING_VOIP_REACH_BACK_REQUEST_NOTIFICATION = Pair.create("RenvaVelRequestReceivedNotification", "NotificationDismissedReceiver")
