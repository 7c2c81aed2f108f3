package app.voip.click

import android.view.View
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom

/**
 * A row of the meeting room list (DispatchingClickListener kind 27, split out): hands its room to the adapter's
 * onRoomClickListener.
 */
class MeetingRoomClickListener(
    private val adapter: app.meetingroom3.MeetingRoomSimpleAdapter,
    private val meetingRoom: STWMeetingRoom,
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.onRoomClickListener?.invoke(meetingRoom)
    }
}
