/*
 * Starts a call session for one contact and/or a conversation: builds ConversationParams with kind
 * 2, then hands them to CallSessionFactory with the shared TeldaNiaUIBuilder instance.
 */
package app.dispatch3

import android.content.Context
import android.util.Pair
import app.call4.CallSessionFactory
import app.call4.ConversationParams
import app.teldania.TeldaNiaUIBuilder
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation

class TeldaNiaLauncher(
    private val contact: STWContact?,
    private val conversation: STWConversation?,
    private val context: Context
) {
    suspend fun start() {
        // A null contact yields a null list rather than an empty one; a present contact becomes a
        // one-element list.
        val callParameters = ConversationParams(2, contact?.let { listOf(it) }, null, conversation,
            false, false, false, false, false, 0)
        // When no builder instance exists this is only logged, and the session is created with
        // null.
        if (TeldaNiaUIBuilder.instance == null) STWLoggerHelper.LOGGER.i(Pair.create(
            "TeldaNiaUIBuilder", "build"),
            "TeldaNia", "there is no instance of ui call checker")
        CallSessionFactory.createCallSession(context, callParameters, TeldaNiaUIBuilder.instance, null)
    }
}
