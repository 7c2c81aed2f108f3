/*
 * Logs that collection starts, then renders each rooms state of the search view model through a
 * SearchStateEmitter in room-list mode (kind 0).
 */
package app.meetingroom.search

import android.util.Pair
import com.dormeren.smartms.call.features.meetingRoom.activities.SearchMeetingRoomActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

object DataStateCollector {
    suspend fun collect(activity: SearchMeetingRoomActivity) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "SearchMeetingRoomActivity",
                "initEvents"), "VOIP", "collecting the data state")
        activity.viewModel.roomsState.collect(SearchStateEmitter(activity, 0))
    }
}
