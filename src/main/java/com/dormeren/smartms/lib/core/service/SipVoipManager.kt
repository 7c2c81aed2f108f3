package com.dormeren.smartms.lib.core.service

import android.content.Context
import app.voip2.CallConfig
import app.voip2.CallConfigBuilder
import app.voip2.CallManager
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api.call.CallErrorReporter
import com.dormeren.smartms.lib.core.api.call.FallbackCallback
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.data.item.ContactItem
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.MediaType
import com.dormeren.smartms.voip.SessionSipPriority
import com.dormeren.smartms.voip.SessionType
import call.handler.CallHandler
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import core.SdkEnvironment
import account.response.ResponseResolver
import app.messaging2.ResultLogger
import app.sip.RequestContext
import app.sip.request.VoipSessionRefusedRequest
import call.handler.PTTCallHandler
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Starts the VoIP sessions the SIP side asks for. A channel session is connected the way
 * STWCallApi.connectToChannel does it: an outgoing channel call config (type 4) for the channel's
 * group id, the all-users channel of the company being group -1, started by CallManager.startCall;
 * the outcome (CallManager.startCall's result) is handed to the given callback by [report].
 */
object SipVoipManager {

    @JvmStatic
    fun getInstance(): SipVoipManager = this

    /** channelId is the numeric group id of the channel ("group:" already removed). */
    fun startVoipGroupCall(context: Context, channelId: String, isVisitorChannel: Boolean, callback: CompletionCallback?) {
        val builder = CallConfigBuilder(4, true)
        builder.channelGroupId =
            if (channelId == VoipSessionManager.getCompanyIdentifier()) -1L else channelId.toLong()
        builder.isVisitorChannel = isVisitorChannel
        val config = CallConfig(builder)
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            report(CallManager.startCall(config, context), callback)
        }
    }


    /**
     * Starts a call-out session (call type 5) to one external number — the config
     * STWCallApi.startCallOut(context, recipient, isAnonymous) builds (the number as the single
     * external participant, caller number hidden when isAnonymous) — started by
     * CallManager.startCall; the outcome reaches the callback as for startVoipGroupCall.
     */
    fun handleCallOut(context: Context, phoneNumber: String?, isAnonymous: Boolean, callback: CompletionCallback?) {
        val builder = CallConfigBuilder(5, true)
        builder.externalParticipants = listOf(STWRecipientSingle(phoneNumber ?: "", null))
        builder.isAnonymous = isAnonymous
        val config = CallConfig(builder)
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            report(CallManager.startCall(config, context), callback)
        }
    }

    /**
     * Starts an outgoing call for app.call5.CallManager's call starts: the call type from the
     * session type and media (the types the tree's CallConfigBuilder callers use: free call audio
     * 1, free call audio-video 2, walkie-talkie 4, conference 6, ambient listening 7), the resolved
     * phones as single recipients and the group contacts as group recipients, the priority
     * (SessionSipPriority read back to CallManager.toSessionSipPriority's levels), the thread, the
     * emergency flag and a numeric channel id (the company channel as -1, as startVoipGroupCall),
     * started by CallManager.startCall on IO like startVoipGroupCall; the outcome reaches
     * [completionCallback] as for startVoipGroupCall.
     */
    fun handleOutGoingCall(
        context: Context,
        phones: ArrayList<PhoneItem>?,
        groupContacts: ArrayList<ContactItem>?,
        sessionType: SessionType,
        media: MediaType,
        priority: SessionSipPriority,
        threadId: String?,
        channelIdOrRecipients: String?,
        isEmergency: Boolean,
        // No place in CallConfig for these, so they stay unused parameters.
        isZelloAvailable: Boolean,
        floorControlOrMulticast: Boolean,
        senderFirstName: String?,
        senderLastName: String?,
        completionCallback: CompletionCallback?,
        fallbackCallback: FallbackCallback?
    ) {
        val callType = when (sessionType) {
            SessionType.FREECALL -> if (media == MediaType.AUDIOVIDEO) 2 else 1
            SessionType.WALKIETALKIE -> 4
            SessionType.CONFERENCE -> 6
            SessionType.AMBIENT_LISTENING -> 7
            else -> {
                Logger.w(Pair.create("SipVoipManager", "handleOutGoingCall"), "VOIP", "no outgoing call for session type $sessionType")
                return
            }
        }
        val builder = CallConfigBuilder(callType, true)
        val recipients = ArrayList<STWRecipient>()
        phones?.forEach { phone -> recipients.add(STWRecipientSingle(phone.internationalNumber ?: "", phone.fqdn)) }
        groupContacts?.forEach { contact -> recipients.add(STWRecipientGroup(contact.groupId, contact.groupName)) }
        builder.participants = recipients
        if (priority != SessionSipPriority.UNKNOWN) {
            builder.callPriority = CallManager.sipPriorityToCode(priority)
        }
        threadId?.toIntOrNull()?.let { builder.threadId = it }
        channelIdOrRecipients?.toLongOrNull()?.let { channelId ->
            builder.channelGroupId =
                if (channelIdOrRecipients == VoipSessionManager.getCompanyIdentifier()) -1L else channelId
        }
        builder.isEmergency = isEmergency
        builder.isSecure = CallManager.isSmartRoutingEnabled(context)
        val config = CallConfig(builder)
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            report(CallManager.startCall(config, context), completionCallback)
        }
    }

    /**
     * The call permission step before a call is accepted or placed (CallHandler's companion
     * checks, as OneToOneCallHandler.checkAllPermissions runs them): phone state and microphone,
     * plus the camera for an audio-video call. The first missing one goes to [completionCallback]
     * as a CallError with CallHandler's code (25, 5 or 4) and false is returned; true when all are
     * granted. [isSessionOutgoing] changes nothing (no difference shows).
     */
    fun checkPermissions(
        context: Context,
        media: MediaType?,
        completionCallback: CompletionCallback?,
        isSessionOutgoing: Boolean
    ): Boolean {
        val missing = CallHandler.checkReadPhoneStatePermission(context)
            ?: CallHandler.checkAudioRecordPermission(context)
            ?: if (media == MediaType.AUDIOVIDEO) CallHandler.checkCameraPermission(context) else null
        if (missing != null) {
            if (completionCallback != null) {
                CallErrorReporter.reportError(missing.code, missing.message, completionCallback)
            }
            return false
        }
        return true
    }

    /**
     * The checks an outgoing session must pass before it is set up by hand (STWCallManager's live
     * stream start), the ones StartCall and the call handlers make: the application services must
     * not be blocked by the subscription (ServicesBlockingChecker, code 37, as StartCall), then the
     * phone state and microphone permissions plus the camera for a media with video (as
     * LiveStreamCallHandler.checkAllPermissions; codes 25, 5, 4). The first failure goes to
     * [completionCallback] and false is returned.
     */
    @JvmStatic
    fun canStartOutgoingSession(
        context: Context,
        media: MediaType?,
        completionCallback: CompletionCallback?,
        isSessionOutgoing: Boolean
    ): Boolean {
        if (ServicesBlockingChecker.checkServicesBlocked()) {
            Logger.w(Pair.create("SipVoipManager", "canStartOutgoingSession"), "VOIP", "Cannot start session, application services are blocked")
            if (completionCallback != null) {
                CallErrorReporter.reportError(37, "Cannot start session, application services are blocked", completionCallback)
            }
            return false
        }
        if (!checkPermissions(context, media, completionCallback, isSessionOutgoing)) {
            return false
        }
        val cameraMissing = if (media == MediaType.VIDEO) CallHandler.checkCameraPermission(context) else null
        if (cameraMissing != null) {
            if (completionCallback != null) {
                CallErrorReporter.reportError(cameraMissing.code, cameraMissing.message, completionCallback)
            }
            return false
        }
        return true
    }

    /**
     * Invites the resolved phones (single recipients) and group contacts (group recipients) to the
     * running walkie-talkie (type 4) or audio conference (type 6) call, as
     * app.voip2.inviteNewParticipants does it: a call config of the call's type (with [isOutgoing],
     * the thread and smart routing) handed to PTTCallHandler (mode 0 for walkie-talkie, 1 for
     * conference), whose handleInviteNewParticipant updates the conversation and sends the
     * invitation. Any other call type is refused with code 8; the outcome reaches [callback].
     */
    fun inviteParticipants(
        context: Context,
        phones: List<PhoneItem?>?,
        contacts: List<ContactItem?>?,
        isOutgoing: Boolean,
        threadId: String?,
        call: STWVCall?,
        callback: CompletionCallback?
    ) {
        if (call == null) {
            if (callback != null) {
                CallErrorReporter.reportError(8, "Cannot invite participant, call does not exist", callback)
            }
            return
        }
        val callType = call.currentCallType
        if (callType != 4 && callType != 6) {
            Logger.w(Pair.create("SipVoipManager", "inviteParticipants"), "VOIP", "session type is not walkie talkie nor conference call")
            if (callback != null) {
                CallErrorReporter.reportError(8, "Incorrect session type, session type should be WALKIE TALKIE or CONFERENCE ", callback)
            }
            return
        }
        val recipients = ArrayList<STWRecipient>()
        phones?.filterNotNull()?.forEach { phone -> recipients.add(STWRecipientSingle(phone.internationalNumber ?: "", phone.fqdn)) }
        contacts?.filterNotNull()?.forEach { contact -> recipients.add(STWRecipientGroup(contact.groupId, contact.groupName)) }
        val builder = CallConfigBuilder(callType, isOutgoing)
        builder.participants = recipients
        threadId?.toIntOrNull()?.let { builder.threadId = it }
        builder.isSecure = CallManager.isSmartRoutingEnabled(context)
        val config = CallConfig(builder)
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            report(PTTCallHandler(context, config, if (callType == 4) 0 else 1).handleInviteNewParticipant(call), callback)
        }
    }

    /**
     * Hands a call start's or invitation's result to [callback]: the session on success, else a
     * CallError with the result's code and message (CallConfig keeps no connection callback).
     */
    private fun report(result: ApiResult<STWVCall>, callback: CompletionCallback?) {
        if (callback == null) {
            return
        }
        when (result) {
            is ApiResult.Success -> callback.onCompletion(result.data)
            is ApiResult.Error -> CallErrorReporter.reportError(result.error?.code ?: 0, result.error?.message, callback)
        }
    }

    /**
     * Tells the caller over SIP that its session invitation was refused (VoipSessionRefusedRequest
     * to smartms-voip@hosts, OriginalFrom the caller); the outcome is only logged (ResultLogger 19).
     */
    fun sendVoipSessionRefusedRequest(
        sessionId: String,
        reason: String,
        hosts: String?,
        isEmergencyCall: Boolean,
        isBroadcastCall: Boolean,
        originalFrom: String
    ) {
        val request = VoipSessionRefusedRequest(SdkEnvironment.sdkState.context)
        request.sessionId = sessionId
        request.reason = reason
        request.toId = hosts
        request.emergencyCall = isEmergencyCall
        request.broadcastCall = isBroadcastCall
        request.originalFrom = originalFrom
        SmartMSSender.getInstance().sendNetMessage(RequestContext(request, ResultLogger(19), ResponseResolver(3)), null)
    }
}
