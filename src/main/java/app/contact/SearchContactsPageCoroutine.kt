/*
 * Loads one page of company contacts from the database. When remote search applies, it appends the
 * page returned by InternalContactApi.searchLocalContacts for the same offset and count.
 */
package app.contact

import account.AccountManager
import android.content.Context
import com.dormeren.smartms.lib.core.data.db.room.provider.contacts.ContactDataProviderKt
import app.di.PreferenceStore
import com.dormeren.smartms.lib.core.api.contact.STWContactFilterOption
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact

class SearchContactsPageCoroutine(
    private val context: Context,
    private val filterOption: STWContactFilterOption?,
    private val query: String?,
) {
    suspend fun run(offset: Int, count: Int): List<STWContact> {
        // Without a filter option, the unfiltered query with organization 0 is used.
        val localContacts = if (filterOption == null) {
            ContactDataProviderKt.getSuspendedCompanyContacts(
                context = context,
                organization = 0,
                searchText = query,
                offset = offset,
                limit = count
            )
        } else {
            ContactDataProviderKt.getSuspendedCompanyContactsFiltered(
                context = context,
                contactFilterOption = filterOption,
                searchText = query,
                offset = offset,
                limit = count
            )
        }
        // The second source is asked only when contact search is allowed, the query is non-empty
        // and the user is not a guest.
        val remoteContacts =
            if (PreferenceStore.getPreferences(context).getBoolean("AllowSearchContacts", false)
                && !query.isNullOrEmpty() && AccountManager.isGuest(context).not()
            ) {
                InternalContactApi.searchLocalContacts(
                    0,
                    context,
                    filterOption,
                    offset,
                    count,
                    query
                )
            } else {
                null
            }
        // Local entries come first. If one source is null the other is used alone, and if both are
        // null the result is an empty list. Null entries are dropped.
        val merged = if (localContacts != null && remoteContacts != null) localContacts + remoteContacts else localContacts ?: remoteContacts
        return merged?.let { it.filterNotNull() } ?: emptyList()

    }
}
