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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Starts the VoIP sessions the SIP side asks for. A channel session is connected the way
 * STWCallApi.connectToChannel does it: an outgoing channel call config (type 4) for the channel's
 * group id, the all-users channel of the company being group -1, started by CallManager.startCall;
 * the outcome reaches the given callback through the config's connection callback.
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
        builder.connectionCallback = callback
        val config = CallConfig(builder)
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            CallManager.startCall(config, context)
        }
    }


    /**
     * Starts a call-out session (call type 5) to one external number — the config
     * STWCallApi.startCallOut(context, recipient, isAnonymous) builds (the number as the single
     * external participant, caller number hidden when isAnonymous) — started by
     * CallManager.startCall; the outcome reaches the callback through the config's connection
     * callback, as for startVoipGroupCall.
     */
    fun handleCallOut(context: Context, phoneNumber: String?, isAnonymous: Boolean, callback: CompletionCallback?) {
        val builder = CallConfigBuilder(5, true)
        builder.externalParticipants = listOf(STWRecipientSingle(phoneNumber ?: "", null))
        builder.isAnonymous = isAnonymous
        builder.connectionCallback = callback
        val config = CallConfig(builder)
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            CallManager.startCall(config, context)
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
     * [completionCallback] through the config's connection callback.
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
        // No place in CallConfig for these (lead r24: kept as unused parameters).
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
        builder.connectionCallback = completionCallback
        val config = CallConfig(builder)
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            CallManager.startCall(config, context)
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
