/*
 * Debounces a search query. It waits half a second, asks the view model to search, and then, on
 * the main thread, diffs each adapter's rooms between the old and new query and dispatches the
 * changes.
 */
package app.meetingroom

import app.meetingroom3.ListQueryDiffCallback
import com.dormeren.smartms.call.features.meetingRoom.fragments.CreateMeetingRoomFragment
import androidx.recyclerview.widget.DiffUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun delayedSearch(
    fragment: CreateMeetingRoomFragment,
    query: String
) {
    // Wait for typing to settle before searching
    delay(500)
    // delay is cancellable, so a caller that cancels this coroutine during the wait drops the
    // search.
    fragment.viewModel.search(query)
    // Adapter change notifications must run on the main thread.
    withContext(Dispatchers.Main) {
        val createdResult = DiffUtil.calculateDiff(
            ListQueryDiffCallback(
                0,
                fragment.createdAdapter.rooms,
                query,
                fragment.createdAdapter.query
            )
        )
        // The diff above is computed before this assignment because the callback compares against
        // the adapter's previous query.
        fragment.createdAdapter.query = query
        createdResult.dispatchUpdatesTo(fragment.createdAdapter)
        
        val recentResult = DiffUtil.calculateDiff(
            ListQueryDiffCallback(
                0,
                fragment.recentAdapter.rooms,
                query,
                fragment.recentAdapter.query
            )
        )
        fragment.recentAdapter.query = query
        recentResult.dispatchUpdatesTo(fragment.recentAdapter)
    }
}
