package outgoingcall

import app.callstate.RecipientIdentity
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient

/**
 * The request of an outgoing audio conference call, from the outgoing-call extras: a thread to
 * start or join, else the recipients with the conversation name; the arguments
 * STWCallApi.startAudioConferenceCall / joinAudioConferenceCall take. Its identity, read by the
 * conference repository (GroupCallRepositoryImp), is the thread id as key, else the recipients,
 * with the conference call type 6 (as STWCallApi starts it); its label the thread id, else the
 * recipients (numbers and group:<id>) sorted and comma separated.
 */
class OutgoingCallParams(
    val threadId: Int?,
    recipients: List<STWRecipient>?,
    val priority: Int,
    val conversationName: String?,
    val forJoin: Boolean,
    val onlyAvailableRecipient: Boolean
) : RecipientIdentity(threadId, recipients, 6)
