/*
 * Holds one meeting room, or null when there is none.
 */
package app.meetingroom2

import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom

data class EditMeetingRoomDataState(
    val meetingRoom: STWMeetingRoom?,
)
