/*
 * Pairs a geolocation row with phone and contact data, which may be null.
 */
package app.data.entity

data class GeolocationWithContactApiHolder(
    val geolocation: GeolocationEntity,
    val phoneWithContact: PhoneWithContact?
)
