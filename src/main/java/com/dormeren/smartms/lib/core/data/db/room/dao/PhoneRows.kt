package com.dormeren.smartms.lib.core.data.db.room.dao

import android.database.Cursor
import androidx.collection.ArrayMap
import androidx.room.RoomDatabase
import app.data.entity.PhoneWithContact
import app.data.entity.PhonesEntity

internal inline fun <T> opt(c: Cursor, column: String, read: (Int) -> T): T? =
    c.getColumnIndexOrThrow(column).let { if (c.isNull(it)) null else read(it) }

/**
 * Reads the phones row under the cursor. Each column goes to the property that the insert adapter
 * (MultiTableInsertAdapter kind 8) binds at the same position, so a row reads back as it was written.
 */
internal fun readPhoneRow(c: Cursor): PhonesEntity =
    PhonesEntity(
        systemContactId = opt(c, "system_contact_id") { c.getLong(it) },
        mgmType = c.getLong(c.getColumnIndexOrThrow("mgm_type")),
        deviceType = c.getInt(c.getColumnIndexOrThrow("device_type")),
        internationalNumber = c.getString(c.getColumnIndexOrThrow("international_number")),
        isValid = c.getLong(c.getColumnIndexOrThrow("is_valid")),
        fqdn = opt(c, "fqdn") { c.getString(it) },
        sync = c.getLong(c.getColumnIndexOrThrow("sync")),
        admin = c.getLong(c.getColumnIndexOrThrow("admin")),
        hidden = c.getLong(c.getColumnIndexOrThrow("hidden")),
        isPushed = c.getLong(c.getColumnIndexOrThrow("is_pushed")),
        geolocationLatitude = opt(c, "geolocation_latitude") { c.getDouble(it) },
        geolocationLongitude = opt(c, "geolocation_longitude") { c.getDouble(it) },
        geolocationAccuracy = opt(c, "geolocation_accuracy") { c.getLong(it) },
        geolocationAddress = opt(c, "geolocation_address") { c.getString(it) },
        geolocationSpeed = c.getLong(c.getColumnIndexOrThrow("geolocation_speed")),
        lastSubscriberDataDate = opt(c, "last_subscriber_data_date") { c.getString(it) },
        geolocationUserAvailability = c.getLong(c.getColumnIndexOrThrow("geolocation_user_availability")),
        geolocationBatteryLevel = opt(c, "geolocation_battery_level") { c.getLong(it) },
        geolocationSignalStrength = opt(c, "geolocation_signal_strength") { c.getLong(it) },
        geolocationNetworkType = opt(c, "geolocation_network_type") { c.getString(it) },
        wtSupervisoryLevel = opt(c, "wt_supervisory_level") { c.getLong(it) },
        robotType = opt(c, "robot_type") { c.getString(it) },
        batteryNetworkDate = opt(c, "battery_network_date") { c.getString(it) },
        type = c.getLong(c.getColumnIndexOrThrow("type")),
        geolocationErrorReason = c.getLong(c.getColumnIndexOrThrow("geolocation_error_reason")),
        userReachability = c.getLong(c.getColumnIndexOrThrow("user_reachability")),
        geolocationErrorReasonDate = opt(c, "geolocation_error_reason_date") { c.getString(it) },
        geolocationErrorReasonAccuracy = opt(c, "geolocation_error_reason_accuracy") { c.getLong(it) },
        geolocationApplicationData = opt(c, "geolocation_application_data") { c.getString(it) },
        phoneOperationalStatusId = c.getLong(c.getColumnIndexOrThrow("phone_operational_status_id")),
        roleIconId = c.getLong(c.getColumnIndexOrThrow("role_icon_id")),
        userConnectedStatus = c.getLong(c.getColumnIndexOrThrow("user_connected_status"))
    ).also {
        it.count = opt(c, "_id") { c.getInt(it) }
        it.sequence = opt(c, "system_recipient_id") { c.getLong(it) }
        it.schemaVersion = c.getLong(c.getColumnIndexOrThrow("phone_type"))
        it.label = opt(c, "phone_type_custom_value") { c.getString(it) }
        it.startTime = c.getLong(c.getColumnIndexOrThrow("allow_video_streaming"))
        it.endTime = c.getLong(c.getColumnIndexOrThrow("allow_receive_video_streaming"))
        it.retryDelay = c.getLong(c.getColumnIndexOrThrow("allow_share_video_streaming"))
        it.zoneName = opt(c, "geolocation_mcc") { c.getString(it) }
        it.carrierName = opt(c, "geolocation_mnc") { c.getString(it) }
        it.createdDate = c.getLong(c.getColumnIndexOrThrow("allow_voip"))
        it.updatedDate = c.getLong(c.getColumnIndexOrThrow("allow_walkie_talkie"))
        it.lastCallDate = c.getLong(c.getColumnIndexOrThrow("allow_voip_video"))
        it.lastSmsDate = c.getLong(c.getColumnIndexOrThrow("allow_call_out"))
        it.callCount = c.getLong(c.getColumnIndexOrThrow("subscriber_data_status"))
        it.smsCount = c.getLong(c.getColumnIndexOrThrow("geolocation_device_status"))
        it.attempts = c.getLong(c.getColumnIndexOrThrow("can_deactivate_geolocation"))
        it.revision = c.getLong(c.getColumnIndexOrThrow("geolocation_activated"))
        it.priority = c.getLong(c.getColumnIndexOrThrow("in_dispatcher_rights_list"))
        it.expiryDate = c.getLong(c.getColumnIndexOrThrow("is_TOTR_installed"))
    }

/**
 * Fills the map (phone number -> phone with its contact) from the phones rows of those numbers and
 * the contacts they belong to; a number with no row keeps null.
 */
internal fun RoomDatabase.loadPhonesWithContact(phonesByNumber: ArrayMap<String, PhoneWithContact?>) {
    if (phonesByNumber.isEmpty()) return
    val numbers = Array<Any?>(phonesByNumber.size) { phonesByNumber.keyAt(it) }
    val phones = numbers.toList().chunked(999).flatMap { chunk ->
        readRows("SELECT * FROM phones WHERE international_number IN (${placeholders(chunk.size)})", chunk.toTypedArray()) { readPhoneRow(it) }
    }
    val contactIds = phones.mapNotNull { it.systemContactId }.distinct()
    val contacts = if (contactIds.isEmpty()) emptyMap() else
        contactIds.chunked(999).flatMap { ids ->
            readRows("SELECT * FROM contacts WHERE system_contact_id IN (${placeholders(ids.size)})", ids.toTypedArray<Any?>()) {
                readContactRow(it)
            }
        }.associateBy { it.systemContactId }
    for (phone in phones) {
        val number = phone.internationalNumber ?: continue
        phonesByNumber[number] = PhoneWithContact(phone, contacts[phone.systemContactId])
    }
}
