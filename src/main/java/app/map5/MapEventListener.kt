package app.map5

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.cancel

/**
 * The Google map's load, camera-move and click callbacks (MapSetup installs one of these for each):
 * once loaded, the pending load-timeout job of the controller is dropped and the map listener hears
 * of it; a camera move and a map tap go to the listener as well.
 */
class MapEventListener(private val owner: MapController) :
    GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraMoveListener, GoogleMap.OnMapClickListener {

    override fun onMapLoaded() {
        STWLoggerHelper.LOGGER.i(Pair.create("GoogleMapBuilder", "configMap"), "GEOLOCATION", "MapFragment is Loaded")
        owner.locationSource?.let { scope ->
            scope.cancel()
            owner.locationSource = null
        }
        owner.listener.onMapLoaded()
    }

    override fun onCameraMove() {
        STWLoggerHelper.LOGGER.d(Pair.create("GoogleMapBuilder", "configMap"), "GEOLOCATION", "move Camera")
        owner.listener.onMapMoveStarted()
    }

    override fun onMapClick(latLng: LatLng) {
        owner.listener.onMapTap()
    }
}
