/*
 * Places or refreshes the user's own pin, as an extension of MapWithCurrentLocationFragment. It
 * needs mapPresenter and its view model to exist. It reads the marker resource off the main
 * thread. It then either creates the pin from lastLocation through addTextLabel, or moves and
 * retitles the existing cameraPosition pin.
 */
package app.geolocation.map

import android.util.Pair
import app.map2.MapLocation
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.whereareyou.BaseMapViewModel

suspend fun MapWithCurrentLocationFragment.addPinUser() {
    LOGGER.d(Pair.create("MapWithCurrentLocationFragment", "addPinUser"),
            "GEOLOCATION", "add pin user")
    var viewModel: BaseMapViewModel? = null
    if (mapPresenter != null) viewModel = mapPresenter?.viewModel
    // Returns early while the presenter or its view model is missing, so a pin is only built once
    // the map builder has set both.
    if (viewModel == null) {
        LOGGER.d(Pair.create("MapWithCurrentLocationFragment", "addPinUser"), "GEOLOCATION", "map builder not yet initialized")
        return
    }

    LOGGER.d(Pair.create("MapWithCurrentLocationFragment", "addPinUser"), "GEOLOCATION", "mMap not null")
    // Only the resource lookup runs on Dispatchers.IO. The function resumes on the caller's
    // context afterwards, where the pin is changed.
    val markerResource = withContext(Dispatchers.IO) {
        return@withContext viewModel.getMarkerResource()
    }

    // With no pin yet, one is created only if lastLocation is known; otherwise cameraPosition
    // stays null and the calls below do nothing.
    if (cameraPosition == null) {
        cameraPosition = lastLocation?.let { location ->
            mapPresenter?.addTextLabel(MapLocation(location.latitude, location.longitude),
                    viewModel.getPhoneNumber(), markerResource) }
    } else {
        lastLocation?.let { location ->
            cameraPosition?.position = MapLocation(location.latitude, location.longitude) }
        cameraPosition?.setTitle(viewModel.getPhoneNumber())
        // The icon changes only when the pin has a tag that differs from the new resource. For
        // example, tag 5 with resource 7 sets the icon, while tag 7 leaves it.
        if (cameraPosition?.tag != null) {
            val markerResourceTag = cameraPosition?.tag as Int?
            if (markerResourceTag == null || markerResourceTag != markerResource) {
                cameraPosition?.setIcon(markerResource)
            }
        }
    }
    // Runs on both paths, so a newly created pin also gets the z-index and the current bearing.
    cameraPosition?.setZIndex(markerResource)
    cameraPosition?.setRotation(bearing)
}
