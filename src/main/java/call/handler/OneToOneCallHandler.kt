/*
 * Drives one-to-one calls, with callType choosing where recipients live: 0 reads and writes
 * callData.externalParticipants, while 1 and any other value use callData.participants. Validation
 * either accepts an existing 1-to-1 thread or requires exactly one recipient, stripping an
 * anonymous prefix and flagging the call anonymous. Incoming calls flow through loadConversation:
 * drop the transferor from participants, prepare the conversation, register the call for an id,
 * build parameters and create the incoming call. Outgoing calls go through createVCall, which
 * rebuilds parameters, fills them per callType and starts a free call on the conversation's
 * thread. The inherited conversation field set during validation is read later when the call is
 * created.
 */
package call.handler

import com.dormeren.smartms.R

import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import android.content.Context
import android.util.Pair
import app.conversation.ConversationDataProvider
import app.media.CommonUtil
import app.voip2.CallConfig
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.call.Participant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class OneToOneCallHandler : CallHandler {
    /**
     * Set once by either constructor; every per-type branch below switches on it.
     */
    private val callType: Int

    constructor(context: Context, callRequest: CallConfig, callType: Int) : super(
        context,
        callRequest
    ) {
        this.callType = callType
    }

    /**
     * Builds the handler the same way as the three-argument constructor.
     */
    constructor(
        context: Context,
        callRequest: CallConfig,
        isSimCall: Boolean,
        callType: Int
    ) : super(context, callRequest) {
        this.callType = callType
    }

    override suspend fun loadConversation(): Any? =
        handleIncomingCall()

    /**
     * Type 0 validates external participants; every other type validates the internal participant
     * list.
     */
    override suspend fun validateCallRequirements(): Any? {
        when (callType) {
            0 -> return checkCallParamsFor1To1Call(callData.externalParticipants)
            1 -> return checkCallParamsFor1To1Call(callData.participants)
            else -> return checkCallParamsFor1To1Call(callData.participants)
        }
    }

    /**
     * Types 0 and 1 need phone-state and audio-record permissions; any other type also needs the
     * camera. Checks stop at the first missing permission, whose error is returned.
     */
    override fun checkAllPermissions(context: Context): CallError? {
        when (callType) {
            0, 1 -> {
                var callError = checkReadPhoneStatePermission(context)
                if (callError == null) {
                    callError = checkAudioRecordPermission(context)
                }
                return callError
            }
        }
        var callError = checkReadPhoneStatePermission(context)
        if (callError == null) {
            callError = checkAudioRecordPermission(context)
            if (callError == null) {
                callError = checkCameraPermission(context)
            }
        }
        return callError
    }

    override suspend fun registerCall(): Any? = executeBackgroundTask()

    override suspend fun prepareConversation(): Any? =
        withContext(Dispatchers.Default) { CallConversationPreparer(this@OneToOneCallHandler).prepare1To1CallConversation() }

    /**
     * Depends only on direction and type: outgoing gives 5 for types 0 and 1 and 6 otherwise;
     * incoming gives 1 and 2 respectively.
     */
    override val threadDate: Long
        get() {
            when (callType) {
                0 -> return if (callData.isOutgoing) {
                    5L
                } else {
                    1L
                }
                1 -> return if (callData.isOutgoing) {
                    5L
                } else {
                    1L
                }
            }
            return if (callData.isOutgoing) {
                6L
            } else {
                2L
            }
        }

    /**
     * Type 0 always yields 1, type 1 yields 1 only in the external-only case below, and any other
     * type yields 0.
     */
    override val callTypeCode: Int
        get() {
            when (callType) {
                0 -> return 1
                1 -> {
                    // external subtype only when there are external participants and no other participants
                    if (callData.participants.isNullOrEmpty()) {
                        val externalParticipants = callData.externalParticipants
                        if (externalParticipants != null && !externalParticipants.isEmpty()) {
                            Logger.d(
                                Pair.create("FreeCallHandler", "getThreadSubtypeFromConfig"),
                                "VoIP",
                                " ConversationSubTypes.EXTERNAL "
                            )
                            return 1
                        }
                    }
                    Logger.d(
                        Pair.create("FreeCallHandler", "getThreadSubtypeFromConfig"),
                        "VoIP",
                        " ConversationSubTypes.NORMAL "
                    )
                    return 0
                }
            }
            return 0
        }

    /**
     * Every branch returns 0, so no start time is preset for any call type.
     */
    override val callStartTime: Long
        get() {
            when (callType) {
                0 -> return 0L
                1 -> return 0L
            }
            return 0L
        }

    override val isSyncConversation: Boolean
        get() {
            when (callType) {
                0 -> return false
                1 -> return false
            }
            return false
        }

    /**
     * Only type 0 has a sync key, read from the one_to_one string resource.
     */
    override val syncKey: String?
        get() {
            when (callType) {
                0 -> return context.getString(R.string.one_to_one)
                1 -> return null
            }
            return null
        }

    /**
     * The steps run in this order because each feeds the next: the conversation is prepared before
     * the call is registered, the registered id goes into freshly built parameters, and those
     * parameters are used to create the incoming call.
     */
    private suspend fun handleIncomingCall(): Any? {
        Logger.d(
            Pair.create("BaseOneToOneCallHandler", "handleIncomingCall"),
            "VoIP",
            " handle incoming call"
        )
        val callData = callData
        // For a transferred call the transferor is removed from participants; e.g. participants
        // [A, T] where T's international number equals the transferor identifier leave [A].
        callData.direction?.run {
            callTransferor?.let {
                callData.participants = callData.participants?.filterNot { STWRecipient: STWRecipient ->
                    STWRecipient is STWRecipientSingle && STWRecipient.internationalNumber == it.identifier
                }?.let {
                    // Copied into an ArrayList; a null participants list stays null.
                    ArrayList(it)
                }
            }
        }

        withContext(Dispatchers.Default) { CallConversationPreparer(this@OneToOneCallHandler).prepare1To1CallConversation() }

        // The cast expects executeBackgroundTask to return an Int here; any other result throws
        // ClassCastException.
        val callId = executeBackgroundTask() as Int
        callParameters = buildCallParameters()
        // Incoming calls use the display name as session id and the call id as localId.
        applyCallIds(callId)

        return createIncomingVCall()
    }

    private fun clearRecipient(dest: STWRecipientSingle) {
        // Do nothing
    }

    /**
     * Returns null to accept, otherwise a CallError. A thread id takes precedence: the recipients
     * list is then not checked and the result depends only on the thread's type.
     */
    fun checkCallParamsFor1To1Call(recipients: List<STWRecipient>?): CallError? {
        Logger.i(
            Pair.create("BaseOneToOneCallHandler", "checkCallParamsFor1To1Call"),
            "VoIP",
            (" checking recipients for call type " +
                    callData.callType + " ")
        )
        val threadId = callData.threadId
        if (threadId != null) {
            // Kept in the inherited conversation field; createVCall later passes its threadId to
            // the session manager.
            conversation =
                ConversationDataProvider.getThreadById(context, threadId)?.let {
                    STWConversation(it)
                }
            if (conversation != null) {
                when (conversation!!.conversationType) {
                    // Type 0 is the only thread type accepted; other types yield error 11, and a
                    // thread that cannot be loaded yields error 9.
                    0 -> // Thread is found
                        return null
                    else -> {
                        Logger.w(
                            Pair.create("BaseOneToOneCallHandler", "checkCallParamsFor1To1Call"),
                            "VoIP",
                            " trying to trigger a 1To1 call in thread with type " +
                                    (if (conversation != null) conversation!!.conversationType else null) +
                                    " "
                        )
                        return CallError(
                            11,
                            "Cannot start 1to1 call in thread with type different from 1To1 "
                        )
                    }
                }
            } else {
                Logger.w(
                    Pair.create("BaseOneToOneCallHandler", "checkCallParamsFor1To1Call"),
                    "VoIP",
                    " recipients are null or thread is null "
                )
                return CallError(
                    9,
                    "Cannot start  call : conversation does not exist "
                )
            }
        }
        // Without a thread exactly one recipient is required; two or more give error 1, as does a
        // null or empty list.
        if (recipients != null && !recipients.isEmpty()) {
            if (recipients.size > 1) {
                Logger.w(
                    Pair.create("BaseOneToOneCallHandler", "checkCallParamsFor1To1Call"),
                    "VoIP",
                    " participant size > 1 "
                )
                return CallError(
                    1,
                    "Cannot start  call : participant size > 1"
                )
            }
            // The cast throws if the single recipient is not an STWRecipientSingle.
            val recipient = recipients.first() as STWRecipientSingle
            val msisdnWithRemovedAnonymous = CommonUtil.removeAnonymousPrefix(
                context,
                recipient.internationalNumber
            )
            // A changed number means an anonymous prefix was stripped: the call is marked
            // anonymous and the cleaned recipient replaces the list that this callType reads.
            if (recipient.internationalNumber != msisdnWithRemovedAnonymous) {
                callData.isAnonymous = true
                recipient.internationalNumber = msisdnWithRemovedAnonymous
                setRecipient(recipient)
            }
        } else {
            Logger.w(
                Pair.create("BaseOneToOneCallHandler", "checkCallParamsFor1To1Call"),
                "VoIP",
                " INVALID_RECIPIENT "
            )
            return CallError(
                1, "Cannot start  call,INVALID_RECIPIENT "
            )
        }
        return null
    }

    /**
     * Replaces the whole list with dest alone, in the field this callType reads; for types other
     * than 0 and 1 nothing is written.
     */
    fun setRecipient(dest: STWRecipientSingle) {
        when (callType) {
            0 -> callData.externalParticipants = listOf(dest)
            1 -> callData.participants = listOf(dest)
        }
    }

    /**
     * Used on the incoming path after buildCallParameters; a null callParameters leaves nothing to
     * set.
     */
    fun applyCallIds(callId: Int) {
        callParameters?.apply {
            sessionId = callData.displayName
            localId = callId.toString()
            isAutoReconnect = true
        }
    }

    /**
     * Fills outgoing parameters after buildCallParameters: type 0 sets swOut from the other
     * recipients, type 1 sets the to field from the recipients, and both carry the anonymous flag;
     * other types set the to field without it.
     */
    fun applyCallParameters(callId: Int) {

        when (callType) {
            0 -> {
                callParameters?.apply {
                    swOut = getOtherRecipientsString()
                    localId = callId.toString()
                    isAutoReconnect = true
                    isAnonymous = callData.isAnonymous
                }
            }
            1 -> {
                callParameters?.apply {
                    setTo(getRecipientsString())
                    localId = callId.toString()
                    isAutoReconnect = true
                    isAnonymous = callData.isAnonymous
                }
            }
            else -> callParameters?.apply {
                setTo(getRecipientsString())
                localId = callId.toString()
                isAutoReconnect = true
            }
        }
    }

    /**
     * Outgoing path; relies on validation having run first, since the conversation it loads and
     * the recipient lists it may rewrite feed the parameters and the callee list.
     */
    override fun createVCall(callId: Int): STWVCall? {
        var participant: VoipParticipant
        var callParticipant: STWVCall? = null

        callParameters = buildCallParameters()
        applyCallParameters(callId)

        callParameters?.also { _callParameters ->

            var subscriberMsisdn: String? = _callParameters.subscriberMsisdn
            if (subscriberMsisdn == null) {
                subscriberMsisdn = STWAccountManagerKt.getAccountPhoneNumber(context)
            }
            participant = VoipParticipant(
                subscriberMsisdn, null,
                _callParameters.subscriberAlias,
                _callParameters.subscriberFirstname,
                _callParameters.subscriberLastname,
                null,
                1
            )
            // Every callee is placed in the INVITED state; no other state is passed.
            val calleeList: List<VoipParticipant> = getParticipantsList()
            val participantsMap = mapOf(Participant.State.INVITED to calleeList)

            Logger.d(
                Pair.create("BaseOneToOneCallHandler", "startOutgoingCall"),
                "VoIP",
                ("startOutgoingCall : swTo = ${callParameters?.to}" +
                        " - sessionID = ${callParameters?.sessionId}" +
                        " - localId = ${callParameters?.localId}" +
                        " - calleeList size = ${calleeList.size}" +
                        " ")
            )

            val voipCall = VoipSessionManager.getInstance()
                .instantiateNewFreeCall(
                    context,
                    null,
                    true,
                    _callParameters,
                    conversation?.threadId,
                    participant,
                    participantsMap,
                    false,
                    null,
                    callData.retryCount
                )

            // The session is started only when the manager returned a call; otherwise null is
            // returned.
            voipCall?.run {
                callParticipant = this
                startSession()
            }
        }
        return callParticipant
    }
}
