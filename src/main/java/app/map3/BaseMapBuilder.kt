package app.map3

import android.app.Activity
import android.location.Location
import android.util.Pair
import androidx.fragment.app.Fragment
import app.map2.ContactMapLocation
import app.map2.MapLocation
import app.whereareyou.BaseMapViewModel
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import map.model.MapDelegate
import map.model.MapEventListener
import map.model.MapMarker

/**
 * Keeps a map from locations to their drawn markers so updates can remove stale markers before
 * adding new ones.
 */
abstract class BaseMapBuilder :  MapDelegate {

    lateinit var viewModel: BaseMapViewModel

    lateinit var listener: MapEventListener

    lateinit var _activity: Activity

    /**
     * A null value means the location was recorded but no marker came back for it.
     */
    val markers = HashMap<MapLocation, MapMarker?>()


    var initialized = false


    /**
     * Must run before any zoom or update, since those read the lateinit view model.
     */
    fun initialize(fragment: Fragment, listener: MapEventListener, viewModel: BaseMapViewModel) {

        _activity = fragment.requireActivity()

        this.viewModel = viewModel

        // Logging
        var method = "build"
        logD(method, "init build Emergency View ")

        method = "buildEmergency"
        logD(method, "init build Emergency View ")


        this.listener = listener
    }

    /**
     * Clear the current markers and delete them from the map
     */
    fun clearMap() {
        val method = "clearMap"
        logD(method, "clear map from markers")

        // Removes markers from the map before clearing the table, or they would stay drawn with no
        // reference left.
        val iterator = markers.values.iterator()
        var marker: MapMarker?
        while (iterator.hasNext()) {
            marker = iterator.next()
            if (marker != null) {
                removeMarker(marker)
            }
        }
        markers.clear()
    }


    /**
     * Add a marker to maps
     * @param mapLocation - location to add
     */
    fun addMarker(mapLocation: MapLocation?) {
        if (mapLocation is ContactMapLocation) {
            // Selected contacts are drawn more transparent: 0.2 against 0.5.
            val alpha = if (mapLocation.isSelected) 0.2f else 0.5f
            val marker = mapLocation.locationBitmap
            markers[mapLocation] = addMarkerWithAnchor(mapLocation, mapLocation.phoneNumber, marker, alpha, 1.0f, true)
        } else if (mapLocation != null) {
            val marker = mapLocation.locationBitmap
            markers[mapLocation] = addMarker(mapLocation, mapLocation.title, marker)
        }
    }

    /**
     * Clear the current markers and add a marker for each
     * position that has both coordinates set
     */
    fun createPositionMarkers(positionList: List<MapLocation>) {
        clearMap()
        val method = "createPositionMarkers"
        logD(method, "Create position markers")

        // Parse the list to a list of map markers
        for (myMapLocation in positionList) {
            // A coordinate of exactly 0.0 is treated as unset, so points on the equator or prime
            // meridian are skipped too.
            if (myMapLocation.latitude != 0.0 && myMapLocation.longitude != 0.0) {
                addMarker(myMapLocation)
            }
        }
        // Zoom to markers
        zoomToAllMarkers(emptyList())
    }

    fun zoomToAllMarkers(additionalMarkers: List<MapMarker?>) {
        val method = "setZoomLevelToDisplayAllMarkersInMap"
        logD(method, "Zoom to display all markers")
        // The set drops duplicate markers, so a marker passed in and also stored counts once.
        val zoomMarkersSet = HashSet<MapMarker?>()
        zoomMarkersSet.addAll(additionalMarkers)
        zoomMarkersSet.addAll(markers.values)

        val zoomLevel = viewModel.zoomLevel

        // A single marker gets a plain move, since bounds around one point have no extent.
        if (zoomMarkersSet.size == 1) {
            val myMarker: MapMarker? = zoomMarkersSet.firstOrNull()
            if (myMarker != null) {
                val position = myMarker.getPosition()
                if (position != null) {
                    moveToPosition(position, zoomLevel.toFloat())
                }
            }
        } else {
            val myMarkers = ArrayList<MapMarker>()
            for (myMarker in zoomMarkersSet) {
                if (myMarker != null)
                    myMarkers.add(myMarker)
            }
            // Also reached with an empty set; nulls are filtered out before fitting.
            fitBounds(myMarkers, zoomLevel.toFloat(), true)
        }
    }


    open fun updateMarkers(mapLocations: ArrayList<MapLocation>) {
        val method = "updateMarkers"
        logD(method, "init update markers $markers")
        logD(method, "new map locations : $mapLocations")

        if (markers.isEmpty() && mapLocations.isNotEmpty()) {
            // First map location that should be added
            createPositionMarkers(mapLocations)
            return
        } else if (mapLocations.isEmpty()) {
            logD(method, "clear map from markers")
            clearMap()
            return
        }
        logD(method, "Remove the marker when it's not exist in the new list")
        // Removing the marker when it's not exist in the new list. The entries are walked with the
        // map's own iterator, since a key whose hash changed after insertion is not found by get or
        // remove.
        val entryIterator = markers.entries.iterator()
        while (entryIterator.hasNext()) {
            val entry = entryIterator.next()
            if (mapLocations.none { newMapLocation -> entry.key.isSameLocation(newMapLocation) }) {
                entry.value?.let { removeMarker(it) }
                entryIterator.remove()
            }
        }
        logD(method, "Add or update markers")

        // Add or update markers

        for (mapLocation in mapLocations) {
            val myIterator = markers.entries.iterator()
            // Matching entries are removed through the iterator and gathered so their drawn
            // markers can be removed afterwards.
            val markersToRemove: MutableList<MutableMap.MutableEntry<MapLocation, MapMarker?>> = ArrayList()

            while (myIterator.hasNext()) {
                val currMarkers = myIterator.next()
                if (currMarkers.key.isSameLocation(mapLocation)) {
                    markersToRemove.add(currMarkers)
                    myIterator.remove()
                }
            }
            if (markersToRemove.isNotEmpty()) {
                for (currMarkers in markersToRemove) {
                    val theMarker: MapMarker? = currMarkers.value
                    if (theMarker != null) removeMarker(theMarker)
                }
            }
            // Does nothing for locations with no bitmap handling; the null check lives in
            // addMarker.
            addMarker(mapLocation)
            logD(method, "add marker to map ${markers[mapLocation]}")
        }
    }

    // Debug log under the map builder tag and the geolocation category
    private fun logD(method: String, message: String) {
        STWLoggerHelper.LOGGER.d(Pair.create("MapBuilder", method), "GEOLOCATION", message)
    }

    abstract suspend fun resolveLocation(location: Location?): Any?
    abstract suspend fun loadMarkerDetails(marker: MapLocation?): MapLocation?

}
