package meetingroom

import com.google.gson.annotations.SerializedName

/**
 * <p>
 * Holds the lists of owned and joined meeting rooms
 * </p>
 */
data class MeetingRoomListResult(
    @SerializedName("OwnedRooms")
    private val ownedRooms: List<MeetingRoomData>? = null,
    @SerializedName("JoinedRooms")
    private val joinedRooms: List<MeetingRoomDataRecent>? = null
) {
    /**
     * Returns null when the response has no "JoinedRooms" field, rather than an empty list.
     */
    fun getJoinedRooms(): List<MeetingRoomDataRecent>? {
        return joinedRooms
    }

    /**
     * Returns null when "OwnedRooms" is absent from the response.
     */
    fun getOwnedRooms(): List<MeetingRoomData>? {
        return ownedRooms
    }
}
