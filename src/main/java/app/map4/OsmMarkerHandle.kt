/*
 * Wraps an osmdroid Marker as a MapMarker, so callers move, retitle, rotate or re-icon it through
 * the map-neutral interface. Each setter writes straight through to the wrapped marker.
 */
package app.map4

import app.res.DrawableLoader
import android.graphics.drawable.Drawable
import com.dormeren.smartms.MainApplication
import map.model.LatLng2
import map.model.MapMarker
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker

class OsmMarkerHandle(val marker: Marker) : MapMarker {
    override fun setRotation(rotation: Float) {
        marker.rotation = rotation
    }

    override fun setPosition(position: LatLng2) {
        marker.position = GeoPoint(position.latitude, position.longitude)
    }

    override fun setTitle(title: String) {
        marker.title = title
    }

    /**
     * The third LatLng2 argument is always 0.
     */
    override fun getPosition(): LatLng2? =
        LatLng2(marker.position.latitude, marker.position.longitude, 0)

    override fun getTag(): Any? {
        return marker.relatedObject
    }

    override fun setIcon(drawableId: Int) {
        // Ids of zero or below are ignored and the current icon stays.
        if (drawableId <= 0) return
        val drawable: Drawable? = DrawableLoader.loadDrawable(MainApplication.context, drawableId)
        marker.icon = drawable
    }

    override fun setZIndex(zIndex: Int?) {
        // The z-index is stored in relatedObject, the same slot getTag returns, so setting it
        // replaces any tag.
        marker.relatedObject = zIndex
    }
}
