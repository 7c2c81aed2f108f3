package call.handler

import account.AccountManager
import android.content.Context
import android.util.Pair
import app.collect.EmergencyAmbientSyncContinuation
import app.conversation.ConversationDataProvider
import app.conversation.RecipientFilterQuery
import app.messaging2.MessagingRepository2
import app.voip2.CallConfig
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.call.Participant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handler for streamed sessions. callType selects the variant: 0 is the video live stream, which
 * keeps no conversation, 1 the ambient listening session, kept in the group conversation of its
 * session group.
 */
class LiveStreamCallHandler : CallHandler {
    private val kind: Int

    constructor(context: Context, callRequest: CallConfig, callType: Int) : super(context, callRequest) {
        this.kind = callType
    }

    /** isSimCall is accepted but not stored, as in OneToOneCallHandler. */
    constructor(context: Context, callRequest: CallConfig, isSimCall: Boolean, callType: Int) : super(context, callRequest) {
        this.kind = callType
    }

    /** Streaming sends the microphone and the camera; listening only receives. */
    override fun checkAllPermissions(context: Context): CallError? {
        var callError = checkReadPhoneStatePermission(context)
        if (callError == null && kind == 0) {
            callError = checkAudioRecordPermission(context)
            if (callError == null) {
                callError = checkCameraPermission(context)
            }
        }
        return callError
    }

    /** Recipients are required; ambient listening listens to one of them only. */
    override suspend fun validateCallRequirements(): Any? {
        val recipients = callData.participants
        if (recipients.isNullOrEmpty()) {
            Logger.w(Pair.create("LiveStreamCallHandler", "checkCallParams"), "VoIP", " recipients is null or empty ")
            return CallError(1, "Cannot start  call : participants is empty ")
        }
        if (kind == 1 && recipients.size > 1) {
            Logger.w(Pair.create("LiveStreamCallHandler", "checkCallParams"), "VoIP", " participant size > 1 ")
            return CallError(1, "Cannot start  call : participant size > 1")
        }
        return null
    }

    override suspend fun registerCall(): Any? = executeBackgroundTask()

    /** A live stream needs no conversation; ambient listening finds or builds its group conversation. */
    override suspend fun prepareConversation(): Any? {
        if (kind == 0) {
            return true
        }
        dispatchRecipients()
        val recipients = callData.participants!!
        conversation = withContext(Dispatchers.IO) {
            RecipientFilterQuery(recipients, 2, 0, false, false, context).load()
        }?.let { STWConversation(it) } ?: buildGroupConversation(null)
        callData.threadId = conversation?.threadId
        callData.sessionGroupId = conversation?.conversationId
        return conversation != null
    }

    /**
     * Incoming session: ambient listening takes the conversation of its session group (built when
     * missing) and records the emergency ambient listening start in it; then the call is registered
     * and created with the received session id.
     */
    override suspend fun loadConversation(): Any? {
        if (kind == 1) {
            val sessionGroupId = callData.sessionGroupId
            if (sessionGroupId != null) {
                conversation = ConversationDataProvider.findConversation(context, sessionGroupId)
                    ?: buildGroupConversation(sessionGroupId)
            }
            conversation?.threadId?.let { EmergencyAmbientSyncContinuation().handleEmergencyAlertOn(this, it) }
        }
        val callId = (registerCall() as Number).toInt()
        callParameters = buildCallParameters()
        callParameters?.apply {
            sessionId = callData.displayName
            localId = callId.toString()
            callData.sessionGroupId?.let { setSessionGroupId(it) }
        }
        return createIncomingVCall()
    }

    private fun buildGroupConversation(sessionGroupId: String?): STWConversation? {
        val recipients = callData.participants ?: return null
        return MessagingRepository2.buildConversation(
            context, recipients, 2, callTypeCode, callData.conversationName, false,
            AccountManager.getUserName(context), null, false, false, false, sessionGroupId
        )?.let { STWConversation(it) }
    }

    override fun createVCall(callId: Int): STWVCall? {
        callParameters = buildCallParameters()
        val parameters = callParameters ?: return null
        parameters.setTo(getRecipientsString())
        parameters.localId = callId.toString()
        callData.sessionGroupId?.let { parameters.setSessionGroupId(it) }
        // Ambient listening does not reconnect by itself (as VoipSessionManager.addVoipCall).
        parameters.isAutoReconnect = kind == 0
        val msisdn = parameters.subscriberMsisdn ?: STWAccountManagerKt.getAccountPhoneNumber(context)
        val participant = VoipParticipant(
            msisdn, null, parameters.subscriberAlias, parameters.subscriberFirstname,
            parameters.subscriberLastname, null, 1
        )
        val calleeList = getParticipantsList()
        Logger.d(
            Pair.create("LiveStreamCallHandler", "startOutgoingCall"), "VoIP",
            "startOutgoingCall : swTo = ${parameters.to} - localId = ${parameters.localId} - calleeList size = ${calleeList.size}"
        )
        val voipCall = VoipSessionManager.getInstance().instantiateNewFreeCall(
            context, null, true, parameters, conversation?.threadId, participant,
            mapOf(Participant.State.INVITED to calleeList), false, null, callData.retryCount
        )
        voipCall?.startSession()
        return voipCall
    }

    /** Ambient listening messages are 20 outgoing and 19 incoming; a live stream has none. */
    override val threadDate: Long
        get() = if (kind == 0) 0L else if (callData.isOutgoing) 20L else 19L

    override val callTypeCode: Int
        get() = 0

    override val callStartTime: Long
        get() = 0L

    override val isSyncConversation: Boolean
        get() = false

    override val syncKey: String?
        get() = null
}
