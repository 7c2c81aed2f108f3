/*
 * Marker contract implemented by the Marker and cluster-item wrappers, so map code can set icon,
 * position, rotation, tag and title on either one alike.
 */
package com.dormeren.smartms.lib.googlemap.ui.view.geolocationKt.marker

import android.graphics.Bitmap

import com.google.android.gms.maps.model.LatLng

interface IGoogleMarker {
    fun setIcon(resourceId: Int)
    fun setIcon(bitmap: Bitmap?)

    val `object`: Any?

    fun getPosition(): LatLng?

    fun getTag(): Any?

    fun getTitle(): String?

    fun setPosition(latlng: LatLng)

    fun setRotation(rotation: Float)

    fun setTag(tag: Any)

    fun setTitle(title: String?)
}
