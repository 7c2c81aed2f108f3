package app.data.entity

/**
 * Only the id, phone number, coordinates and the activated, subscriber-status and device-status
 * fields are required. Every other reading may be null, so callers must handle it being absent.
 */
data class GeolocationEntity(
    val _id: Int,
    val phoneNumber: String,
    val latitude: Double,
    val longitude: Double,
    val accuracy: Double?,
    val address: String?,
    val last_subscriber_data_date: String?,
    val battery_level: Int?,
    val network_type: String?,
    val battery_network_date: String?,
    val signal_strength: Int?,
    val speed: Long?,
    val geolocation_error_reason: Int?,
    val geolocation_error_reason_date: String?,
    val geolocation_error_reason_accuracy: Int?,
    val geolocation_application_data: String?,
    val geolocation_mcc: String?,
    val geolocation_mnc: String?,
    val geolocation_activated: Long,
    val subscriber_data_status: Long,
    val geolocation_device_status: Int
)
