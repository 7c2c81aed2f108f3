/*
 * Immutable snapshot of the meeting rooms for a search screen; the list may be null.
 */
package app.meetingroom2

import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom

data class SearchMeetingRoomDataState(
    val meetingRooms: List<STWMeetingRoom>?
)
