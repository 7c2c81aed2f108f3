package app.messaging2

import android.util.Pair
import app.callbacks.ContactsRefreshTask
import app.util.StringUtils
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.VCardSearchActivity
import com.dormeren.smartms.ui.view.SearchViewListener

/**
 * Search bar of VCardSearchActivity: each text change restarts the contact search.
 * (Kind 4 of CallbackDispatcher.)
 */
class VCardSearchViewListener(@JvmField val target: VCardSearchActivity) : SearchViewListener {

    override fun onTextSearchChanged(searchText: String?) {
        // Only the empty string counts as empty here; a null searchText is treated as
        // non-empty.
        val isEmpty = "" == searchText
        // A search runs when there is text now or there was text before, so clearing an
        // existing search still refreshes the list.
        if (!isEmpty || !StringUtils.isEmpty(target.searchQuery)) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("VCardSearchActivity", "searchData"),
                "ATTACHMENT",
                "search contact data"
            )
            // The running search is cancelled before its replacement starts, so at most
            // one ContactsRefreshTask belongs to the activity.
            if (StringUtils.isEmpty(searchText) || searchText != target.searchQuery) {
                target.loadTask?.cancel(true)
                target.loadTask = ContactsRefreshTask(target)
                target.loadTask?.execute(searchText)
            }
        }
    }

    override fun onSearchBackPressed() {
        target.finish()
    }

    /** Hiding the contact search view does nothing. */
    override fun onViewHidden() {
    }
}
