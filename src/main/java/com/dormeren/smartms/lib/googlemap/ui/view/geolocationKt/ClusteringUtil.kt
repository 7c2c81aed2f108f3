package com.dormeren.smartms.lib.googlemap.ui.view.geolocationKt

import app.maps.AlertIntentFactory
import app.settings.async.AbiMatcher
import database.DatabaseProvider
import com.dormeren.smartms.lib.googlemap.ui.view.geolocation.GoogleClusterItem
import model.BeaconEntry

object ClusteringUtilKt {
    const val MAP_PADDING = 150

    /**
     * Animates the camera to fit every item of the cluster and returns true, which reports the
     * click as handled.
     */
    fun openClusterAndZoom(map: AlertIntentFactory, cluster: AbiMatcher<GoogleClusterItem>): Boolean {
        val boundsBuilder = BeaconEntry().apply {
            for (item in cluster.items as Collection<GoogleClusterItem>) {
                include(item.position)
            }
        }

        // MAP_PADDING keeps 150 px between the outermost items and the map edge.
        map.animateCamera(DatabaseProvider.newLatLngBounds(boundsBuilder.build(), MAP_PADDING))
        return true
    }
}
