package app.contacts7

import android.view.View

import kotlinx.coroutines.CoroutineScope

/**
 * Switch to the remote directory (right tab): the company list gives way to the favorite directory contacts and the
 * directory's search results (the view model searches them from the page's start when the directory is on).
 */
class ShowDirectoryContacts(private val fragment: CallManager) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.binding?.contactList?.visibility = View.GONE
        fragment.binding?.emptyText?.visibility = View.GONE
        fragment.binding?.countText?.visibility = View.GONE
        fragment.binding?.selectedList?.visibility = View.VISIBLE
        fragment.binding?.searchResultList?.visibility = View.VISIBLE
    }
}
