/*
 * Turns incoming emergency and DradaVo events into system notifications and control of the alarm
 * sound. Each register call subscribes one handler to a fixed list of event type strings and keeps
 * the returned Disposable in this singleton. The handlers log the type and then act on it. Some
 * cancel a tagged notification and stop the DradaVo sound. Others pass a message id to
 * showEmergencyNotification, which loads the message and its conversation on the application
 * coroutine scope and then builds an EmergencyNotification. Subscribed types without a branch are
 * only logged.
 */
package com.dormeren.smartms.messaging.service

import alarm.audio.DradaVoAudioPlayer
import android.app.NotificationManager
import android.content.Context
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.MainApplication.Companion.mMainApplicationCoroutineScope
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.valviro.STWValviRoApi
import com.dormeren.smartms.lib.core.api_ktx.valviro.events.DradaVoEvents
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.emergency.activity.ReceiveEmergencyAlertActivity
import com.dormeren.smartms.util.NotificationHelper
import kotlinx.coroutines.launch
import app.notification.emergency.EmergencyNotification


object EmergencyMainManager {

    private const val CLASS_NAME = "EmergencyMainManager"

    /**
     * Subscription handles returned by the two register calls; each stays null until its register
     * method runs.
     */
    private var disposableEmergency: Disposable? = null
    private var disposableDradaVo: Disposable? = null

    /**
     * Events reach handleEmergencyEvent only after this call, and calling it again stores only the
     * newest handle.
     */
    fun registerToEmergencyEvents() {
        disposableEmergency =
            STWEmergencyApi.subscribeFor(
                arrayOf<String>(
                    "emergency.message.received",
                    "emergency.alert.on.event",
                    "emergency.alert.off.status.sent",
                    "emergency.alert.off.status.received",
                    "emergency_location_received"
                ),
                { handleEmergencyEvent(it) }
            )
    }

    fun registerToDradaVoEvent() {
        disposableDradaVo = STWValviRoApi.subscribeFor(arrayOf<String>(
            "man.down.alert.off.status.received",
            "man.down.message.received",
            "man_down_alert_acknowledged",
            "man_down_location_received",
        ), { handleDradaVoEvent(it) })
    }

    /**
     * Each cast assumes the API delivers the event subclass that matches its type string; a
     * mismatch throws ClassCastException inside the callback.
     */
    private fun handleEmergencyEvent(it: STWEvent) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "registerToEmergencyEvents"),
            "SETTINGS",
            "type = " + it.type
        )
        when (it.type) {
            "emergency.message.received" -> {
                val emergencyMessageReceived  = it as EmergencyEvents.EmergencyMessageReceived
                showEmergencyNotification(emergencyMessageReceived.messageId)
            }

            "emergency.alert.off.status.sent", "emergency.alert.off.status.received" -> {
                // Existing notifications are cleared first, so the alert-off notice is shown in
                // place of earlier alerts rather than beside them.
                NotificationHelper.getInstance(MainApplication.context).clearNotifications()
                val emergencyAlertOffStatus= it as EmergencyEvents.EmergencyAlertOffStatus
                showEmergencyNotification(emergencyAlertOffStatus.messageId)
            }

            "emergency_location_received" -> {
                val currentActivity = MainApplication.instance.currentActivity
                // The check compares exact runtime classes, so a location update is dropped only
                // while ReceiveEmergencyAlertActivity itself is current, not a subclass of it.
                if (currentActivity != null
                    && ReceiveEmergencyAlertActivity::class.java == currentActivity::class.java) {
                   return
                }
                val emergencyLocationReceived = it as EmergencyEvents.EmergencyLocationReceived
                showEmergencyNotification(emergencyLocationReceived.messageId)
            }
        }
    }

    /**
     * Follows the same dispatch pattern as handleEmergencyEvent, and its log line reuses the
     * registerToEmergencyEvents label.
     */
    private fun handleDradaVoEvent(it: STWEvent) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "registerToEmergencyEvents"),
            "SETTINGS",
            "type = " + it.type
        )
        when (it.type) {
            "man.down.message.received" -> {
                val dradaVoMsgReceivedEvent  = it as DradaVoEvents.DradaVoMessageReceived
                showEmergencyNotification(dradaVoMsgReceivedEvent.messageId)
            }
            "man_down_alert_acknowledged" -> {
                val dradaVoAlertAcknowledgeEvent = it as DradaVoEvents.DradaVoAlertAcknowledge
                // The thread id doubles as the notification id, so the cancel below removes only a
                // notification posted with tag EMERGENCY and that same id.
                val threadId = dradaVoAlertAcknowledgeEvent.threadId
                val context = MainApplication.context
                STWLoggerHelper.LOGGER.d(
                    Pair.create("NotificationMessageUtilKT", "cancelNotification"),
                    "NOTIFICATION",
                    "cancel Notification " + threadId + " , notification tag = " + "EMERGENCY"
                )
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .cancel("EMERGENCY", threadId)
                // Because the sound stops after the cancel, an acknowledged alert ends both its
                // notification and its audio.
                DradaVoAudioPlayer.getInstance().stopSound(MainApplication.context)
            }
            "man.down.alert.off.status.received" -> {
                // The sound stops here before the off-status notification is built, since that
                // notification is only built later on a coroutine.
                DradaVoAudioPlayer.getInstance().stopSound(MainApplication.context)

                val dradaVoAlertOffStatusReceivedEvent = it as DradaVoEvents.DradaVoAlertOffStatus
                showEmergencyNotification(dradaVoAlertOffStatusReceivedEvent.messageId)
            }
            "man_down_location_received" -> {
                val currentActivity = MainApplication.instance.currentActivity
                if (currentActivity != null
                    && ReceiveEmergencyAlertActivity::class.java == currentActivity::class.java) {
                   return
                }
                val dradaVoLocationReceivedEvent = it as DradaVoEvents.DradaVoLocationReceived
                showEmergencyNotification(dradaVoLocationReceivedEvent.messageId)
            }
        }
    }


    /**
     * Returns at once, and the lookups run on the application coroutine scope. A null messageId is
     * passed straight to the message API. The conversation is found by the message's threadId, and
     * if either the message or the conversation is null, nothing is shown.
     */
    fun showEmergencyNotification(messageId: Int?) {
        mMainApplicationCoroutineScope.launch {
            val message = STWMessagesApi.getMessageByMessageId(MainApplication.context, messageId)
            val conversation: STWConversation? =
                STWMessagesApi.getConversationById(MainApplication.context, message?.threadId)

            if (message == null || conversation == null) {
                return@launch
            }


            // skip box type 2 messages of subtype 6 conversations unless the ambient listening conversation is shown
            when (conversation.conversationSubType) {
                // Example: in a subtype 6 conversation, a boxType 2 message is shown only when
                // ambient listening shows the conversation, while a boxType 1 message is always
                // shown.
                6 -> {
                    if (message.boxType == 2 && !STWEmergencyApi.isEmergencyAmbientListeningShowConversation()) {
                        return@launch
                    }
                }
            }

            // Reached only after both lookups succeed and the subtype 6 filter passes.
            EmergencyNotification(
                MainApplication.context,
                message,
                conversation
            ).showNotification()
        }
    }

}
