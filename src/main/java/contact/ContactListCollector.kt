/*
 * Pushes a new contact list into the fragment's selected adapter, tagging it with the current
 * search query, and toggles the header's empty-state view.
 */
package contact

import android.view.View
import app.contacts5.ContactUiModel

class ContactListCollector(private val fragment: ContactFragment) {

    suspend fun onContactsChanged(it: List<ContactUiModel>?) {
        fragment.selectedAdapter?.searchContent =
            fragment.viewModel.query.value
        fragment.selectedAdapter?.submitList(it)
        // The empty state shows only for a non-null, empty list while a query is typed. For
        // example, query "ab" with zero matches shows it, while a null list or a blank query hides
        // it.
        if (it != null && it.isEmpty() && fragment.viewModel.query.value.isNotEmpty()) {
            fragment.binding?.header?.emptyStateView?.visibility = View.VISIBLE
        } else {
            fragment.binding?.header?.emptyStateView?.visibility = View.GONE
        }
    }
}
