/*
 * Holds latitude, longitude and altitude as strings, plus an address that may be null.
 */
package app.voip2

data class VoIPGeolocation(
    val latitude: String,
    val longitude: String,
    val altitude: String,
    val address: String?,
)
