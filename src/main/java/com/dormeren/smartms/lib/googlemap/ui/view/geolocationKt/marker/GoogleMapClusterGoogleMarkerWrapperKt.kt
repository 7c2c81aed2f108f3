/*
 * Adapts a GoogleClusterItem to IGoogleMarker so clustered items can be handled like plain
 * markers. Each getter and setter forwards directly to the wrapped item, and `object` returns that
 * item itself. Both setIcon overloads check their input first. A resource id of zero or less, or a
 * bitmap that is null or already recycled, is ignored silently and leaves the current icon
 * unchanged.
 */
package com.dormeren.smartms.lib.googlemap.ui.view.geolocationKt.marker

import android.graphics.Bitmap

import com.google.android.gms.maps.model.LatLng
import com.dormeren.smartms.lib.googlemap.ui.view.geolocation.GoogleClusterItem

import com.google.android.gms.maps.model.BitmapDescriptorFactory

class GoogleMapClusterGoogleMarkerWrapperKt(private val mGoogleClusterItem: GoogleClusterItem) : IGoogleMarker {
    override fun setIcon(resourceId: Int) {
        if (resourceId <= 0)
            return
        mGoogleClusterItem.setIcon(BitmapDescriptorFactory.fromResource(resourceId))
    }

    override fun setIcon(bitmap: Bitmap?) {
        if (!isValidBitmap(bitmap))
            return
        // The !! cannot throw here, because isValidBitmap has already rejected null.
        mGoogleClusterItem.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap!!))
    }

    override val `object`: Any
        get() = mGoogleClusterItem

    override fun getPosition(): LatLng {
        return mGoogleClusterItem.position
    }

    override fun getTag(): Any? {
        return mGoogleClusterItem.tag
    }

    override fun getTitle(): String? {
        return mGoogleClusterItem.title
    }

    override fun setPosition(latlng: LatLng) {
        mGoogleClusterItem.setPosition(latlng)
    }

    override fun setRotation(rotation: Float) {
        mGoogleClusterItem.setRotation(rotation)
    }

    override fun setTag(tag: Any) {
        mGoogleClusterItem.setTag(tag)
    }

    override fun setTitle(title: String?) {
        mGoogleClusterItem.setTitle(title)
    }

    companion object {

        /**
         * True only for a non-null bitmap that has not been recycled, since a recycled bitmap can
         * no longer be drawn.
         */
        private fun isValidBitmap(bmp: Bitmap?): Boolean {
            return !(bmp == null || bmp.isRecycled)
        }
    }
}
