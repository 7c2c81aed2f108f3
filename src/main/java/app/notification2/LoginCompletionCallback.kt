/*
 * Receives the result of an account login started for the notification service and logs every
 * event. An error stops the service at once. onSuccess and onSynchronizationStarted only log, so
 * the service keeps running until synchronization finishes. The service then schedules message
 * auto-deletion, opens the main screen and stops itself.
 */
package app.notification2

import android.util.Pair
import app.util.openMainActivity
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.account.STWAccountError
import com.dormeren.smartms.lib.core.api.account.login.CompletionCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.messaging.service.MessagingMainManager
import com.dormeren.smartms.service.mqtt.NotificationService

class LoginCompletionCallback(private val service: NotificationService): CompletionCallback {
    override fun onError(error: STWAccountError) {
        STWLoggerHelper.LOGGER.w(Pair.create("MQTTNotificationService", "loginNewAccount"), "SERVICE", "MQTTNotificationService.login.onError")
        service.stopSelf()

    }

    override fun onSuccess() {
        STWLoggerHelper.LOGGER.i(Pair.create("MQTTNotificationService", "loginNewAccount"), "SERVICE", "MQTTNotificationService.login.onSuccess")
    }

    override fun onSynchronizationStarted() {
        STWLoggerHelper.LOGGER.i(Pair.create("MQTTNotificationService", "loginNewAccount"), "SERVICE", "MQTTNotificationService.login.onSynchronizationStarted")

    }

    /**
     * The task scheduling and the activity launch use the application context and run before
     * stopSelf, so stopping the service comes last.
     */
    override fun onSynchronizationFinished() {
        STWLoggerHelper.LOGGER.i(Pair.create("MQTTNotificationService","onStartCommand"),"SERVICE","MQTTNotificationService.login.onSynchronizationFinished")
        MessagingMainManager.scheduleMessageAutoDeletionTask(MainApplication.context)
        openMainActivity(MainApplication.context)
        service.stopSelf()

    }
}
