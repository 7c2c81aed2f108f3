/*
 * Routes a tap on a link in text to one of three owners, chosen by handler: the calendar detail
 * screen opens a room by its string name, or one of two meeting room adapters passes the room to
 * its click listener.
 */
package app.callbacks

import android.text.style.ClickableSpan
import android.view.View
import app.jitsi.OpenRoomHandler
import app.meetingroom3.MeetingRoomAdapter
import app.meetingroom3.MeetingRoomSimpleAdapter
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom
import com.dormeren.smartms.ui.activity.CalendarDetailActivity
import java.io.Serializable

/**
 * The casts in onClick require meetingRoom and viewHolder to match handler; a null listener makes
 * the click do nothing.
 */
class ClickableLinkSpan(val handler: Int, val meetingRoom: Serializable, val viewHolder: Any) : ClickableSpan() {
    override fun onClick(view: View) {
        when (handler) {
            0 -> {
                val value = (viewHolder as CalendarDetailActivity).actionHelper.value
                (value as OpenRoomHandler).openRoom(meetingRoom as String)
            }
            1 -> {
                val linkClickHandler = (viewHolder as MeetingRoomAdapter).openListener
                linkClickHandler?.invoke(meetingRoom as STWMeetingRoom)
            }
            else -> {
                val linkClickHandler = (viewHolder as MeetingRoomSimpleAdapter).onRoomClickListener
                linkClickHandler?.invoke(meetingRoom as STWMeetingRoom)
            }
        }
    }
}
