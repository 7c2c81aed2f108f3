/*
 * Starts collecting the view model's rooms state and hands every emitted value to a
 * CreateMeetingRoomStateObserver, which redraws the room lists.
 */
package app.meetingroom

import android.util.Pair
import com.dormeren.smartms.call.features.meetingRoom.fragments.CreateMeetingRoomFragment
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

suspend fun collectCreateMeetingRoomData(fragment: CreateMeetingRoomFragment) {
    STWLoggerHelper.LOGGER.d(
        Pair.create("CreateMeetingRoomFragment", "initEvents"),
        "VOIP",
        "collecting the data state"
    )
    // collect suspends for as long as collection lasts, so this call occupies its coroutine.
    fragment.viewModel.roomsState.collect(CreateMeetingRoomStateObserver(fragment))
}
