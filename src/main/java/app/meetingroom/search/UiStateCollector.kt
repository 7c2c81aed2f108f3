/*
 * Logs a start line, then passes each search UI state of the view model to a SearchStateEmitter
 * with kind 1, which shows or hides the search view.
 */
package app.meetingroom.search

import android.util.Pair
import com.dormeren.smartms.call.features.meetingRoom.activities.SearchMeetingRoomActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

object UiStateCollector {
    suspend fun collect(activity: SearchMeetingRoomActivity) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "SearchMeetingRoomActivity",
                "initEvents"), "VOIP", "collecting the ui state")
        activity.viewModel.searchState.collect(SearchStateEmitter(activity, 1))
    }
}
