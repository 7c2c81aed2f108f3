/*
 * Holds the meeting room being shared, or null if none is set.
 */
package app.meetingroom2

import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom

data class ShareMeetingRoomDataState(
    val meetingRoom: STWMeetingRoom?
)
