/*
 * Holds one phone number's latitude and longitude with nullable accuracy, address, battery,
 * network, signal, speed and error details; dates are kept as strings, while activation,
 * subscriber data status and device status are required.
 */
package app.data.entity

data class GeolocationEntity(
    val _id: Int,
    val phoneNumber: String,
    val latitude: Double,
    val longitude: Double,
    val accuracy: Double?,
    val address: String?,
    val lastSubscriberDataDate: String?,
    val batteryLevel: Int?,
    val networkType: String?,
    val batteryNetworkDate: String?,
    val signalStrength: Int?,
    val speed: Long?,
    val geolocationErrorReason: Int?,
    val geolocationErrorReasonDate: String?,
    val geolocationErrorReasonAccuracy: Int?,
    val geolocationApplicationData: String?,
    val geolocationMcc: String?,
    val geolocationMnc: String?,
    val geolocationActivated: Long,
    val subscriberDataStatus: Long,
    val geolocationDeviceStatus: Int
)
