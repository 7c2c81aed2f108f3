/*
 * Holds the created and recent meeting room lists; either list may be null.
 */
package app.meetingroom2

import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom

data class CreateMeetingRoomDataState(
    val createdRooms: List<STWMeetingRoom>?,
    val recentRooms: List<STWMeetingRoom>?
)
