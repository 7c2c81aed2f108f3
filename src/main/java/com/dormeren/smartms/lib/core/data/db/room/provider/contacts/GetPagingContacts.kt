/*
 * Loads one page of contacts from the database and converts each row to STWContact.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import database.DatabaseProvider

suspend fun getPagingContacts(context: Context, offset: Int, limit: Int): List<STWContact> {
    // A null DAO result yields an empty list.
    return DatabaseProvider.getDatabase(context)
        .contactDao().getContactsPaged(offset, limit)?.map { e.convertEntityToContact(it,context)} ?: emptyList()
 }
