/*
 * Handles list clicks on the search screen: kind 0 returns the clicked room to the calling screen,
 * and any other kind opens the clicked room link.
 */
package app.meetingroom.search

import android.app.Activity
import android.util.Pair
import app.jitsi.OpenRoomHandler
import com.dormeren.smartms.call.features.meetingRoom.activities.SearchMeetingRoomActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom

class SearchResultClickListener(private val activity: SearchMeetingRoomActivity, private val kind: Int):
    (Any?) -> Unit
{
    override fun invoke(p1: Any?) {
        when(kind)
        {
            0 -> {
                val room = p1 as STWMeetingRoom
                STWLoggerHelper.LOGGER.d(Pair.create(
                    "SearchMeetingRoomActivity",
                    "initAdapters"
                ), "VOIP", "Room item is clicked")
                // Storing the room in the activity's own intent lets setResult pass it to the
                // caller under selected_meeting_room before finish closes the screen.
                activity.intent.putExtra("selected_meeting_room", room)
                activity.setResult(Activity.RESULT_OK, activity.intent)
                activity.finish()
            }
            else -> {
                // openRoom runs only when the lazy content value is non-null.
                val s = p1 as String
                STWLoggerHelper.LOGGER.d(Pair.create(
                    "SearchMeetingRoomActivity",
                    "initAdapters"
                ), "VOIP", "Room link is clicked")
                (activity.contentLazy.value as OpenRoomHandler?)?.openRoom(s)
            }
        }
    }
}
