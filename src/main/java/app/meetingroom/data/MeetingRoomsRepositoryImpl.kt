package app.meetingroom.data

import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom

/**
 * The meeting rooms of the account, as the meeting room screens' view models read and change them
 * (log tag "MeetingRoomsRepositoryImpl"): the list, and a room's new type and label.
 */
class MeetingRoomsRepositoryImpl {

    suspend fun getMeetingRoomsList() = STWCallApi.getMeetingRoomList()

    suspend fun updateMeetingRoom(meetingRoom: STWMeetingRoom) =
        STWCallApi.updateMeetingRoom(meetingRoom.uuid, meetingRoom.type, meetingRoom.label)
}
