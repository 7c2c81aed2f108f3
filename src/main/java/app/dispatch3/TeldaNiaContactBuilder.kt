/*
 * Opens a type-5 call session with the TeldaNia UI for at most one contact.
 */
package app.dispatch3

import android.content.Context
import app.call4.ConversationParams
import app.call4.CallSessionFactory
import app.teldania.TeldaNiaUIBuilder
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation

suspend fun teldaNiaContactBuilder(contact: STWContact?, displayName: String?, conversation: STWConversation?, context: Context) {
    // A null contact gives a null participant list, not an empty one. All five flags stay false
    // and the trailing value is 0.
    val conversationParams = ConversationParams(5, contact?.let { listOf(it) }, displayName, conversation,
        false, false, false, false, false, 0)
    CallSessionFactory.createCallSession(context, conversationParams, TeldaNiaUIBuilder.build(), null)
}
