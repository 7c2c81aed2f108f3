/*
 * Creates a meeting room from the view model's current title and selected group, turning the group
 * into an access string for the API. Both outcomes clear the loading flag first. An error is
 * logged and handed to onError. A success is logged, asks the view model to reload its rooms and
 * then calls onSuccess.
 */
package app.meetingroom2

import android.util.Pair
import app.meetingroom.MeetingRoomGroup
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.error.MeetingRoomError
import kotlinx.coroutines.flow.update

suspend fun createRoomCoroutine(
    viewModel: EditMeetingRoomViewModel,
    onError: (MeetingRoomError?) -> Unit,
    onSuccess: () -> Unit
) {
    // Read once, so the group and the title come from the same snapshot even if the state changes
    // during the call.
    val currentDataValue = viewModel.mutableUiState.value

    when (val res = STWCallApi.createMeetingRoom(
        when (currentDataValue.selectedGroup) {
            MeetingRoomGroup.ALL -> "public"
            MeetingRoomGroup.GUEST -> "organization-and-guests"
            MeetingRoomGroup.HOST_ONLY, MeetingRoomGroup.HOST_PARTICIPANTS -> "organization"
        }, currentDataValue.titleContent
    )) {

        is ApiResult.Error<*> -> {
            STWLoggerHelper.LOGGER.d(
                Pair.create("CreateMeetingRoomViewmodel", "createRoom"),
                "VOIP",
                "error ${res.error?.message} "
            )
            viewModel.mutableUiState.update {
                it.copy(
                    isLoading = false
                )
            }
            onError(res.error as MeetingRoomError)
        }

        is ApiResult.Success<*> -> {
            STWLoggerHelper.LOGGER.d(
                Pair.create("CreateMeetingRoomViewmodel", "createRoom"),
                "VOIP",
                "SUCCESS !!! "
            )
            viewModel.mutableUiState.update {
                it.copy(
                    isLoading = false
                )
            }
            // The reload is requested before onSuccess is called.
            viewModel.loadMeetingRooms()
            onSuccess()

        }

    }

}
