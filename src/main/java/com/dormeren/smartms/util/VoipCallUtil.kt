/*
 * Decides whether a new outgoing VoIP session may start, then starts it through the STWCallManager
 * and STWEmergencyManager singletons, whose live-session state every function here reads.
 * handleStartVoipSession first refuses a repeat of the current one-to-one call via
 * existSameSession. When asked, it then runs allowStartVoipSession, which inspects the live
 * sessions and may hold channel calls, stop calls or open a hold-or-end dialog. That function
 * returns whether to proceed and whether to show the cannot-start dialog, and allowed requests are
 * then dispatched by call type. launchVideoStreaming applies its own busy checks before a live
 * stream, and two suspend helpers do their lookups on the IO dispatcher for a channel name and
 * channel notifications.
 */
package com.dormeren.smartms.util

import com.dormeren.smartms.lib.core.network.voip.VoipHelper

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.util.Pair
import android.widget.Toast
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.emergency.STWEmergencyManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.voip.service.VoipMainManager
import com.teamontherun.R
import app.contacts4.ContactHelper
import dialogs.DialogHelper
import helpers.CallStopHelper
import helpers.PutOnHoldCallback
import app.util.PutOnHoldOrEndCallListener
import android.text.TextUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.network.NetworkSettingsHelper
import app.call.notification.VoipNotificationManager
import app.notify2.CallsMainManager

/**
 * Entry point for an outgoing call. Several paths return without notifying callback: the
 * duplicate-call return, a refusal, a missing network, a missing international number or empty
 * number list, and an emergency raise with no active call; on the hold-or-end path the wrapped
 * callback is handed to the dialog listener or the recursive start instead.
 */
fun handleStartVoipSession(
    context: Context,
    contactItem: List<STWContact?>?,
    callType: Int,
    conversationItem: STWConversation?,
    isEmergencyCall: Boolean,
    isOtherCall: Boolean,
    cameraStatus: Boolean,
    isMuted: Boolean,
    isBuiltinExternalMic: Boolean,
    isFromBluetooth: Boolean,
    isFromCallKit: Boolean,
    isPendingGSMSession: Boolean,
    priority: Int,
    checkConversation: Boolean,
    callback: CompletionCallback?
) {
    // Defaults to true so that, when isPendingGSMSession is false, the allowStartVoipSession
    // checks are skipped and the call type dispatch below runs directly; the recursive call made
    // from allowStartVoipSession relies on this by passing false.
    var allowStartVoipSession = true
    // Read only when the start is refused; despite the name it leads to an error dialog, not a
    // toast.
    var needShowToast = false

    // Checked before any other rule, so repeating the current one-to-one call with the same
    // contacts and call type is refused even for emergency requests.
    val existSameCall = existSameSession(contactItem, callType)
    LOGGER.i(Pair.create("VoipCallUtilKt", "handleStartVoipSession"), "VOIP", "existSameCall = $existSameCall")
    if (existSameCall) {
        // The first contact's name fills the call_not_available message; a null contact or null
        // name gives an empty string.
        val displayName = contactItem?.get(0)?.displayName ?: ""
        LOGGER.i(Pair.create("VoipCallUtilKt", "handleStartVoipSession"), "VOIP", "contactItem = $displayName")

        Toast.makeText(
            context,
            context.getString(R.string.call_not_available, displayName),
            Toast.LENGTH_LONG
        ).show()
        return
    }

    // Read once and passed both to allowStartVoipSession and to the PTT emergency branch below, so
    // both decisions use the same value even if the allow check holds or stops calls in between.
    val emergencyIsAlreadyOnGoing = STWEmergencyApi.isActiveChannelEmergencyCallType()

    LOGGER.i(
        Pair.create("VoipCallUtilKt", "handleStartVoipSession"),
        "VOIP",
        "needVerifyAllowStartSession = $isPendingGSMSession - isChannelEmergency =  $emergencyIsAlreadyOnGoing"
    )
    // The full session check runs only when this flag is set; its result replaces both defaults,
    // giving for example (false, true) when the audio mode shows a call in progress and the new
    // call type is not 3.
    if (isPendingGSMSession) {
        val allowStartVoipSessionPair =
            allowStartVoipSession(
                context,
                isPendingGSMSession,
                callType,
                isEmergencyCall,
                isOtherCall,
                emergencyIsAlreadyOnGoing,
                contactItem,
                conversationItem,
                cameraStatus,
                isMuted,
                isBuiltinExternalMic,
                priority,
                checkConversation,
                callback
            )

        allowStartVoipSession = allowStartVoipSessionPair.first
        needShowToast = allowStartVoipSessionPair.second
    }

    LOGGER.i(Pair.create("VoipCallUtilKt", "handleStartVoipSession"), "VOIP", "allowStartVoipSession = $allowStartVoipSession")
    LOGGER.i(Pair.create("VoipCallUtilKt", "handleStartVoipSession"), "VOIP", "needShowToast = $needShowToast")
    LOGGER.i(Pair.create("VoipCallUtilKt", "handleStartVoipSession"), "VOIP", "isEmergencyCall = $isEmergencyCall")

    /**
     * check if the session implies the back and allowed
     */
    if (allowStartVoipSession) {
        // This check comes after allowStartVoipSession, which may already have put channel calls
        // on hold, so the failure branch below resumes on-hold sessions rather than leaving them
        // held.
        if (app.util.VoipCallUtil.checkNetwork(context)) {
            // Wraps the caller's callback for most start requests: success is forwarded unchanged,
            // while an error first resumes on-hold sessions and is then forwarded. The emergency
            // PTT paths use the raw callback and skip that resume step.
            val callListener: CompletionCallback = object : CompletionCallback {
                override fun onCompletion(vCall: STWVCall) {
                    LOGGER.i(Pair.create("VoipCallUtilKt", "handleStartCallOutSession"), "VOIP", "Call out is started")
                    if (callback != null) {
                        callback.onCompletion(vCall)
                    }
                }

                override fun onError(error: CallError) {
                    LOGGER.i(
                        Pair.create("VoipCallUtilKt", "handleStartCallOutSession"),
                        "VOIP",
                        "Call is not started, error = " + error.message
                    )
                    app.util.VoipCallUtil.resumeOnHoldSessions(0L)
                    if (callback != null) {
                        callback.onError(error)
                    }
                }
            }
            // Only the first contact is used for free and video calls: a subscriber contributes
            // its single phone, an external contact the first entry of its phone list, and any
            // other contact type or a null entry yields no number.
            val contact = contactItem?.getOrNull(0)
            val toContact =
                if (contact is STWSubscriber) contact.phone else if (contact is STWExternalContact) contact.phones?.get(
                    0
                ) else null

            // Free and video calls start only when the chosen phone has an international number;
            // otherwise no call is started and neither listener nor callback is called.
            if (callType == STWVCall.STWVCallType.STWVFreeCallType) {
                toContact?.internationalNumber?.let {
                    STWCallManager.getInstance().startFreeCall(context, it, priority, callListener)
                }
            } else if (callType == STWVCall.STWVCallType.STWVCallVideoCallType) {
                toContact?.internationalNumber?.let {
                    STWCallManager.getInstance().startVideoCall(context, it, priority, callListener)
                }

            } else if (callType == STWVCall.STWVCallType.STWVCallPTTCallType) {
                // Emergency PTT has three outcomes: refusal with an error dialog when an emergency
                // is ongoing but the channel cannot be raised, raising the current active call
                // when it can, or a new emergency call when no emergency is ongoing.
                if (isEmergencyCall) {
                    if (emergencyIsAlreadyOnGoing) {
                        // This check only logs; whether the request proceeds depends solely on
                        // canRaiseChannelToEmergencyMode below.
                        if (STWEmergencyApi.isExistRaisedChannelByCurrentUser()) {
                            LOGGER.d(
                                Pair.create("VoipCallUtilKt", "handleStartVoipSession"),
                                "VOIP",
                                "Already Exist raised channel by the current user"
                            )
                        }
                        if (!STWEmergencyApi.canRaiseChannelToEmergencyMode()) {
                            // The dialog is posted to the main looper so it is shown on the UI
                            // thread whatever thread calls this, while callback.onError below runs
                            // at once on the calling thread, so the error can reach the caller
                            // before the dialog appears.
                            Handler(Looper.getMainLooper()).post {
                                // show an error dialog
                                displayErrorDialog(
                                    context,
                                    context.getString(R.string.raise_to_emergency_cannot_raise_title_error),
                                    context.getString(R.string.raise_to_emergency_cannot_raise_message_error),
                                    context.getString(R.string.dialog_ok_text),
                                    null,
                                    null
                                )
                            }
                            // Code 23 is reported with a fixed message, and the listener's
                            // resume-on-hold step is not run on this path.
                            if (callback != null) {
                                callback.onError(
                                    CallError(23, "Cannot raise to channel, reason : CANNOT_RAISE_TO_CHANNEL")
                                )
                            }

                        } else {
                            //raise to emergency

                            val call: STWVCall? = STWCallManager.getInstance().activeCall
                            // With no active call nothing is raised and the callback is not
                            // notified.
                            if (call != null) {
                                //get emergency call allowed for current user
                                val allowAutomaticFloorControlForEmergency =
                                    STWEmergencyManager.getInstance().isAutomaticFloorControlForEmergencyAllowed()
                                // The first argument is passed as true on this raise path and the
                                // second comes from the emergency manager's automatic floor
                                // control setting; isCallUpdated is only logged, so onCompletion
                                // below runs whatever it holds.
                                val isCallUpdated = call.updateCallParameter(
                                    true,
                                    allowAutomaticFloorControlForEmergency
                                )
                                LOGGER.d(
                                    Pair.create("VoipCallUtilKt", "handleStartVoipSession"),
                                    "VOIP", "isCallUpdated = $isCallUpdated" +
                                            " - implicitFloorRequest = $allowAutomaticFloorControlForEmergency"
                                )
                                // The same call object that was updated is handed back as the
                                // completion result.
                                callback?.onCompletion(call)
                            }
                        }
                    } else {
                        // Uses the emergency_call string as the call name and hands the caller's
                        // callback over directly; the trailing argument is null.
                        STWEmergencyManager.getInstance().startEmergencyCall(context, context.getString(R.string.emergency_call), priority, callback, null)
                    }

                } else {
                    // conversation type 1 is a one to one conversation
                    if (conversationItem != null && conversationItem.conversationType != 1) {
                        // With checkConversation the existing group thread is joined, without a
                        // priority; otherwise a new PTT session is started on the same thread id
                        // with priority, camera and Bluetooth flags.
                        if (checkConversation) {
                            STWCallManager.getInstance()
                                .joinPTTCall(context, conversationItem.threadId.toString(), callListener)

                        } else {
                            STWCallManager.getInstance().startPTTCall(
                                context,
                                conversationItem.threadId.toString(), priority,
                                cameraStatus,
                                isFromBluetooth,
                                callListener
                            )
                        }
                    } else {
                        // One-to-one conversations and requests without a conversation build an ad
                        // hoc PTT group from the contacts' phone numbers, named by the
                        // walkie-talkie group resource; a null or empty number list only logs.
                        val phoneNumbers = ContactHelper.getPhoneNumbers(contactItem)
                        if (phoneNumbers != null && phoneNumbers.isNotEmpty()) {
                            STWCallManager.getInstance().startPTTCall(
                                context,
                                phoneNumbers, context.resources.getString(R.string.voip_walkie_talkie_group_conversation_name),
                                priority,
                                cameraStatus,
                                isFromBluetooth,
                                callListener
                            )
                        } else {
                            LOGGER.d(Pair.create("VoipCallUtilKt", "handleStartVoipSession"), "CONTACT", "users is empty")
                        }

                    }
                }
            } else if (callType == STWVCall.STWVCallType.STWVCallConferenceCallType) {
                LOGGER.i(Pair.create("VoipCallUtilKt", "handleStartVoipSession"), "VOIP", "START CONFERENCE CALL ")
                // Mirrors the PTT branch: group threads are joined or started by thread id, and
                // anything else becomes a conference among the contacts' numbers, but here an
                // empty number list is passed over without a log and no Bluetooth flag is given.
                if (conversationItem != null && conversationItem.conversationType != 1) {
                    if (checkConversation) {
                        STWCallManager.getInstance()
                            .joinAudioConferenceCall(
                                context,
                                conversationItem.threadId.toString(),
                                callListener
                            )

                    } else {
                        STWCallManager.getInstance().startConferenceCall(
                            context,
                            conversationItem.threadId.toString(),
                            priority,
                            cameraStatus,
                            callListener
                        )
                    }
                } else {
                    val phoneNumbers = ContactHelper.getPhoneNumbers(contactItem)
                    if (phoneNumbers != null && phoneNumbers.isNotEmpty()) {
                        //createConferenceCall
                        STWCallManager.getInstance().startConferenceCall(
                            context,
                            phoneNumbers, context.resources.getString(R.string.voip_conference_call_group_conversation_name),
                            priority,
                            cameraStatus,
                            callListener
                        )
                    }

                }

            }
            else if (callType == STWVCall.STWVCallType.STWVCallAmbientListeningCallType) {

                // Runs on the application-wide coroutine scope with the IO dispatcher, so this
                // function returns before the call is started and the outcome reaches the caller
                // only through callListener.
                MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO) {
                    LOGGER.i(
                        Pair.create("VoipCallUtilKt", "handleStartVoipSession"),
                        "VOIP",
                        "callType == STWVCall.STWVCallType.STWVCallAmbientListeningCallType "
                    )
                    // The user's own contact name fills the thread title format; with a null
                    // conversationItem the thread id argument becomes the string "null", because
                    // toString on a null receiver yields that text.
                    val contact = STWContactApi.getMyContactSuspended(context)
                    val format = context.getString(R.string.emergency_ambient_listening_call_thread_title)
                    val result = String.format(format, contact?.displayName)
                    // The ambient listening call is started through STWEmergencyManager, not
                    // STWCallManager, but still reports through callListener.
                    STWEmergencyManager.getInstance()
                        .startEmergencyAmbientListeningCall(
                            context,
                            conversationItem?.threadId.toString(),
                            result,
                            priority,
                            callListener
                        )
                }

            }

        } else {
            // Without a network the session is not started and only on-hold sessions are resumed;
            // the callback is not notified.
            app.util.VoipCallUtil.resumeOnHoldSessions(0L)
        }

    } else {
        // A false value comes from the hold-or-end branch (dialog shown, call started there
        // directly, or no VoIP call found) or from a refused emergency or ambient listening
        // request; in those cases no dialog is shown here.
        if (needShowToast) {
            LOGGER.i(Pair.create("VoipCallUtilKt", "handleStartVoipSession"), "VOIP", "show toast another call is in progress ")

            //start handler
            Handler(Looper.getMainLooper()).post {
                val appContext = MainApplication.context
                displayErrorDialog(
                    appContext,
                    appContext.getString(R.string.voip_cannot_start_call_dialog_title),
                    appContext.getString(R.string.voip_cannot_start_call_dialog_message),
                    appContext.getString(R.string.dialog_ok_text), null, null
                )

            }
        }

    }

}

/**
 * Starts an outgoing live video stream to the given phones and contact groups after a chain of
 * gates; each refusal ends in a log, a dialog or a toast, and callback is handed only to
 * startLiveStreamingCall, so it is not called on any refusal.
 */
fun launchVideoStreaming(
    context: Context,
    listSTWPhone: List<STWPhone>,
    listSTWContactGroup: List<STWGroup>,
    callback: CompletionCallback?
) {
    //check if video streaming is allowed
    val allowShareVideoStreaming =
        STWCallManager.getInstance().isShareVideoStreamingAllowed(context)
    //not allow
    if (!allowShareVideoStreaming) {
        LOGGER.w(
            Pair.create("VoipCallUtilKt", "handleContactSTWStartVideoStreaming"),
            "VOIP_SIP",
            "Can not start live streaming because this feature is not allowed "
        )

    } else {
        // Unlike handleStartVoipSession, which uses app.util.VoipCallUtil.checkNetwork, this path
        // uses NetworkSettingsHelper.isConnected and shows its own no-connection dialog.
        val isNetWorkAvailable = NetworkSettingsHelper.isConnected(context)
        LOGGER.i(
            Pair.create("VoipCallUtilKt", "launchVideoStreaming"),
            "VIDEO_STREAMING",
            " Network availability : $isNetWorkAvailable"
        )
        if (!isNetWorkAvailable) {
            LOGGER.i(Pair.create("VoipCallUtilKt", "launchVideoStreaming"), "VIDEO_STREAMING", " Network is not available ")

            DialogHelper.showDialog(
                context,
                R.string.video_streaming_no_connection_dialog_title, null, android.R.string.ok, 0, true, null, null
            )

        } else {
            // Any one of the busy conditions computed below refuses the stream; none of them holds
            // or stops an existing session, in contrast to allowStartVoipSession.
            val isPendingGSMSession = CallsMainManager.hasCurrentCall()
            LOGGER.i(
                Pair.create("VoipCallUtilKt", "launchVideoStreaming"),
                "VOIP",
                "existWaitingCallDisplayed = $isPendingGSMSession"
            )

            val calls = STWCallManager.getInstance().allLiveVideoStreaming
            // Only streaming sessions in status 2 or 3 set this flag; streaming sessions in other
            // statuses are left to the status-wide checks below.
            val existVideoStreamingSession = calls.any {
                it.callStatus == 2 ||
                        it.callStatus == 3
            }

            LOGGER.i(
                Pair.create("VoipCallUtilKt", "launchVideoStreaming"),
                "VOIP",
                "existVideoStreamingSession = $existVideoStreamingSession"
            )


            val callsLiveStream = STWCallManager.getInstance().containsLiveStreamCall()
            LOGGER.i(
                Pair.create("VoipCallUtilKt", "launchVideoStreaming"),
                "VOIP",
                "existActiveMediaVideoSession = $callsLiveStream"
            )

            val callsLiveVideo = STWCallManager.getInstance().containsLiveVideoCalls()
            LOGGER.i(
                Pair.create("VoipCallUtilKt", "launchVideoStreaming"),
                "VOIP",
                "existActiveMediaAudioVideoSession = $callsLiveVideo"
            )

            // Calls of any type in status 1 or 2 block the stream, even when no streaming session
            // exists.
            val hasActiveSessionWithStatusInit =
                STWCallManager.getInstance()
                    .getAllCallsWithStatus(1).isNotEmpty()
            LOGGER.i(
                Pair.create("VoipCallUtilKt", "launchVideoStreaming"),
                "VOIP",
                "existActiveSessionWithStatusInit = $hasActiveSessionWithStatusInit"
            )


            val hasActiveSessionWithStatusCalling =
                STWCallManager.getInstance()
                    .getAllCallsWithStatus(2).isNotEmpty()
            LOGGER.i(
                Pair.create("VoipCallUtilKt", "launchVideoStreaming"),
                "VOIP",
                "existActiveSessionWithStatusCalling = $hasActiveSessionWithStatusCalling"
            )

            val existOtherRecordings =
                VoipMainManager.existOtherVoipCallApplicationsRecording()
            LOGGER.i(
                Pair.create("VoipCallUtilKt", "launchVideoStreaming"),
                "VOIP",
                "existOtherVoipCallApplicationsRecording = $existOtherRecordings"
            )
            // All session checks come before the camera check, so a device that is both in a call
            // and has its camera taken shows only the already-in-call toast.
            if (isPendingGSMSession ||
                existVideoStreamingSession ||
                callsLiveStream ||
                callsLiveVideo ||
                hasActiveSessionWithStatusInit ||
                hasActiveSessionWithStatusCalling ||
                existOtherRecordings
            ) {
                LOGGER.i(
                    Pair.create("VoipCallUtilKt", "launchVideoStreaming"),
                    "VOIP",
                    "show toast another call is in progress "
                )
                Toast.makeText(
                    context,
                    context.getString(R.string.voip_already_in_call),
                    Toast.LENGTH_SHORT
                ).show()
            } else if (CommonUtil.isCameraInUse()) {
                LOGGER.i(
                    Pair.create("VoipCallUtilKt", "launchVideoStreaming"),
                    "VOIP",
                    "can not start outgoing video streaming : camera is used by another app"
                )


                Toast.makeText(
                    context,
                    context.getString(R.string.camera_already_in_use),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                LOGGER.i(
                    Pair.create("VoipCallUtilKt", "launchVideoStreaming"),
                    "VOIP",
                    "allow to start outgoing video streaming "
                )
                // The user's own phone is dropped from the recipients, so phones [me, A, B] give
                // participants [A, B].
                val participantFullContacts: MutableList<STWPhone> = ArrayList()

                for (phone in listSTWPhone) {
                    if (!phone.isMe(context)) {
                        participantFullContacts.add(phone)
                    }
                }
                // Only international numbers are sent, in the order of the input list.
                val participantPhoneNumbers = participantFullContacts.map {
                    it.internationalNumber
                }.toTypedArray()

                // Groups are addressed by the "group:" prefix plus their id and appended after the
                // phone numbers, so phones [A, B] and a group with id 7 give [A's number, B's
                // number, "group:7"].
                val arrayGroupContactId = listSTWContactGroup.map {
                    "group:" + it.groupId
                }.toTypedArray()

                // An empty recipient array, as when only the user's own phone and no groups are
                // given, is still passed on; no emptiness check happens here.
                STWCallManager.getInstance().startLiveStreamingCall(
                    context,
                    participantPhoneNumbers + arrayGroupContactId,
                    2, callback
                )
            }
        }
    }


}

/**
 * this method allow to handle GSM Session or pending call out session (waiting incoming called depending on current voip call session state)
 * @param context   the application context
 * @param checkPendingGSMSession   true if enable gsm call , otherwise false
 * @param callType   free call , video call , PTT call or conference call
 * @param isEmergencyCall  true if this is emergency call , otherwise false
 * @param isOtherCall true if this is other call , otherwise false
 * @return a couple value represent whether we can start new call and if need to show dialog
 */
fun allowStartVoipSession(
    context: Context,
    checkPendingGSMSession: Boolean,
    callType: Int,
    isEmergencyCall: Boolean,
    isOtherCall: Boolean,
    emergencyIsAlreadyOnGoing: Boolean,
    contactItem: List<STWContact?>?,
    conversationItem: STWConversation?,
    cameraStatus: Boolean,
    isMuted: Boolean,
    isBuiltinExternalMic: Boolean,
    priority: Int,
    checkConversation: Boolean,
    callback: CompletionCallback?
): Pair<Boolean, Boolean> {
    // The result is (allowed, showDialog). showDialog matters only when allowed is false, and then
    // handleStartVoipSession shows the cannot-start dialog; it starts as true, so every refusal
    // that does not clear it, including the final fallback else of the main chain, asks for that
    // dialog.
    var allowStartVoipSession = false
    var showStartAnotherAllowSessionDialog = true
    // With the flag false nothing is inspected and the result is (true, true).
    if (checkPendingGSMSession) {
        // Ambient listening requests are barred from the hold-or-end branch and are decided by the
        // override block after the main chain.
        val isAmbientListeningCall = callType == STWVCall.STWVCallType.STWVCallAmbientListeningCallType
        val containsCalls = STWCallManager.getInstance().containsCalls()
        LOGGER.i(Pair.create("VoipCallUtilKt", "allowStartVoipSession"), "VOIP", "containsCalls = $containsCalls")
        // An outgoing streaming session does not block by itself; it only refuses a new video call
        // in the two branches below that test it.
        val calls = STWCallManager.getInstance().allLiveVideoStreaming
        val existActiveOutgoingStreaming = calls.any {
            it.isSessionOutgoing
        }
        LOGGER.i(
            Pair.create("VoipCallUtilKt", "allowStartVoipSession"),
            "VOIP",
            "existActiveOutgoingStreaming = $existActiveOutgoingStreaming"
        )
        // A call in status 1 blocks every allowing branch of the main chain except the
        // streaming-only branch for conference, PTT and free calls.
        val existActiveSessionWithStatusInit =
            STWCallManager.getInstance()
                .getAllCallsWithStatus(1).isNotEmpty()
        LOGGER.i(
            Pair.create("VoipCallUtilKt", "allowStartVoipSession"),
            "VOIP",
            "existActiveSessionWithStatusInit = $existActiveSessionWithStatusInit"
        )


        // is there are cellular call in progress?
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // MODE_IN_CALL in the audio manager is the only test for a cellular call here.
        val existCellularCall = audioManager.mode == AudioManager.MODE_IN_CALL

        val existOtherRecordings = VoipMainManager.existOtherVoipCallApplicationsRecording()

        LOGGER.i(Pair.create("VoipCallUtilKt", "allowStartVoipSession"), "VOIP", "existCellularCall = $existCellularCall")
        // This refusal blocks every call type except 3 with (false, true); like the recording
        // refusal at the end, it bypasses the emergency and ambient listening overrides, so those
        // requests are refused too.
        if (existCellularCall && callType != 3) {
            LOGGER.w(
                Pair.create("VoipCallUtilKt", "allowStartVoipSession"),
                "VOIP",
                "abort start outgoing call because exist cellular call ongoing"
            )// === > abort
            allowStartVoipSession = false
            showStartAnotherAllowSessionDialog = true
        } else if (!existOtherRecordings) {
            // test if there are other ringing incoming calls
            val existActiveSessionWithStatusCalling =
                STWCallManager.getInstance()
                    .getAllCallsWithStatus(2).isNotEmpty()
            // Status 2 blocks the call-type-3 branch and the channel-holding branch but is not
            // tested by the hold-or-end branch.
            LOGGER.i(
                Pair.create("VoipCallUtilKt", "allowStartVoipSession"),
                "VOIP",
                "existActiveSessionWithStatusCalling = $existActiveSessionWithStatusCalling"
            )

            // The main chain below is entered only when containsCalls holds and some call is in
            // status 1, 2, 3 or 5; status 3 calls are kept as a list because the channel filter
            // below walks them.
            val listOfCurrentVoipItems =
                STWCallManager.getInstance().getAllCallsWithStatus(3)
            val existActiveSessionWithStatusInCall = listOfCurrentVoipItems.isNotEmpty()
            LOGGER.i(
                Pair.create("VoipCallUtilKt", "allowStartVoipSession"),
                "VOIP",
                "existActiveSessionWithStatusInCall = $existActiveSessionWithStatusInCall"
            )

            val existActiveSessionWithStatusTransferred =
                STWCallManager.getInstance()
                    .getAllCallsWithStatus(5).isNotEmpty()
            LOGGER.i(
                Pair.create("VoipCallUtilKt", "allowStartVoipSession"),
                "VOIP",
                "existActiveSessionWithStatusTransferred = $existActiveSessionWithStatusTransferred"
            )

            // True for any walkie-talkie, live or conference call; it is used only to decide
            // whether the streaming-only branch allows a new call.
            val existActiveMediaAudioSession =
                STWCallManager.getInstance().containsWalkieTalkieCalls() || STWCallManager.getInstance().containsLiveCalls() || STWCallManager.getInstance().containsConferenceCalls()
            LOGGER.i(
                Pair.create("VoipCallUtilKt", "allowStartVoipSession"),
                "VOIP",
                "existActiveMediaAudioSession = $existActiveMediaAudioSession"
            )

            val existActiveMediaAudioVideoSession =
                STWCallManager.getInstance().containsLiveVideoCalls()
            LOGGER.i(
                Pair.create("VoipCallUtilKt", "allowStartVoipSession"),
                "VOIP",
                "existActiveMediaAudioVideoSession = $existActiveMediaAudioVideoSession"
            )

            val existActiveMediaVideoSession =
                STWCallManager.getInstance().containsLiveStreamCall()
            LOGGER.i(
                Pair.create("VoipCallUtilKt", "allowStartVoipSession"),
                "VOIP",
                "existActiveMediaVideoSession = $existActiveMediaVideoSession"
            )


            // A displayed waiting call blocks every allowing branch of the chain except the
            // streaming-only branch.
            val existWaitingCallDisplayed = CallsMainManager.hasCurrentCall()
            LOGGER.i(
                Pair.create("VoipCallUtilKt", "allowStartVoipSession"),
                "VOIP",
                "existWaitingCallDisplayed = $existWaitingCallDisplayed"
            )

            // This flag chooses between the two main branches below: when false, channel calls are
            // put on hold and the call starts directly; when true, the user is asked to hold or
            // end the existing call.
            val existVoipSessionActiveOtherThanChannelAndStreamingSession =
                STWCallManager.getInstance().containsVoipCalls()
            LOGGER.i(
                Pair.create("VoipCallUtilKt", "allowStartVoipSession"),
                "VOIP",
                "existVoipSessionActiveOtherThanChannelAndStreamingSession = $existVoipSessionActiveOtherThanChannelAndStreamingSession"
            )

            // Set when any non-channel PTT call in status 3 is a broadcast call; it then bars the
            // hold-or-end branch.
            var groupHaveBroadcastCall = false

            //exclude channel
            val listWihoutChannel = ArrayList<STWVCall>()
            // Channel PTT calls are left out so only ordinary sessions count towards the
            // two-session limit; the cast to STWPTTCall is reached only for PTT calls because the
            // || short-circuits.
            for (i in listOfCurrentVoipItems.indices) {
                val call = listOfCurrentVoipItems[i]
                if (call.currentCallType != STWVCall.STWVCallType.STWVCallPTTCallType || !(call as STWPTTCall).isChannel) {
                    listWihoutChannel.add(call)
                    // Precondition: parameters must be non-null for every non-channel PTT call in
                    // status 3, as it is asserted with !!.
                    if (call.currentCallType == STWVCall.STWVCallType.STWVCallPTTCallType && call.parameters!!.isBroadcastCall) {
                        groupHaveBroadcastCall = true
                    }
                }
            }


            // Exactly two ordinary in-call sessions bar the hold-or-end branch; with one, for
            // example a single free call, the user can be offered to hold or end it, while with
            // two that branch is skipped.
            val existTowActiveSessionHolder = listWihoutChannel.size == 2
            LOGGER.i(
                Pair.create("VoipCallUtilKt", "allowStartVoipSession"),
                "VOIP",
                "existTowActiveSessionHolder = $existTowActiveSessionHolder"
            )
            // is there already a call in progress?
            if (containsCalls && (!containsCalls || existActiveSessionWithStatusInit || existActiveSessionWithStatusCalling || existActiveSessionWithStatusInCall || existActiveSessionWithStatusTransferred)
            ) {
                // is there only one video streaming session in progress and the new call to
                // start is an audio call or there only one video session in progress and the new
                // call to start is an audio or VOIP call ?
                if (callType == 3 && (!existActiveMediaVideoSession
                            && !existActiveMediaAudioVideoSession
                            && !existActiveSessionWithStatusInit
                            && !existActiveSessionWithStatusCalling && !existWaitingCallDisplayed)
                ) {
                    // Call type 3 is allowed when there is no streaming or live video session, no
                    // call in status 1 or 2 and no displayed waiting call; ordinary audio sessions
                    // in status 3 do not block it.
                    LOGGER.i(
                        Pair.create("VoipCallUtilKt", "allowStartVoipSession"),
                        "VOIP",
                        "allow start outgoing VideoStreaming session : no video streaming (in/out) session and no video call session is active"
                    )
                    // ==> allowed
                    allowStartVoipSession = true
                    showStartAnotherAllowSessionDialog = true
                } else if ((callType == STWVCall.STWVCallType.STWVCallConferenceCallType || callType == STWVCall.STWVCallType.STWVCallPTTCallType || callType == STWVCall.STWVCallType.STWVFreeCallType) && existActiveMediaVideoSession && !existActiveMediaAudioVideoSession && !existActiveMediaAudioSession) {
                    // Conference, PTT and free calls may run alongside a lone streaming session,
                    // but only when no live video session and no walkie-talkie, live or conference
                    // call is running.
                    LOGGER.i(
                        Pair.create("VoipCallUtilKt", "allowStartVoipSession"),
                        "VOIP",
                        "allow start outgoing Live/POC session : exist only one video streaming (in/out) session"
                    )
                    // ==> allowed
                    allowStartVoipSession = true
                    showStartAnotherAllowSessionDialog = true

                } else if ((callType == STWVCall.STWVCallType.STWVCallPTTCallType || callType == STWVCall.STWVCallType.STWVFreeCallType || callType == STWVCall.STWVCallType.STWVCallVideoCallType || callType == 5 || callType == STWVCall.STWVCallType.STWVCallConferenceCallType) && containsCalls && !existVoipSessionActiveOtherThanChannelAndStreamingSession && !existActiveSessionWithStatusInit && !existActiveSessionWithStatusCalling && !existWaitingCallDisplayed
                ) {

                    // A video call is refused here when an outgoing stream exists, and showDialog
                    // stays true so the cannot-start dialog is shown.
                    if (callType == STWVCall.STWVCallType.STWVCallVideoCallType && existActiveOutgoingStreaming) {
                        LOGGER.i(
                            Pair.create("VoipCallUtilKt", "allowStartVoipSession"),
                            "VOIP",
                            "not start video call in case exist an outgoing Video Streaming"
                        )
                        // ==> not allowed
                        allowStartVoipSession = false
                        showStartAnotherAllowSessionDialog = true
                    } else {
                        // including persistent channel
                        val channelCalls = STWCallManager.getInstance().allChannelCalls
                        // Channels are put on hold unless this is an emergency request while an
                        // emergency is already ongoing; either way the request is then allowed
                        // with (true, true).
                        if (channelCalls.isNotEmpty() && (!isEmergencyCall || !emergencyIsAlreadyOnGoing)) {
                            for (channelCall in channelCalls) {
                                // The active call is read inside the loop rather than once, so
                                // each comparison uses the active call as it stands after the
                                // earlier channels were handled.
                                val activePTTCallCandidate = STWCallManager.getInstance().activeCall
                                // A channel is held when there is no active call, its priority
                                // value is lower than the active call's, or it is not talking;
                                // with the active call at priority 5, a talking channel at 3 is
                                // held and a talking channel at 7 stays live.
                                if (activePTTCallCandidate == null || channelCall.priority < activePTTCallCandidate.priority || !channelCall.isPocTalking) {
                                    channelCall.putOnHold()
                                }
                            }
                        }
                        LOGGER.i(
                            Pair.create("VoipCallUtilKt", "allowStartVoipSession"),
                            "VOIP",
                            "allow start outgoing Live/POC session : exist only channel sessions active (and put it on hold)"
                        )
                        // ==> allowed
                        allowStartVoipSession = true
                        showStartAnotherAllowSessionDialog = true
                    }

                } else if (!isEmergencyCall && !isOtherCall && !isAmbientListeningCall && !groupHaveBroadcastCall
                    &&
                    (callType == STWVCall.STWVCallType.STWVCallPTTCallType || callType == STWVCall.STWVCallType.STWVFreeCallType || callType == STWVCall.STWVCallType.STWVCallVideoCallType || callType == 5 || callType == STWVCall.STWVCallType.STWVCallConferenceCallType) && existVoipSessionActiveOtherThanChannelAndStreamingSession && !existActiveSessionWithStatusInit && !existWaitingCallDisplayed && !existTowActiveSessionHolder
                ) {
                    //first call incoming/outgoing

                    if (callType == STWVCall.STWVCallType.STWVCallVideoCallType && existActiveOutgoingStreaming) {
                        // Here showDialog keeps its initial true, so the caller shows the
                        // cannot-start dialog.
                        LOGGER.i(
                            Pair.create("VoipCallUtilKt", "allowStartVoipSession"),
                            "VOIP",
                            "not start video call in case exist an outgoing VideoStreming"
                        )
                        // ==> not allowed
                        allowStartVoipSession = false
                    } else {
                        // An outgoing ambient listening call takes precedence over asking the
                        // user: it is put on hold and the new call is allowed with (true, true).
                        val ambientListeningCall =
                            STWCallManager.getInstance().outgoingEmergencyAmbientListeningCalls().firstOrNull()
                        if (ambientListeningCall != null) {
                            ambientListeningCall.putOnHold()
                            allowStartVoipSession = true
                        } else {
                            // The first call in allVoipCalls is the one offered for hold or end;
                            // with none, nothing is shown and the result is (false, false), so the
                            // request ends without any dialog.
                            val secondCall: STWVCall? = STWCallManager.getInstance().allVoipCalls.getOrNull(0)
                            if (secondCall != null) {
                                val channelName: String? = null

                                LOGGER.i(
                                    Pair.create("VoipCallUtilKt", "showPopPutOnHoldOrEndCall"),
                                    "VOIP|WAITING_CALL",
                                    " show PopPutOnHoldeOrEndCall"
                                )
                                val list = ArrayList<String>()
                                // The description fills both option labels of the dialog.
                                val callDescription = app.util.VoipCallUtil.getCallDisplayName(context, secondCall)

                                // This wrapped callback, not the raw one, is what both the direct
                                // restart and the dialog listener receive.
                                val callBackPutOnHoldAndStartVoipSession =
                                    PutOnHoldCallback(callback)


                                // When iAmOnHold() is true for a free call or a call of type 5, no
                                // dialog is shown and the request is restarted at once.
                                if (secondCall.iAmOnHold() && (secondCall.currentCallType == STWVCall.STWVCallType.STWVFreeCallType || secondCall.currentCallType == 5)) {
                                    LOGGER.i(
                                        Pair.create("VoipCallUtilKt", "showPutOnHoldOrEndCallDialog"),
                                        "VOIP|WAITING_CALL",
                                        "No need to show popUp set current session as onHold and start outgoing call"
                                    )

                                    if (!TextUtils.isEmpty(channelName)) {
                                        app.call5.CallManager.startChannelCall(
                                            context,
                                            channelName!!,
                                            false,
                                            callBackPutOnHoldAndStartVoipSession
                                        )
                                    } else {

                                        // The recursive call passes false for isPendingGSMSession,
                                        // so it skips this function and starts the call directly;
                                        // this function then returns (false, false), so the outer
                                        // handleStartVoipSession neither starts the call a second
                                        // time nor shows a dialog.
                                        handleStartVoipSession(
                                            context,
                                            contactItem,
                                            callType,
                                            conversationItem, isEmergencyCall,
                                            false,
                                            cameraStatus,
                                            isMuted,
                                            isBuiltinExternalMic,
                                            false,
                                            false,
                                            false,
                                            priority,
                                            checkConversation,
                                            callBackPutOnHoldAndStartVoipSession
                                        )

                                    }
                                } else {


                                    // The dialog lists the hold option first and the end option
                                    // second, each naming the existing call by its description.
                                    list.add(
                                        context.getString(
                                            R.string.voip_second_call_put_on_hold_option,
                                            callDescription
                                        )
                                    )


                                    list.add(
                                        context.getString(
                                            R.string.voip_second_call_end_option,
                                            callDescription
                                        )
                                    )
                                    val title = context.getString(R.string.options_dialog_title)
                                    // The listener is given the existing call, both callbacks and
                                    // the request parameters except isOtherCall; what follows each
                                    // choice is decided inside it.
                                    val listener = PutOnHoldOrEndCallListener(
                                        secondCall,
                                        channelName,
                                        context,
                                        checkConversation,
                                        callback,
                                        isBuiltinExternalMic,
                                        contactItem,
                                        callType,
                                        conversationItem,
                                        isEmergencyCall,
                                        cameraStatus,
                                        priority,
                                        callBackPutOnHoldAndStartVoipSession,
                                        isMuted
                                    )
                                    DialogHelper.showOptionsDialog(
                                        context,
                                        title, list,
                                        true,
                                        listener
                                    )


                                }
                            }
                            // === > abort
                            allowStartVoipSession = false
                            // Reached after the dialog, after the direct restart, and when no
                            // existing call was found, giving (false, false) in all three cases.
                            showStartAnotherAllowSessionDialog = false
                        }
                    }
                } else {
                    // Any other combination of live sessions is refused with showDialog still
                    // true.
                    allowStartVoipSession = false
                }
            } else {
                // Reached when containsCalls is false or no call is in status 1, 2, 3 or 5.
                LOGGER.i(
                    Pair.create("VoipCallUtilKt", "allowStartVoipSession"),
                    "VOIP",
                    "allow start outgoing voip session : no current voip session is active "
                )
                allowStartVoipSession = true
            }

            // The overrides below run after the main chain and can replace its result: an ambient
            // listening or emergency request may end up allowed even when the chain refused it, at
            // the cost of holding channels and stopping every VoIP call.
            val outgoingEmergencyCalls = STWCallManager.getInstance().outgoingEmergencyCalls()
            val outgoingEmergencyAmbientListeningCalls =
                STWCallManager.getInstance().outgoingEmergencyAmbientListeningCalls()
            val existActiveOutgoingEmergencyCall = outgoingEmergencyCalls.isNotEmpty()
            val existActiveOutgoingEmergencyAmbientListeningCall =
                outgoingEmergencyAmbientListeningCalls.isNotEmpty()
            LOGGER.i(
                Pair.create("VoipCallUtilKt", "allowStartVoipSession"),
                "VOIP",
                "existActiveOutgoingEmergencyCall = $existActiveOutgoingEmergencyCall" +
                        " , existActiveOutgoingEmergencyAmbientListeningCall = $existActiveOutgoingEmergencyAmbientListeningCall" +
                        " isEmergencyCall = $isEmergencyCall , isAmbientListeningCall = $isAmbientListeningCall"
            )
            if (isAmbientListeningCall) {
                LOGGER.i(
                    Pair.create("VoipCallUtilKt", "allowStartVoipSession"),
                    "VOIP",
                    "Exist active voip session different to outgoing ambient listening call : stop active session and start outgoing emergency ambient listening call"
                )
                // Ambient listening is decided entirely here: a denied permission or an existing
                // outgoing ambient listening call gives (false, false) with no dialog; otherwise
                // all channels are held, all VoIP calls are stopped and the request is allowed.
                val isEmergencyAmbientListeningCallAllowed =
                    STWEmergencyManager.getInstance().isEmergencyAmbientListeningAllowed(context)
                LOGGER.i(
                    Pair.create("VoipCallUtilKt", "allowStartVoipSession"),
                    "EMERGENCY",
                    "isEmergencyAmbientListeningCallAllowed = $isEmergencyAmbientListeningCallAllowed"
                )
                if (!isEmergencyAmbientListeningCallAllowed) {
                    LOGGER.w(
                        Pair.create("VoipCallUtilKt", "allowStartVoipSession"),
                        "VOIP",
                        "EmergencyAmbientListeningCall is not allowed"
                    )
                    allowStartVoipSession = false
                    showStartAnotherAllowSessionDialog = false
                } else if (existActiveOutgoingEmergencyAmbientListeningCall) {
                    LOGGER.w(
                        Pair.create("VoipCallUtilKt", "allowStartVoipSession"),
                        "VOIP",
                        "can't start Ambient Listening Call while exist already an outgoing Ambient Listening call"
                    )
                    allowStartVoipSession = false
                    showStartAnotherAllowSessionDialog = false
                } else {
                    val channelCalls = STWCallManager.getInstance().allChannelCalls
                    if (channelCalls.isNotEmpty()) {
                        for (channelCall in channelCalls) {
                            channelCall.putOnHold()
                        }
                    }
                    val allVoipCalls = STWCallManager.getInstance().allVoipCalls
                    // Every call in allVoipCalls is stopped, not only one the main chain found in
                    // conflict, and CallStopHelper is told afterwards.
                    STWCallManager.getInstance().stopCalls(context, allVoipCalls)
                    CallStopHelper.onCallsStopped(context)
                    allowStartVoipSession = true
                }
            } else if ((isEmergencyCall || isOtherCall) && !existActiveOutgoingEmergencyCall && !existActiveOutgoingEmergencyAmbientListeningCall) {
                // Emergency and other calls take this path only when no outgoing emergency or
                // ambient listening call exists; otherwise the main chain's result stands.
                LOGGER.i(
                    Pair.create("VoipCallUtilKt", "allowStartVoipSession"),
                    "VOIP",
                    "Exist active voip session different to outgoing emergency call : stop active session and start outgoing emergency call"
                )
                // Only isEmergencyCall is checked against the permission; a request with just
                // isOtherCall set skips it and always goes on to stop calls.
                val isEmergencyCallAllowed = STWEmergencyManager.getInstance().isEmergencyCallAllowed(context)
                if (isEmergencyCall && !isEmergencyCallAllowed) {
                    LOGGER.w(
                        Pair.create("VoipCallUtilKt", "allowStartVoipSession"),
                        "VOIP",
                        "EmergencyCall is not allowed"
                    )
                    allowStartVoipSession = false
                    showStartAnotherAllowSessionDialog = false
                } else {
                    val channelCalls = STWCallManager.getInstance().allChannelCalls
                    // Channels stay live when an emergency is already ongoing, unlike the ambient
                    // listening path, which holds every channel without condition.
                    if (channelCalls.isNotEmpty() && !emergencyIsAlreadyOnGoing) {
                        for (channelCall in channelCalls) {
                            channelCall.putOnHold()
                        }
                    }
                    val allVoipCalls = STWCallManager.getInstance().allVoipCalls
                    STWCallManager.getInstance().stopCalls(context, allVoipCalls)
                    CallStopHelper.onCallsStopped(context)
                    allowStartVoipSession = true
                }
            }
        } else {
            LOGGER.w(
                Pair.create("VoipCallUtilKt", "allowStartVoipSession"),
                "VOIP",
                "abort start outgoing call because exist other voip call applications"
            )
            allowStartVoipSession = false
            showStartAnotherAllowSessionDialog = true
        }
    } else {
        allowStartVoipSession = true
    }
    // first is the allow flag and second the dialog flag, read in that order by
    // handleStartVoipSession.
    return Pair(allowStartVoipSession, showStartAnotherAllowSessionDialog)
}

/**
 * check if exist a call with the same recipient and the same call type
 */
fun existSameSession(contactItem: List<STWContact?>?, callType: Int): Boolean {
    // test if it is a one to one call
    if (contactItem != null && contactItem.size > 1) {
        // Any request with more than one contact is treated as a group call and never matches; a
        // null list passes this check but cannot match later, because the recipient comparison
        // needs it non-null.
        LOGGER.i(Pair.create("VoipCallUtilKt", "existSameSession"), "VOIP", "Call is not one to one type")
        return false
    }

    // get active call
    val allVoipCalls = STWCallManager.getInstance().allVoipCalls
    if (allVoipCalls.isEmpty()) {
        LOGGER.i(Pair.create("VoipCallUtilKt", "existSameSession"), "VOIP", "no active call")
        return false
    }

    // The last entry of allVoipCalls is taken as the current call; a null entry there counts as no
    // active call.
    val currentCall = allVoipCalls[allVoipCalls.size - 1] ?: run {
        LOGGER.i(Pair.create("VoipCallUtilKt", "existSameSession"), "VOIP", "no active call")
        return false

    }

    //check if we are not in group call for the moment
    if (!TextUtils.isEmpty(currentCall.groupId)) {
        // A current call with a non-empty groupId never matches.
        LOGGER.i(Pair.create("VoipCallUtilKt", "existSameSession"), "VOIP", "active call is for group call")
        return false
    }

    //check here if we are not in any channel
    if (currentCall.currentCallType == STWVCall.STWVCallType.STWVCallPTTCallType) {
        // The cast is guarded by the PTT type check; channel PTT calls never match.
        val pttCall = currentCall as STWPTTCall
        if (pttCall.isChannel) {
            LOGGER.i(Pair.create("VoipCallUtilKt", "existSameSession"), "VOIP", "active call is channel")
            return false
        }
    }
    // Participants are compared with contacts by position, so the same people in a different order
    // do not match.
    val size = currentCall.allParticipantPhoneItems.size

    // test if the active call is a one to one call with the same subscriber
    var isSameRecipient = false
    if (contactItem != null && size == contactItem.size) {
        isSameRecipient = true
        for (i in currentCall.allParticipantPhoneItems.indices) {
            val voipPhoneItem = currentCall.allParticipantPhoneItems.get(i) as PhoneItem
            val subscriberItem = contactItem.get(i)
            // Each contact's contactId is turned into a string and compared with the participant's
            // id: contact ids [42] match a call whose single participant id is "42", while a null
            // contact or null contactId compares as the string "null".
            if ((subscriberItem?.contactId).toString() != voipPhoneItem.id) {
                isSameRecipient = false
                break
            }
        }
    }
    // Both the recipients and the call type must match, so an ongoing video call with a person
    // does not block a new free call to the same person.
    val isSameCallType =
        (currentCall.currentCallType == callType)
    LOGGER.i(
        Pair.create("VoipCallUtilKt", "existSameSession"),
        "VOIP",
        "isSameRecipient = $isSameRecipient ,isSameCallType = $isSameCallType"
    )
    return isSameRecipient && isSameCallType
}


/**
 * get channel name from channel id
 * @param context: the application context
 * @param channelId the current channel id
 * @param updateUi the callback expected to follow up the result
 */
suspend fun getChannelNameByGroupId(
    context: Context,
    channelId: String,
    updateUi: (String?) -> Unit
) {
    // All lookups and every updateUi call run on the IO dispatcher, so a caller that updates views
    // must switch threads itself; each path invokes updateUi exactly once.
    withContext(Dispatchers.IO) {

        val voipChannel = STWCallApi.getVoipChannelByGroupId(context, channelId)

        if (voipChannel == null) {
            LOGGER.w(
                Pair.create("VoipCallUtilKt", "getChannelNameByGroupId"),
                "VOIP",
                "No channel for this channel id"
            )
            updateUi.invoke(null)
            return@withContext
        }
        val isVisitorChannel = voipChannel.isVisitorChannel
        val isActiveChannel = voipChannel.isChannelActive

        LOGGER.w(
            Pair.create("VoipCallUtilKt", "getChannelNameByGroupId"),
            "VOIP",
            "isVisitorChannel = $isVisitorChannel  isActiveChannel = $isActiveChannel "
        )
        // Only an inactive visitor channel is hidden; active visitor channels and non-visitor
        // channels continue.
        if (isVisitorChannel && !isActiveChannel) {
            updateUi.invoke(null)
            return@withContext
        }

        // Precondition: channelId must parse as a Long here, otherwise toLong throws
        // NumberFormatException, even though the channel lookup above took it as a plain string.
        val groupItem = STWContactApi.getContactByGroupId(context, channelId.toLong())
        val isTransmissionDenied = groupItem?.isTransmissionDenied
        LOGGER.w(
            Pair.create("VoipCallUtilKt", "getChannelNameByGroupId"),
            "VOIP",
            "isTransmissionDenied = $isTransmissionDenied"
        )

        //handle transmission denied
        val transmissionDenied = isTransmissionDenied == true
        // A missing group yields null for isTransmissionDenied, which counts as not denied, so
        // updateUi then receives groupItem?.displayName, which is also null.
        if (transmissionDenied) {
            updateUi.invoke(null)
        } else {
            updateUi.invoke(groupItem?.displayName)
        }
    }
}

/**
 * This method will show the mcptt channel notification
 * @param context  the application context
 */
suspend fun showMCPTTVoipChannelNotification(context: Context) {
    // Two gates come first: multi-channel must be allowed and the hide_multi_channel_notification
    // resource must be false; if either fails, the function only logs.
    withContext(Dispatchers.IO) {
        //Determine should we show multi channel notifications
        if (!STWCallManager.getInstance().isMultiChannelAllowed(context)) {
            LOGGER.d(
                Pair.create("VoipCallUtilKt", "showMCPTTVoipChannelNotification"),
                "VOIP|VOIP_Channel",
                "not show channel Notification: mcptt mode not active "
            )
        } else {
            val hideMultiChannelNotification =
                context.resources.getBoolean(R.bool.hide_multi_channel_notification)
            if (hideMultiChannelNotification) {
                LOGGER.d(
                    Pair.create("VoipCallUtilKt", "showMCPTTVoipChannelNotification"),
                    "VOIP|VOIP_Channel",
                    "do not show channel Notification since 'hide_multi_channel_notification' config is enabled "
                )
            } else {
                // The channel list is read on IO and then iterated on Main, where one notification
                // is shown per channel call, keyed by its sessionIdentifier with the flag true.
                val pttCalls = STWCallManager.getInstance().allChannelCalls
                withContext(Dispatchers.Main) {
                    for (call in pttCalls) {
                        // show notification of a channel
                        val notificationManager =
                            VoipNotificationManager.getInstance(
                                context
                            )
                        notificationManager.showNotification(call.sessionIdentifier, true)
                    }
                }
            }
        }
    }
}
