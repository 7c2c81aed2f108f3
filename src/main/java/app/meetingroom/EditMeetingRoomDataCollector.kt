/*
 * Feeds the edit view model's query flow into an EditMeetingRoomStateCollector created with mode
 * 0.
 */
package app.meetingroom

import com.dormeren.smartms.call.features.meetingRoom.fragments.EditMeetingRoomFragment

suspend fun collectEditMeetingRoomData(fragment: EditMeetingRoomFragment) {
    fragment.viewModel.query.collect(EditMeetingRoomStateCollector(fragment, 0))
}
