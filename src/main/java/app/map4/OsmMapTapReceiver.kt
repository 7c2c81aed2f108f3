package app.map4

import org.osmdroid.events.MapEventsReceiver
import org.osmdroid.util.GeoPoint

/**
 * The map-tap receiver of the OSM provider's events overlay (osmdroid's MapEventsOverlay): a
 * confirmed single tap on the map goes to the map listener as onMapTap(), as the Google provider's
 * OnMapClickListener does (app.map5.MapEventListener); long presses are not used. Neither event is
 * consumed, so the markers below still get their taps.
 */
class OsmMapTapReceiver(private val provider: OsmMapProvider) : MapEventsReceiver {

    override fun singleTapConfirmedHelper(p: GeoPoint?): Boolean {
        provider.listener.onMapTap()
        return false
    }

    override fun longPressHelper(p: GeoPoint?): Boolean = false
}
