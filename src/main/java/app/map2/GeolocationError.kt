package app.map2

/**
 * This object holds the data of a geolocation error.
 * @property geolocationErrorMessage the error message of the geolocation error
 * @property geolocationErrorDate the date of the geolocation error
 * @property geolocationErrorTime the time of the geolocation error
 * @property geolocationErrorIcon the icon to display in the geolocation error
 * @property isAppNotInstalled : if true then the application is missing.
 * @property isFeatureNotAllowed : if true, then the feature is not allowed.
 */
data class GeolocationError(
    val geolocationErrorMessage: String,
    val geolocationErrorDate: String?,
    val geolocationErrorTime: String?,
    val geolocationErrorIcon: Int,
    val isAppNotInstalled: Boolean,
    val isFeatureNotAllowed: Boolean
)
