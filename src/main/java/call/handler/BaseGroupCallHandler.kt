/*
 * Resolves the conversation and the prearranged-or-adhoc group type for VoIP group calls and
 * starts outgoing calls, while subclasses supply the group lookups, prefixes and feature flags.
 * For an outgoing call, validateCallRequirements may load the thread into the shared conversation
 * field. prepareCallConversationForOutgoingCall then finds or builds the conversation, sets
 * callType and isGroupCall, and writes threadId, sessionGroupId and localUri back into callData,
 * after which createVCall builds the call parameters and starts the session. For an incoming call,
 * loadConversation picks the call type from the configured prearranged group, finds or creates the
 * conversation by session group id, registers the call and creates the incoming call.
 * retrieveVoipSessionInProgressForJoin reads isGroupCall and conversation, so it finds a session
 * only after preparation has set them.
 */
package call.handler

import account.AccountManager
import android.content.Context
import android.util.Pair
import app.conversation.ConversationDataProvider
import app.conversation.RecipientFilterQuery
import app.messaging2.MessagingRepository2.buildConversation
import app.voip2.CallConfig
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.MediaType
import com.dormeren.smartms.voip.SessionType
import com.dormeren.smartms.voip.call.Participant
import database.DatabaseProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Group-call layer over CallHandler. The callType property has its JVM setter renamed to
 * setGroupCallType because the generated setter setCallType(int) would otherwise clash with the
 * abstract setCallType method declared below.
 */
abstract class BaseGroupCallHandler(
    context: Context,
    config: CallConfig
) : CallHandler(context, config) {

    // 0 while unresolved, 1 for a prearranged group call, 2 for an adhoc group call
    @set:JvmName("setGroupCallType")
    var callType: Int = 0

    /**
     * True when preparation found a non-empty prearranged thread group id or the subclass reports
     * a join; it stays false until prepareCallConversationForOutgoingCall runs, and
     * retrieveVoipSessionInProgressForJoin returns null while it is false.
     */
    var isGroupCall: Boolean = false

    // Implemented by subclass

    abstract fun isOneToOneCall(): Boolean

    /**
     * Prefix for localUri on prearranged calls, followed by the group contact id or the company
     * key; returning null leaves localUri null.
     */
    abstract fun getPrearrangedGroupPrefix(): String?

    abstract fun getAdhocGroupPrefix(): String?

    abstract fun updatePrearrangedGroup(groupContactId: Long, sessionGroupId: String): Int?

    abstract fun updateCallInProgress(conversation: STWConversation): Int?

    abstract fun getGroupSessionId(group: STWGroup): String?

    abstract fun onCallTypeResolved(callType: Int)

    /**
     * Called by createVCall with its type argument before the outgoing call is instantiated; it is
     * separate from the callType property, whose setter is named setGroupCallType on the JVM.
     */
    abstract fun setCallType(callType: Int)

    /**
     * A true result marks the call as a group call in prepareCallConversationForOutgoingCall even
     * when no thread group id was found.
     */
    abstract fun isJoinGroupCall(): Boolean

    /**
     * Passed straight to buildConversation in both the incoming and outgoing creation paths.
     */
    abstract fun isBroadcastEnabled(): Boolean

    /**
     * Passed to buildConversation; the outgoing path skips this call and uses false while callType
     * is still 0.
     */
    abstract fun isMultiSessionEnabled(): Boolean

    /** The thread identifier given to the group conversation built for the call. */
    abstract fun getThreadIdentifier(): String

    /**
     * Check if outgoing call should be allowed
     * and retrieve destination thread if needed.
     *
     * @return the [CallError] that prevents the call, or null.
     */
    override suspend fun validateCallRequirements(): Any? {
        // Checks run in a fixed order and the first failing one returns its CallError, so a
        // deny-to-transmit group is reported before any problem with the thread itself.
        Logger.d(
            Pair.create("BaseGroupCallHandler", "checkCallParams"),
            "VoIP",
            "checking recipients for call type " + callData.callType + " "
        )
        // Runs before the thread is loaded, so with a threadId the recipient lookup happens even
        // when that thread turns out not to exist.
        if (this.isDenyToTransmitGroup()) {
            Logger.d(
                Pair.create("BaseGroupCallHandler", "checkCallParamsForGroupCall"), "VoIP",
                "deny to transmit is enabled"
            )
            return CallError(
                16,
                "deny to transmit is enabled"
            )
        }


        // Either a threadId or a non-empty participant list must be present; a threadId takes
        // precedence, and the participants are then not examined here.
        callData.let {
            val threadId = it.threadId
            if (threadId != null) {
                val thread = ConversationDataProvider.getThreadById(context, threadId)
                val threadConversation = thread?.let { it1 -> STWConversation(it1) }
                // The loaded conversation is stored in the shared field even when a later check
                // rejects it, and a non-null value here sends
                // prepareCallConversationForOutgoingCall into its existing-conversation branch.
                conversation = threadConversation
                if (threadConversation != null) {
                    // 1 : ONE_TO_MANY conversation
                    if (threadConversation.conversationType == 1) {
                        Logger.w(
                            Pair.create("BaseGroupCallHandler", "checkCallParamsForGroupCall"), "VoIP",
                            " trying to trigger a call in a ONE_TO_MANY conversation "
                        )
                        return CallError(
                            11,
                            "trying to trigger a call in a ONE_TO_MANY conversation  "
                        )
                    }
                    // A conversation is rejected when it is closed, or when it is of type 2 and
                    // isActive is false; an isActive of null on a type-2 conversation does not
                    // reject it.
                    if (conversation?.isClosed == true ||
                        (conversation?.conversationType == 2 && conversation?.isActive == false)
                    ) {
                        Logger.w(
                            Pair.create("BaseGroupCallHandler", "checkCallParamsForGroupCall"), "VoIP",
                            " trying to trigger a  call in a closed conversation isclosed :" +
                                    conversation?.isClosed + "active_group " + conversation?.isActive + " "
                        )
                        return CallError(
                            10,
                            "trying to trigger a call in a closed conversation  "
                        )
                    }
                } else {
                    Logger.w(
                        Pair.create(
                            "BaseGroupCallHandler",
                            "checkCallParamsForGroupCall"
                        ), "VoIP", "  thread is null "
                    )
                    return CallError(
                        9,
                        "Cannot start  call : conversation does not exist "
                    )
                }
            } else if (!it.participants.isNullOrEmpty()) {
                // With no thread, any non-empty participant list passes here; the conversation is
                // found or built later, during preparation.
                Logger.d(
                    Pair.create("BaseGroupCallHandler", "checkCallParamsForGroupCall"), "VoIP",
                    "  participants is not empty "
                )
            } else {
                Logger.w(
                    Pair.create("BaseGroupCallHandler", "checkCallParamsForGroupCall"), "VoIP",
                    " recipients is null or threadId is null "
                )
                return CallError(
                    1,
                    "Cannot start  call : conversation does not exist or participants is empty "
                )
            }
        }
        // Null means no CallError applies and the call may proceed.
        return null
    }

    /**
     * Find the conversation associated to an incoming call,
     * create it if it does not yet exist, then complete the incoming call.
     */
    override suspend fun loadConversation(): Any? {
        // A one-to-one call without a session group id is handled only by AnonymousTeldaNia.
        // callType is not set in this branch.
        if (isOneToOneCall() && callData.sessionGroupId.isNullOrEmpty()) {
            // The one-to-one path runs the preparer on the IO dispatcher and skips the prearranged
            // or adhoc resolution, so callType keeps its previous value.
            withContext(Dispatchers.IO) {
                CallConversationPreparer(this@BaseGroupCallHandler).prepare1To1CallConversation()
            }
        } else {
            // The group type depends only on whether the configuration yields a prearranged group;
            // when it does not, the call is treated as adhoc.
            val prearrangedGroup = getPrearrangedGroupFromConfig()

            if (prearrangedGroup != null) {
                Logger.d(
                    Pair.create("BaseGroupCallHandler", "handleIncomingCall"), "VoIP",
                    " received call is prearranged "
                )
                callType = 1
            } else {
                Logger.d(
                    Pair.create("BaseGroupCallHandler", "handleIncomingCall"), "VoIP",
                    " received call is adhoc "
                )
                callType = 2
            }

            //check if the call need to have a thread
            val sessionGroupId = callData.sessionGroupId
            if (sessionGroupId != null) {
                // The stored conversation is looked up by the session group id received with the
                // call, so an existing thread is reused instead of a duplicate being created.
                conversation = ConversationDataProvider.findConversation(context, sessionGroupId)
                val existingConversation = conversation
                if (existingConversation != null) {
                    // The onConversationReady hook fires only for a conversation that already
                    // existed; a conversation created below does not trigger it.
                    onConversationReady(existingConversation)
                    val res: Int? = updateCallInProgress(existingConversation)
                    Logger.d(
                        Pair.create("BaseGroupCallHandler", "handleIncomingCall"), "VoIP",
                        " thread with received sessionGroupId = " + sessionGroupId +
                                " already exist : update call in progress field = " + res
                    )
                } else {
                    Logger.d(
                        Pair.create("BaseGroupCallHandler", "handleIncomingCall"), "VoIP",
                        " thread with received sessionGroupId = " + sessionGroupId +
                                " doesn't exist : need to create new conversation"
                    )
                    // May leave conversation null if buildConversation fails; the call is still
                    // registered and created afterwards.
                    conversation = createGroupConversation(sessionGroupId)
                }

                // Links the prearranged group contact to the received session group id, whether
                // the conversation was found or just created; nothing is linked when the group has
                // no groupId.
                if (prearrangedGroup != null) {
                    val groupContactId = prearrangedGroup.groupId
                    if (groupContactId != null) {
                        val res = updatePrearrangedGroup(groupContactId.toLong(), sessionGroupId)
                        Logger.d(
                            Pair.create("BaseGroupCallHandler", "handleIncomingCall"), "VoIP",
                            " update prearranged group (groupContactId = " + groupContactId.toLong() + " ) with " +
                                    "prearranged thread groupId = " + sessionGroupId +
                                    " according to session type : result = " + res + " "
                        )
                    }
                }
            }
        }

        // complete the call by creating the incoming call
        val registeredCallType: Int = (registerCall() as Number).toInt()
        // Parameters are built only after the conversation step, so they reflect the conversation
        // and callType chosen above.
        callParameters = buildCallParameters()
        callParameters?.setAvailableOnlyRecipients(callData.forOnlyAvailableRecipients)
        callParameters?.isBroadcastCall = callData.isBroadcastPTTCall
        // The subclass receives the value returned by registerCall, not the callType field set
        // above.
        onCallTypeResolved(registeredCallType)

        // Runs last, after the conversation exists (when it could be built) and the call has been
        // registered.
        return createIncomingVCall()
    }

    /**
     * loadConversation casts this result to Number, so a null or non-numeric result from
     * executeBackgroundTask makes that cast throw.
     */
    override suspend fun registerCall(): Any? {
        return executeBackgroundTask()
    }

    /**
     * Delegates to the outgoing preparation, whose Boolean result reports whether a conversation
     * was found or built.
     */
    override suspend fun prepareConversation(): Boolean {
        return prepareCallConversationForOutgoingCall()
    }

    /**
     * Create the group conversation of a session group.
     */
    open fun createGroupConversation(sessionGroupId: String?): STWConversation? {
        // Throws if callData.participants is null, so callers must only reach this when
        // participants were supplied with the call.
        val recipients = callData.participants!!
        val threadType: Int = callTypeCode
        val threadIdentifier: String = getThreadIdentifier()
        // withoutDismiss applies only to broadcast PTT calls; for other calls null is passed.
        val withoutDismiss: Boolean? = if (callData.isBroadcastPTTCall) callData.withoutDismiss else null
        val isMultiSession: Boolean = isMultiSessionEnabled()
        val isBroadcastEnabled: Boolean = isBroadcastEnabled()
        // The conversation type is always 2 here, unlike the outgoing path, where it falls back to
        // 0 while callType is unresolved.
        val thread = buildConversation(
            context,
            recipients,
            2,
            threadType,
            callData.conversationName,
            callData.forOnlyAvailableRecipients,
            threadIdentifier, withoutDismiss, false,
            isMultiSession, isBroadcastEnabled, sessionGroupId
        )
        return thread?.let { STWConversation(it) }
    }

    /**
     * Final, so every subclass starts its outgoing call through this sequence; the call parameters
     * are rebuilt on each call, replacing any built earlier.
     */
    final override fun createVCall(type: Int): STWVCall? {
        callParameters = buildCallParameters()
        callParameters?.setAvailableOnlyRecipients(callData.forOnlyAvailableRecipients)
        callParameters?.isBroadcastCall = callData.isBroadcastPTTCall
        setCallType(type)
        // When buildCallParameters returns null, no call is created and the method returns null.
        callParameters?.let { callParameters ->
            var localMsisdn = callParameters.subscriberMsisdn
            if (localMsisdn == null) {
                // When the parameters carry no subscriber number, the account user name stands in
                // as the local participant's identifier.
                localMsisdn = AccountManager.getUserName(context)
            }
            val localParticipant = VoipParticipant(
                localMsisdn, null,
                callParameters.subscriberAlias, callParameters.subscriberFirstname,
                callParameters.subscriberLastname, null,
                1
            )
            val participants = getParticipantsList()
            // Every callee starts in the INVITED state; no other state is put into the map.
            val calleesList = mapOf(Participant.State.INVITED to participants)
            Logger.d(
                Pair.create("BaseGroupCallHandler", "startOutgoingCall"), "VoIP",
                "startOutgoingCall : swTo = " + callParameters.to
                        + " - sessionID = " + callParameters.sessionId + " - localId = " + callParameters.localId
                        + "  - sessionGroupId = " + callParameters.sessionGroupId + "  - isBroadcastCall = "
                        + callParameters.isBroadcastCall + " - calleeList size = " + participants.size
                        + " - mergedSessionIds = " + callParameters.mergedSessionIds
            )
            // The conversation's threadId (null when there is no conversation) ties the new call
            // to its thread, and the retry count comes from callData.
            val outgoingCall = VoipSessionManager.getInstance().instantiateNewFreeCall(
                context, null, true, callParameters,
                conversation?.threadId, localParticipant, calleesList, false, null,
                callData.retryCount
            )
            // The session starts only when instantiation succeeded; a null result is returned to
            // the caller unchanged.
            if (outgoingCall != null) {
                outgoingCall.startSession()
            }
            return outgoingCall
        }
        return null
    }

    /**
     * No-op hook; loadConversation calls it only when an existing conversation is found for the
     * received session group id.
     */
    open fun onConversationReady(conversation: STWConversation) {
    }

    /**
     * Returns true as soon as one targeted group has transmission denied; conference calls are
     * never blocked by this check.
     */
    suspend fun isDenyToTransmitGroup(): Boolean {
        Logger.d(
            Pair.create("BaseGroupCallHandler", "isDenyToTransmitGroup"), "VoIP",
            "isForJoin = " + callData.isConference
        )
        if (callData.isConference) {
            return false
        }
        callData.let {
            val threadId = it.threadId
            // For an existing thread, the recipients are filtered to contacts and only those that
            // are groups are checked.
            if (threadId != null) {
                val stwRecipientsEntities: List<STWContact> =
                    STWMessagesApi.getRecipientsInConversation(context, threadId.toInt()).filterIsInstance<STWContact>()
                for (contactEntity in stwRecipientsEntities) {
                    if (contactEntity is STWGroup) {
                        val group = contactEntity
                        if (group.isTransmissionDenied) {
                            Logger.d(
                                Pair.create(
                                    "BaseGroupCallHandler",
                                    "isDenyToTransmitGroup"
                                ), "VoIP", contactEntity.displayName
                                        + "   " + contactEntity.isTransmissionDenied
                            )
                            return true
                        }
                    }
                }
            }
            // For outgoing call
            else if (it.participants != null) {
                Logger.d(
                    Pair.create("BaseGroupCallHandler", "isDenyToTransmitGroup"), "VoIP",
                    "checking by participants"
                )
                // Only recipient groups among the participants are checked; individual contacts
                // cannot trigger a denial.
                val groups: MutableList<STWRecipientGroup> = ArrayList()
                it.participants!!.forEach {
                    if (it is STWRecipientGroup) {
                        groups.add(it)
                    }
                }
                val groupIds = groups.map { group -> group.groupId.toString() }
                // The group ids are sent as strings; a null result from the lookup counts as no
                // denied group.
                val stwGroups: List<STWGroup>? = STWContactApi.getGroupsByGroupIds(context, groupIds)
                if (stwGroups != null) {
                    for (group in stwGroups) {
                        if (group.isTransmissionDenied) {
                            Logger.d(
                                Pair.create(
                                    "BaseGroupCallHandler",
                                    "isDenyToTransmitGroup"
                                ), "VoIP", "stwGroupid = " + group.groupId

                            )
                            return true
                        }
                    }
                }
            }
        }
        // Also reached when neither a threadId nor participants are set.
        return false
    }

    /**
     * Find existing group thread or create a new one.
     * Needed to group the various target sessions.
     *
     * @return true if the call has a conversation.
     */
    suspend fun prepareCallConversationForOutgoingCall(): Boolean {
        Logger.d(
            Pair.create("BaseGroupCallHandler", "prepareCallConversationForOutgoingCall"),
            "VoIP",
            " preparing conversation for call with type " + callData.callType + " "
        )
        // threadGroupId holds the prearranged group's session group id when one is known; it later
        // decides isGroupCall, the session group id given to a new conversation, and whether the
        // group must be linked afterwards.
        var threadGroupId: String? = null
        var prearrangedGroupContactId: Long? = null
        if (conversation != null) {
            Logger.d(
                Pair.create("BaseGroupCallHandler", "prepareCallConversationForOutgoingCall"), "VoIP",
                " existing conversation is  $conversation "
            )
            // The participants are rebuilt from the existing conversation, so a later
            // buildConversation or call uses the thread's recipients rather than the ones passed
            // in.
            callData.participants = buildRecipientsList()

            // For an existing thread for group re-calling
            if (conversation?.conversationType == 2) {
                // A type-2 thread counts as prearranged only when one group can be found for it;
                // callType is left unchanged for other conversation types.
                val prearrangedGroup = findSingleGroupForThread()
                if (prearrangedGroup == null) {
                    // no single prearranged group: call the existing thread as adhoc
                    callType = 2
                } else {
                    val group = STWRecipientGroup(
                        prearrangedGroup.groupId!!,
                        prearrangedGroup.displayName
                    )
                    callData.participants = listOf(group)
                    callType = 1
                    // set prearrangedGroupContactId
                    prearrangedGroupContactId = prearrangedGroup.groupId
                    // Set prearranged thread
                    threadGroupId = getGroupSessionId(prearrangedGroup)
                    // When the group's session id differs from the thread's conversation id, the
                    // conversation is looked up again; if none is found it stays null and a new
                    // one is built below.
                    if (!threadGroupId.isNullOrEmpty() &&
                        conversation?.conversationId != threadGroupId
                    ) {
                        //as the  threadGroupId(sessionGroupId) has been changed
                        conversation = ConversationDataProvider.findConversation(context, threadGroupId)
                    }
                }
            }
        } else {
            // For new thread
            dispatchRecipients()
            // Recipients are dispatched before the one-to-one or prearranged decision, so that
            // decision and the queries below see the dispatched participant list.
            dispatchOtherRecipients()
            // find if it's a prearranged call or an adhoc call
            if (isOneToOneCall()) {
                Logger.d(
                    Pair.create("BaseGroupCallHandler", "prepareCallConversationForOutgoingCall"), "VoIP",
                    " call is 1to1 "
                )
                // Throws if participants is still null after dispatching.
                val recipients = callData.participants!!
                conversation = withContext(Dispatchers.IO) {
                    RecipientFilterQuery(
                        recipients,
                        0,
                        0,
                        false,
                        false, context
                    ).load()
                }?.let { STWConversation(it) }
            } else {
                //find if it's a prearranged or an adhoc call and get the thread group id and the recipients list
                val prearrangedGroup = getPrearrangedGroupFromConfig()
                // Sets callType to 1 and records the group contact id for localUri and for the
                // later group link.
                if (prearrangedGroup != null) {
                    Logger.d(
                        Pair.create("BaseGroupCallHandler", "prepareCallConversationForOutgoingCall"), "VoIP",
                        " call is prearranged "
                    )
                    callType = 1
                    prearrangedGroupContactId = prearrangedGroup.groupId
                    threadGroupId = getGroupSessionId(prearrangedGroup)
                    if (!threadGroupId.isNullOrEmpty()) {
                        conversation =
                            ConversationDataProvider.findConversation(
                                context, threadGroupId
                            )
                    } else {
                        Logger.d(
                            Pair.create("BaseGroupCallHandler", "prepareCallConversationForOutgoingCall"), "VoIP",
                            " threadGroupId is empty "
                        )
                        // When deferThreadCreation is set, this recipient lookup is skipped and
                        // conversation stays null, so the creation step below builds a new
                        // conversation.
                        if (!callData.deferThreadCreation) {
                            val recipients = callData.participants!!
                            conversation = withContext(Dispatchers.IO) {
                                RecipientFilterQuery(
                                    recipients,
                                    2,
                                    if (callData.isBroadcastPTTCall) 7 else 0,
                                    true,
                                    callData.forOnlyAvailableRecipients, context
                                    ).load()
                            }?.let { STWConversation(it) }
                        }
                    }
                } else {
                    // Adhoc calls carry no thread group id, so isGroupCall then depends only on
                    // isJoinGroupCall.
                    callType = 2
                    Logger.d(
                        Pair.create("BaseGroupCallHandler", "prepareCallConversationForOutgoingCall"), "VoIP",
                        " call is Adhoc "
                    )
                    threadGroupId = null
                }
            }
        }
        // For example, a prearranged group with session id "S" gives true; an adhoc call gives
        // true only when isJoinGroupCall returns true.
        isGroupCall = (!threadGroupId.isNullOrEmpty() || isJoinGroupCall())
        Logger.d(
            Pair.create("BaseGroupCallHandler", "prepareCallConversationForOutgoingCall"), "VoIP",
            " groupCallType = $callType - isJoinGroupCall = $isGroupCall"
        )
        if (conversation != null) {
            // An existing conversation only has its call-in-progress field updated; it is not
            // rebuilt.
            val res: Int? = updateCallInProgress(conversation!!)
            Logger.d(
                Pair.create("BaseGroupCallHandler", "prepareCallConversationForOutgoingCall"), "VoIP",
                "update thread call_in_progress field : result = $res"
            )
        } else {
            Logger.d(
                Pair.create("BaseGroupCallHandler", "prepareCallConversationForOutgoingCall"), "VoIP",
                " thread does not exist create it"
            )
            val stwRecipients = callData.participants!!
            // While callType is still 0, the conversation is built with type 0 and multi-session
            // off; any resolved type builds a type-2 conversation.
            val conversationType =
                if (callType == 0) {0} else {2}
            val threadType: Int = callTypeCode
            val threadIdentifier: String = getThreadIdentifier()
            val withoutDismiss: Boolean? = if (callData.isBroadcastPTTCall) callData.withoutDismiss else null
            val isMultiSession: Boolean = if (callType == 0) false else isMultiSessionEnabled()
            val isBroadcastEnabled: Boolean = isBroadcastEnabled()
            // This local val shadows the conversation field, so the result is assigned through
            // this.conversation.
            val conversation = buildConversation(
                context,
                stwRecipients,
                conversationType,
                threadType,
                callData.conversationName,
                callData.forOnlyAvailableRecipients,
                threadIdentifier, withoutDismiss, false,
                isMultiSession, isBroadcastEnabled,
                if (!threadGroupId.isNullOrEmpty()) threadGroupId else callData.sessionGroupId
            )
            this.conversation = conversation?.let { STWConversation(it) }
        }
        callData.let {
            // Both values become null when no conversation could be found or built, overwriting
            // what callData held before.
            it.threadId = conversation?.threadId
            it.sessionGroupId = conversation?.conversationId

            // Set groupId for notification purpose
            it.localUri = when (callType) {
                // Prearranged calls use prefix plus group contact id; for example, prefix "G" and
                // group id 42 give "G42". Group id -1 uses the company key instead of the id.
                1 -> {
                    val groupId = prearrangedGroupContactId
                    val prearrangedGroupPrefix = if (groupId != null) getPrearrangedGroupPrefix() else null
                    if (groupId != null && prearrangedGroupPrefix != null) {
                        if (groupId == -1L) {
                            // the default group is identified by the unique company key
                            prearrangedGroupPrefix + CallHandler.getCompanyKey()
                        } else {
                            prearrangedGroupPrefix + groupId
                        }
                    } else null
                }
                // Adhoc calls use the adhoc prefix plus the conversation id, and get no localUri
                // when the conversation or its id is missing.
                2 -> {
                    val threadId = conversation?.conversationId
                    val adhocGroupPrefix = if (!threadId.isNullOrEmpty()) getAdhocGroupPrefix() else null
                    if (!threadId.isNullOrEmpty() && adhocGroupPrefix != null) {
                        adhocGroupPrefix + threadId
                    } else null
                }
                else -> null
            }
        }

        // link the prearranged group to the thread when it had no thread group id
        if (callType == 1 && (threadGroupId == null || threadGroupId.isEmpty()) && prearrangedGroupContactId != null) {
            val threadId = conversation?.conversationId
            if (threadId != null) {
                val res = updatePrearrangedGroup(prearrangedGroupContactId, threadId)
                Logger.d(
                    Pair.create("BaseGroupCallHandler", "prepareCallConversationForOutgoingCall"), "VoIP",
                    " update prearranged group (groupContactId = $prearrangedGroupContactId ) with prearranged thread groupId = $threadId"
                            + " according to session type : result = $res "
                )
            }
        }

        // False means neither lookup nor creation produced a conversation, although callData has
        // already been updated.
        return conversation != null
    }

    /**
     * In case of rejoin or join call  :
     * retrieve the voip session in progress for a conversation
     * @return voipSession id if it exists
     */
    suspend fun retrieveVoipSessionInProgressForJoin(): Any? {
        // Depends on isGroupCall, which only prepareCallConversationForOutgoingCall sets; calling
        // this earlier returns null.
        if (isGroupCall) {
            Logger.d(
                Pair.create("BaseGroupCallHandler", "retrieveVoipSessionInProgressForJoin"), "VoIP",
                " retrieve the last VoipSession not closed in case of join existing session if exist"
            )
            conversation?.let {
                val threadId = it.threadId
                if (threadId != null) {
                    val dbAccessor = DatabaseProvider.getInstance(context).voipSessionDao()
                    val sessionTypeCode = getSessionType()
                    // Session types are turned into the integer codes stored with VoIP sessions;
                    // any other type maps to -1.
                    val sessionType: Int = when (sessionTypeCode) {
                        SessionType.FREECALL -> 0
                        SessionType.WALKIETALKIE -> 1
                        SessionType.LIVESTREAM -> 2
                        SessionType.CONFERENCE -> 3
                        SessionType.AMBIENT_LISTENING -> 4
                        else -> -1
                    }
                    val mediaTypeCode = getMediaType()
                    // The media codes do not follow declaration order: VIDEO maps to 2 and
                    // AUDIOVIDEO to 1, while other media types map to -1.
                    val mediaType: Int = when (mediaTypeCode) {
                        MediaType.AUDIO -> 0
                        MediaType.VIDEO -> 2
                        MediaType.AUDIOVIDEO -> 1
                        else -> -1
                    }
                    // The DAO result for this thread, session type and media type is returned as
                    // is.
                    return dbAccessor.getVoipSessionIdForGroup(threadId.toInt(), sessionType, mediaType)
                }
            }
        }
        // Reached when the call is not a group call, or when there is no conversation or thread
        // id.
        return null
    }


}
