/*
 * Opens a type-6 call session with the TeldaNia UI for a participant list and conversation, with
 * no display name.
 */
package app.dispatch3

import android.content.Context
import app.call4.ConversationParams
import app.call4.CallSessionFactory
import app.teldania.TeldaNiaUIBuilder
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation

suspend fun teldaNiaConversationLauncher(participants: List<STWContact>?, conversation: STWConversation?, isDraftPresent: Boolean, context: Context) {
    // Only isDraftPresent is taken from the caller. The other four flags are fixed false, and
    // participants passes through unchanged, so null stays null.
    val conversationParams = ConversationParams(6, participants, null, conversation,
        isDraftPresent, false, false, false, false, 0)
    CallSessionFactory.createCallSession(context, conversationParams, TeldaNiaUIBuilder.build(), null)
}
