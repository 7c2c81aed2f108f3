package app.map4

import android.view.MotionEvent
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Overlay

/**
 * The OSM map's release overlay (under the name the provider's setup gives it): when the user lifts
 * the finger off the map, the map listener hears onMapReleased(), as the screens expect once the
 * user has moved the map by hand (the location chooser then looks up the address at the map's new
 * centre, the current-location map updates its recentre button). The touch is not consumed, so
 * the map's own gestures and the other overlays still get it.
 */
class AddressWidget(private val provider: OsmMapProvider) : Overlay() {

    /** Whether the finger moved the map since it went down (a plain tap releases nothing). */
    private var dragged = false

    override fun onTouchEvent(event: MotionEvent, mapView: MapView): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> dragged = false
            MotionEvent.ACTION_MOVE -> dragged = true
            MotionEvent.ACTION_UP -> if (dragged) provider.listener.onMapReleased()
        }
        return false
    }
}
