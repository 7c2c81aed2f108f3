/*
 * Gson fills this class from a meeting room's JSON fields, and toMeetingRoom turns it into an
 * STWMeetingRoom, passing each date string through DateUtil.parseDate and keeping its time value.
 */
package meetingroom

import com.google.gson.annotations.SerializedName
import app.media.DateUtil
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom

data class MeetingRoomData(
    @SerializedName("MeetingRoomUuid")
    private var meetingRoomUuid: String,
    @SerializedName("OrganizationId")
    private var organizationId: Int,
    @SerializedName("Msisdn")
    private var msisdn: String,
    @SerializedName("Type")
    private var type: String,
    @SerializedName("Label")
    private var label : String,
    @SerializedName("PublicUrl")
    private var link: String,
    @SerializedName("CreationDate")
    private var creationDate: String,
    @SerializedName("LastModificationDate")
    private var lastModificationDate: String
) {

    fun toMeetingRoom(): STWMeetingRoom {
        // Any type other than "public" or "organization-and-guests", such as "guest", becomes
        // "organization"; every "ThreadId" in the link becomes "ThreadID", and the sixth argument
        // is null.
        return STWMeetingRoom(
            meetingRoomUuid,
            label,
            when (type) {
                "public" -> "public"
                "organization-and-guests" -> "organization-and-guests"
                else -> "organization"
            },
            DateUtil.parseDate(creationDate).time,
            DateUtil.parseDate(lastModificationDate).time,
            null,
            link.replace("ThreadId", "ThreadID")
        )
    }
}
