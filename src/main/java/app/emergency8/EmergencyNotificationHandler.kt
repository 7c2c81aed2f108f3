/*
 * Base class for emergency "status off" handling. handleEmergencyAlert is the entry point. Type 1
 * only clears the notification, while every other type clears it and then runs the subclass's
 * onEmergencyStatusOff hook. Clearing cancels the notification tagged "EMERGENCY" whose id is the
 * parsed thread id, and stops the call ringtone.
 */
package app.emergency8

import android.app.NotificationManager
import android.content.Context
import android.util.Pair
import app.util.CallAudioPlayer
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

abstract class EmergencyNotificationHandler {

    fun handleEmergencyAlert(type: Int, messageId: Int, threadId: String) {
        // Type 1 only clears the notification.
        if (type == 1) {
            cancelNotification(messageId, threadId)
        } else {
            STWLoggerHelper.LOGGER.d(
                Pair.create("OnEmergencyAlertStatusOff", "onEmergencyAlertOffReceived"),
                "EMERGENCY",
                "handle handle emergency received  messageId : $messageId, threadId : $threadId"
            )
            // Cancelling first means the notification and ringtone are already cleared before the
            // subclass launches its own work.
            cancelNotification(messageId, threadId)
            onEmergencyStatusOff(messageId, threadId)
        }
    }

    /**
     * Called only for types other than 1, after the notification has been cancelled.
     */
    abstract fun onEmergencyStatusOff(messageId: Int, threadId: String)

    fun cancelNotification(messageId: Int, threadId: String) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("OnEmergencyAmbientListeningStatusOff", "handleEmergencyAlertStatusOffSent"),
            "EMERGENCY",
            "init handle emergency alert status off sent messageId : $messageId, threadId : $threadId"
        )
        val context: Context = MainApplication.context
        // The notification id is the thread id as an int, so a non-numeric thread id throws
        // NumberFormatException before anything is cancelled.
        val localThreadId = threadId.toInt()
        STWLoggerHelper.LOGGER.d(
            Pair.create("NotificationMessageUtilKT", "cancelNotification"),
            "NOTIFICATION",
            "cancel Notification $localThreadId , notification tag = EMERGENCY"
        )
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .cancel("EMERGENCY", localThreadId)
        MainApplication.context
        // The ringtone is stopped on every path, including type 1.
        CallAudioPlayer.getInstance().stopMediaPlayerRingtone()
    }
}
