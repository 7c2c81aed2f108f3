package app.dispatch3

import android.content.Context
import app.call4.ConversationParams
import app.call4.CallSessionFactory
import app.teldania.TeldaNiaUIBuilder
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation

suspend fun teldaNiaListLauncher(participants: List<STWContact>?, conversation: STWConversation?, showAvatar: Boolean, showBadge: Boolean, showTimestamp: Boolean, context: Context) {
    // The display flags are mapped onto draft, secret-chars and PTT-incoming fields of the type 4
    // request.
    // OutgoingCallStarter reads the push-to-talk flags as join (pinned), floor request on invite
    // (archived) and broadcast (hidden); locked (emergency) comes with PagedConversationParams only.
    val params = ConversationParams(4, participants, null, conversation,
        showAvatar, showBadge, false, showTimestamp, false, 0)
    CallSessionFactory.createCallSession(
        context,
        params,
        TeldaNiaUIBuilder.build(),
        null
    )
}
