package app.meetingroom

import android.content.Context
import android.content.Intent
import android.util.Pair
import app.meetingroom2.ShareMeetingRoomViewModel
import app.meetingroom2.ShareRoomConversationCallback
import com.dormeren.smartms.call.features.meetingRoom.fragments.ShareMeetingRoomFragment
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import java.util.concurrent.atomic.AtomicInteger

/**
 * The result of the contact picker (VoipSearchActivityKt, select mode 13) when a meeting room is
 * shared with contacts: the picked groups ("invitedGroupsIds") and users ("invitedUsersNumbers")
 * get the room link in a conversation named after the room.
 *
 * With one recipient, or when the user chose one conversation for all
 * ("create_separate_conversation" false), a single conversation is created: type 2 for a group or
 * for several recipients, 0 for one user (the single-recipient step of the view model's
 * shareRoomMultipleContacts, and the one group conversation the video conference link share
 * creates for several contacts). With "create_separate_conversation" true each recipient gets its
 * own conversation. The link is sent once a conversation is created (ShareRoomConversationCallback);
 * the screen closes after the last successful send.
 */
class ShareRoomContactsCallback(
    private val fragment: ShareMeetingRoomFragment,
    private val room: STWMeetingRoom,
) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        val intent = result as? Intent ?: return
        val context: Context = fragment.context ?: return
        val recipients = ArrayList<STWRecipient>()
        (intent.getSerializableExtra("invitedGroupsIds") as? List<*>)?.filterIsInstance<STWRecipientGroup>()
            ?.let { recipients.addAll(it) }
        intent.getParcelableArrayListExtra<STWRecipientSingle>("invitedUsersNumbers")?.let { recipients.addAll(it) }
        STWLoggerHelper.LOGGER.d(
            Pair.create("ShareMeetingRoomViewmodel", "shareRoomMultipleContacts"),
            "VOIP",
            "recipients = ${recipients.size}"
        )
        if (recipients.isEmpty()) {
            return
        }
        val viewModel: ShareMeetingRoomViewModel = fragment.viewModel
        val close = ShareRoomCloseAction(fragment, 1)
        val conversations: List<List<STWRecipient>> =
            if (recipients.size > 1 && intent.getBooleanExtra("create_separate_conversation", false)) {
                recipients.map { listOf(it) }
            } else {
                listOf(recipients)
            }
        val remaining = AtomicInteger(conversations.size)
        val onSent: () -> Unit = {
            if (remaining.decrementAndGet() == 0) {
                close()
            }
        }
        for (conversationRecipients in conversations) {
            val conversationType =
                if (conversationRecipients.size == 1 && conversationRecipients[0] !is STWRecipientGroup) 0 else 2
            STWMessagesApi.createConversation(
                context,
                room.label,
                conversationType,
                conversationRecipients,
                false,
                ShareRoomConversationCallback(viewModel, context, room, onSent)
            )
        }
    }
}
