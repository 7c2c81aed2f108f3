/*
 * Listens for four protection event types and reacts by stopping the alert sound, cancelling a
 * notification or posting an emergency notification for the message an event names.
 * registerToDradaVoEvent must be called before any event is handled. Every posting path goes
 * through showDradaVoNotification, which loads the message and then its conversation on the
 * application coroutine scope. Acknowledgement cancels by the "EMERGENCY" tag paired with the
 * event's thread id.
 */
package com.dormeren.smartms.messaging.service

import android.app.NotificationManager
import android.content.Context
import android.util.Pair
import alarm.audio.DradaVoAudioPlayer
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.emergency.activity.ReceiveEmergencyAlertActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi
import com.dormeren.smartms.lib.core.api_ktx.valviro.events.ValviRoProtectionEvent
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import kotlinx.coroutines.launch
import app.notification.emergency.EmergencyNotification

object DradaVoMainManager {

    private const val CLASS_NAME = "EmergencyMainManager"

    /**
     * Handle returned by subscribeFor; it is set only by registerToDradaVoEvent and is not read
     * anywhere in this object.
     */
    private var disposableDradaVo: Disposable? = null

    /**
     * Returns at once to the listener; the message and conversation lookups run later inside the
     * launched coroutine, and a null id shows nothing.
     */
    private fun showDradaVoNotification(messageId: Int?) {
        MainApplication.mMainApplicationCoroutineScope.launch {
            val mId = messageId ?: return@launch
            val context = MainApplication.context
            // The loaded message's threadId selects the conversation, and a missing message or
            // conversation ends the coroutine without a notification.
            val message = STWMessagesApi.getMessageByMessageId(context, mId)
                ?: return@launch
            val conversation =
                STWMessagesApi.getConversationById(
                    context,
                    message.threadId
                ) ?: return@launch
            val emergencyNotification = EmergencyNotification(context, message, conversation)
            emergencyNotification.showNotification()
        }
    }

    fun registerToDradaVoEvent() {
        // The array is spread as varargs naming the subscribed types, and the filter passes only
        // ValviRoProtectionEvent instances on to the listener.
        disposableDradaVo = STWValviRoApi.subscribeFor(*arrayOf(
            "man.down.alert.off.status.received",
            "man.down.message.received",
            "man.down.alert.acknowledged",
            "man.down.location.received"
        ),
            filter = { it is ValviRoProtectionEvent },
            listener = {
                val methodName = "registerToEmergencyEvents"
                STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, methodName), "SETTINGS", "type = " + it.type)
                when (it.type) {
                    "man.down.alert.off.status.received" -> {
                        // The sound stops first, then the notification for the alert-off message
                        // is posted asynchronously.
                        DradaVoAudioPlayer.getInstance().stopSound(MainApplication.context)
                        // Each cast relies on the type string matching the event subclass; a
                        // mismatch throws ClassCastException inside the listener.
                        val messageId = (it as ValviRoProtectionEvent.DradaVoAlertOffStatus).messageId
                        showDradaVoNotification(messageId)
                    }
                    "man.down.alert.acknowledged" -> {
                        val threadId = (it as ValviRoProtectionEvent.DradaVoAlertAcknowledge).threadId
                        val context = MainApplication.context
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("NotificationMessageUtilKT", "cancelNotification"),
                            "NOTIFICATION",
                            "cancel Notification " + threadId + " , notification tag = " + "EMERGENCY"
                        )
                        val notificationManager =
                            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        // Removes only a notification posted with the "EMERGENCY" tag and this
                        // thread id as its id; others for the thread stay.
                        notificationManager.cancel("EMERGENCY", threadId)
                        DradaVoAudioPlayer.getInstance().stopSound(MainApplication.context)
                    }
                    "man.down.location.received" -> {
                        val currentActivity = MainApplication.instance?.getCurrentActivity()
                        // The alert screen already shows the location, so no notification is needed there
                        if (currentActivity == null || ReceiveEmergencyAlertActivity::class.java != currentActivity.javaClass) {
                            val messageId = (it as ValviRoProtectionEvent.DradaVoLocationReceived).messageId
                            showDradaVoNotification(messageId)
                        }
                    }
                    "man.down.message.received" -> {
                        val messageId = (it as ValviRoProtectionEvent.DradaVoMessageReceived).messageId
                        showDradaVoNotification(messageId)
                    }
                    else -> {}
                }
            }
        )
    }
}
