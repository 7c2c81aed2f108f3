package com.dormeren.smartms.lib.core.data.db.room.dao

import android.database.Cursor
import app.data.entity.GeolocationEntity

/** The stored last positions of these international numbers (the geolocation table; a number without a row is left out). */
fun GeolocationDao.getByPhoneNumbers(numbers: List<String>): List<GeolocationEntity> =
    if (numbers.isEmpty()) emptyList() else database.readRows(
        "SELECT * FROM geolocation WHERE geolocation_phone_number IN (" + numbers.joinToString(",") { "?" } + ")",
        numbers.toTypedArray<Any?>()
    ) { c -> toGeolocationEntity(c) }

/** A row of the geolocation table (the columns GeolocationDao.insert writes). */
private fun toGeolocationEntity(c: Cursor): GeolocationEntity {
    fun int(name: String): Int? = c.getColumnIndexOrThrow(name).let { if (c.isNull(it)) null else c.getInt(it) }
    fun text(name: String): String? = c.getColumnIndexOrThrow(name).let { if (c.isNull(it)) null else c.getString(it) }
    val accuracy = c.getColumnIndexOrThrow("geolocation_accuracy").let { if (c.isNull(it)) null else c.getDouble(it) }
    return GeolocationEntity(
        int("geolocation_id") ?: 0, text("geolocation_phone_number") ?: "",
        c.getDouble(c.getColumnIndexOrThrow("geolocation_latitude")), c.getDouble(c.getColumnIndexOrThrow("geolocation_longitude")),
        accuracy, text("geolocation_address"), text("last_subscriber_data_date"), int("battery_level"), text("network_type"),
        text("battery_network_date"), int("signal_strength"), int("speed")?.toLong(), int("geolocation_error_reason"),
        text("geolocation_error_reason_date"), int("geolocation_error_reason_accuracy"), text("geolocation_application_data"),
        text("geolocation_mcc"), text("geolocation_mnc"), (int("geolocation_activated") ?: 1).toLong(),
        (int("subscriber_data_status") ?: 0).toLong(), int("geolocation_device_status") ?: 0
    )
}
