package app.voip.click

import android.view.View
import app.meetingroom3.MeetingRoomAdapter
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom

/**
 * Long-click listener of the list rows; [kind] picks the row. Kind 2 is the meeting room link of
 * [MeetingRoomAdapter]: a long press hands the room to the adapter's selectListener (which nothing
 * else calls). The long press is always consumed.
 */
class ChannelLongClickHandler(
    private val kind: Int,
    private val channelsAdapter: Any?,
    private val room: Any?
) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        when (kind) {
            2 -> (channelsAdapter as MeetingRoomAdapter).selectListener?.invoke(room as STWMeetingRoom)
        }
        return true
    }
}
