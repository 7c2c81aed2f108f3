package app.map5

import com.google.android.gms.maps.GoogleMap
import com.dormeren.smartms.lib.googlemap.ui.view.geolocation.ClusteringUtil

/** À chaque arrêt de la caméra : clustering selon le zoom, regroupement, puis notification du modèle. */
class ClusterEnabler(
    private val owner: MapController,
    private val googleMap: GoogleMap,
) : GoogleMap.OnCameraIdleListener {
    override fun onCameraIdle() {
        // The renderer and cluster manager stay null until `setUpCluster` runs, so each is checked
        // before use.
        val clusterEnabler = owner.markerRenderer
        if (clusterEnabler != null) {
            ClusteringUtil.enableClusteringByZoomLevel(googleMap, clusterEnabler)
        }
        val clusterManager = owner.dispatcher
        if (clusterManager != null) {
            clusterManager.cluster()
        }
        // The map listener is notified on every camera stop, even when clustering could not run.
        owner.listener.onCameraIdle()
    }
}
