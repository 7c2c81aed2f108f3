/*
 * Gson reads the MeetingRoomUrl JSON field into this class, which returns it unchanged.
 */
package meetingroom

import com.google.gson.annotations.SerializedName

data class MeetingRoomPrivateUrlData(
    @SerializedName("MeetingRoomUrl")
    private var meetingRoomUrl: String
) {

    fun getMeetingRoomUrl(): String {
        return meetingRoomUrl
    }
}
