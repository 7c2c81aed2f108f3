/*
 * Forwards each value of the search view model's allowedFeatureFlow to a
 * SearchRoomAvailabilityCollector bound to the activity.
 */
package app.meetingroom.search

import com.dormeren.smartms.call.features.meetingRoom.activities.SearchMeetingRoomActivity

object SearchRoomsStateCollector {
    suspend fun collect(activity: SearchMeetingRoomActivity) {
        activity.viewModel.allowedFeatureFlow.collect(SearchRoomAvailabilityCollector(activity))
    }
}
