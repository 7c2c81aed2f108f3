/*
 * Handles incoming, merged and missed VoIP session callbacks. An incoming call cancels any pending
 * delayed socket start in HardwareMainManager and schedules a fresh StartupTask on the main
 * looper. A missed call is first filtered by the mute settings, then shown as a
 * MissedCallVoipNotification deduplicated through VoipNotificationManager. Its missedCallPairs map
 * holds each notification with its count. Either pendingItems (keyed by phone item id, for video
 * streaming) or threadToCallId (keyed by thread id, otherwise) points to the session id of the
 * first missed call that created the notification.
 */
package app.main

import android.os.Handler
import android.os.Looper
import android.util.Pair
import app.call.notification.VoipNotificationManager
import app.dispatch.StartupTask
import app.hardware.HardwareMainManager
import app.util.StringUtils
import app.util.VoipCallUtil
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.exception.InvalidNotificationArgumentException
import com.dormeren.smartms.lib.core.api.call.IncomingSessionsListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import logging.LogHelper
import text.StringFormatter
import voip.notification.MissedCallVoipNotification

class IncomingCallHandler : IncomingSessionsListener {
    override fun onReceiveIncomingCall(sessionHolder: STWVCall?) {
        // A null holder is only logged, and the pending socket state is left as it was.
        if (sessionHolder == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("MainManager", "onReceiveIncomingCall"), "VOIP", "sessionHolder is null")
            return
        }

        val context = StringFormatter.logAndGetContext("MainManager", "onReceiveIncomingCall", STWLoggerHelper.LOGGER, "VOIP", "incoming call, so start Socket")
        // Any queued socket address is cleared before the new start is scheduled.
        HardwareMainManager.pendingSocketAddress = null

        HardwareMainManager.delayedStartHandler?.let {
            LogHelper.logValue("Stop delayed start socket, bluetoothDeviceAddress = ", null, STWLoggerHelper.LOGGER, Pair.create("HardwareMainManager", "startSocket"), "BLUETOOTH")
            // removeCallbacksAndMessages(null) drops every pending task on the old handler, so an
            // earlier delayed socket start cannot fire after this call.
            it.removeCallbacksAndMessages(null)
            HardwareMainManager.delayedStartHandler = null
        }

        HardwareMainManager.delayedStartHandler = Handler(Looper.getMainLooper())
        // A 0 ms delay still defers StartupTask(context, 2) to a later pass of the main looper. It
        // runs after this callback returns, even when called on the main thread.
        HardwareMainManager.delayedStartHandler?.postDelayed(StartupTask(context, 2), 0L)
    }

    /**
     * Merged incoming calls trigger no action.
     */
    override fun onReceiveIncomingMergedCall(sessionHolder: STWVCall?) {}
    override fun onReceiveMissedCall(voipSessionItem: VoipSessionItem?) {
        // we should ignore missed PTT call notification is PTTSettings set to MUTE
        if (STWCallApi.isPTTNotificationMuted(MainApplication.context) && voipSessionItem?.sessionType == 1) {
            STWLoggerHelper.LOGGER.d(Pair.create("MainManager", "onReceiveMissedCall"), "MAIN", "no need to show MissedNotification for PTT Call")
            return
        }

        // we should ignore single audio  and video call  missed Notification call if the Notification call setting is mute
        if (STWCallApi.isCallNotificationMuted(MainApplication.context) && (voipSessionItem?.sessionType == 0 || voipSessionItem?.sessionType == 2 || voipSessionItem?.sessionType == 3)) {
            STWLoggerHelper.LOGGER.d(Pair.create("MainManager", "onReceiveMissedCall"), "MAIN", "no need to show MissedNotification for Call")
            return
        }

        val mVoipNotificationManager = VoipNotificationManager.getInstance(MainApplication.context)
        if (voipSessionItem == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("VoipNotificationManager", "showMissedNotification"), "NOTIFICATION", " voipSessionItem is null!")
            return
        }
        val logger = STWLoggerHelper.LOGGER
        logger.d(Pair.create("VoipNotificationManager", "showMissedNotification"), "NOTIFICATION", "display notification")
        try {
            val isVideoStreamingSession = voipSessionItem.sessionType == 2
            logger.d(Pair.create("VoipNotificationManager", "showMissedNotification"), "NOTIFICATION",
                    "display notification :NOTIFICATION_VOIP_MISSED_CALL - isVideoStreamingSession = $isVideoStreamingSession")
            val missedNotifications = mVoipNotificationManager.missedCallPairs
            // One notification per caller (video streaming) or per thread; a repeated missed call bumps its counter
            if (isVideoStreamingSession) {
                // Without a phone item for the caller, no notification is shown and nothing is
                // indexed.
                val phoneItem = VoipCallUtil.getPhoneItem(MainApplication.context, voipSessionItem.caller) ?: return
                val videoCaptureSource = voipSessionItem.videoCaptureSource
                val videoIndex = mVoipNotificationManager.pendingItems
                val sessionId = videoIndex[phoneItem.id]
                logger.d(Pair.create("VoipNotificationManager", "showMissedNotification"), "NOTIFICATION",
                        "mMissingVideoStreamingNotificationIndex with the given phoneItem => voipSessionId = $sessionId")
                // A caller already indexed never gets a second notification. Its existing one is
                // updated, or, if missedCallPairs no longer holds it, the call is dropped.
                if (!StringUtils.isEmpty(sessionId)) {
                    val pair = missedNotifications[sessionId]
                    if (pair != null) {
                        logger.d(Pair.create("VoipNotificationManager", "showMissedNotification"), "NOTIFICATION",
                                "addMissedCallCount and update notification")
                        // Example: a second missed call from the same caller turns (notification,
                        // 1) into (notification, 2) and re-shows it with missedCount 2; a third
                        // makes it 3.
                        val count = pair.second + 1
                        val notification = pair.first
                        notification.missedCount = count
                        notification.showNotification()
                        missedNotifications.remove(sessionId)
                        // The entry stays under the session id of the first missed call, not the
                        // current one.
                        missedNotifications[sessionId] = Pair(notification, count)
                    }
                    return
                }
                logger.d(Pair.create("VoipNotificationManager", "showMissedNotification"), "NOTIFICATION", "add new notification")
                // Maps the phone item id to this session id, so later missed calls from the same
                // caller find this notification.
                videoIndex[phoneItem.id] = voipSessionItem.id
                val context = MainApplication.context
                val notification = MissedCallVoipNotification(context)
                notification.missedCount = 1
                // true marks the video-streaming path and passes its capture source; the thread
                // path below passes false and 0.
                notification.initData(context, voipSessionItem, true, videoCaptureSource)
                notification.showNotification()
                missedNotifications[voipSessionItem.id] = Pair(notification, 1)
                return
            }

            val conversation = STWMessagingManager.getInstance()
                    .getConversationById(MainApplication.context, voipSessionItem.threadId)
            // A null conversation is not treated as hidden, so the notification still goes ahead.
            if (conversation != null && conversation.isHidden) {
                logger.d(Pair.create("VoipNotificationManager", "mConversationObservable"), "THREAD",
                        " thread is hidden --> do not display notification")
                return
            }
            val callIndex = mVoipNotificationManager.threadToCallId
            val sessionId = callIndex[voipSessionItem.threadId]
            // Same update-or-drop rule as the video branch, but keyed by thread id, so calls in
            // one thread share one notification.
            if (!StringUtils.isEmpty(sessionId)) {
                val pair = missedNotifications[sessionId]
                if (pair != null) {
                    val count = pair.second + 1
                    val notification = pair.first
                    notification.missedCount = count
                    notification.showNotification()
                    missedNotifications.remove(sessionId)
                    missedNotifications[sessionId] = Pair(notification, count)
                }
                return
            }
            // Maps the thread id to this first session id; the notification is stored under that
            // id below.
            callIndex[voipSessionItem.threadId] = voipSessionItem.id
            val context = MainApplication.context
            val notification = MissedCallVoipNotification(context)
            notification.missedCount = 1
            notification.initData(context, voipSessionItem, false, 0)
            notification.showNotification()
            missedNotifications[voipSessionItem.id] = Pair(notification, 1)
        } catch (e: InvalidNotificationArgumentException) {
            // The exception is logged at debug level and not rethrown, so the callback returns
            // normally.
            STWLoggerHelper.LOGGER.d(Pair.create("VoipNotificationManager", "showMissedNotification"), "NOTIFICATION",
                    "InvalidNotificationArgumentException")
        }
    }
}
