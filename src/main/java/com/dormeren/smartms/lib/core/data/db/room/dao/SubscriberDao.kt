package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.RoomDatabase
import app.data.entity.ContactEntity
import app.data.entity.SubscriberEntity
import app.db.insert.MultiTableInsertAdapter

/** DAO of the subscribers: a phones row with the contacts row of its system contact id. */
class SubscriberDao(@JvmField val database: RoomDatabase) {
    /** "INSERT OR REPLACE INTO phones". */
    private val phoneInsertAdapter = MultiTableInsertAdapter(database, 8)

    /** "INSERT OR REPLACE INTO contacts". */
    private val contactInsertAdapter = MultiTableInsertAdapter(database, 4)

    private fun readSubscribers(sql: String, args: Array<Any?>): List<SubscriberEntity> =
        database.readRows(sql, args) { readPhoneRow(it) }.map { phone ->
            val contact = phone.systemContactId?.let { id ->
                database.readRows("SELECT * FROM contacts WHERE system_contact_id = ? LIMIT 1", arrayOf(id)) { readContactRow(it) }
                    .firstOrNull()
            }
            SubscriberEntity(phone, contact)
        }

    /** The subscriber of this international number, or null when the number is not stored. */
    fun getSubscriber(internationalNumber: String?): SubscriberEntity? =
        if (internationalNumber == null) null
        else readSubscribers("SELECT * FROM phones WHERE international_number = ? LIMIT 1", arrayOf(internationalNumber)).firstOrNull()

    /** The stored subscribers among these numbers (numbers not stored are left out). */
    fun findByMsisdns(msisdns: List<String?>): ArrayList<SubscriberEntity> {
        val numbers = msisdns.filterNotNull()
        val result = ArrayList<SubscriberEntity>()
        for (chunk in numbers.chunked(999)) {
            result.addAll(readSubscribers("SELECT * FROM phones WHERE international_number IN (${placeholders(chunk.size)})", chunk.toTypedArray<Any?>()))
        }
        return result
    }

    /** Writes the subscriber's phone and, when it has one, its contact (replacing the stored rows) in one transaction. */
    fun insertOrUpdate(subscriber: SubscriberEntity) = insertSubscribersAndContacts(listOf(subscriber), emptyList())

    /** Writes the subscribers (phone and contact rows) and the other contacts in one transaction, replacing stored rows. */
    fun insertSubscribersAndContacts(subscribers: List<SubscriberEntity>, contacts: List<ContactEntity>) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            for (subscriber in subscribers) {
                subscriber.contactEntity?.let { contactInsertAdapter.insert(it) }
                phoneInsertAdapter.insert(subscriber.phonesEntity)
            }
            contactInsertAdapter.insert(contacts)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }
}
