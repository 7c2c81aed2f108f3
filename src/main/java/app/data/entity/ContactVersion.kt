/*
 * Room projection reading only the id and version columns of contacts.
 */
package app.data.entity

import androidx.room.ColumnInfo

data class ContactVersion(
    @ColumnInfo(name = ContactEntity.COLUMN_SYSTEM_CONTACT_ID) val systemContactId: Long,
    @ColumnInfo(name = ContactEntity.COLUMN_VERSION) val version: String
)
