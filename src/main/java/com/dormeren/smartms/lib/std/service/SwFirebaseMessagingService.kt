package com.dormeren.smartms.lib.std.service

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dormeren.smartms.lib.std.logger.Logger

import app.sms.PushRegistratorHolder

/**
 * Service use to receive and handle Firebase push notification.
 */
class SwFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Called when message is received.
     *
     * @param message Object representing the message received from FCM.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        Logger.info(CLASS_NAME, "FCM received")
        val data = message.data
        Logger.debug(CLASS_NAME, "FCM received ${data.toString()} ")
        // Messages with an empty data payload are logged but not forwarded.
        if (data.isNotEmpty()) {
            // Nothing is delivered when no registrator is set in the holder.
            PushRegistratorHolder.INSTANCE.pushRegistrator?.onMessageReceived(this, data)
        }
    }

    override fun onNewToken(token: String) {
        Logger.info(CLASS_NAME, "FCM Registration Token received")
        // The token is dropped when no registrator is set.
        PushRegistratorHolder.INSTANCE.pushRegistrator?.onNewToken(this, token)
    }

    companion object {
        const val CLASS_NAME = "SwFirebaseMessagingService"
    }
}
