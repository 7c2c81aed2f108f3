/*
 * Deletes a room by its uuid through the API and logs the outcome. Both branches clear the loading
 * flag and ask the view model to reload its rooms, so the list refreshes whether or not the delete
 * worked. The branches differ only in their log message, and this function never sets isLoading to
 * true itself.
 */
package app.meetingroom2

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom
import kotlinx.coroutines.flow.update

suspend fun deleteRoomCoroutine(
    viewModel: EditMeetingRoomViewModel,
    room: STWMeetingRoom,
) {
    STWLoggerHelper.LOGGER.d(
        Pair.create("MeetingRoomsRepositoryImpl", "deleteRoom"),
        "VOIP", "delete  Rooms with uuid ${room.uuid}"
    )
    // A failure is only logged; no callback or return value reports it to the caller.
    when (val res = STWCallApi.deleteMeetingRoom(room.uuid)) {
        is ApiResult.Error<*> -> {
            STWLoggerHelper.LOGGER.d(
                Pair.create("CreateMeetingRoomViewmodel", "deleteRoom"), "VOIP",
                "error ${res.error?.message} "
            )
            viewModel.mutableUiState.update {
                it.copy(isLoading = false)
            }
            viewModel.loadMeetingRooms()
        }

        is ApiResult.Success<*> -> {
            STWLoggerHelper.LOGGER.d(
                Pair.create("CreateMeetingRoomViewmodel", "deleteRoom"),
                "VOIP",
                "SUCCESS !!! "
            )
            viewModel.mutableUiState.update {
                it.copy(isLoading = false)
            }
            viewModel.loadMeetingRooms()
        }
    }
}
