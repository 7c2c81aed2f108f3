package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.collection.ArrayMap
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteQuery
import app.data.entity.DeliveryApiHolder
import app.data.entity.DeliveryEntity
import app.data.entity.PhoneWithContact

/** DAO of the delivery table. */
class DeliveryDao(@JvmField val database: RoomDatabase) {

    /**
     * The delivery rows the query selects (delivery columns), each with the phone and contact
     * stored for its address (null when no phone has that number).
     */
    fun getDeliveries(query: SupportSQLiteQuery): List<DeliveryApiHolder>? {
        val deliveries = ArrayList<DeliveryEntity>()
        val cursor = database.query(query)
        try {
            while (cursor.moveToNext()) {
                fun str(col: String): String? = cursor.getColumnIndex(col).let { if (it < 0 || cursor.isNull(it)) null else cursor.getString(it) }
                fun int(col: String): Int? = cursor.getColumnIndex(col).let { if (it < 0 || cursor.isNull(it)) null else cursor.getInt(it) }
                deliveries.add(
                    DeliveryEntity(
                        int("ref_message_id") ?: 0,
                        str("address").orEmpty(),
                        str("delivery_server_date").orEmpty(),
                        str("delivery_local_date").orEmpty(),
                        int("delivery"),
                        str("delivery_fallback_uuid"),
                        str("fail_reason"),
                        str("filter_reason")
                    ).apply { deliveryId = int("delivery_id") }
                )
            }
        } finally {
            cursor.close()
        }
        val phonesByNumber = ArrayMap<String, PhoneWithContact?>()
        for (delivery in deliveries) {
            phonesByNumber[delivery.address] = null
        }
        database.loadPhonesWithContact(phonesByNumber)
        return deliveries.map { DeliveryApiHolder(it, phonesByNumber[it.address]) }
    }
}
