package outgoingcall

import app.callstate.CallLabel
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle

/**
 * The request of an outgoing audio conference call, from the outgoing-call extras: a thread to
 * start or join, else the recipients with the conversation name; the arguments
 * STWCallApi.startAudioConferenceCall / joinAudioConferenceCall take.
 */
data class OutgoingCallParams(
    val threadId: Int?,
    val recipients: List<STWRecipient>?,
    val priority: Int,
    val conversationName: String?,
    val forJoin: Boolean,
    val onlyAvailableRecipient: Boolean
) : CallLabel() {

    /** The thread id, else the recipients (numbers and group:<id>) sorted and comma separated. */
    override fun displayName(): String =
        threadId?.toString() ?: recipients?.map {
            if (it is STWRecipientSingle) it.internationalNumber else "group:" + (it as STWRecipientGroup).groupId
        }?.sorted()?.joinToString(",") ?: ""
}
