/*
 * Saves the selected room with the title and group from queryState. It clears isLoading whatever
 * the outcome and then reports through onError or onSuccess.
 */
package app.meetingroom2

import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.error.MeetingRoomError
import kotlinx.coroutines.flow.update

class UpdateMeetingRoomHandler(
    private val viewModel: SearchMeetingRoomViewModel,
    private val onError: (MeetingRoomError) -> Unit,
    private val onSuccess: () -> Unit,
) {
    suspend operator fun invoke() {
        // With no selected room it returns at once, leaving isLoading unchanged and calling
        // neither callback.
        val meetingRoom = viewModel.selectedRoomState.value.meetingRoom ?: return
        // copy keeps every other field of the room; type takes the selected group.
        val updated = meetingRoom.copy(
            type = viewModel.queryState.value.selectedGroup,
            label = viewModel.queryState.value.titleContent
        )

        when (val result = viewModel.repository.updateMeetingRoom(updated)) {
            is ApiResult.Error<*> -> {
                // Loading is cleared before the callback runs, so the callback sees the settled
                // state.
                viewModel.queryState.update { currentState ->
                    currentState.copy(isLoading = false)
                }
                onError(result.error as MeetingRoomError)
            }

            is ApiResult.Success<*> -> {
                viewModel.queryState.update { currentState ->
                    currentState.copy(isLoading = false)
                }
                onSuccess()
            }
        }
    }

}
