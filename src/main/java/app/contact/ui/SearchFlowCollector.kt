package app.contact.ui

import com.dormeren.smartms.contact.activity.MBGroupSelectionActivity
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * Opens the search view of [activity] and sends its text changes to [searchInput]
 * until the channel is closed.
 */
suspend fun collectSearchFlow(searchInput: ProducerScope<String>, activity: MBGroupSelectionActivity) {
    val callback = SearchCallbacks(
        searchHandler = searchInput,
        activity = activity,
    )
    with(activity) {
        with(mSearchContactView) {
            openSearch()

            // The back callback is enabled so a back press closes the search before leaving the
            // screen.
            mBackPressCallback.isEnabled = true
            // The non-null assertion fails if the activity has no action bar.
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            invalidateOptionsMenu()

            setSearchListener(callback)

            // This suspends until the channel closes; the listener is then removed so no more text
            // is sent to the closed channel.
            searchInput
                .awaitClose { setSearchListener(null) }
        }
    }
}
