/*
 * After a half-second wait, publishes a new rooms state holding only rooms whose label contains
 * the query; a null room list publishes a null list.
 */
package app.meetingroom.search

import app.meetingroom2.SearchMeetingRoomDataState
import com.dormeren.smartms.call.features.meetingRoom.activities.SearchMeetingRoomActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.getAndUpdate
import java.util.Locale
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom

object RoomQueryFilter {
    suspend fun filter(activity: SearchMeetingRoomActivity, query: String) {
        // Debounce the query before filtering
        delay(500L)
        activity.viewModel.let { vm ->
            val s = query.lowercase(Locale.ROOT)
            val u = vm.rooms as List<STWMeetingRoom>?
            vm.roomsStateFlow.getAndUpdate {
                SearchMeetingRoomDataState(
                    u?.filterTo(ArrayList()) {
                        it.label.lowercase(
                            Locale.ROOT
                        ).contains(s, false)
                    }
                )
            }
        }
    }
}
