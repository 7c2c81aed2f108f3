/*
 * Feeds a producer with company contacts. Local matches from the database are sent as they arrive,
 * and when remote search is allowed, a one-off remote search result is appended to them. The local
 * collection runs in its own job inside the producer scope and is cancelled before a combined flow
 * takes over sending. Every path ends in awaitClose, so run suspends until the consumer stops
 * collecting.
 */
package app.contact

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.contact.STWContactFilterOption
import com.dormeren.smartms.lib.core.api_ktx.contact.model.OperationResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.dormeren.smartms.lib.core.data.db.room.provider.contacts.ContactDataProviderKt
import app.di.PreferenceStore

class SearchCompanyContactsFlowCoroutine(
    private val context: Context,
    private val filterOption: STWContactFilterOption?,
    private val query: String?,
) {
    suspend fun run(producerScope: ProducerScope<List<STWContact>>) {
        Logger.d(Pair.create("InternalContactApi", "searchCompanyContactsAsFlow"), "CONTACT", " company contacts as flow ")
        // The filtered local query (organization 1 groups, 2 members, else company contacts; a null
        // option is the unfiltered one) is ContactDataProvider's.
        val phoneBookFlow = ContactDataProviderKt.getFilteredCompanyContactsAsFlow(context = context, contactFilterOption = filterOption, searchText = query.orEmpty())
        // Local results are sent right away, remote ones are merged in afterwards
        val localJob = producerScope.launch {
            phoneBookFlow.collect { producerScope.send(it) }
        }
        // When remote search is switched off, or the query is null or empty, only the local job
        // feeds the producer.
        if (!PreferenceStore.getPreferences(context)
                .getBoolean("AllowSearchContacts", false) || query.isNullOrEmpty()
        ) {
            producerScope.awaitClose()
            return
        }
        // Both branches run the same remote search on the IO dispatcher and differ only in whether
        // the filter option is passed. The search yields null for guests or when search is
        // disallowed.
        val result = if (filterOption == null) {
            if (query.isEmpty()) null else withContext(Dispatchers.IO) {
                SearchRemoteContacts(
                    3,
                    context,
                    null,
                    null,
                    null,
                    query
                ).run()
            }
        } else {
            if (query.isEmpty()) null else withContext(Dispatchers.IO) {
                SearchRemoteContacts(
                    3,
                    context,
                    filterOption,
                    null,
                    null,
                    query
                ).run()
            }
        }
        // A null result or a failed status leaves the local-only stream in place.
        if (result != null && result.status == OperationResult.Status.SUCCESS) {
            @Suppress("UNCHECKED_CAST")
            val filteredList = (result.data as List<STWContact>?)?.filter {
                when (it.type) {
                    // Type 4 is a group
                    4 -> {
                        if (!(it as STWGroup).isDenyGroupCommunication) {
                            true
                        } else {
                            false
                        }
                    }
                    else -> {
                        true
                    }
                }
            } ?: emptyList()
            // The local job is stopped first so that two collectors never send at once. The
            // combined flow then sends local plus remote for each local emission, so local [A, B]
            // and remote [C] give [A, B, C]. Duplicates are not removed.
            localJob.cancelAndJoin()
            phoneBookFlow
                .combine(flowOf(filteredList)) { localContacts, remoteContacts ->
                    localContacts + remoteContacts
                }
                .collect { producerScope.send(it) }
        }
        producerScope.awaitClose()
    }
}
