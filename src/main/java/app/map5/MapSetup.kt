/*
 * Configures a GoogleMap once it is ready and wires it to a MapController: it wraps the map, sets
 * UI options, starts a delayed onMapLoaded on the main thread, registers load, camera, click and
 * touch listeners, then builds the cluster manager and renderer. Results are stored back on the
 * controller (googleMapWrapper, locationSource, dispatcher, markerRenderer), which ClusterEnabler
 * reads on each camera stop. onMapReady is reported only after all of this is in place.
 */
package app.map5

import android.util.Pair
import com.google.android.gms.maps.GoogleMap
import com.dormeren.smartms.lib.googlemap.ui.view.geolocation.GoogleClusterItem
import com.google.maps.android.clustering.ClusterManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.googlemap.ui.view.geolocation.GoogleMapMarkerRenderer
import com.dormeren.smartms.lib.googlemap.ui.view.geolocationKt.GoogleMapWrapperKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Configure la carte Google une fois prête : réglages d'interface, écouteurs et clustering. */
class MapSetup(private val owner: MapController) {
    fun setUpMap(googleMap: GoogleMap) {
        // Set first because setUpCluster reads the map back through this wrapper.
        owner.googleMapWrapper = GoogleMapWrapperKt(googleMap)
        googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
        googleMap.uiSettings.isZoomControlsEnabled = false
        googleMap.uiSettings.isRotateGesturesEnabled = true
        googleMap.uiSettings.isCompassEnabled = true
        googleMap.uiSettings.isMyLocationButtonEnabled = false
        googleMap.setIndoorEnabled(false)
        // La tâche différée n'est lancée qu'une fois par contrôleur
        if (owner.locationSource == null) {
            // Dispatchers.Main makes the delayed onMapLoaded run on the UI thread.
            val scope = CoroutineScope(Dispatchers.Main)
            owner.locationSource = scope
            scope.launch {
                // The listener hears onMapLoaded after `TIMEOUT_MILLIS` whether or not the map has
                // finished loading (a load in time cancels this scope first).
                delay(MapController.TIMEOUT_MILLIS)
                owner.listener.onMapLoaded()
            }
        }
        googleMap.setOnMapLoadedCallback(MapEventListener(owner))
        owner.touchableWrapper.setUserInteractionListener(MapTouchListener(owner))
        // ClusterEnabler null-checks dispatcher and markerRenderer, which setUpCluster only
        // assigns a few lines later.
        googleMap.setOnCameraIdleListener(ClusterEnabler(owner, googleMap))
        googleMap.setOnCameraMoveListener(MapEventListener(owner))
        googleMap.setOnMapClickListener(MapEventListener(owner))
        setUpCluster()
        owner.listener.onMapReady()
    }

    private fun setUpCluster() {
        STWLoggerHelper.LOGGER.i(Pair.create("GoogleMapBuilder", "setUpCluster"), "GEOLOCATION", "setUpCluster")
        val map = owner.googleMapWrapper.getMap()
        val clusterManager = ClusterManager<GoogleClusterItem>(owner._activity, map)
        owner.dispatcher = clusterManager
        owner.googleMapWrapper.setClusterManager(clusterManager)
        val renderer = GoogleMapMarkerRenderer(owner._activity, map, clusterManager)
        owner.markerRenderer = renderer
        clusterManager.setRenderer(renderer)
        clusterManager.setOnClusterClickListener(owner)
        clusterManager.setOnClusterItemClickListener(owner)
        // Marker taps go to the cluster manager, which passes them on to the controller's cluster
        // and item click listeners.
        map.setOnMarkerClickListener(clusterManager)
        owner.googleMapWrapper.setClusterManager(clusterManager)
        // Runs an initial clustering pass so markers already in the manager are drawn before any
        // camera stop.
        clusterManager.cluster()
    }
}
