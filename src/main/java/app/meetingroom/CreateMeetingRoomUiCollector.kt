/*
 * Starts collecting the view model's UI state and passes each value to a
 * CreateMeetingRoomUIStateObserver, which updates the fragment's views.
 */
package app.meetingroom

import android.util.Pair
import com.dormeren.smartms.call.features.meetingRoom.fragments.CreateMeetingRoomFragment
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

suspend fun collectCreateMeetingRoomUi(fragment: CreateMeetingRoomFragment) {
    STWLoggerHelper.LOGGER.d(
        Pair.create("CreateMeetingRoomFragment", "initEvents"),
        "VOIP",
        "collecting the ui state"
    )
    // This call suspends for as long as the collection runs.
    fragment.viewModel.uiState.collect(CreateMeetingRoomUIStateObserver(fragment))
}
