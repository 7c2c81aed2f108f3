/*
 * Runs a foreground service whose notification title switches between an activation text and a
 * detection text, chosen by the intent action it receives. Three action strings are built once
 * from the package name, and onStartCommand matches the incoming action against them. The start
 * and detected paths both call showNotification. It creates the channel if it is absent, builds an
 * ongoing notification that opens MainActivity and whose dismissal broadcasts to
 * BelvivoDetectionNotificationDismissedBroadcast, then hands it to
 * UiHelpers.startForegroundCompat. The stop action ends the service with stopSelf.
 */
package com.dormeren.smartms.service.immobilitydetetion

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.util.Pair
import app.category.RoomCoroutineHelper
import app.util.ForegroundServiceType
import app.util.NotificationChannelUtil
import app.util.StringUtils
import app.util.UiHelpers
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.MainActivity
import androidx.core.app.NotificationCompat
import notification2.NotificationDismissedReceiver

class BelvivoDetectionService : Service() {

    /**
     * These strings are computed when the companion is first touched and read
     * MainApplication.context, so that context must already be set. Senders must use the exact
     * strings, for example the package name followed by ".BelvivoDetectionService.stop".
     */
    companion object {
        val actionStart: String
        val actionStop: String
        val actionBelvivoDetected: String

        init {
            val actionPrefix =
                MainApplication.context.packageName + ".BelvivoDetectionService."
            actionStart = actionPrefix + "start"
            actionStop = actionPrefix + "stop"
            actionBelvivoDetected = actionPrefix + "belvivo_detected"
        }
    }

    /**
     * Called from onCreate and from the start and detected actions. Every call uses foreground id
     * 3 and the same channel, so the two titles share one notification id.
     */
    fun showNotification(contentText: String) {
        val appName = getString(R.string.app_name)
        val goToValviRoIntent = Intent(applicationContext, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK clears any existing task before MainActivity starts,
        // and the "page" extra set below is delivered with it.
        goToValviRoIntent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val pageBundle = Bundle()
        pageBundle.putInt("page", 4)
        goToValviRoIntent.putExtras(pageBundle)
        // With request code 0 and FLAG_UPDATE_CURRENT, a later call reuses the matching
        // PendingIntent and refreshes its extras; FLAG_IMMUTABLE stops the intent from being
        // altered by whoever fires it.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            goToValviRoIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notificationChannelId = "BELVIVO_DETECTION_NOTIFICATION_CHANNEL_ID"
        // Create the notification channel only where channels are supported
        if (NotificationChannelUtil.supportsNotificationChannels()) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // R8 outlines (lib-mapping line 242): v = getNotificationChannel(id), w = the channel
            // creation (high importance, as the builder's priority 1); s/x/A and the unused pattern
            // read are no-effect API-model outlines, dropped.
            val channel = notificationManager.getNotificationChannel(notificationChannelId)
            // Creation is skipped once a channel with this id exists, so the name and importance
            // from the first call stay in effect.
            if (channel == null) {
                val notificationChannel =
                    NotificationChannel(notificationChannelId, appName, NotificationManager.IMPORTANCE_HIGH)
                notificationManager.createNotificationChannel(notificationChannel)
            }
        }

        val builder = NotificationCompat.Builder(
            this,
            notificationChannelId
        )
        builder.setSmallIcon(R.drawable.ic_location_place_18dp)
        builder.setContentTitle(contentText)
        builder.setVisibility(1)
        builder.setContentIntent(pendingIntent)
        builder.setPriority(1)
        builder.setWhen(System.currentTimeMillis())
        builder.setShowWhen(false)
        // The notification is ongoing and not auto-cancelled, so tapping it opens MainActivity
        // without removing it.
        builder.setAutoCancel(false)
        builder.setOngoing(true)
        // Sound and vibration are cleared on the builder; where channels exist, the channel's own
        // settings decide instead.
        builder.setSound(null)
        builder.setVibrate(null)
        val groupKey = "group_not_clear"
        builder.setGroup(groupKey)
        builder.setGroupSummary(false)
        val dismissedId = NotificationDismissedReceiver.DEFAULT_ID
        val dismissedIntent = RoomCoroutineHelper.createBroadcastPendingIntent(
            context = this,
            clz = BelvivoDetectionNotificationDismissedBroadcast::class.java
        )
        // When the user dismisses the notification, this broadcast reaches
        // BelvivoDetectionNotificationDismissedBroadcast, which logs the event and calls its
        // dismiss.
        builder.setDeleteIntent(dismissedIntent)
        val notification = builder.build()
        // The flags are OR-ed onto those build() set instead of replacing them.
        // FLAG_ONLY_ALERT_ONCE keeps a repeat call, such as start followed by detected, from
        // alerting again.
        notification.flags = notification.flags or Notification.FLAG_FOREGROUND_SERVICE or
            Notification.FLAG_ONLY_ALERT_ONCE

        UiHelpers.startForegroundCompat(
            service = this,
            id = 3,
            notification = notification,
            serviceType = ForegroundServiceType.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE
        )
    }


    /**
     * Showing the notification here, before any command arrives, gives the service its foreground
     * notification as soon as it exists. A following start action builds it again with the same
     * title.
     */
    override fun onCreate() {
        super.onCreate()
        STWLoggerHelper.LOGGER.d(
            Pair.create("BelvivoDetectionService", "onCreate"),
            "SETTINGS|BELVIVO_DETECTION",
            " BelvivoDetectionService created"
        )
        val contentText = getString(R.string.action_belvivo_notification_title_activate)
        showNotification(contentText)
    }


    override fun onBind(intent: Intent?): IBinder? {
        return null
    }


    /**
     * A null intent, a null or empty action, or an unrecognised action changes nothing. Every path
     * returns the default from Service.onStartCommand, which sets the system's restart behaviour.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        STWLoggerHelper.LOGGER.d(
            Pair.create("BelvivoDetectionService", "onStartCommand"),
            "SETTINGS|BELVIVO_DETECTION",
            " BelvivoDetectionService onStartCommand"
        )
        if (intent == null) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("BelvivoDetectionService", "onStartCommand"),
                "SETTINGS|BELVIVO_DETECTION",
                " intent is null abort action"
            )
            return super.onStartCommand(intent, flags, startId)
        }
        val action = intent.action
        if (StringUtils.isEmpty(action)) {
            return super.onStartCommand(intent, flags, startId)
        }
        if (actionStart == action) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("BelvivoDetectionService", "onStartCommand"),
                "SETTINGS|BELVIVO_DETECTION",
                " received action start"
            )
            val contentText = getString(R.string.action_belvivo_notification_title_activate)
            showNotification(contentText)
        } else if (actionStop == action) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("BelvivoDetectionService", "onStartCommand"),
                "SETTINGS|BELVIVO_DETECTION",
                " received action stop"
            )
            // stopSelf without a startId stops the service whatever commands came before it.
            stopSelf()
        } else if (actionBelvivoDetected == action) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("BelvivoDetectionService", "onStartCommand"),
                "SETTINGS|BELVIVO_DETECTION",
                " received action Belvivo detected"
            )
            val contentText = getString(R.string.action_belvivo_notification_title_detected)
            showNotification(contentText)
        }
        return super.onStartCommand(intent, flags, startId)
    }

}
