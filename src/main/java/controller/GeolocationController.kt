package controller

/**
 * State shared by the geolocation map screens: the map padding of the layout now on screen, which
 * MapWithCurrentLocationFragment sets on every resume.
 */
class GeolocationController private constructor() {

    /** Null until a map screen has been resumed. */
    @Volatile
    var mapPadding: MapPadding? = null

    companion object {
        private val instance = GeolocationController()

        @JvmStatic
        fun getInstance(): GeolocationController = instance
    }
}
