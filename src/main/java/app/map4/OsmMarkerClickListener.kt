package app.map4

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

/**
 * The OSM provider's marker-click listener: the
 * tapped marker's info window is shown and the map listener hears which map location the marker
 * stands for (onPolylineClick, the screens' "on marker clicked": the list selects that location).
 * A marker standing for no location (a text label) only shows its window. The click is consumed.
 */
class OsmMarkerClickListener(private val provider: OsmMapProvider) : Marker.OnMarkerClickListener {

    override fun onMarkerClick(marker: Marker, mapView: MapView): Boolean {
        marker.showInfoWindow()
        val location = provider.markers.entries.firstOrNull { (it.value as? OsmMarkerHandle)?.marker === marker }?.key
        STWLoggerHelper.LOGGER.d(Pair.create("OsmMapBuilder", "onMarkerClick"), "GEOLOCATION", "marker clicked, location = $location")
        if (location != null) {
            provider.listener.onPolylineClick(location)
        }
        return true
    }
}
