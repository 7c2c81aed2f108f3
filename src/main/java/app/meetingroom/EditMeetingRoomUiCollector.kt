/*
 * Feeds the edit view model's selectedRoom flow into the same collector type, this time created
 * with mode 1.
 */
package app.meetingroom

import com.dormeren.smartms.call.features.meetingRoom.fragments.EditMeetingRoomFragment

suspend fun collectEditMeetingRoomUi(fragment: EditMeetingRoomFragment) {
    fragment.viewModel.selectedRoom.collect(EditMeetingRoomStateCollector(fragment, 1))
}
