/*
 * Shows a notification for a received RenvaVel request, then schedules a repeating ringtone. The
 * ringtone state lives in CallsMainManager and is shared with earlier requests: renvaVelHandler,
 * renvaVelRequest, renvaVelStartTime and ringtoneRunnable. The notification is built only for an
 * authenticated user, but the ringtone steps run in every case. RenvaVelRequestCoroutine calls
 * this on Dispatchers.Main, and the Handler posts to the main looper.
 */
package app.notify2

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.SmartMsSDK
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWRenvaVelRequestReceived
import com.dormeren.smartms.ui.activity.NotificationActivity
import androidx.core.app.NotificationCompat
import app.util.NotificationChannelUtil
import app.util.CommonUtil
import app.util.UiHelpers
import app.util.CallAudioPlayer
import app.coroutines2.NotificationHelper
import voip.notification.RenvaVelRequestDismissedReceiver
import voip.notification.RenvaVelRequestNotificationChannel

internal fun RenvaVelNotificationCoroutine(
    channelName: RenvaVelRequestNotificationChannel,
    requestReceived: STWRenvaVelRequestReceived
) {
    // This stays null when the user is not authenticated, so the show block is skipped.
    var notification: Notification? = null
    // The same value serves as the notification id, the PendingIntent request code and the
    // "activity_type" extra.
    val notificationID = 41
    val notificationManager =
        channelName.mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val renvaVelRequestData = channelName.renvaVelRequestData

    if (!STWAccountManager.getInstance().isUserAuthenticated(channelName.mContext)) {
        STWLoggerHelper.LOGGER.w(
            Pair.create("RenvaVelRequestReceivedNotification", "createNotification"),
            "Call",
            "Application is not active. Can't show notification!"
        )
    } else {

        val appContext = channelName.mContext.applicationContext
        val activityIntent = Intent(appContext, NotificationActivity::class.java)
        activityIntent.putExtra(
            "activity_type",
            notificationID
        )
        // FLAG_UPDATE_CURRENT with a fixed request code means a later request reuses this
        // PendingIntent and replaces its extras.
        val pendingIntent = PendingIntent.getActivity(
            channelName.mContext,
            notificationID,
            activityIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // This channel id must match the one created before notify below.
        val builder = NotificationCompat.Builder(
            channelName.mContext,
            "REACH_BACK_REQUEST_NOTIFICATION_CHANNEL_ID"
        )

        builder.setSmallIcon(R.drawable.ic_notification_voip_small)

        builder.setTicker(null)
        builder.setWhen(System.currentTimeMillis())
        builder.setContentTitle(renvaVelRequestData.channelName)

        val isUrgent = renvaVelRequestData.renvaVelRequestReceived.isUrgent
        val channelUserName = renvaVelRequestData.initiatorName
        val contentText = if (isUrgent) {
            "$channelUserName: ${channelName.mContext.getString(R.string.reach_back_request_received_urgent)}"
        } else {
            "$channelUserName: ${channelName.mContext.getString(R.string.reach_back_request_received)}"
        }
        builder.setContentText(contentText)

        builder.setOngoing(false)
        // Swiping can remove the notification, but tapping does not. A swipe fires the delete
        // intent set below.
        builder.setAutoCancel(false)
        builder.setContentIntent(pendingIntent)

        val intentFilter = IntentFilter("PROCESS_ACTION")
        val action = Intent("PROCESS_ACTION")
        // The delete intent broadcasts "PROCESS_ACTION". The receiver registered for that filter
        // holds this request's data.
        val mPendingIntentAction = PendingIntent.getBroadcast(
            MainApplication.context,
            0,
            action,
            PendingIntent.FLAG_IMMUTABLE
        )
        val dismissedReceiver =
            RenvaVelRequestDismissedReceiver(renvaVelRequestData.renvaVelRequestReceived)
        UiHelpers.registerDismissReceiver(
            channelName.mContext,
            dismissedReceiver,
            intentFilter
        )
        builder.setDeleteIntent(mPendingIntentAction)
        builder.setPriority(Notification.PRIORITY_HIGH)
        builder.setCategory(Notification.CATEGORY_CALL)
        // No channel sound is set here, because the ringtone is played through CallAudioPlayer
        // further down.
        builder.setSound(null)

        val applicationActive = SmartMsSDK.getInstance().isApplicationActive
        val inForeground = CommonUtil.isApplicationInForeground(channelName.mContext)
        // The full-screen intent is used only when the SDK reports the app as active while it is
        // not in the foreground.
        if (applicationActive && !inForeground) {
            builder.setFullScreenIntent(pendingIntent, true)
        }

        notification = builder.build()
    }

    if (notification != null) {
        // Tagging by reception time keeps requests with different times as separate notifications
        // under the same id. A request with an equal time replaces the earlier one.
        val tag = renvaVelRequestData.renvaVelRequestReceived.receptionTime.toString()
        STWLoggerHelper.LOGGER.d(
            Pair.create("RenvaVelRequestReceivedNotification", "showNotification"),
            "Call",
            "Show notification (tag=$tag, id=$notificationID)"
        )
        if (NotificationChannelUtil.supportsNotificationChannels()) {
            val notificationChannel = NotificationHelper.createChannel(
                notificationManager,
                "REACH_BACK_REQUEST_NOTIFICATION_CHANNEL_ID",
                channelName.getChannelName(),
                if (NotificationChannelUtil.supportsNotificationChannels()) {
                    NotificationManager.IMPORTANCE_MAX
                } else {
                    NotificationManager.IMPORTANCE_NONE
                }
            )
            // When createChannel returns null, notify relies on a channel that already exists.
            if (notificationChannel != null) {
                notificationManager.createNotificationChannel(notificationChannel)
            }
        }
        notificationManager.notify(tag, notificationID, notification)
    }

    val mCurrentVoipCall = CallsMainManager.currentVoipCall
    STWLoggerHelper.LOGGER.d(
        Pair.create(("CallsMainManager"), "playRenvaVelRequestRingtoneSound"),
        "VOIP",
        " start play sound "
    )

    // The value is multiplied by 1000 to give milliseconds. For example, 10 becomes 10000 ms.
    var renvaVelHandlerSpacing = STWCallApi.getDelayedSessionLiveAnswerTime(MainApplication.context) * 1000L

    // This branch is taken when a ringtone cycle is pending or an earlier request is still stored.
    if (CallsMainManager.renvaVelHandler != null || CallsMainManager.renvaVelRequest != null) {
        // An urgent request is stored and the new one is not urgent. If the urgent cycle started
        // less than one undoubled spacing ago, the new request is cancelled and the urgent timer
        // keeps running. For example, with spacing 10000 ms and a start 4000 ms ago, 4000 < 10000,
        // so the function returns here.
        if (CallsMainManager.renvaVelRequest != null && CallsMainManager.renvaVelRequest!!.isUrgent && !requestReceived.isUrgent) {
            val startTime = CallsMainManager.renvaVelStartTime
            if (startTime != null) {
                val timestampms = startTime.toLong()
                val nowTimeStamp = System.currentTimeMillis()
                if (nowTimeStamp - timestampms < renvaVelHandlerSpacing) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create(
                            "CallsMainManager",
                            "playRenvaVelRequestRingtoneSound"
                        ),
                        "VOIP",
                        " no need to play the sound will be played with the urgent one "
                    )
                    CallsMainManager.onRenvaVelRequestCancelled(requestReceived)
                    return
                }
            }
        }
        // The pending run is removed, so only the runnable posted below remains. This branch does
        // not start playback.
        CallsMainManager.renvaVelHandler?.removeCallbacks(CallsMainManager.ringtoneRunnable)
        CallsMainManager.renvaVelHandler = null

    } else {
        // Playback starts right away only when nothing was pending or stored.
        CallAudioPlayer.getInstance().playRingtone(
            R.raw.reach_back_request_ringtone, 0, 0, true
        )
    }

    // This is called for the incoming request itself, before it becomes the stored
    // renvaVelRequest.
    CallsMainManager.onRenvaVelRequestCancelled(requestReceived)
    CallsMainManager.renvaVelRequest = requestReceived

    if (requestReceived.isUrgent) {
        // Urgent requests wait twice as long. For example, 10000 ms becomes 20000 ms.
        renvaVelHandlerSpacing *= 2
    }

    CallsMainManager.renvaVelHandler = Handler(Looper.getMainLooper())

    // A later non-urgent request compares against this start time.
    CallsMainManager.renvaVelStartTime = System.currentTimeMillis()

    CallsMainManager.renvaVelHandler?.postDelayed(
        CallsMainManager.ringtoneRunnable, renvaVelHandlerSpacing
    )
}
