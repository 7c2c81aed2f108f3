/*
 * Bridges search view events of MBGroupSelectionActivity to a producer channel.
 */
package app.contact.ui

import android.util.Pair
import com.dormeren.smartms.contact.activity.MBGroupSelectionActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.ui.view.SearchViewListener
import kotlinx.coroutines.channels.ProducerScope

/**
 * Search view listener: text changes are sent to [searchHandler], a back press
 * cancels the search.
 */
class SearchCallbacks(
    private val searchHandler: ProducerScope<String>,
    private val activity: MBGroupSelectionActivity
) : SearchViewListener {
    override fun onViewHidden() {
    }

    override fun onSearchBackPressed() {
        // A back press in the search view is delegated to the activity's cancelSearch.
        activity.cancelSearch()
    }

    override fun onTextSearchChanged(content: String) {
        LOGGER.d(Pair.create("MBGroupSelectionActivity", "displaySearchView"), "CONTACT", "onTextSearchChanged : content = $content")
        // trySend does not suspend; if the channel is closed or cannot take the value, the text is
        // dropped.
        searchHandler.trySend(content)
    }
}
