/*
 * Forwards every value of the create-room view model's allowedFeatureFlow to a
 * MeetingRoomAvailabilityCollector bound to the activity.
 */
package app.meetingroom.search

import com.dormeren.smartms.call.features.meetingRoom.activities.CreateMeetingRoomActivity

object CreateMeetingRoomCollector {
    suspend fun collect(activity: CreateMeetingRoomActivity) {
        activity.viewModel.value.allowedFeatureFlow.collect(MeetingRoomAvailabilityCollector(activity))
    }
}
