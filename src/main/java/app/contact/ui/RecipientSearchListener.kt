/*
 * Reacts to search-view events on the recipient selection screen and logs each one. Going back
 * rebuilds the activity's views, and hiding the view only logs. A text change filters the
 * activity's cached contacts by display name and submits the result together with the search term.
 */
package app.contact.ui

import android.util.Pair
import com.dormeren.smartms.contact.activity.RecipientSelectActivityKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.SearchViewListener

class RecipientSearchListener(
        val activity: RecipientSelectActivityKt
) : SearchViewListener {

    override fun onSearchBackPressed() {
        STWLoggerHelper.LOGGER.d(Pair.create("RecipientSelectActivityKt", "onSearchBackPressed"), "CONTACT", "CANCEL_SEARCH")
        activity.setupViews()
    }

    override fun onViewHidden() {
        STWLoggerHelper.LOGGER.d(Pair.create("RecipientSelectActivityKt", "onViewHidden"), "CONTACT", "CANCEL_SEARCH")
    }

    override fun onTextSearchChanged(searchContent: String) {
        STWLoggerHelper.LOGGER.d(Pair.create("RecipientSelectActivityKt", "onSearchAction"), "CONTACT", "SEARCH_CONTENT")
        // Nothing happens while contacts is null. An empty term keeps every contact, matching
        // ignores case, and a null display name never matches a non-empty term.
        activity.contacts?.let { contacts ->
            activity.contactsAdapter.submitList(contacts.filter {
                searchContent.isEmpty() || it.displayName?.contains(searchContent, ignoreCase = true) == true
            })
            activity.contactsAdapter.setSearchContent(searchContent)
        }
    }
}
