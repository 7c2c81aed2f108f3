/*
 * Zooms the camera to fit every item of a given cluster and returns true.
 */
package com.dormeren.smartms.lib.googlemap.ui.view.geolocationKt

import com.google.android.gms.maps.GoogleMap
import com.google.maps.android.clustering.Cluster
import com.google.android.gms.maps.CameraUpdateFactory
import com.dormeren.smartms.lib.googlemap.ui.view.geolocation.GoogleClusterItem
import com.google.android.gms.maps.model.LatLngBounds

object ClusteringUtilKt {
    /**
     * Pixels kept between the outermost items and the map edges.
     */
    const val MAP_PADDING = 150

    fun openClusterAndZoom(map: GoogleMap, cluster: Cluster<GoogleClusterItem>): Boolean {
        val boundsBuilder = LatLngBounds.Builder().apply {
            for (item in cluster.items) {
                include(item.position)
            }
        }

        // The bounds come from the position of every item in the cluster.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), MAP_PADDING))
        return true
    }
}
