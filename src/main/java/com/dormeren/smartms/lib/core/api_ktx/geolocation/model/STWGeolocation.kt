/*
 * Holds one located device position with accuracy, address, battery, network and signal readings,
 * error details and the linked contact.
 */
package com.dormeren.smartms.lib.core.api_ktx.geolocation.model

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

/**
 * Equality and hashing include the var fields, so updating position or battery data changes equals
 * and hashCode.
 */
data class STWGeolocation(
    var latitude: Double,
    var longitude: Double,
    val accuracy: Double,
    val address: String?,
    val lastSubscriberDataDate: String? = null,
    var batteryLevel: Int,
    var networkType: String?,
    var batteryNetworkDate: String?,
    var signalStrength: Int,
    var plmn: String?,
    var speed: Long?,
    val geolocationErrorReason: Int? = null,
    val geolocationErrorReasonDate: String? = null,
    val geolocationErrorReasonAccuracy: Int,
    val geolocationApplicationData: String? = null,
    val internationalPhoneNumber: String,
    val contact: STWSingleContact
)
