/*
 * Renders search-screen state into the activity's views: kind 0 expects rooms data states and
 * updates the room list, and any other kind expects UI states and toggles the search view.
 */
package app.meetingroom.search

import android.view.View
import androidx.recyclerview.widget.DiffUtil
import callbacks.PlaceDiffCallback
import app.meetingroom2.SearchMeetingRoomDataState
import app.meetingroom2.SearchMeetingRoomUIState
import com.dormeren.smartms.call.features.meetingRoom.activities.SearchMeetingRoomActivity
import kotlinx.coroutines.flow.FlowCollector

class SearchStateEmitter(private val activity: SearchMeetingRoomActivity, private val kind: Int):
    FlowCollector<Any?>
{
    override suspend fun emit(value: Any?) {
        when(kind)
        {
            0 -> {
                val list =  (value as SearchMeetingRoomDataState).meetingRooms
                // A null room list leaves the adapter and the views unchanged, so the last shown
                // results stay.
                if (list != null) {
                    val searchMeetingRoomsAdapter = activity.adapter
                    // The diff must be computed against the adapter's current items before they
                    // are replaced; assigning the new list first would compare it with itself and
                    // report no changes.
                    val calculateDiff = DiffUtil.calculateDiff(
                        PlaceDiffCallback(
                            searchMeetingRoomsAdapter.items,
                            list,
                            3))
                    searchMeetingRoomsAdapter.items = list
                    // Items are set before dispatching so the adapter binds the new rooms when the
                    // updates arrive.
                    calculateDiff.dispatchUpdatesTo(searchMeetingRoomsAdapter)
                    // Show the empty view only when no room matches
                    if (list.isEmpty()) {
                        activity.binding.emptyView.visibility = View.VISIBLE
                        activity.binding.recyclerView.visibility = View.GONE
                    } else {
                        activity.binding.emptyView.visibility = View.GONE
                        activity.binding.recyclerView.visibility = View.VISIBLE
                    }
                }
            }
            else -> {
                val uiState = value as SearchMeetingRoomUIState
                if (uiState.searchIsShown) {
                    activity.binding.searchView.visibility = View.VISIBLE
                } else {
                    activity.binding.searchView.visibility = View.GONE
                }
            }
        }
    }
}
