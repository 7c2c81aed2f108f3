/*
 * Shares one room link to several conversations at once. It sets the loading flag and starts one
 * async send per conversation id in the receiver scope. It waits for all of the sends, clears the
 * flag and then calls onComplete.
 */
package app.meetingroom2

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.update

suspend fun CoroutineScope.shareToConversationsCoroutine(
    viewModel: ShareMeetingRoomViewModel,
    conversationIds: List<Int>,
    room: STWMeetingRoom,
    context: Context,
    onComplete: () -> Unit
) {
    viewModel.searchStateFlow.update {
        it.copy(isLoading = true)
    }
    STWLoggerHelper.LOGGER.d(Pair.create("ShareMeetingRoomViewmodel", "shareToMultipleConversations"), "VOIP", "conversationIds = $conversationIds"
        )
    // An empty id list starts no jobs and skips the wait, so the loading flag is set and cleared
    // straight away.
    conversationIds.map { id ->
        async {


            sendMeetingRoomLinkCoroutine(context = context, id = id ,room=room , viewModel=viewModel)
        }
    }.also { jobs ->
        if (jobs.isNotEmpty()) jobs.awaitAll()
    }
    viewModel.searchStateFlow.update {
        it.copy(isLoading = false)
    }
    onComplete()
}
