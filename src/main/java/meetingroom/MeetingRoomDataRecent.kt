/*
 * Wraps a room's MeetingRoomData with its LastJoinDate and converts both into one STWMeetingRoom.
 */
package meetingroom

import com.google.gson.annotations.SerializedName
import app.media.DateUtil
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom

data class MeetingRoomDataRecent(
    @SerializedName("LastJoinDate")
    private var lastJoinDate: String,
    @SerializedName("MeetingRoomData")
    private var meetingRoomData: MeetingRoomData
) {
    fun toMeetingRoom(): STWMeetingRoom {
        return meetingRoomData.toMeetingRoom().apply {
            // this@MeetingRoomDataRecent selects the JSON string rather than the room's own
            // lastJoinDate property being set inside apply.
            lastJoinDate = DateUtil.parseDate(this@MeetingRoomDataRecent.lastJoinDate).time
        }
    }
}
