/*
 * Places the marker of the location to display and frames the map on it. The marker is tinted with
 * the location's color, and the bitmap is stored back on the location. After a fixed three-second
 * suspension, the map zooms to that single marker, the progress dialog is dismissed and the
 * clusterer is redrawn.
 */
package app.geolocation.search

import android.graphics.Color
import android.util.Pair
import app.util.BitmapUtil
import app.dialog.ProgressDialogs
import com.dormeren.smartms.R
import com.dormeren.smartms.geolocation.ui.activity.OSMDisplayLocationActivityKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.delay

/**
 * Adds the marker of the location to display, waits three seconds and zooms to it.
 * Without a stored address, the address is resolved from the coordinates.
 */
suspend fun OSMDisplayLocationActivityKt.showMarkerOnMap() {
    // isEmpty() != false is true both for a null address and for an empty one.
    val addressName = if (mapLocationToDisplay.address?.isEmpty() != false) {
        val d = mapLocationToDisplay
        viewModel.resolveAddress(d.latitude, d.longitude)
    } else {
        mapLocationToDisplay.address
    }

    // locationColor gets a "#" prefix, so it must hold bare hex digits; Color.parseColor throws
    // IllegalArgumentException otherwise.
    val bitmap = BitmapUtil.getTintedBitmap(
        this,
        R.drawable.ic_custom_map_marker,
        Color.parseColor("#" + mapLocationToDisplay.locationColor)
    )
    mapLocationToDisplay.locationBitmap = bitmap
    val markerId = osmMapBuilder.addMarker(
        mapLocationToDisplay,
        if (addressName != null) addressName else "",
        bitmap
    )
    // The delay suspends the coroutine without blocking the thread.
    delay(3000L)
    STWLoggerHelper.LOGGER.d(
        Pair.create("OSMDisplayLocationActivityKt", "handleMapLoaded"),
        "GEOLOCATION",
        "create marker with position : lat : ${mapLocationToDisplay.latitude} long : ${mapLocationToDisplay.longitude}"
    )
    osmMapBuilder.zoomToAllMarkers(listOf(markerId))
    ProgressDialogs.dismiss(this)
    osmMapBuilder.clusterer?.invalidate()
}
