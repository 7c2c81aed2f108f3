/*
 * Turns a tapped search result into map state. It fetches the full details from the map fragment
 * and rejects missing results or results with a zero coordinate. It then disables search, writes
 * the split address into the toolbar and recenters the fragment on the point. The same split parts
 * feed both the toolbar and the label passed to the fragment. A ChooseLocationFragment gets the
 * toolbar update but is not moved.
 */
package app.geolocation.search

import android.util.Pair
import app.geolocation.map.ChooseLocationFragment
import geolocation.util.MapActivityType
import app.map2.MapLocation
import com.dormeren.smartms.geolocation.ui.activity.MapContainerActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Loads the details of the picked search result, shows its address in the toolbar and,
 * unless a location is being chosen, moves the map to it.
 */
suspend fun MapContainerActivity.searchItemClick(mapLocation: MapLocation) {
    val mapLocation4 = mapFragment.getDetailFromMapLocation(mapLocation)
    if (mapLocation4 == null) {
        STWLoggerHelper.LOGGER.d(Pair.create("MapContainerActivity", "onSearchItemClickListener"), "GEOLOCATION", "map location is null")
        return
    }
    // A coordinate of exactly 0.0 on either axis counts as unresolved, so points on the equator or
    // prime meridian are rejected too.
    if (mapLocation4.latitude == 0.0 || mapLocation4.longitude == 0.0) {
        STWLoggerHelper.LOGGER.d(Pair.create("MapContainerActivity", "onSearchItemClickListener"), "GEOLOCATION", "latitude or longitude value are 0.0")
        return
    }
    // Search stays disabled even if the null-address return below is taken.
    disableSearch()
    val address = mapLocation4.address
    var place = ""
    var loc = ""
    // address is "place,location"; trailing empty parts are dropped
    val placeName = address
        ?.split(",".toRegex())
        ?.dropLastWhile { it.isEmpty() }
        ?.toTypedArray()
    // For example, "Mall, Berlin" gives place "Mall" and loc " Berlin" with the space kept; parts
    // after the second are ignored. "Berlin," becomes a single part, so the raw string goes whole
    // to the first field.
    if (placeName != null && placeName.size > 1) {
        place = placeName[0]
        loc = placeName[1]
        binding.mapToolbar.setAddress(place, loc)
    } else {
        binding.mapToolbar.setAddress(address ?: "", "")
    }
    if (mapFragment !is ChooseLocationFragment) {
        // At this point the toolbar already shows empty text, but the map is not moved.
        if (mapLocation4.address == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("MapContainerActivity", "onSearchItemClickListener"), "GEOLOCATION", "map location address is null")
            return
        }
        STWLoggerHelper.LOGGER.d(Pair.create("MapContainerActivity", "onSearchItemClickListener"), "GEOLOCATION", "place = $place $loc")
        val fragment = mapFragment
        // If the else branch above was taken, both parts are empty and the label is a single
        // space.
        val s = "$place $loc"
        val latitude = mapLocation4.latitude
        val longitude = mapLocation4.longitude
        // MapActivity always uses zoom 18; otherwise a zoomLevel of "15" gives 15f, and a value
        // that does not parse falls back to 18f.
        val floatValue = if (mapActivityType == MapActivityType.MapActivity) {
            18f
        } else {
            viewModel.zoomLevel.toFloatOrNull() ?: 18f
        }
        fragment.onProviderLocationChanged(s, latitude, longitude, floatValue)
        binding.mapToolbar.setClearButtonVisibility(true)
    }
}
