/*
 * Keeps the in-app state behind VoIP call notifications and posts or cancels them through the
 * system NotificationManager. Active session notifications use tag = session id and id 6; missed
 * call and missed video streaming notifications are cancelled with tag = call id and id 7.
 * activeNotifications maps a session id to its live notification object. missedCallPairs,
 * threadToCallId and pendingItems index missed notifications so they can be found by call, thread
 * or caller, and removeMissedCallNotifIndex clears the first two together. Accept and refuse
 * intents are built per session and return null once the call manager no longer knows the session.
 * One shared instance comes from getInstance.
 */
package app.call.notification

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Pair
import logging.LogHelper
import app.notify2.CallsMainManager
import app.util.StringUtils
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.broadcast.NotificationCallReceiver
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.ui.activity.NotificationActivity
import voip.notification.ActiveSessionNotification
import voip.notification.MissedCallVoipNotification
import voip.notification.WaitingVoipSessionNotification
import java.util.concurrent.ConcurrentHashMap

/**
 * Manages the notifications of VoIP sessions: active sessions, missed calls and the waiting call.
 *
 * @param context : the context.
 */
internal class VoipNotificationManager(private val context: Context) {
    /**
     * ConcurrentHashMap rejects null keys and values, so every method here checks the session id
     * before using it as a key. refreshAllNotifications iterates this map while the other methods
     * add, remove or re-key entries.
     */
    val activeNotifications: ConcurrentHashMap<String?, ActiveSessionNotification?>

    /**
     * Missed call notifications by call id.
     */
    val missedCallPairs: HashMap<String?, Pair<MissedCallVoipNotification, Int>>
    /**
     * Maps a thread id to the call id of its missed call notification.
     * cancelMissedCallNotification reads it, and removeMissedCallNotifIndex prunes it using the
     * stored session's threadId.
     */
    val threadToCallId: HashMap<String?, String?>
    /**
     * Maps a caller's phone item id to the session id of its missed video streaming notification.
     * The entry is removed when that notification is cancelled.
     */
    val pendingItems: HashMap<String?, String?>

    init {
        missedCallPairs = HashMap()
        activeNotifications = ConcurrentHashMap()
        threadToCallId = HashMap()
        pendingItems = HashMap()
    }

    /**
     * Creates an intent for accept call.
     *
     * @param sessionIdentifier : The session identifier to accept.
     * @return Intent for accept call, or null if there is no call with this identifier.
     */
    fun createAcceptCallIntent(sessionIdentifier: String?): Intent? {
        LOGGER.i(
            Pair.create("VoipNotificationManager", "acceptCallIntent"),
            "NOTIFICATION", "click on accept call button"
        )
        // If the call manager does not know the id, the stale active notification is cancelled and
        // null is returned, so callers must handle a missing intent.
        val call = STWCallManager.getInstance().getCallWithID(sessionIdentifier)
        if (call == null) {
            LOGGER.w(
                Pair.create(
                    "VoipNotificationManager",
                    "acceptCallIntent"
                ), "NOTIFICATION", "call is null !"
            )
            cancelActiveSessionNotification(sessionIdentifier)
            return null
        }

        val intent = Intent(this.context, NotificationActivity::class.java).apply {
            putExtra("activity_type", 19)
            putExtra("data_notification_voip_session_is_outgoing", call.isSessionOutgoing)
            // On Q and above the session id becomes the intent identifier; on older versions it is
            // added as a category. Either way Intent.filterEquals treats intents for different
            // sessions as distinct, so their PendingIntents do not replace one another.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                setIdentifier(sessionIdentifier!!)
            } else {
                addCategory(sessionIdentifier)
            }
            putExtra("call_id", sessionIdentifier)
            putExtra("voip_call_type", call.currentCallType)
            // The cast runs only when the type is 4, because && short-circuits; any other type
            // gives false.
            putExtra("is_emergency_call", 4 == call.currentCallType && (call as STWPTTCall).isEmergencyCall)
            putExtra("data_notification", true)

            // A time-based action makes each intent differ even for the same session. For example,
            // two taps a second apart carry different actions.
            setAction(System.currentTimeMillis().toString())
            flags = Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        return intent
    }

    /**
     * Called to cancel active session notification for specified session id.
     *
     * @param sessionIdentifier : The session identifier to cancel.
     */
    @Synchronized
    fun cancelActiveSessionNotification(sessionIdentifier: String?) {
        LOGGER.d(
            Pair.create(
                "VoipNotificationManager",
                "cancelActiveSessionNotification"
            ), "NOTIFICATION", "sessionIdentifier = $sessionIdentifier"
        )
        // Null or empty ids return before any map lookup or system call.
        if (StringUtils.isEmpty(sessionIdentifier)) {
            return
        }
        LOGGER.d(
            Pair.create(
                "VoipNotificationManager",
                "cancelActiveSessionNotification"
            ), "NOTIFICATION", "Cancel Active Session Notification"
        )
        val activeSessionVoipNotification = activeNotifications[sessionIdentifier]
        if (activeNotifications != null && activeNotifications.size > 0 && activeSessionVoipNotification != null) {
            // Session events are unregistered before the entry is removed, so the dropped object
            // is no longer registered for that session.
            activeSessionVoipNotification.unregisterSessionEvents()
            activeNotifications.remove(sessionIdentifier)
        }
        val notificationManager = MainApplication
            .context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The system notification is cancelled even when the map had no entry, so a notification
        // already posted under this tag is still removed.
        notificationManager.cancel(sessionIdentifier, 6)
    }

    /**
     * Called to cancel missed call notification according to specefied thread id.
     *
     * @param threadId : The thread id to cancel notification related to this id.
     */
    fun cancelMissedCallNotification(threadId: String?) {
        if (StringUtils.isEmpty(threadId)) {
            LOGGER.w(
                Pair.create(
                    "VoipNotificationManager",
                    "cancelMissedCallNotification"
                ), "NOTIFICATION", "Cancel Missed Call Notification, threadId is empty"
            )
            return
        }
        // The thread id is resolved to a call id first. A thread with no recorded missed call
        // stops here and nothing is cancelled.
        val callID = this.threadToCallId[threadId]
        if (StringUtils.isEmpty(callID)) {
            LOGGER.w(
                Pair.create(
                    "VoipNotificationManager",
                    "cancelMissedCallNotification"
                ), "NOTIFICATION", "Cancel Missed Call Notification, callId is empty"
            )
            return
        }

        // The system notification is cancelled only while a pair is stored for the call, but the
        // index cleanup below runs in both cases.
        if (missedCallPairs[callID] != null) {
            val notificationManager = MainApplication
                .context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(callID, 7)
        }
        LOGGER.d(
            Pair.create(
                "VoipNotificationManager",
                "cancelMissedCallNotification"
            ), "NOTIFICATION", "Cancel Missed Call Notification"
        )
        // Drops the pair and its thread mapping, so a later missed call on this thread is indexed
        // afresh.
        removeMissedCallNotifIndex(callID!!)
    }

    /**
     * Cancels the missed video streaming notification of a caller. Missed streams are grouped per
     * caller: [phoneItemId] (the caller's phone item id, the notification's
     * "extra_notification_missed_video_streaming_id") is the key of pendingItems, which holds the
     * session id the notification was posted under (tag = session id, id 7). The index entry is
     * dropped too, so the caller's next missed stream posts a new notification.
     *
     * @param phoneItemId : the caller's phone item id.
     */
    fun cancelMissedVideoStreamingNotification(phoneItemId: String?) {
        if (StringUtils.isEmpty(phoneItemId)) {
            LOGGER.w(
                Pair.create("VoipNotificationManager", "cancelMissedVideoStreamingNotification"),
                "NOTIFICATION", "Cancel Missed Video Streaming Notification, phoneItemId is empty"
            )
            return
        }
        // remove both reads and clears the entry. A second call for the same caller therefore
        // finds nothing and returns early.
        val sessionId = pendingItems.remove(phoneItemId)
        if (StringUtils.isEmpty(sessionId)) {
            LOGGER.w(
                Pair.create("VoipNotificationManager", "cancelMissedVideoStreamingNotification"),
                "NOTIFICATION", "Cancel Missed Video Streaming Notification, sessionId is empty"
            )
            return
        }
        // As with missed calls, the cancel depends on a stored pair, while the index cleanup below
        // always runs once a session id is found.
        if (missedCallPairs[sessionId] != null) {
            val notificationManager = MainApplication
                .context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(sessionId, 7)
        }
        LOGGER.d(
            Pair.create("VoipNotificationManager", "cancelMissedVideoStreamingNotification"),
            "NOTIFICATION", "Cancel Missed Video Streaming Notification"
        )
        removeMissedCallNotifIndex(sessionId!!)
    }

    /**
     * Moves the active session notification of [currentCallID] to [localID] and refreshes it.
     *
     * @param currentCallID the current session identifier
     * @param localID the new session identifier
     */
    fun refreshNotification(currentCallID: String?, localID: String?) {
        LogHelper.logValue(
            "oldLocalID : ", currentCallID, LOGGER,
            Pair.create(
                "VoipNotificationManager",
                "refreshNotification"
            ), "NOTIFICATION"
        )
        LogHelper.logValue(
            "localId : ", localID, LOGGER,
            Pair.create(
                "VoipNotificationManager",
                "refreshNotification"
            ), "NOTIFICATION"
        )
        if (StringUtils.isEmpty(localID) || StringUtils.isEmpty(currentCallID)) {
            return
        }

        // Only an existing active notification is moved. For example, going from ids a to b
        // re-keys the map entry to b, cancels the system notification tagged a, then sets the call
        // id to b, registers b's events and refreshes it.
        val notification = activeNotifications[currentCallID]
        if (notification != null) {
            // When both ids are equal the map and the posted notification are left alone, and only
            // the call id, event registration and refresh run.
            if (currentCallID != localID) {
                activeNotifications.remove(currentCallID)
                activeNotifications.put(localID, notification)
                val notifManager = MainApplication.context.getSystemService(
                    Context.NOTIFICATION_SERVICE
                ) as NotificationManager?
                if (notifManager != null) {
                    notifManager.cancel(currentCallID, 6)
                }
            }
            notification.setCallId(localID ?: "")
            notification.registerSessionEvents(localID)
            notification.refreshNotification(false, true)
        }
    }

    /**
     * Creates an intent for refuse call.
     *
     * @param sessionIdentifier : The session identifier to refuse.
     * @param action            : The action name for this intent.
     * @return Intent for refuse call.
     */
    fun createRefuseCallIntent(sessionIdentifier: String?, action: String?): Intent? {
        LOGGER.i(
            Pair.create(
                "VoipNotificationManager",
                "refuseCallBroadcastIntent"
            ), "NOTIFICATION", "is there waiting call ? " + CallsMainManager.hasCurrentCall()
        )
        // Handles a missing call the same way as the accept intent: the stale active notification
        // is cancelled and null is returned.
        val call = STWCallManager.getInstance().getCallWithID(sessionIdentifier)
        if (call == null) {
            LOGGER.w(
                Pair.create(
                    "VoipNotificationManager",
                    "refuseCallBroadcastIntent"
                ), "NOTIFICATION", "call is null !"
            )
            cancelActiveSessionNotification(sessionIdentifier)
            return null
        }
        // Targets the broadcast receiver rather than an activity. The caller-chosen action, the
        // per-session identifier or category, and the call_id extra tell it which session the
        // intent concerns.
        val intent = Intent(this.context, NotificationCallReceiver::class.java)
        intent.setAction(action)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            intent.setIdentifier(sessionIdentifier!!)
        } else {
            intent.addCategory(sessionIdentifier)
        }
        val bundle = Bundle()
        bundle.putString("call_id", sessionIdentifier)
        intent.putExtras(bundle)
        return intent
    }

    /**
     * Remove missed call pair.
     *
     * @param pairKey : the key to remove.
     */
    fun removeMissedCallNotifIndex(pairKey: String) {
        // A missing key does nothing. When the key is present, the thread mapping is removed only
        // if the stored notification still has a voipSession; otherwise threadToCallId keeps that
        // thread's entry.
        val removedPair = missedCallPairs.remove(pairKey)
        if (removedPair != null) {
            val removedCopy = removedPair.first!!.voipSession
            if (removedCopy != null) {
                LOGGER.d(
                    Pair.create(
                        "VoipNotificationManager",
                        "removeMissedCallNotifIndex"
                    ), "NOTIFICATION", "Remove Missed Call Notification index"
                )
                threadToCallId.remove(removedCopy.threadId)
            }
        }
    }

    /**
     * Display notification for active voip session.
     *
     * @param sessionIdentifier the session identifier
     * @param isPending         passed on when the notification is refreshed.
     */
    fun showNotification(sessionIdentifier: String?, isPending: Boolean) {
        // Each valid call builds a new ActiveSessionNotification and refreshes it with isPending
        // before the map is checked.
        if (sessionIdentifier != null && !StringUtils.isEmpty(sessionIdentifier)) {
            LOGGER.d(
                Pair.create(
                    "VoipNotificationManager",
                    "showNotification"
                ), "NOTIFICATION", "display notification :NOTIFICATION_VOIP_CALL"
            )
            val notification = ActiveSessionNotification(MainApplication.context)
            notification.setCallId(sessionIdentifier)
            notification.getWhenText(false)
            notification.fillAttributes()
            notification.refreshNotification(isPending, true)
            // Only the first object for an id is stored. A later call's object is refreshed once
            // and then no longer referenced here, so refreshes and cancels keep acting on the
            // stored one.
            if (activeNotifications[sessionIdentifier] == null) {
                activeNotifications[sessionIdentifier] = notification
            } else {
                LOGGER.d(
                    Pair.create(
                        "VoipNotificationManager",
                        "showNotification"
                    ), "NOTIFICATION", "not add notification because it is already added"
                )
            }
        } else {
            LOGGER.w(
                Pair.create(
                    "VoipNotificationManager",
                    "showNotification"
                ), "NOTIFICATION", " Session Identifier is null!"
            )
        }
    }

    /**
     * Updates all active session notifications and the waiting call notification.
     */
    fun refreshAllNotifications() {
        // Iteration over a ConcurrentHashMap is weakly consistent, so entries added or removed
        // during the loop may or may not be seen, and no ConcurrentModificationException is
        // thrown.
        for (entry in activeNotifications.entries) {
            val activeSessionVoipNotification = entry.value
            val mSessionIdentifier = entry.key
            LogHelper.logValue(
                "refreshNotification mSessionIdentifier : ", mSessionIdentifier, LOGGER,
                Pair.create(
                    "VoipNotificationManager",
                    "VoipNotificationManager"
                ), "NOTIFICATION"
            )
            if (activeSessionVoipNotification != null) {
                LOGGER.d(
                    Pair.create(
                        "NewActiveSessionVoipNotification",
                        "updateExistingNotifications"
                    ), "NOTIFICATION", "Update existing notification with session id = $mSessionIdentifier"
                )
                activeSessionVoipNotification.setCallId(
                    mSessionIdentifier ?: ""
                )
                // Events are registered again for each entry before the notification is rebuilt. A
                // null build result is skipped rather than posted.
                activeSessionVoipNotification.registerSessionEvents(mSessionIdentifier)
                val notification = activeSessionVoipNotification
                    .buildNotification(false)
                val notifManager = MainApplication.context.getSystemService(
                    Context.NOTIFICATION_SERVICE
                ) as NotificationManager
                if (notification != null) {
                    // Posting under the same tag and id 6 replaces the existing system
                    // notification for that session instead of adding another.
                    notifManager.notify(
                        activeSessionVoipNotification.getCallId(),
                        6,
                        notification
                    )
                }
            }
        }
        // When a current VoIP call exists, a waiting call notification is built for it with the
        // third argument true and shown. Nothing happens when there is no current call.
        if (CallsMainManager.currentVoipCall != null) {
            CallsMainManager.currentVoipCall?.let {
                WaitingVoipSessionNotification(
                    MainApplication.context!!,
                    it, true
                )
            }?.showNotification()
        }
    }

    companion object {
        private var INSTANCE: VoipNotificationManager? = null

        /**
         * Returns the unique instance of VoipNotificationManager, creating it if needed.
         *
         * @param context : the context.
         * @return the unique instance of the class.
         */
        @JvmStatic
        fun getInstance(context: Context): VoipNotificationManager {
            // Creation is locked on the class, so concurrent first calls produce one instance. The
            // first caller's context is kept, and contexts passed later are ignored.
            synchronized(VoipNotificationManager::class.java) {
                if (null == INSTANCE) {
                    INSTANCE = VoipNotificationManager(context)
                }
            }
            return INSTANCE!!
        }
    }
}
