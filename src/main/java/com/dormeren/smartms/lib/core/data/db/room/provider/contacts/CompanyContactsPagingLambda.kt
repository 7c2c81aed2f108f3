/*
 * Loads one page of rows from the contact DAO: invoke builds a query from the filter and its two
 * integer arguments, runs the DAO method chosen by the filter, and maps each row to T.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import dao.ContactQueries
import database.DatabaseProvider
import mapper.toSTWContact

class CompanyContactsPagingLambda<T>(
    private val context: Context,
    private val filter: Int
) : suspend (Int, Int) -> List<T> {
    /**
     * T is not checked: with filter 1 it must be STWGroup, otherwise STWContact, or callers hit a
     * ClassCastException later.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(p1: Int, p2: Int): List<T> {
        // p1 and p2 pass unchanged into the query builder, with null in the third slot.
        val query = ContactQueries.buildContactsQuery(
            context,
            filter,
            null,
            p1,
            p2
        )
        val db = DatabaseProvider.getDatabase(context).contactDao()
        // Filter 1 pages groups, every other filter pages contacts; a missing result becomes an empty page.
        return when (filter) {
            1 -> db.getGroupEntities(
                query
            )?.map { groupEntity -> STWGroup(groupEntity) as T } ?: emptyList()
            // Filter 2 reads contact entities; any other value, including 0 or negatives, reads
            // contact records.
            2 -> db.getContactEntities(
                query
            )?.map { contactEntity ->
                contactEntity.toSTWContact(context) as T
            } ?: emptyList()
            else -> db.getContactRecords(
                query
            )?.map { contactRecord ->
                contactRecord.toSTWContact(context) as T
            } ?: emptyList()
        }
    }
}
