/*
 * Reconciles the favorite flag of stored contacts with a wanted favorite list, then reports and
 * pushes the difference. run reads the current favorites from the database, clears the flag on
 * those absent from the wanted list and sets it on wanted contacts that are not favorites yet. For
 * each change it collects a marker: "group:<groupId>" for a group, or the international number for
 * a subscriber. It then hands an Error or Success to onResult on the main thread, and after that
 * calls InternalContactApi.syncFavorites with both marker lists. The contacts list passed in is
 * mutated.
 */
package app.contact

import android.content.Context
import com.dormeren.smartms.lib.core.data.db.room.provider.contacts.ContactDataProviderKt
import app.mybusiness.ProcessTask
import app.async.tasks.SuspendTask
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.messages.model.ContactErrorKt
import database.DatabaseProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Updates the local favorite flags so they match the given contacts, then reports and syncs the changes.
class FavoriteSyncTask(
    private val context: Context,
    private val contacts: ArrayList<STWContact>,
    private val onResult: (ApiResult<*>) -> Unit,
) {
    /**
     * Example, assuming each contact has a marker and a stored row: stored favorites {A, B} and
     * contacts {B, C}. A is unflagged and its marker goes to addedToFavoritesMarkers, B is dropped
     * from contacts, and C is flagged with its marker in removedFromDbMarkers.
     */
    suspend fun run() {
        val removedFromDbMarkers = ArrayList<String>()
        val addedToFavoritesMarkers = ArrayList<String>()

        val favoriteContacts = ContactDataProviderKt.getFavoriteContacts(context)
        if (!favoriteContacts.isNullOrEmpty()) {
            for (contact in favoriteContacts) {
                if (!contacts.contains(contact)) {
                    // The when yields the result of add, or null for a subscriber without an
                    // international number or any other contact type. The unflagging below runs
                    // only when a marker was recorded.
                    when (contact) {
                        is STWGroup -> {
                            addedToFavoritesMarkers.add("group:${contact.groupId}")
                        }
                        is STWSubscriber -> {
                            contact.phone?.internationalNumber?.let {
                                addedToFavoritesMarkers.add(it)
                            }
                        }
                        else -> null
                    }?.let { marker ->
                        contact.contactId?.let { contactId ->
                            DatabaseProvider.getDatabase(context).contactDao().getContactById(contactId.toLong())
                                ?.let { result ->
                                    result.isFavorite = false
                                    ContactDataProviderKt.updateSubscriber(context, result)
                                }
                        }
                    }
                }
                // Each stored favorite is removed from the caller's list whether or not it
                // matched. After this loop, contacts holds only wanted entries that are not
                // favorites yet.
                contacts.remove(contact)
            }
        }
        if (contacts.isNotEmpty()) {
            for (contact in contacts) {
                // Here a marker is recorded only after a stored row was found and flagged. Entries
                // with no contactId or no row add nothing.
                contact.contactId?.let {
                    DatabaseProvider.getDatabase(context).contactDao().getContactById(it.toLong())
                        ?.let { result ->
                            result.isFavorite = true
                            ContactDataProviderKt.updateSubscriber(context, result)

                            when (contact) {
                                is STWSubscriber -> {
                                    contact.phone?.internationalNumber
                                }
                                is STWGroup -> {
                                    "group:${contact.groupId}"
                                }
                                else -> null
                            }?.let {
                                removedFromDbMarkers.add(it)
                            }
                        }
                }
            }
        }
        // An empty diff is reported as an INVALID_PARAMS error, yet syncFavorites below still runs
        // with the two empty lists.
        val result: ApiResult<*> = if (addedToFavoritesMarkers.isEmpty() && removedFromDbMarkers.isEmpty()) {
            ApiResult.Error<Any>(
                error = ContactErrorKt(
                    ContactErrorKt.ErrorCode.INVALID_PARAMS,
                    "No changes on the favorite list"
                )
            )
        } else {
            ApiResult.Success<Any?>(null)
        }
        // onResult is delivered on the main thread before the sync call starts, so it reflects
        // only the local flag changes.
        withContext(Dispatchers.Main) {
            SuspendTask(onResult, result, null, 19).invoke(null)
        }
        InternalContactApi.syncFavorites(
            context, removedFromDbMarkers, addedToFavoritesMarkers,
            ProcessTask(
                6,
                context,
                removedFromDbMarkers,
                addedToFavoritesMarkers
            )::invoke
        )
    }
}
