package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.RoomDatabase
import app.data.entity.PhonesEntity
import app.data.entity.SubscriberEntity
import app.db.insert.MultiTableInsertAdapter
import app.message.db.SqlStatement

/** DAO of the phones table. */
class PhoneDao(@JvmField val database: RoomDatabase) {
    private val insertAdapter = MultiTableInsertAdapter(database, 23)

    /** "DELETE FROM phones WHERE admin =1": the admin (keyword recipient) phones, replaced when a new keyword list comes. */
    @JvmField
    val deleteAllStatement = SqlStatement(database, 10)

    /** "UPDATE phones SET sync = 0": every phone to be synchronized again. */
    @JvmField
    val updateAllNotSyncedStatement = SqlStatement(database, 8)

    /** "DELETE FROM phones WHERE _id =?": one phone by its local id. */
    @JvmField
    val deleteByIdStatement = SqlStatement(database, 9)

    /** Inserts the row and returns its new row id (-1 when the insert failed). */
    fun insert(entity: PhonesEntity): Long {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val id = insertAdapter.insertAndReturnId(entity)
            database.setTransactionSuccessful()
            return id
        } finally {
            database.endTransaction()
        }
    }

    private val updateAdapter = UpdateAdapter(database, 23, "_id")

    /** Writes every column of the phone (matched by its local _id); returns the rows changed. */
    fun update(entity: PhonesEntity): Int = database.update(updateAdapter, entity)

    /** The phone of the given international number, or null. */
    fun getPhoneByNumber(internationalNumber: String): PhonesEntity? =
        database.readRows("SELECT * FROM phones WHERE international_number = ? LIMIT 1", arrayOf(internationalNumber)) { readPhoneRow(it) }
            .firstOrNull()

    /** The phone of the given address book (system) contact id, or null. */
    fun getPhone(systemContactId: Long): PhonesEntity? =
        database.readRows("SELECT * FROM phones WHERE system_contact_id = ? LIMIT 1", arrayOf(systemContactId)) { readPhoneRow(it) }
            .firstOrNull()

    /**
     * The SmartMS phone of an address book (system) contact: the first of its phones that is not
     * pushed from the server and has mgm_type 1 (the rule STWContactManager.getSmartMsPhoneByContactItem applies).
     */
    fun getSmartMsPhone(systemContactId: Long): PhonesEntity? =
        database.readRows("SELECT * FROM phones WHERE system_contact_id = ? AND is_pushed = 0 AND mgm_type = 1 LIMIT 1", arrayOf(systemContactId)) { readPhoneRow(it) }
            .firstOrNull()

    /** The phones whose _id is in the list (a process's space separated recipient phone ids). */
    fun getPhonesByIds(ids: List<String>): List<PhonesEntity>? =
        if (ids.isEmpty()) emptyList()
        else database.readRows("SELECT * FROM phones WHERE _id IN (${placeholders(ids.size)})", ids.toTypedArray<Any?>()) { readPhoneRow(it) }

    /** The stored phones whose international number is among the given numbers. */
    fun findPhones(numbers: List<String?>): List<PhonesEntity> =
        if (numbers.isEmpty()) emptyList()
        else database.readRows("SELECT * FROM phones WHERE international_number IN (${placeholders(numbers.size)})", numbers.toTypedArray<Any?>()) { readPhoneRow(it) }

    /** The phones holding a role icon (role_icon_id other than 0). */
    fun getPhonesWithRoleIcon(): List<PhonesEntity> =
        database.readRows("SELECT * FROM phones WHERE role_icon_id <> 0", emptyArray()) { readPhoneRow(it) }

    /** The phones of an address book (system) contact. */
    fun getPhones(systemContactId: Long): List<PhonesEntity> =
        database.readRows("SELECT * FROM phones WHERE system_contact_id = ?", arrayOf(systemContactId)) { readPhoneRow(it) }

    /**
     * The subscribers (a phone with its contact) whose picture still has to be downloaded: the
     * server's subscribers (contacts.is_pushed = 1) whose picture_timestamp is negative, that is
     * the column default '-1' or the negated timestamp CugSettingsFrequentTask stores when a newer
     * picture exists (SubscriberPictureDownloader drops the "-" once the picture is stored and
     * writes "0" when the server has none). Null when there is none.
     */
    fun getSubscribersNeedPictureDownload(): List<SubscriberEntity>? =
        database.readRows("SELECT * FROM contacts WHERE is_pushed = 1 AND picture_timestamp LIKE '-%'", emptyArray()) { readContactRow(it) }
            .flatMap { contact -> contact.systemContactId?.let { id -> getPhones(id).map { SubscriberEntity(it, contact) } } ?: emptyList() }
            .ifEmpty { null }

    /** Inserts the phones in one transaction. */
    fun insertPhones(list: List<PhonesEntity>) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            insertAdapter.insert(list)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /** Writes every column of each phone (matched by its local _id); returns the rows changed. */
    fun updatePhones(list: List<PhonesEntity>): Int = list.sumOf { update(it) }

    /** Sets the operational status id of my phone (matched by its international number); returns the rows changed. */
    fun updateMyPhone(serverId: Int, internationalNumber: String?): Int =
        database.writeRows("UPDATE phones SET phone_operational_status_id = ? WHERE international_number = ?", arrayOf(serverId, internationalNumber))

    /** Deletes the phones of the given address book (system) contact ids; returns the rows deleted. */
    fun deleteBySystemContactIds(systemContactIds: List<Long?>): Int =
        if (systemContactIds.isEmpty()) 0
        else systemContactIds.chunked(999).sumOf { chunk ->
            database.writeRows(
                "DELETE FROM phones WHERE system_contact_id IN (${placeholders(chunk.size)})",
                chunk.toTypedArray()
            )
        }
}
