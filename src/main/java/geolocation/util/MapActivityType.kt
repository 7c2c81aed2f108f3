package geolocation.util

/**
 * Which map MapContainerActivity shows, passed as the "map_activity_type" intent extra: choosing a
 * location, the pins of a location attachment, or where the participants are.
 */
enum class MapActivityType {
    MapActivity,
    GeolocationActivity,
    WhereAreYouActivity
}
