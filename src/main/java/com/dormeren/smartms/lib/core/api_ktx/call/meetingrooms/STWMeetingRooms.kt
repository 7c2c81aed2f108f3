/*
 * Pairs the created and recent room lists; either may be null.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms

data class STWMeetingRooms(
    val createdRooms: List<STWMeetingRoom>?,
    val recentRooms: List<STWMeetingRoom>?
)
