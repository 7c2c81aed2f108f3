package call.handler

import account.AccountManager
import android.content.Context
import app.db.insert.SqlStatements
import app.voip2.CallConfig
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.network.voip.STWConferenceCall
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import database.DatabaseProvider

/**
 * Handler for group calls. callType selects the variant: 0 is the walkie-talkie (PTT) call, 1 the
 * audio conference. Session ids follow the forms the call end and the conversation read back:
 * "prearranged:" (or "prearrangedemergency:", "prearrangedbroadcast:") + group id and the bare
 * conversation id for PTT, "conference_prearranged:" + group id and "conference:" + conversation id
 * for conferences.
 */
class PTTCallHandler : InviteGroupCallHandler {
    private val kind: Int

    constructor(context: Context, callRequest: CallConfig, callType: Int) : super(context, callRequest) {
        this.kind = callType
    }

    /** isSimCall is accepted but not stored, as in OneToOneCallHandler. */
    constructor(context: Context, callRequest: CallConfig, isSimCall: Boolean, callType: Int) : super(context, callRequest) {
        this.kind = callType
    }

    override fun checkAllPermissions(context: Context): CallError? {
        var callError = checkReadPhoneStatePermission(context)
        if (callError == null) {
            callError = checkAudioRecordPermission(context)
        }
        return callError
    }

    /** A PTT call with one single recipient and no others is a one-to-one PTT call; a conference never is. */
    override fun isOneToOneCall(): Boolean {
        val recipients = callData.participants
        return kind == 0 && recipients != null && recipients.size == 1 && recipients[0] is STWRecipientSingle &&
            callData.externalParticipants.isNullOrEmpty()
    }

    override fun getPrearrangedGroupPrefix(): String? = when {
        kind != 0 -> "conference_prearranged:"
        callData.isEmergency -> "prearrangedemergency:"
        callData.isBroadcastPTTCall -> "prearrangedbroadcast:"
        else -> "prearranged:"
    }

    /** An ad hoc PTT session id is the conversation id itself; emergency calls have no ad hoc form. */
    override fun getAdhocGroupPrefix(): String? = when {
        kind != 0 -> "conference:"
        callData.isEmergency -> null
        else -> ""
    }

    override fun getGroupSessionId(group: STWGroup): String? = when {
        kind != 0 -> group.prearrangedAudioConfId
        callData.isEmergency -> group.prearrangedEmergencyCallId
        else -> group.prearrangedGroupCallId
    }

    /** Links the group contact to the session group id of its prearranged call. */
    override fun updatePrearrangedGroup(groupContactId: Long, sessionGroupId: String): Int? {
        val statementId = when {
            kind != 0 -> 6
            callData.isEmergency -> 5
            else -> 4
        }
        return executeUpdate(statementId, sessionGroupId, groupContactId)
    }

    /**
     * Marks the conversation's PTT call (or audio conference) in progress, through the thread provider so that
     * its cached thread (which its later updates write back whole) says so too.
     */
    override fun updateCallInProgress(conversation: STWConversation): Int? {
        val threadId = conversation.threadId ?: return null
        val thread = com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider.getInstance().getThreadById(threadId.toString()) ?: return null
        val values = android.content.ContentValues().apply { put(if (kind == 0) "call_in_progress" else "audio_conference_in_progress", 1) }
        return com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider.getInstance().updateThread(context, thread, values).toInt()
    }

    /** Incoming call: the session keeps the received session id and gets the registered call id. */
    override fun onCallTypeResolved(callType: Int) {
        callParameters?.apply {
            sessionId = callData.displayName
            localId = callType.toString()
            setSessionGroupId(callData.sessionGroupId)
            isAutoReconnect = true
        }
    }

    /** Outgoing call: recipients, registered call id and the session id built from the group. */
    override fun setCallType(callType: Int) {
        callParameters?.apply {
            setTo(getRecipientsString())
            swOut = getOtherRecipientsString()
            localId = callType.toString()
            callData.localUri?.let { sessionId = it }
            callData.sessionGroupId?.let { setSessionGroupId(it) }
            setEmergencyCall(kind == 0 && callData.isEmergency)
            isAutoReconnect = true
            isAnonymous = callData.isAnonymous
        }
    }

    override fun isJoinGroupCall(): Boolean = callData.isConference

    override fun isBroadcastEnabled(): Boolean = kind == 0 && callData.isBroadcastPTTCall

    override fun isMultiSessionEnabled(): Boolean = false

    override fun getThreadIdentifier(): String = AccountManager.getUserName(context)

    /** The session key the hidden message carries: the conversation's session group id (an ad hoc PTT session's id). */
    override fun getSyncSessionKey(): String = conversation?.conversationId ?: callData.sessionGroupId ?: ""

    /** Sends the invitation through the running PTT call or audio conference. */
    override fun sendInviteAction(
        call: STWVCall,
        recipients: String?,
        otherRecipients: String?,
        conversationId: String?,
        isAnonymous: Boolean
    ): Boolean = when (call) {
        is STWPTTCall -> call.inviteNewParticipants(recipients, otherRecipients, conversationId, isAnonymous)
        is STWConferenceCall -> call.inviteNewParticipants(recipients, otherRecipients, conversationId, isAnonymous)
        else -> false
    }

    /** Outgoing messages are 7 (PTT) and 15 (conference), incoming 3 and 13. */
    override val threadDate: Long
        get() = if (kind == 0) {
            if (callData.isOutgoing) 7L else 3L
        } else {
            if (callData.isOutgoing) 15L else 13L
        }

    /** A broadcast PTT thread has type 7, every other group call thread 0. */
    override val callTypeCode: Int
        get() = if (kind == 0 && callData.isBroadcastPTTCall) 7 else 0

    override val callStartTime: Long
        get() = 0L

    override val isSyncConversation: Boolean
        get() = false

    override val syncKey: String?
        get() = null

    /** Runs one of the shared update statements of app.db.insert.SqlStatements with its two arguments. */
    private fun executeUpdate(statementId: Int, value: Any, id: Long): Int {
        val database = DatabaseProvider.getDatabase(context)
        val statement = SqlStatements(database, statementId)
        val stmt = statement.acquire()
        if (value is String) stmt.bindString(1, value) else stmt.bindLong(1, value as Long)
        stmt.bindLong(2, id)
        database.beginTransaction()
        try {
            val rows = stmt.executeUpdateDelete()
            database.setTransactionSuccessful()
            return rows
        } finally {
            database.endTransaction()
            statement.release(stmt)
        }
    }
}
