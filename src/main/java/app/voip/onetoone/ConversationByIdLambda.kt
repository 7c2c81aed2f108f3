/*
 * A suspend function object that, when invoked, collects the conversation flow for threadId and
 * hands each emission to a ConversationUpdateLambda built on the repository. Because it uses
 * collectLatest, an unfinished handler is cancelled when a newer value arrives.
 */
package app.voip.onetoone

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal class ConversationByIdLambda(private val context: Context, private val threadId: Int, private val repository: CallStateRepository) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        STWMessagesApi.getConversationByIdAsFlow(context, threadId).collectLatest(ConversationUpdateLambda(repository, null) as suspend (Any?) -> Unit)
    }

}
