/*
 * Removes one contact for ContactListViewModel3, choosing the path by the contact's runtime type:
 * directory contacts go through the view model's companion helper, and all others go through
 * STWContactApi.removeFromFavorite.
 */
package app.contacts5

import android.content.Context
import callbacks.IndexedCallback
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory

internal class FavoriteRemover(
    private val contact: STWContact,
    private val viewModel: ContactListViewModel3,
    private val context: Context,
) {

    suspend operator fun invoke() {
        if (contact is STWContactDirectory) {
            ContactListViewModel3.removeDirectoryContact(
                context = context,
                contact = contact,
                viewModel = viewModel,
            )
        } else {
            // The outcome goes to IndexedCallback(10), not to this class or its caller.
            STWContactApi.removeFromFavorite(
                context,
                contact,
                IndexedCallback(10),
            )
        }
    }
}
