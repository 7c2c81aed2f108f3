/*
 * Rollback that is invoked as a plain function. It rewrites a contact's favorite flag in the
 * database, evicts the contact from the cache and reports the failure.
 */
package app.contact

import android.content.Context
import app.data.entity.ContactEntity
import com.dormeren.smartms.lib.core.api_ktx.contact.events.ContactEvents
import database.DatabaseProvider
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider

class FavoriteUpdateFailureAction(
    val contact: ContactEntity,
    val context: Context,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        // Kind 0 restores the flag to favorite, and any other kind clears it.
        if (kind == 0) {
            contact.isFavorite = true
        } else {
            contact.isFavorite = false
        }
        // The cache entry is dropped only when the update touched at least one row. The failure
        // event below is dispatched either way.
        if (DatabaseProvider.DatabaseHolder.get(context).contactDao().update(contact) > 0) {
            ContactDataProvider.contactCache.remove(contact.systemContactId.toString())
        }
        InternalContactApi.dispatchEvent(ContactEvents.ContactFavoriteUpdateFailed())
    }
}
