package app.voip.onetoone

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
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
        .collectLatest { emitted ->
            // The database may still emit null although the type says otherwise.
            val conversation: STWConversation? = emitted
            STWLoggerHelper.LOGGER.d(
                Pair.create("GroupCallRepositoryImp", "computeInviteAllowedFlow"), "VOIP",
                "on Conversation updated : conversation = $conversation"
            )
            // A missing conversation turns invites off; an existing one is bound, which decides
            // whether inviting is allowed.
            if (conversation == null) {
                repository.inviteAllowedFlow.value = false
            } else {
                repository.bindConversation(conversation)
            }
        }
}
