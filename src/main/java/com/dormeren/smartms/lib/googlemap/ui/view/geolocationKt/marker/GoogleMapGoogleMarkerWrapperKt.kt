/*
 * Adapts a possibly null Google Maps Marker to IGoogleMarker. Every call goes through a null-safe
 * access. With no marker, the setters do nothing and the getters and `object` return null. The
 * icon setters drop a resource id of zero or less, and a null or recycled bitmap, before a
 * BitmapDescriptor is built.
 */
package com.dormeren.smartms.lib.googlemap.ui.view.geolocationKt.marker

import android.graphics.Bitmap

import com.google.android.gms.maps.model.Marker

import com.google.android.gms.maps.model.LatLng

import com.google.android.gms.maps.model.BitmapDescriptorFactory

class GoogleMapGoogleMarkerWrapperKt(private val marker: Marker?) : IGoogleMarker {
    override fun setIcon(resourceId: Int) {
        if (resourceId <= 0)
            return
        marker?.setIcon(BitmapDescriptorFactory.fromResource(resourceId))
    }

    override fun setIcon(bitmap: Bitmap?) {
        if (!isValidBitmap(bitmap))
            return
        // The !! cannot throw, because a null bitmap has already returned above.
        marker?.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap!!))
    }

    override val `object`: Any?
        get() = this.marker

    /**
     * Returns null when no marker is wrapped, so callers must handle a missing position.
     */
    override fun getPosition(): LatLng? {
        if (marker != null)
            return marker.position
        return null
    }

    override fun getTag(): Any? {
        return marker?.tag
    }

    override fun getTitle(): String? {
        if (marker != null)
            return marker.title
        return null
    }

    override fun setPosition(latlng: LatLng) {
        marker?.position = latlng
    }

    override fun setRotation(rotation: Float) {
        marker?.rotation = rotation
    }

    override fun setTag(tag: Any) {
        marker?.tag = tag
    }

    override fun setTitle(title: String?) {
        marker?.title = title
    }

    companion object {

        private fun isValidBitmap(bmp: Bitmap?): Boolean {
            return !(bmp == null || bmp.isRecycled)
        }
    }
}
