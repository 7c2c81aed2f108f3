package app.meetingroom2

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FetchMeetingRoomsListCoroutine(
    private val repository: MeetingRoomListViewModel
) {

    /**
     * Fetches rooms off the caller's thread, then hands the result to LoadRoomsContinuation on the
     * main dispatcher.
     */
    suspend operator fun invoke() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("MeetingRoomsRepositoryImpl", "getMeetingRoomsList"),
            "VOIP",
            "get MeetingRooms List"
        )

        val apiResult = STWCallApi.getMeetingRoomList()
        // The switch to the main dispatcher happens only after the API call returns, so UI-side
        // handling never blocks on the network.
        // LoadRoomsContinuation is the (Java) suspend lambda the block runs as; a null completion
        // is what the coroutine machinery replaces through create().
        @Suppress("UNCHECKED_CAST")
        withContext(
            Dispatchers.Main,
            LoadRoomsContinuation(apiResult, repository, null) as suspend CoroutineScope.() -> Any?
        )
    }
}
