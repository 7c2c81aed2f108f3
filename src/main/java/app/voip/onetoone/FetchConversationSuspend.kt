package app.voip.onetoone

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn

/**
 * Returns without collecting when there is no current call or it has no thread id.
 */
suspend fun fetchConversationSuspend(repository: GroupCallRepositoryImp, context: Context, coroutineScope: CoroutineScope) {
    val call = repository.currentCall ?: return
    val threadId = call.threadId ?: return

    // collectLatest cancels handling of a previous conversation emission when a newer one arrives.
    STWMessagesApi.getConversationByIdAsFlow(context, threadId.toInt())
        .flowOn(Dispatchers.IO)
        .collectLatest(ConversationInviteLambda(coroutineScope, repository, null))
}
