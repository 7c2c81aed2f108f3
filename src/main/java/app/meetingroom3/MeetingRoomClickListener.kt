/*
 * Turns a row-button click into a call to the adapter's matching callback, passing the room bound
 * to that row and logging the action first. SHARE, COPY and EDIT map to their own listeners, and
 * every other code, DELETE included, goes to deleteListener. When the selected callback is null,
 * the click only writes the log line.
 */
package app.meetingroom3

import android.util.Pair
import android.view.View
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom

class MeetingRoomClickListener(
    val adapter: MeetingRoomAdapter,
    val room: STWMeetingRoom,
    val action: Int
) : View.OnClickListener {
    /**
     * The clicked view is not used; the room comes from the constructor and is fixed at bind time.
     */
    override fun onClick(view: View?) {
        when (action) {
            MeetingRoomAdapter.MeetingRoomViewHolder.SHARE -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "MeetingRoomAdapter",
                        "STWMeetingRoomViewHolder"
                    ),
                    "VOIP",
                    "share button clicked"
                )
                adapter.shareListener?.invoke(room)
            }
            MeetingRoomAdapter.MeetingRoomViewHolder.COPY -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "MeetingRoomAdapter",
                        "STWMeetingRoomViewHolder"
                    ),
                    "VOIP",
                    "copy button clicked"
                )
                adapter.copyListener?.invoke(room)
            }
            MeetingRoomAdapter.MeetingRoomViewHolder.EDIT -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "MeetingRoomAdapter",
                        "STWMeetingRoomViewHolder"
                    ),
                    "VOIP",
                    "edit button clicked"
                )
                adapter.editListener?.invoke(room)
            }
            else -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "MeetingRoomAdapter",
                        "STWMeetingRoomViewHolder"
                    ),
                    "VOIP",
                    "delete button clicked"
                )
                adapter.deleteListener?.invoke(room)
            }
        }
    }
}
