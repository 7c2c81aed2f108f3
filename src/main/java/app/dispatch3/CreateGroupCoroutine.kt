/*
 * Coroutine body that creates a new group conversation with the given participants through
 * ConversationUseCase, suspending until that call returns; the scope argument is not consulted.
 */
package app.dispatch3

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.messaging.usecase.ConversationUseCase
import kotlinx.coroutines.CoroutineScope

class CreateGroupCoroutine(
    private val context: Context,
    private val participants: List<STWContact>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        ConversationUseCase.createNewGroupConversation(context, participants)
    }
}
