/*
 * Sets the visibility of the contact-directory views in contactLayout each time update is called
 * with a new state. The choice depends on the state's `a` field, on the activity's selectionMode,
 * on whether the search query is empty, on the directory adapter's item count and on the list of
 * recent directories. update only changes visibility; it holds no state of its own.
 */
package app.contact.ui

import android.view.View
import com.dormeren.smartms.contact.activity.VoipSearchActivityKt
import z1.H_2
import z1.J_2
import z1.p_2

class VoipSearchStateCollector(
    private val activity: VoipSearchActivityKt
) {

    // Shows the directory list or its empty views for the current load state
    fun update(newState: p_2) {
        val refreshState = newState.a
        // For any other kind of `a`, only the recent-directory empty view is hidden, and every
        // other view keeps its visibility.
        if (refreshState !is J_2 && refreshState !is H_2) {
            activity.binding.contactLayout.recentDirectoryEmptyView.visibility = View.GONE
        } else if (activity.selectionMode == 1) {
            // A non-empty query hides the contact and recent-directory views and shows search
            // results or a progress bar.
            if ((activity.viewModel.searchQuery.value as CharSequence).let { query ->
                    query.length > 0 }) {
                activity.binding.contactLayout.contactList.visibility = View.GONE
                activity.binding.contactLayout.contactEmptyView.visibility = View.GONE
                activity.binding.contactLayout.recentDirectoryList.visibility = View.GONE
                activity.binding.contactLayout.recentDirectoryEmptyView.visibility = View.GONE
                // With no directory items yet (item count 0), only the progress bar is shown, and
                // directoryList keeps whatever visibility it had.
                if (activity.mContactDirectoryAdapter.itemCount <= 0) {
                    activity.binding.contactLayout.contactDirectorySearchListProgressBar.visibility =
                        View.VISIBLE
                } else {
                    activity.binding.contactLayout.directoryList.visibility = View.VISIBLE
                    activity.binding.contactLayout.contactDirectorySearchListProgressBar.visibility =
                        View.GONE
                }
            } else {
                // An empty query switches to recent directories, showing the list or, when the
                // list is empty, its empty view.
                val list = activity.viewModel.recentContactDirectories.value as List<*>
                activity.binding.contactLayout.contactList.visibility = View.GONE
                activity.binding.contactLayout.contactEmptyView.visibility = View.GONE
                activity.binding.contactLayout.directoryList.visibility = View.GONE
                activity.binding.contactLayout.contactDirectorySearchListProgressBar.visibility =
                    View.GONE
                if (list.isEmpty()) {
                    activity.binding.contactLayout.recentDirectoryEmptyView.visibility = View.VISIBLE
                } else {
                    activity.binding.contactLayout.recentDirectoryEmptyView.visibility = View.GONE
                    activity.binding.contactLayout.recentDirectoryList.visibility = View.VISIBLE
                }
            }
        }
    }

}
