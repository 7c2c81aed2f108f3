/*
 * Starts a new group conversation with the given contacts through ConversationUseCase and suspends
 * until that call returns; any result is ignored.
 */
package app.contacts5

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.messaging.usecase.ConversationUseCase

class CreateGroupConversationTask(val context2: Context, val members: List<STWContact>) {

    suspend fun run() {
        ConversationUseCase.createNewGroupConversation(context2, members)

    }

}
