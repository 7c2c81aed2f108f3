package app.messaging2

import app.mybusiness2.MyBusinessFragment
import com.dormeren.smartms.ui.view.SearchViewListener

/**
 * Search bar of MyBusinessFragment: the text filters the process list and the template list of
 * the fragment; going back or hiding the bar cancels the search. (Kind 8 of CallbackDispatcher,
 * search side.)
 */
class ProcessSearchViewListener(@JvmField val target: MyBusinessFragment) : SearchViewListener {

    override fun onTextSearchChanged(searchText: String?) {
        val fragment = target
        val processListFragment = fragment.processListFragment
        if (processListFragment != null) {
            if (!processListFragment.mAdapter.searching) {
                processListFragment.mAdapter.searching = true
            }
            // A null searchText throws here.
            val withoutWhitespace = searchText!!.filterNot { it.isWhitespace() }
            // Whitespace-only text leaves showAllItems as it was; any other character
            // turns it off.
            if (withoutWhitespace.length > 0) {
                processListFragment.mAdapter.expandAllByDefault = false
            }
            processListFragment.mAdapter.searchQuery = searchText
            processListFragment.loadProcesses(searchText)
        }
        val templateListFragment = fragment.templateListFragment
        if (templateListFragment != null) {
            val adapter = templateListFragment.mAdapter
            adapter.initialState = false
            adapter.searchText = searchText
            adapter.isSearching = true
            // The fragment keeps its own copy of the text as well as the adapter's, and
            // loadTemplates(false) runs before the empty view is refreshed.
            templateListFragment.filterQuery = searchText
            templateListFragment.loadTemplates()
        }
    }

    override fun onSearchBackPressed() {
        target.cancelSearch()
    }

    override fun onViewHidden() {
        target.cancelSearch()
    }
}
