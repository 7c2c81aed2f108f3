package app.geolocation4

import app.data.entity.GeolocationEntity
import geolocation4.Geolocation

/**
 * The stored row of a participant's last position: id 0 lets the table number a new row, the
 * error reason is stored by its key, the flags as 1/0 and a missing subscriber status as 0.
 */
fun Geolocation.toGeolocationEntity(): GeolocationEntity = GeolocationEntity(
    0, internationalPhoneNumber, latitude, longitude, accuracy, address, lastSubscriberDataDate,
    batteryLevel, networkType, batteryNetworkDate, signalStrength, speed?.toLong(),
    geolocationErrorReason?.key, geolocationErrorReasonDate, geolocationErrorReasonAccuracy,
    geolocationApplicationData, geolocationMCC, geolocationMNC,
    if (geolocationActivated == true) 1L else 0L, (subscriberDataStatus ?: 0).toLong(),
    if (geolocationDeviceStatus == true) 1 else 0
)
