/*
 * Collects the view model's search state flow, passing each emitted state to a
 * ShareMeetingRoomStateCollector for this fragment; the call stays suspended until the flow
 * completes or the coroutine is cancelled.
 */
package app.meetingroom

import app.dispatch2.ShareMeetingRoomStateCollector
import com.dormeren.smartms.call.features.meetingRoom.fragments.ShareMeetingRoomFragment
import kotlinx.coroutines.CoroutineScope

class ShareRoomCollectCoroutine(
    private val fragment: ShareMeetingRoomFragment,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        fragment.viewModel.searchStateFlow.collect(ShareMeetingRoomStateCollector(fragment))
    }
}
