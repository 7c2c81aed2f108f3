/*
 * Wraps a Google marker so it can be used through the MapMarker interface, converting between
 * LatLng2 and LatLng whenever a position is set or read.
 */
package app.map5

import com.google.android.gms.maps.model.LatLng
import com.dormeren.smartms.lib.googlemap.ui.view.geolocationKt.marker.IGoogleMarker
import map.model.LatLng2
import map.model.MapMarker

class MarkerWrapper( val marker : IGoogleMarker) : MapMarker{

    override fun setPosition(position: LatLng2) {
       marker.setPosition(LatLng(position.latitude, position.longitude))
    }

    override fun setZIndex(level: Int?) {
        // A null level leaves the marker unchanged. Otherwise the level is stored as the marker's
        // tag, which getTag then returns.
        level?.let { marker.setTag(it) }
    }

    override fun setRotation(rotation: Float) {
        marker.setRotation(rotation)
    }

    override fun setTitle(title: String) {
       marker.setTitle(title)
    }

    override fun setIcon(bitmapDescriptor: Int) {
       marker.setIcon(bitmapDescriptor)
    }

    override fun getPosition(): LatLng2? {
        // A marker without a position gives null; otherwise its third value is always 0.
        return marker.getPosition()?.let { LatLng2(it.latitude,it.longitude,0) }
    }

    override fun getTag(): Any? {
        return marker.getTag()
    }
}
