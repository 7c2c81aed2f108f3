package com.dormeren.smartms.lib.core.service

import android.content.Context
import app.voip2.CallConfig
import app.voip2.CallConfigBuilder
import app.voip2.CallManager
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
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
