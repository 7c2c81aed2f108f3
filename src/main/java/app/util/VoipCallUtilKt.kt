/*
 * Gathers call helpers used before and during VoIP sessions: it reads floor and audibility state
 * of PTT and floor-control sessions, connects to channels, speaks a channel's name and starts a
 * camera stream. The main path is startVoipSession. It first refuses a repeat of the current
 * one-to-one call. It then asks allowStartVoipSession whether other sessions, a cellular call or
 * another recording VoIP app block the start, and finally opens LiveCallActivity for the first
 * selected contact's phone. When one VoIP call stands in the way, a dialog lets the user hold or
 * end it, and that choice re-enters startVoipSession with checks turned off. Call state is read
 * fresh from STWCallManager and STWCallApi on every use.
 */
@file:JvmName("VoipCallUtilKt")

package app.util

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.util.Pair
import android.widget.Toast
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.call.features.livecall.activity.LiveCallActivity
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.call.STWFloorState
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.network.voip.FloorControlChannel
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import app.async.tasks.DownloadUrlSource
import com.dormeren.smartms.lib.jitsi.JitsiMeetManager
import com.dormeren.smartms.voip.service.VoipMainManager
import dialogs.DialogHelper
import app.media.StringUtil
import app.tts.TextToSpeechManager
import com.dormeren.smartms.lib.core.api_ktx.call.events.VoipSessionEvents
import logging.LogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import preferences.PreferenceHelper
import app.notify2.CallsMainManager

/**
 * Reads the "setting_play_channel_name" preference, which is off when unset. Only when it is on
 * does it launch the speech on the Default dispatcher, so the channel lookup runs off the caller's
 * thread.
 */
fun speakChannelName(context: Context, groupId: String, sessionId: String, isIncomingCall: Boolean) {
    val shouldPlayChannelName = PreferenceHelper.getPreferences(context).getBoolean("setting_play_channel_name", false)

    STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtilKt", "channelNameToSpeech"), "USB_HARDWARE",
        "channelName = $groupId " + " && " + " Play channel feature = " + " $shouldPlayChannelName" + " ")

    if (!shouldPlayChannelName) return

    // isIncomingCall is passed as playChannelNameSpeech's sessionStarted argument. So true speaks
    // the name at once, and false defers it until the session with sessionId reports its start.
    MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.Default) {
        playChannelNameSpeech(context, groupId, isIncomingCall, sessionId)
    }
}

/**
 * Connects to a channel on the IO dispatcher: through its link attachment when attachmentId is
 * set (not -1), through sharedLink when one is given, else by its id. The outcome goes to
 * callback, or to a [CallCompletionCallback] for a group call (make it active, announce it);
 * with openChannelScreen the channel screen opens once connected.
 */
fun handleConnectToChannel(
    context: Context, channelId: Long, openChannelScreen: Boolean, isVisitorChannel: Boolean,
    attachmentId: Int, sharedLink: String?, callback: CompletionCallback?
) {
    // A callback from the caller takes precedence; without one, a CallCompletionCallback built
    // with this context handles the result.
    val resultCallback = callback ?: CallCompletionCallback(context, 1)
    // Wraps the result callback so success and error are still forwarded, while the optional
    // screen opening is added after a successful connection only.
    val connectCallback = object : CompletionCallback {
        override fun onCompletion(call: STWVCall) {
            resultCallback.onCompletion(call)
            // The screen takes the bare group id, so a session identifier such as "group:123"
            // becomes "123". The result callback runs first, so the screen opens after the result
            // has been handled.
            if (openChannelScreen) VoipCallUtil.startChannelCallActivity(context, call.sessionIdentifier.replace("group:", ""))
        }

        override fun onError(error: CallError) = resultCallback.onError(error)
    }
    MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO) {
        when {
            // Order matters: an attachmentId other than -1 wins even when sharedLink is also set.
            // channelId and isVisitorChannel are used only when neither an attachment nor a
            // non-empty link is given.
            attachmentId != -1 -> connectChannelByIdCoroutine(context, attachmentId, connectCallback)
            !sharedLink.isNullOrEmpty() -> connectChannelByLinkCoroutine(context, sharedLink, connectCallback)
            else -> ConnectToChannelCoroutine(context, channelId, isVisitorChannel, connectCallback).run()
        }
    }
}

/**
 * Speaks the display name of the group's voice channel: at once when the session has started,
 * else once its "voip.session.state_started" event comes.
 */
private suspend fun playChannelNameSpeech(context: Context, groupId: String, sessionStarted: Boolean, sessionId: String) {
    // A null channel or null display name ends the function silently: nothing is spoken and no
    // event subscription is made.
    val channelDisplayName = STWCallApi.getVoipChannelByGroupId(context, groupId)?.channelDisplayName
    LogHelper.logValue("channelName = ", channelDisplayName, STWLoggerHelper.LOGGER,
        Pair.create("VoipCallUtilKt", "channelNameToSpeech"), "VOIP")
    if (!sessionStarted) {
        channelDisplayName?.let {
            // The filter keeps only VoipSessionEvents whose sessionId matches this session. Any
            // other event type casts to null and never matches, so the one-shot subscription waits
            // for this session alone.
            STWCallApi.subscribeForSingle("voip.session.state_started",
                { event -> (event as? VoipSessionEvents)?.sessionId == sessionId }, DownloadUrlSource(it, 1))
        }
    } else if (channelDisplayName != null) {
        TextToSpeechManager.speak(channelDisplayName)
    }
}

/** True when the current user holds the floor in this PTT or floor-control channel session. */
/**
 * Starts a live video stream of this device's camera (the "add camera" action; no named
 * recipients) on the application scope; errors are shown by [videoStreamingLauncher].
 */
fun launchVideoStreaming(context: Context) {
    // The empty list means no named recipients; the launcher is a suspend call and runs on the
    // Default dispatcher rather than the caller's thread.
    MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.Default) {
        context.videoStreamingLauncher(emptyList())
    }
}

/**
 * True when the call is a PTT call or a floor-control channel and the local user is talking in it;
 * any other call type gives false.
 */
fun isUserTalking(call: STWVCall): Boolean =
    (call is STWPTTCall && call.iAmTalking()) || (call is FloorControlChannel && call.iAmTalking())

/** True when the current user's floor request on this PTT session is still pending. */
fun hasUserRequestedFloor(call: STWVCall): Boolean =
    call is STWPTTCall && call.currentFloorStateValue == STWFloorState.PENDING_REQUEST

/**
 * Checks the two audible session slots, queried with 1 and then 2 (kept as right and left). It
 * returns true as soon as one holds a different session of type 4 or 12 whose priority is at least
 * the given call's. Example: slot 1 holds a type 4 session with priority 5 and the call also has
 * priority 5, so the tie counts and the result is true. Empty slots, or ids with no call, are
 * skipped.
 */
fun hasAudibleHigherPriorityPttCall(call: STWVCall): Boolean {
    val rightAudibleSessionIdentifier = STWCallApi.getAudibleSessionId(1)
    if (rightAudibleSessionIdentifier != null) {
        val rightAudibleCall = STWCallApi.getCallWithId(rightAudibleSessionIdentifier)
        if (rightAudibleCall != null) {
            // The session id comparison keeps the call from blocking itself when it is the one
            // currently audible.
            if (rightAudibleCall.sessionID != call.sessionID && (rightAudibleCall.currentCallType == 4 || rightAudibleCall.currentCallType == 12) && rightAudibleCall.priority >= call.priority) {
                STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtilKt", "existAudiblePttCallWithHigherPriority"), "VOIP", "rightAudiblePttCall priority = " + rightAudibleCall.priority + " >= current call priority = " + call.priority)
                return true
            }
        }
    }

    // Reached only when the first slot gave no match; the same rule applies to the second slot.
    val leftAudibleCallIdentifier = STWCallApi.getAudibleSessionId(2)
    if (leftAudibleCallIdentifier != null) {
        val leftAudibleCall = STWCallApi.getCallWithId(leftAudibleCallIdentifier)
        if (leftAudibleCall != null) {
            if (leftAudibleCall.sessionID != call.sessionID && (leftAudibleCall.currentCallType == 4 || leftAudibleCall.currentCallType == 12) && leftAudibleCall.priority >= call.priority) {
                STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtilKt", "existAudiblePttCallWithHigherPriority"), "VOIP", "leftAudibleCall priority = " + leftAudibleCall.priority + " >= current call priority = " + call.priority)
                return true
            }
        }
    }
    return false
}

/**
 * Scans every call of the manager, not only pttCall, which is used just in the log line. A type 4
 * call counts only when it is a channel; a type 12 call counts whenever the user talks. The loop
 * stops at the first match.
 */
fun isIAmTalkingInChannelSession(pttCall: STWVCall): Boolean {
    val voipCallList = STWCallManager.getInstance().allCalls
    var existSessionChannelIAmTalking = false
    for (call in voipCallList) {
        // The type code decides the cast: type 4 is treated as STWPTTCall and type 12 as
        // FloorControlChannel. Short-circuit evaluation keeps each cast behind its own type check.
        if ((call.currentCallType == 4 && (call as STWPTTCall).isChannel && call.iAmTalking())
            || (call.currentCallType == 12 && (call as FloorControlChannel).iAmTalking())) {
            existSessionChannelIAmTalking = true
            break
        }
    }
    if (!existSessionChannelIAmTalking) {
        STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtilKt", "existChannelSessionIAmTalkingAndHigherPriority"), "VOIP", "channel Session I Am Talking exist = false - with priority : NA " + " - and received session with priority : "
                + pttCall.priority)
    }
    return existSessionChannelIAmTalking
}

/**
 * Starts an outgoing one-to-one call. callback gets false when the same call already exists, when
 * the checks refuse with a toast, or when the user dismisses the hold/end dialog. It gets true
 * once LiveCallActivity is started. When allowStartVoipSession opens the dialog it returns (false,
 * false), so nothing is reported here; the dialog's handler reports later by re-entering this
 * function.
 */
fun startVoipSession(
        context: Context, contactListMultiSelected: ArrayList<STWContact>,
        emergencyCalloutOrBroadcast: Boolean, playChannelName: Boolean,
        shouldCheckConditions: Boolean,
        callback: (Boolean) -> Unit) {
    var phone: STWPhone? = null

    val existSameCall = existSameSession(contactListMultiSelected)
    STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "handleStartVoipSession"),
            "VOIP", "existSameCall = $existSameCall")

    // A duplicate call is refused before any other check, with a long toast naming the first
    // selected contact.
    if (existSameCall) {
        val contactItem: STWContact? = contactListMultiSelected[0]
        val displayName = contactItem?.displayName ?: ""
        STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtilKt", "handleStartVoipSession"),
                "VOIP", "contactItem = $displayName")

        callback.invoke(false)

        Toast.makeText(context, context.getString(R.string.same_call_exists, displayName),
                Toast.LENGTH_LONG).show()
    } else {
        val isChannelEmergency = STWEmergencyApi.isActiveChannelEmergencyCallType()
        STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "handleStartVoipSession"), "VOIP",
                "needVerifyAllowStartSession = " + shouldCheckConditions + " - isChannelEmergency =  " + isChannelEmergency)
        val resultAllowStartVoipSession: Pair<Boolean, Boolean>
        val allowStartVoipSession: Boolean
        val showToast: Boolean
        // With checks off, as on the dialog re-entry path, the start is allowed outright. The
        // user's choice is not re-evaluated and the dialog cannot reappear.
        if (shouldCheckConditions) {
            resultAllowStartVoipSession = allowStartVoipSession(context, contactListMultiSelected,
                    emergencyCalloutOrBroadcast, playChannelName, isChannelEmergency, callback)
            allowStartVoipSession = resultAllowStartVoipSession.first
            showToast = resultAllowStartVoipSession.second
        } else {
            allowStartVoipSession = true
            showToast = false
        }
        STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "handleStartVoipSession"), "VOIP", "allowStartVoipSession = $allowStartVoipSession")
        STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "handleStartVoipSession"), "VOIP", "needShowToast = $showToast")
        if (allowStartVoipSession) {
            // Without network no intent is sent; resumeOnHoldSessions(0L) is called instead.
            if (!VoipCallUtil.checkNetwork(context)) {
                VoipCallUtil.resumeOnHoldSessions(0L)
            } else {
                // Only the first selected contact is dialed: a subscriber's phone or an external
                // contact's first phone. Any other contact type leaves phone null, and nothing
                // starts.
                val contactItem = contactListMultiSelected[0]
                if (contactItem is STWSubscriber) {
                    phone = contactItem.phone
                } else if (contactItem is STWExternalContact) {
                    phone = contactItem.phones?.firstOrNull()
                }
                if (phone != null) {
                    val number = phone.internationalNumber ?: return
                    val recipient = STWRecipientSingle(number, phone.fqdn)
                    val intent = Intent(context, LiveCallActivity::class.java)
                    intent.putExtra("entrance_type_start_outgoing_call", true)
                    intent.putExtra("start_outgoing_call_single_recipient", recipient)
                    // The extras tell the activity this is an outgoing start, with one recipient
                    // and a priority value of 4.
                    intent.putExtra("start_outgoing_call_priority", 4)
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                    // Activity. CLEAR_TOP closes any activities above an existing LiveCallActivity
                    // in the task.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    context.startActivity(intent)

                    callback.invoke(true)
                }
            }
        } else if (showToast) {
            STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "handleStartVoipSession"), "VOIP", "show toast another call is in progress ")
            // Posting to the main looper lets the toast show even when the caller is not on the
            // main thread; the application context is used for it.
            Handler(Looper.getMainLooper()).post {
                val appContext = MainApplication.context
                var sessionType = appContext.getString(R.string.session_type_label_call)
                // Capitalizes the first letter of the label, so a label "call" would read "Call"
                // in the message.
                sessionType = sessionType.substring(0, 1).uppercase() + sessionType.substring(1)
                Toast.makeText(
                    appContext,
                    appContext.getString(R.string.promote_to_channel_two_calls_found_wrong_state, sessionType),
                    Toast.LENGTH_SHORT
                ).show()
            }
            callback.invoke(false)
        }
    }
}

/**
 * Reports a duplicate only for a one-to-one selection, compared with the most recent VoIP call.
 * Group calls and type 4 channels never match. The call must also be type 1 and have the same
 * participants in the same order. Example: one selected subscriber with phone id 42 against a type
 * 1 call whose single participant has item id "42" gives true; an extra participant or id "43"
 * gives false.
 */
private fun existSameSession(contactListMultiSelected: ArrayList<STWContact>): Boolean {
    if (contactListMultiSelected.size > 1) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "existSameSession"), "VOIP", "Call is not one to one type")
        return false
    }
    val call = STWCallManager.getInstance().allVoipCalls.lastOrNull()
    if (call == null) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "existSameSession"), "VOIP", "no active call")
        return false
    }
    if (!StringUtil.isEmpty(call.groupId)) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "existSameSession"), "VOIP", "active call is for group call")
        return false
    }
    if (call.currentCallType == 4 && (call as STWPTTCall).isChannel) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "existSameSession"), "VOIP", "active call is channel")
        return false
    }
    var isSameRecipient = false
    // Different counts leave the flag false without comparing any items.
    if (call.allParticipantPhoneItems.size == contactListMultiSelected.size) {
        isSameRecipient = true
        // each participant must match the selected contact at the same position
        call.allParticipantPhoneItems.forEachIndexed { index, item: PhoneItem ->
            val id = when (val contact = contactListMultiSelected[index]) {
                is STWSubscriber -> contact.phone?.id
                is STWExternalContact -> contact.phones?.firstOrNull()?.id
                else -> null
            }
            // The contact's id is turned into text before it is compared with the participant's
            // id; a contact without a phone id never matches.
            if (id == null || id.toString() != item.id) {
                isSameRecipient = false
            }
        }
    }
    val isSameCallType = call.currentCallType == 1
    STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "existSameSession"), "VOIP",
            "isSameRecipient = $isSameRecipient ,isSameCallType = $isSameCallType")
    return isSameRecipient && isSameCallType
}

/**
 * Returns whether the outgoing session may start (first) and whether a toast should be shown (second).
 */
private fun allowStartVoipSession(
        context: Context, contactListMultiSelected: ArrayList<STWContact>,
        emergencyCalloutOrBroadcast: Boolean, playChannelName: Boolean,
        isChannelEmergency: Boolean, callback: (Boolean) -> Unit): Pair<Boolean, Boolean> {
    // Every session flag is read up front. The cellular and recording checks return early, then
    // the first matching branch of the chain below decides.
    val containsCalls = STWCallManager.getInstance().containsCalls()
    STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "allowStartVoipSession"), "VOIP", "containsCalls = $containsCalls")
    val existActiveOutgoingStreaming = STWCallManager.getInstance().allLiveVideoStreaming.any { it.isSessionOutgoing() }
    STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "allowStartVoipSession"), "VOIP",
            "existActiveOutgoingStreaming = $existActiveOutgoingStreaming")
    val existActiveSessionWithStatusInit = STWCallManager.getInstance().getAllCallsWithStatus(1).isNotEmpty()
    STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "allowStartVoipSession"), "VOIP",
            "existActiveSessionWithStatusInit = $existActiveSessionWithStatusInit")
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    // A phone-network call is detected through the audio mode. It, like another VoIP app that is
    // recording, refuses the start with a toast before any session state is weighed.
    val existCellularCall = audioManager.mode == AudioManager.MODE_IN_CALL
    val existOtherVoipCallApplicationsRecording = VoipMainManager.existOtherVoipCallApplicationsRecording()
    STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "allowStartVoipSession"), "VOIP",
            "existCellularCall = $existCellularCall")
    if (existCellularCall) {
        STWLoggerHelper.LOGGER.w(Pair.create("VoipCallUtilKt", "allowStartVoipSession"), "VOIP",
                "abort start outgoing call because exist cellular call ongoing")
        return Pair.create(false, true)
    }
    if (existOtherVoipCallApplicationsRecording) {
        STWLoggerHelper.LOGGER.w(Pair.create("VoipCallUtilKt", "allowStartVoipSession"), "VOIP",
                "abort start outgoing call because exist other voip call applications")
        return Pair.create(false, true)
    }

    val existActiveSessionWithStatusCalling = STWCallManager.getInstance().getAllCallsWithStatus(2).isNotEmpty()
    STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "allowStartVoipSession"), "VOIP",
            "existActiveSessionWithStatusCalling = $existActiveSessionWithStatusCalling")
    val inCallSessions = STWCallManager.getInstance().getAllCallsWithStatus(3)
    val existActiveSessionWithStatusInCall = inCallSessions.isNotEmpty()
    STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "allowStartVoipSession"), "VOIP",
            "existActiveSessionWithStatusInCall = $existActiveSessionWithStatusInCall")
    val existActiveSessionWithStatusTransferred = STWCallManager.getInstance().getAllCallsWithStatus(5).isNotEmpty()
    STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "allowStartVoipSession"), "VOIP",
            "existActiveSessionWithStatusTransferred = $existActiveSessionWithStatusTransferred")
    val existActiveMediaAudioSession = STWCallManager.getInstance().containsWalkieTalkieCalls()
            || STWCallManager.getInstance().containsLiveCalls()
            || STWCallManager.getInstance().containsConferenceCalls()
    STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "allowStartVoipSession"), "VOIP",
            "existActiveMediaAudioSession = $existActiveMediaAudioSession")
    val existActiveMediaAudioVideoSession = STWCallManager.getInstance().containsLiveVideoCalls()
    STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "allowStartVoipSession"), "VOIP",
            "existActiveMediaAudioVideoSession = $existActiveMediaAudioVideoSession")
    val existActiveMediaVideoSession = STWCallManager.getInstance().containsLiveStreamCall()
    STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "allowStartVoipSession"), "VOIP",
            "existActiveMediaVideoSession = $existActiveMediaVideoSession")
    val existWaitingCallDisplayed = CallsMainManager.hasCurrentCall()
    STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "allowStartVoipSession"), "VOIP",
            "existWaitingCallDisplayed = $existWaitingCallDisplayed")
    val existVoipSession = STWCallManager.getInstance().containsVoipCalls()
    STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "allowStartVoipSession"), "VOIP",
            "existVoipSessionActiveOtherThanChannelAndStreamingSession = $existVoipSession")

    // in-call sessions other than channels hold the line
    val activeSessionHolders = ArrayList<STWVCall>()
    var existBroadcastSession = false
    // Broadcast is looked for only among the holders, since channel PTT calls are skipped before
    // the broadcast test.
    for (call in inCallSessions) {
        if (call.currentCallType != 4 || !(call as STWPTTCall).isChannel) {
            activeSessionHolders.add(call)
            if (call.currentCallType == 4 && (call as STWPTTCall).isBroadcastCall) {
                existBroadcastSession = true
            }
        }
    }
    // Exactly two holders rules out the hold/end dialog branch below.
    val existTwoActiveSessionHolder = activeSessionHolders.size == 2
    STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "allowStartVoipSession"), "VOIP",
            "existTowActiveSessionHolder = $existTwoActiveSessionHolder")

    var allowStart: Boolean
    val needShowToast: Boolean
    // Branch 1: nothing is in status 1, 2, 3 or 5 (logged as init, calling, in-call and
    // transferred), so no session competes and the start is allowed.
    if (!containsCalls || (containsCalls && !existActiveSessionWithStatusInit && !existActiveSessionWithStatusCalling
                    && !existActiveSessionWithStatusInCall && !existActiveSessionWithStatusTransferred)) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "allowStartVoipSession"), "VOIP",
                "allow start outgoing voip session : no current voip session is active ")
        needShowToast = true
        allowStart = true
    } else if (existActiveMediaVideoSession && !existActiveMediaAudioVideoSession && !existActiveMediaAudioSession) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "allowStartVoipSession"), "VOIP",
                "allow start outgoing Live/POC session : exist only one video streaming (in/out) session")
        needShowToast = true
        allowStart = true
    } else if (containsCalls && !existVoipSession && !existActiveSessionWithStatusInit
            && !existActiveSessionWithStatusCalling && !existWaitingCallDisplayed) {
        val allChannelCalls = STWCallManager.getInstance().allChannelCalls
        if (allChannelCalls.isNotEmpty() && !isChannelEmergency) {
            for (call in allChannelCalls) {
                val currentCall = VoipCallUtil.getCurrentNonHeldCall()
                // A channel is left running only when the user is talking in it and its priority
                // is at least that of the current non-held call. Example: a talking channel at
                // priority 3 against a current call at 2 is kept; at priority 1 it is held. With
                // no current call, every channel is held.
                if (currentCall != null && call.priority >= currentCall.priority && call.isPocTalking) {
                    continue
                }
                call.putOnHold()
            }
        }
        STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "allowStartVoipSession"), "VOIP",
                "allow start outgoing Live/POC session : exist only channel sessions active (and put it on hold)")
        needShowToast = true
        allowStart = true
    } else if (!emergencyCalloutOrBroadcast && !existBroadcastSession && existVoipSession
            && !existActiveSessionWithStatusInit && !existWaitingCallDisplayed && !existTwoActiveSessionHolder) {
        val ambientListeningCall = STWCallManager.getInstance().outgoingEmergencyAmbientListeningCalls().firstOrNull()
        if (ambientListeningCall != null) {
            ambientListeningCall.putOnHold()
            needShowToast = true
            allowStart = true
        } else {
            val firstVoipCall = STWCallManager.getInstance().allVoipCalls.firstOrNull()
            if (firstVoipCall != null) {
                showPopPutOnHoldOrEndCall(context, firstVoipCall, contactListMultiSelected, playChannelName, callback)
            }
            needShowToast = false
            allowStart = false
        }
    } else {
        needShowToast = true
        allowStart = false
    }

    val outgoingEmergencyCalls = STWCallManager.getInstance().outgoingEmergencyCalls()
    val outgoingEmergencyAmbientListeningCalls = STWCallManager.getInstance().outgoingEmergencyAmbientListeningCalls()
    val existActiveOutgoingEmergencyCall = outgoingEmergencyCalls.isNotEmpty()
    val existActiveOutgoingEmergencyAmbientListeningCall = outgoingEmergencyAmbientListeningCalls.isNotEmpty()
    STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "allowStartVoipSession"), "VOIP",
            "existActiveOutgoingEmergencyCall = $existActiveOutgoingEmergencyCall" +
                    " , existActiveOutgoingEmergencyAmbientListeningCall = $existActiveOutgoingEmergencyAmbientListeningCall")
    // Applied after the branches: an emergency callout or broadcast, when no outgoing emergency or
    // ambient-listening call is active, holds channels (unless a channel emergency is active). It
    // also stops every VoIP call and any conference, and forces allowStart to true even if a
    // branch refused. needShowToast keeps its branch value. The earlier cellular and recording
    // refusals returned before this point, so this cannot override them.
    if (emergencyCalloutOrBroadcast && !existActiveOutgoingEmergencyCall && !existActiveOutgoingEmergencyAmbientListeningCall) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "allowStartVoipSession"), "VOIP",
                "Exist active voip session different to outgoing emergency call : stop active session and start outgoing emergency call")
        val allChannelCalls = STWCallManager.getInstance().allChannelCalls
        if (allChannelCalls.isNotEmpty() && !isChannelEmergency) {
            for (call in allChannelCalls) {
                call.putOnHold()
            }
        }
        val allVoipCalls = STWCallManager.getInstance().allVoipCalls
        STWCallManager.getInstance().stopCalls(context, allVoipCalls)
        STWLoggerHelper.LOGGER.i(Pair.create("JitsiRepoImpl", "stopOngoingConferenceCall"), "VOIP",
                "Stopping on going video conference call... ")
        // The conference is stopped only when this boolean resource is true; otherwise a warning
        // is logged instead.
        if (!MainApplication.context.resources.getBoolean(2131034182)) {
            STWLoggerHelper.LOGGER.w(Pair.create("JitsiRepoImpl", "stopOngoingConferenceCall"), "VIDEO_CONFERENCING",
                    "Jitsi Meeting config is disabled !")
        } else {
            JitsiMeetManager.getInstance().stopOngoingConferenceCall(context)
        }
        allowStart = true
    }
    return Pair.create(allowStart, needShowToast)
}

/**
 * Logs, then hands everything to the dialog function below; it adds no logic of its own.
 */
private fun showPopPutOnHoldOrEndCall(
        context: Context, call: STWVCall, contactListMultiSelected: ArrayList<STWContact>,
        playChannelName: Boolean, callback: (Boolean) -> Unit) {
    STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "showPopPutOnHoldOrEndCall"),
            "VOIP|WAITING_CALL", " show PopPutOnHoldeOrEndCall")
    showPutOnHoldOrEndCallDialog(context, call, contactListMultiSelected, playChannelName, callback)
}

private fun showPutOnHoldOrEndCallDialog(
        context: Context, call: STWVCall, contactListMultiSelected: ArrayList<STWContact>,
        playChannelName: Boolean, callback: (Boolean) -> Unit) {
    val options = ArrayList<String>()
    val callDisplayName = VoipCallUtil.getCallDisplayName(context, call)
    // A call the user already holds, of type 1 or 5, needs no prompt. The outgoing call is
    // restarted with checks off and emergencyCalloutOrBroadcast false.
    if (call.iAmOnHold() && (call.currentCallType == 1 || call.currentCallType == 5)) {
        STWLoggerHelper.LOGGER.i(Pair.create("VoipCallUtilKt", "showPutOnHoldOrEndCallDialog"),
                "VOIP|WAITING_CALL",
                "No need to show popUp set current session as onHold and start outgoing call")
        startVoipSession(context, contactListMultiSelected, false, playChannelName, false, callback)
    } else {
        options.add(context.getString(2132019461, callDisplayName))
        options.add(context.getString(2132019460, callDisplayName))
        val title = context.getString(2132018645)
        // Either choice re-enters startVoipSession with checks off, so the new call starts right
        // after the hold or stop without a second prompt. Dismissing the dialog reports false.
        DialogHelper.showListDialog(context, title, options, { _, position: Int ->
            // first option holds the current call, the other ends it
            if (position == 0) {
                call.putOnHold()
            } else {
                STWCallManager.getInstance().stopCalls(context, listOf(call))
            }
            startVoipSession(context, contactListMultiSelected, false, playChannelName, false, callback)
        }, { _, _ ->
            callback.invoke(false)
        })
    }
}
