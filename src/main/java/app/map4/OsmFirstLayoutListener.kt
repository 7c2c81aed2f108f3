package app.map4

import android.view.View
import org.osmdroid.views.MapView

/**
 * The OSM provider's "map loaded" step: osmdroid lays the MapView out once before it can project
 * anything, and that first layout is when the map listener hears that the map is ready and loaded
 * (MapEventListener.onMapReady: "the OSM provider once loaded"), in the Google provider's order
 * (MapSetup reports onMapReady at the end of its setup, MapEventListener onMapLoaded once loaded).
 */
class OsmFirstLayoutListener(private val provider: OsmMapProvider) : MapView.OnFirstLayoutListener {

    override fun onFirstLayout(v: View?, left: Int, top: Int, right: Int, bottom: Int) {
        provider.listener.onMapReady()
        provider.listener.onMapLoaded()
    }
}
