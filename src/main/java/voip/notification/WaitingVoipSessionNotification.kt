/*
 * Builds and posts the ongoing notification for a call that waits, shown only while
 * CallsMainManager reports a current call. The constructor stores the call, then updateContactData
 * fills the caller name, call type label and large icon that the getters and createNotification
 * read later. showNotification first matches the channel importance to the full-screen need, then
 * calls createNotification. On API 34 and up that uses CallStyle with a full-screen intent; below
 * that it adds explicit answer and decline actions. The accept and refuse pending intents come
 * from VoipNotificationManager, keyed by the call's session identifier.
 */
package voip.notification

import app.util.BitmapUtil
import app.util.ContactUtil
import util.colored2
import app.notification3.BaseNotification
import app.notification3.NotificationChannels
import app.call.notification.VoipNotificationManager
import app.notify2.CallsMainManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.content.ContextCompat
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.SmartMsSDK
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.network.voip.STWLiveStreamCall
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.ui.activity.NotificationActivity

internal class WaitingVoipSessionNotification(context: Context, vCall: STWVCall, needToMakeNotificationFullScreen: Boolean) : BaseNotification(context) {
    /**
     * Set once in init; every intent, style and action builder reads the session identifier and
     * call state from here.
     */
    private val voipCall: STWVCall?
    private var needToMakeFullScreen: Boolean
    /**
     * These three fields are filled by updateContactData during init; they are declared above the
     * init block so their initializers run first and do not overwrite the computed values.
     */
    private var callTypeLabel = ""
    private var callerName = ""
    private var largeIcon: Bitmap? = null
    /**
     * Selects the PTT or the VoIP channel id and name; assigned in init only after
     * updateContactData has run.
     */
    private val isPttCall: Boolean
    private val importanceLevel: Int

    /**
     * Must stay equal to the literal id 26 and the tag passed to notify in showNotification,
     * otherwise the cancel there targets a different notification than the one posted.
     */
    override fun getNotificationId() = 26
    /**
     * The non-null assertion throws if NotificationChannels returns no versioned id.
     */
    override fun getChannelId3(): String {
        return when (isPttCall) {
            true -> NotificationChannels.getVersionedChannelId("PTT_CALL_NOTIFICATION_CHANNEL_ID")
            else -> NotificationChannels.getVersionedChannelId("VOIP_CALL_NOTIFICATION_CHANNEL_ID")
        }!!
    }

    override fun getChannelName(): String {
        return when (isPttCall) {
            true -> context.getString(R.string.channel_ptt_session_notification_name)
            else -> context.getString(R.string.channel_voip_session_notification_name)
        }!!
    }

    override fun getNotificationType() = 26
    override fun getTag() = "VOIP_WAITING_SESSION"
    override fun getChannelGroup() = "VOIP_CALL_NOTIFICATION_GROUP_ID"
    override fun getTitle() = callerName
    override fun getSubText() = callTypeLabel
    override fun getContentText() = callerName

    override fun getContentView(): RemoteViews? {
        return null
    }

    /**
     * Mirrors the check showNotification makes before posting.
     */
    override fun shouldShow(): Boolean {
        return CallsMainManager.hasCurrentCall()
    }


    /**
     * method to get the pending intent accepting the waiting call
     */
    fun getAcceptCallPendingIntent(): PendingIntent? {
        if (voipCall == null) {
            STWLoggerHelper.LOGGER.w(Pair.create(LOG_CLASS, "getAcceptCallPendingIntent"), "VOIP|VOIP_Call", "voipNotification value = null")
            return null
        }
        // A null intent from the manager yields no pending intent, which makes
        // getNotificationCallStyle return no style.
        val acceptCallIntent: Intent = VoipNotificationManager.getInstance(context).createAcceptCallIntent(voipCall.sessionIdentifier)
                ?: return null
        acceptCallIntent.action = "ACCEPT_CALL_ACTION"

        // The refuse intent also uses request code 1002, but that one is a broadcast and this one
        // an activity, so neither replaces the other; FLAG_UPDATE_CURRENT refreshes the extras of
        // an earlier accept intent.
        return PendingIntent.getActivity(context, 1002, acceptCallIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    fun getRefuseCallPendingIntent(): PendingIntent? {
        if (voipCall == null) {
            STWLoggerHelper.LOGGER.w(Pair.create(LOG_CLASS, "getRefuseCallPendingIntent"), "VOIP|VOIP_Call", "mVoipCallWaiting value = null")
            return null
        }
        val callIntent: Intent = VoipNotificationManager.getInstance(context).createRefuseCallIntent(voipCall.sessionIdentifier, "REFUSE_CALL_ACTION")
                ?: return null

        // Sent as a broadcast, so refusing starts no activity.
        return PendingIntent.getBroadcast(context, 1002, callIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * method to get the call notification intent
     *
     * @return pending intent opening NotificationActivity for the waiting call
     */
    override fun getContentIntent(): PendingIntent? {
        val myIntent = Intent(context, NotificationActivity::class.java)
        myIntent.putExtra("activity_type", 36)

        val bundle = Bundle()
        bundle.putString("call_id", voipCall?.sessionIdentifier)
        // The session identifier goes under both call_id and WAITING_CALL_ID; with a null voipCall
        // both extras are null.
        bundle.putString("WAITING_CALL_ID", voipCall?.sessionIdentifier)
        myIntent.putExtras(bundle)
        // SINGLE_TOP with CLEAR_TOP reuses an existing NotificationActivity instead of stacking a
        // new one; NEW_TASK is required because the launch comes from outside an activity.
        myIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK

        // Request code 26 differs from 1002, so this content intent stays separate from the accept
        // intent even though both start activities.
        return PendingIntent.getActivity(context, 26, myIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    override fun getLargeIcon(): Bitmap? {
        return largeIcon
    }

    override fun getWhenText(): String? {
        return null
    }

    override fun getSound(): Uri? {
        return null
    }

    override fun getDefaults(): Int {
        return 0
    }

    override fun showNotification() {
        STWLoggerHelper.LOGGER.d(Pair.create(LOG_CLASS, "showNotification"), "NOTIFICATION", "show notification")
        if (CallsMainManager.hasCurrentCall()) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            STWLoggerHelper.LOGGER.d(
                Pair.create(LOG_CLASS, "showNotification"),
                "NOTIFICATION",
                "Show notification mNeedToUpdateImportanceToHigh = $needToMakeFullScreen"
            )
            // Examples: full screen wanted on API 33 gives IMPORTANCE_HIGH, not wanted on API 33
            // gives IMPORTANCE_LOW, and anything below API 26 gives IMPORTANCE_NONE.
            val expectedImportance = when {
                needToMakeFullScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> NotificationManager.IMPORTANCE_HIGH
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> NotificationManager.IMPORTANCE_LOW
                else -> NotificationManager.IMPORTANCE_NONE
            }
            // the channel is created again when its importance does not match the full screen need
            if (NotificationChannels.getChannelImportance(notificationManager, getChannelId3()) != expectedImportance) {
                // The channel is recreated with expectedImportance so it matches the full screen need.
                NotificationChannels.createChannel(context, getChannelId3(), getChannelName(), expectedImportance)
                VoipNotificationManager.getInstance(context).refreshAllNotifications()
            } else {
                // When the channel already fits, the previous post with this tag and id is
                // cancelled first, so the notify below posts a new notification rather than
                // updating one that FLAG_ONLY_ALERT_ONCE would keep silent.
                notificationManager.cancel(getTag(), getNotificationId())
            }
            // May be null when the user is not authenticated or no content intent exists; then
            // nothing is posted.
            val notification = createNotification()
            STWLoggerHelper.LOGGER.i(
                Pair.create(LOG_CLASS, "showNotification"),
                "NOTIFICATION",
                "Show notification (tag=VOIP_WAITING_SESSION, id=26)"
            )
            if (notification != null) {
                notificationManager.notify("VOIP_WAITING_SESSION", 26, notification)
            }
        } else {
            STWLoggerHelper.LOGGER.i(
                Pair.create(LOG_CLASS, "showNotification"),
                "NOTIFICATION",
                "Notification is not valid to show (tag=VOIP_WAITING_SESSION, id=26)"
            )
        }
    }

    /**
     * method to create notification according to platform
     */
    override fun createNotification(): Notification? {
        STWLoggerHelper.LOGGER.w(Pair.create(LOG_CLASS, "createNotification"), "NOTIFICATION", "Application is  active. show notification!")
        val isAuthenticated: Boolean = STWAccountManager.getInstance().isUserAuthenticated(context)

        if (!isAuthenticated) {
            STWLoggerHelper.LOGGER.w(Pair.create(LOG_CLASS, "createNotification"), "NOTIFICATION", "Application is not active. Can't show notification!")
            return null
        }

        // Reads getContentIntent; a null intent ends the build with no notification.
        val intent: PendingIntent = contentIntent ?: run {
            STWLoggerHelper.LOGGER.d(Pair.create(LOG_CLASS, "createNotification"), "NOTIFICATION", "No intent received")
            return null
        }

        val isActivityActive = SmartMsSDK.getInstance().isApplicationActive
        val notificationChannelId = getChannelId3()
        STWLoggerHelper.LOGGER.d(
            Pair.create(LOG_CLASS, "createNotification "),
            "NOTIFICATION",
            "channelID == $notificationChannelId"
        )


        val notificationBuilder =
            NotificationCompat.Builder(context, notificationChannelId).apply {
                setSmallIcon(R.drawable.ic_notification)
                setContentTitle(callerName)
                setWhen(System.currentTimeMillis())
                setContentText(callTypeLabel)
                setTicker(callerName)
                setLargeIcon(largeIcon)
                setContent(null)
                setStyle(NotificationCompat.BigTextStyle().bigText(callTypeLabel))
                setAutoCancel(false)
                setPriority(NotificationCompat.PRIORITY_HIGH)
                setContentIntent(intent)
                setCategory(NotificationCompat.CATEGORY_CALL)

                // Below API 34 the full-screen intent is attached only while the application is
                // active and full screen is requested.
                if (isActivityActive && needToMakeFullScreen) {
                    setFullScreenIntent(intent, true)
                }

                // UPSIDE_DOWN_CAKE is API 34; from there the full-screen intent is always
                // attached, whatever isActivityActive or needToMakeFullScreen say, and setStyle
                // replaces the BigTextStyle, leaving no style when getNotificationCallStyle
                // returns null.
                val is24Supported = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    true
                } else {
                    false
                }
                if (is24Supported) {
                    setFullScreenIntent(
                        intent,
                        true
                    )
                    setStyle(getNotificationCallStyle())
                } else {
                    // clearActions ensures only the current answer and decline pair is present
                    // before the actions are added again.
                    clearActions()
                    for (action in getActionList()) {
                        addAction(action)
                    }
                }

            }

        val notification = notificationBuilder.build()
        STWLoggerHelper.LOGGER.d(
            Pair.create(LOG_CLASS, "createNotification"),
            "NOTIFICATION",
            "VOIP : FLAG_NO_CLEAR"
        )
        // Plain assignment: drops any flags the builder set and keeps only ongoing and no-clear,
        // so the user cannot swipe the notification away; later flags are OR-ed onto this.
        notification.flags = Notification.FLAG_ONGOING_EVENT or Notification.FLAG_NO_CLEAR

        // Replaces the builder's PRIORITY_HIGH: MAX with full screen, LOW otherwise; this field
        // only matters below API 26, where channel importance does not apply.
        when {
            needToMakeFullScreen -> notification.priority = NotificationCompat.PRIORITY_MAX
            else -> notification.priority = NotificationCompat.PRIORITY_LOW
        }

        //Sound
        notification.defaults = notification.defaults or Notification.DEFAULT_SOUND

        // FLAG_ONLY_ALERT_ONCE keeps later updates with the same tag and id from alerting again;
        // the LED blinks 600 ms on and 5000 ms off.
        notification.flags =
            notification.flags or Notification.FLAG_SHOW_LIGHTS or Notification.FLAG_ONLY_ALERT_ONCE
        notification.ledARGB = -0xff0100
        notification.ledOnMS = 600
        notification.ledOffMS = 5000


        return notification
    }

    /**
     * Incoming call style, only when the waiting call is incoming, ringing and both intents exist
     */
    private fun getNotificationCallStyle(): NotificationCompat.CallStyle? {
        val call = voipCall ?: return null
        val isCallIncoming = !call.isSessionOutgoing
        val isCallRinging = call.callStatus == 1
        // Video when currentCallType is 2 or 3, the same codes that updateContactData labels as
        // video and live stream.
        val isVideo = call.currentCallType == 2 || call.currentCallType == 3
        STWLoggerHelper.LOGGER.d(
            Pair.create(LOG_CLASS, "getNotificationCallStyle"),
            "VOIP|VOIP_Call",
            "sessionId = ${call.sessionIdentifier}; isCallIncoming = $isCallIncoming; isCallRinging = $isCallRinging"
        )
        val declineIntent = getRefuseCallPendingIntent()
        val answerIntent = getAcceptCallPendingIntent()
        val caller = Person.Builder().setName(callerName).build()
        // All four conditions must hold; otherwise null is returned, and on API 34 and up the
        // notification then has neither a style nor action buttons, since only the older branch
        // adds actions.
        if (isCallIncoming && isCallRinging && declineIntent != null && answerIntent != null) {
            return NotificationCompat.CallStyle.forIncomingCall(caller, declineIntent, answerIntent).setIsVideo(isVideo)
        }
        return null
    }


    /**
     * Builds the answer and decline actions of the waiting call
     */
    private fun getActionList(): ArrayList<NotificationCompat.Action> {
        val actionList = arrayListOf<NotificationCompat.Action>()

        if (voipCall == null) {
            STWLoggerHelper.LOGGER.w(Pair.create(LOG_CLASS, "updateContactData"), "VOIP|VOIP_Call", "voipCallWaiting value = null")
            return actionList
        }

        // The call is looked up again by session identifier so its current status is used; if
        // STWCallManager no longer knows it, the list stays empty.
        STWCallManager.getInstance().getCallWithID(voipCall.sessionIdentifier)?.also {
            val sessionStatus = it.callStatus
            STWLoggerHelper.LOGGER.d(Pair.create(LOG_CLASS, "getActionList"), "NOTIFICATION", "sessionStatus == $sessionStatus")
            // Buttons appear only for incoming calls whose status is not 3; answer is added before
            // decline, which sets their order in the notification.
            if (sessionStatus != 3 && !it.isSessionOutgoing) {
                val declineText = context.getString(R.string.incoming_call_decline_button)
                val answerText = context.getString(R.string.incoming_call_answer_button)
                // Icon 0 gives a text-only action; each label goes through colored2 with a color
                // resource, red stroke for decline and primary dark for answer.
                val declineAction = NotificationCompat.Action.Builder(0, colored2(ContextCompat.getColor(context, R.color.button_red_stroke), declineText), getRefuseCallPendingIntent())
                val answerAction = NotificationCompat.Action.Builder(0, colored2(ContextCompat.getColor(context, R.color.primary_dark), answerText), getAcceptCallPendingIntent())
                actionList.add(answerAction.build())
                actionList.add(declineAction.build())
            }
        }

        return actionList
    }

    /**
     * update call information incoming call (contact caller)
     */
    private fun updateContactData(context: Context, vCall: STWVCall) {
        val callerParticipantDisplayName: String
        var countParticipant = 1

        // set call notification call type (3: live stream call, 4: push to talk call)
        when (vCall.currentCallType) {
            1 -> {
                callTypeLabel = context.getString(R.string.voip_audio_call_incoming)
            }
            2 -> {
                callTypeLabel = context.getString(R.string.voip_video_call_incoming)
            }
            3 -> {
                callTypeLabel = context.getString(R.string.voip_live_stream_call_incoming)
                // Type 3 requires an STWLiveStreamCall, or the cast throws ClassCastException;
                // capture source 3 switches to the scan label, and the other listed sources keep
                // the live stream label.
                val streamVoipCall = vCall as STWLiveStreamCall
                when (streamVoipCall.callerVideoCaptureSource) {
                    1, 2, 4, 5, 6 -> {
                        callTypeLabel = context.getString(R.string.voip_live_stream_call_incoming)
                    }
                    3 -> {
                        callTypeLabel = context.getString(R.string.voip_scan_live_stream_call_incoming)
                    }
                }
            }
            4 -> {
                val voipParticipantList = vCall.voipParticipantList
                // Attending plus invited participants; for example, 1 attending and 2 invited
                // gives 3, which selects the broadcast label here and the broadcast icon below.
                countParticipant = voipParticipantList.voipAttendingParticipant.size + voipParticipantList.voipInvitedParticipant.size
                // Type 4 requires an STWPTTCall; an emergency call takes the emergency label
                // whatever the count.
                val pttCall = vCall as STWPTTCall
                callTypeLabel = if (pttCall.isEmergencyCall) context.getString(R.string
                    .push_to_talk_emergency_call) else if (countParticipant == 1) {
                    context.getString(R.string.push_to_talk_incoming_single_call)
                } else {
                    context.getString(R.string.push_to_talk_incoming_broadcast_call)
                }
            }
            else -> {
                // Unknown types leave an empty label, so the subtext and the BigTextStyle text are
                // empty.
                callTypeLabel = ""
            }
        }

        if (voipCall == null) {
            STWLoggerHelper.LOGGER.w(Pair.create(LOG_CLASS, "setImageCallerContact"), "VOIP|VOIP_Call", "voipNotification :: null")
            return
        }

        STWLoggerHelper.LOGGER.d(
            Pair.create(LOG_CLASS, "setImageCallerContact"),
            "VOIP|VOIP_Call",
            "countParticipant value : $countParticipant"
        )
        // The caller identifier is used as an international phone number to find a matching
        // contact.
        callerParticipantDisplayName = voipCall.callerParticipant.identifier
        STWLoggerHelper.LOGGER.d(
            Pair.create(LOG_CLASS, "setImageCallerContact"),
            "VOIP|VOIP_Call",
            "isCallIn = " + voipCall.isCallIn
        )
        val contactCaller =
            STWContactApi.getContactByInternationalPhoneNumber(context, callerParticipantDisplayName)

        val prearrangedGroup: STWGroup? =
            if (voipCall.isCallIn) {
                getPrearrangedGroupFromThread(voipCall, context)
            } else {
                null
            }
        STWLoggerHelper.LOGGER.d(Pair.create(LOG_CLASS, "setImageCallerContact"), "VOIP|VOIP_Call", "prearrangedGroup $prearrangedGroup")
        STWLoggerHelper.LOGGER.d(Pair.create(LOG_CLASS, "setImageCallerContact"), "VOIP|VOIP_Call", "contactCaller $contactCaller")

        callerName = contactCaller?.displayName ?: callerParticipantDisplayName
        voipCall?.let { currentVoipCall ->
            if (currentVoipCall.isCallIn) {
                // Incoming examples: contact name N with identifier +33100 gives "N : +33100", a
                // prearranged group G gives "G - N", and no contact leaves the identifier alone;
                // outgoing calls keep the plain name or identifier.
                callerName = if (prearrangedGroup != null) {
                    "${prearrangedGroup.displayName} - $callerName"
                } else if (callerName != callerParticipantDisplayName) {
                    "$callerName : $callerParticipantDisplayName"
                } else {
                    callerName
                }
            }
        }

        largeIcon = when {
            // countParticipant exceeds 1 only for PTT calls with several participants, since every
            // other type keeps the initial 1.
            countParticipant > 1 -> {
                // Set default icon for multi call
                BitmapUtil.getBitmapFromResource(R.drawable.ic_broadcast, context)
            }

            else -> {
                // Fallback order: contact photo, then the ContactUtil default bitmap, then the
                // ic_user_v2 resource if that is null too.
                var bitmap: Bitmap? = ContactUtil.getDefaultIconResources(context).defaultBitmap
                if (contactCaller != null) {
                    val bm = BitmapUtil.loadBitmapFromUri(context, contactCaller.photoUri)
                    if (bm != null) {
                        bitmap = bm
                    }
                }
                // Set default icon for single call
                bitmap ?: BitmapUtil.getBitmapFromResource(R.drawable.ic_user_v2, context)
            }
        }
    }

    init {
        STWLoggerHelper.LOGGER.d(
            Pair.create(LOG_CLASS, "fillAttributes"),
            "NOTIFICATION",
            "needToMakeNotificationFullScreen = $needToMakeNotificationFullScreen; sessionId = ${vCall.sessionIdentifier}"
        )

        // voipCall must be set before updateContactData, which reads it; isPttCall is set
        // afterwards, so nothing reached from updateContactData may rely on isPttCall or the
        // channel getters.
        voipCall = vCall
        needToMakeFullScreen = needToMakeNotificationFullScreen

        updateContactData(context, vCall)

        isPttCall = if (voipCall == null) {
            STWLoggerHelper.LOGGER.w(Pair.create(LOG_CLASS, "getRefuseCallPendingIntent"), "VOIP|VOIP_Call", "mVoipCallWaiting value = null")
            false
        } else {
            voipCall.currentCallType == 4
        }
        importanceLevel = if (isPttCall) NotificationManager.IMPORTANCE_HIGH else NotificationManager.IMPORTANCE_DEFAULT
    }
}

/**
 * Group of the conversation of the call when it is the only not suspended group and the user is a member of it
 */
private fun getPrearrangedGroupFromThread(voipCall: STWVCall, context: Context): STWGroup? {
    val groupId = voipCall.groupId
    // Both a non-empty group id and a thread id are required; the thread id is converted with
    // toInt for the messages lookup.
    if (groupId.isNullOrEmpty()) {
        return null
    }
    val threadId = voipCall.threadId ?: return null
    val threadIdValue = threadId.toInt()
    STWLoggerHelper.LOGGER.d(
        Pair.create(LOG_CLASS, "getPrearrangedGroupFromThread"),
        "VOIP|VOIP_Call",
        "threadId = $threadIdValue"
    )
    val groups = STWMessagesApi.getNonSuspendGroupsInConversation(context, threadIdValue)
    // With zero groups, or two or more, no group name is used; the single group is returned only
    // if the user is a member of it.
    if (groups == null || groups.size != 1) {
        return null
    }
    return groups.firstOrNull { it.isMember }
}

/**
 * Class label used in every log tag pair of this file.
 */
private const val LOG_CLASS = "WaitingVoipSessionNotificationKt"
