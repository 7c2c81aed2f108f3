package app.map2

/** Pin type of the geolocation list: the "where are you" way pins or the geolocation pins. */
enum class MapPinType { PIN_WAY_TYPE, PIN_GEOLOCATION_TYPE }
