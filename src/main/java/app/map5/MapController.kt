/*
 * Adapts the base map builder's camera, marker, circle, place-lookup and cluster-tap operations to
 * Google Maps. Nearly every method forwards to googleMapWrapper, so that field must be assigned
 * before use; only clear and setBuildingsEnabled check it first. Markers are returned wrapped in
 * MarkerWrapper, and removeMarker expects that same type back. Place details and nearby searches
 * go through googleMapViewModel.repository, using the _activity inherited from the base class.
 * Cluster taps reach this class through the two ClusterManager listener methods.
 */
package app.map5

import com.dormeren.smartms.R

import android.graphics.Bitmap
import android.location.Location
import android.util.Pair
import android.widget.Toast
import app.map.MapRepositoryHolder
import app.map2.MapLocation
import app.map3.BaseMapBuilder
import com.dormeren.smartms.lib.googlemap.ui.view.geolocation.ClusteringUtil
import com.dormeren.smartms.lib.googlemap.ui.view.geolocation.GoogleClusterItem
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import app.common.ProgressParamsHolder
import map.model.LatLng2
import map.model.MapMarker
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.LatLngBounds
import com.dormeren.smartms.geolocation.ui.view.TouchableWrapper
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.googlemap.ui.view.geolocation.GoogleMapMarkerRenderer
import com.dormeren.smartms.lib.googlemap.ui.view.geolocationKt.GoogleMapWrapperKt
import com.dormeren.smartms.lib.template.map.Position
import java.util.AbstractCollection
import java.util.concurrent.TimeUnit

/**
 * Controller for the map view, backed by the Google Maps API.
 * [googleMapWrapper] : wrapper used for additional google api for user interface
 * [markerRenderer] : refer to [GoogleMapMarkerRenderer]
 * [dispatcher] : refer to [ClusterRenderer]
 * [touchWrapper] : refer to [TouchableWrapper]
 * [googleMapViewModel] : refer to [MapRepositoryHolder]
 */
class MapController : BaseMapBuilder(), ClusterManager.OnClusterClickListener<GoogleClusterItem>, ClusterManager.OnClusterItemClickListener<GoogleClusterItem> {

    var mapSettings: com.google.android.gms.maps.SupportMapFragment? = null
    /**
     * Assigned from outside; calling any forwarding method before that throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var googleMapWrapper: GoogleMapWrapperKt
    var locationSource: kotlinx.coroutines.CoroutineScope? = null
    var markerRenderer: GoogleMapMarkerRenderer? = null
    var dispatcher: ClusterManager<GoogleClusterItem>? = null
    lateinit var touchableWrapper: TouchableWrapper
    /** Set by [MapTouchListener] once the user touches the map. */
    var mIsUserInteraction = false
    /**
     * Supplies the repository behind loadMarkerDetails and resolveLocation.
     */
    lateinit var googleMapViewModel: MapRepositoryHolder

    override fun moveToPosition(position: LatLng2, zoom: Float) {
        position.toGoogle()?.let { latLng ->
            googleMapWrapper.animateCamera(latLng,zoom)
        }
    }

    override fun moveToPositionWithTilt(position: LatLng2, zoom: Float, tilt : Float) {
        position.toGoogle()?.let { latLng ->
            googleMapWrapper.animateCamera(latLng,zoom,tilt,0f)
        }
    }

    /**
     * Each element is cast to MapMarker, so a collection holding anything else throws
     * ClassCastException. Markers without a position are skipped, and if none has one the camera
     * does not move.
     */
    override fun fitBounds(locations: AbstractCollection<*>, padding:Float, animate: Boolean) {
        if(locations.isEmpty()){
            return
        }
        val builder = LatLngBounds.Builder()
        var hasNonNullLocation = false
        for (marker in locations){
            if((marker as MapMarker).getPosition() != null){
                builder.include(LatLng(marker.getPosition()?.latitude ?: 0.0, marker.getPosition()?.longitude ?: 0.0))
                hasNonNullLocation = true
            }
        }

        if (hasNonNullLocation){
            val map = googleMapWrapper.getMap()

            if(animate)
                // Gestures are switched off only on the animated path, while the camera flies to
                // the bounds.
                map.uiSettings.setAllGesturesEnabled(false)

            val bounds = builder.build()
            var cameraUpdate : CameraUpdate

            val south = bounds.southwest.latitude
            val west = bounds.southwest.longitude
            val north = bounds.northeast.latitude
            val east = bounds.northeast.longitude
            val results = FloatArray(1)
            // The measured span is the diagonal from the south-west corner to the north-east
            // corner. For example, two markers about 200 m apart give a diagonal under 300 m,
            // which takes the centering branch.
            Location.distanceBetween(south, west, north, east, results)
            // Points closer than 300 m are centered on instead of fitted to the bounds
            if (results[0] < 300) {
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(bounds.center,padding)
            }
            else {
                // The bounds fit uses a fixed padding of 150, which the Maps library reads as
                // pixels; the padding argument is not used on this path.
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds,150)
            }

            if(!animate)
                map.moveCamera(cameraUpdate)
            else map.animateCamera(cameraUpdate,ProgressParamsHolder(map))
        }
    }

    override fun clear() {
        // clear may run before the wrapper is set, so it checks initialization to avoid the
        // lateinit exception.
        if(::googleMapWrapper.isInitialized)
            this.googleMapWrapper.clear()
    }

    /**
     * Markers added here always go into the cluster, so they can be grouped when the map is zoomed
     * out.
     */
    override fun addMarker(
        position: LatLng2,
        title: String,
        bitmap: Bitmap
    ): MapMarker {
        val marker = googleMapWrapper.addMarker(
            latLng = LatLng(position.latitude, position.longitude),
            title = title,
            bitmap,
            addToCluster = true
        )
        return MarkerWrapper(marker)
    }

    /**
     * Animates to the location at zoom 18 and tilt 44, facing the given bearing. callback runs
     * when the animation finishes and onCancel runs if it is interrupted.
     */
    override fun addPolyline(
        timedLocation: MapLocation,
        bearing: Float,
        callback: () -> Unit,
        onCancel: () -> Unit
    ) {
        timedLocation.toGoogle()?.let { latLng ->
            googleMapWrapper.animateCamera(latLng,18f,44f,bearing, onFinish = callback, onCancel = onCancel)
        }
    }

    override fun addOverlay(center: LatLng2, radius: Double, strokeColor: Int, fillColor: Int, previousOverlay: Any?): Any? {
        // The previous overlay must be a Circle or null, or the cast throws.
        return center.toGoogle()?.let { googleMapWrapper.changeCircle(it, radius, strokeColor, 1, fillColor,previousOverlay as Circle?) }
    }

    override fun removeOverlay(overlay: Any?) {
        googleMapWrapper.removeCircle(overlay as Circle?)
    }

    override fun getCurrentPosition(): LatLng2 {
        return googleMapWrapper.currentPosition.let { LatLng2(it.latitude, it.longitude, 0) }
    }

    override fun getTilt(): Float {
        return googleMapWrapper.tilt
    }

    override fun getZoom(): Float {
        return googleMapWrapper.zoom
    }

    override fun addMarkerWithAnchor(
        position: LatLng2,
        title: String,
        bitmap: Bitmap,
        u: Float,
        v: Float,
        flat: Boolean
    ) : MapMarker {
        // The flat argument is passed on as the addToCluster flag.
        val marker = googleMapWrapper.addMarker(
            latLng = LatLng(position.latitude, position.longitude),
            title = title,
            bitmap,
            u, v,
            addToCluster = flat
        )
        return MarkerWrapper(marker)
    }

    /**
     * Only markers created by this controller can be removed, because the cast to MarkerWrapper
     * throws for any other MapMarker.
     */
    override fun removeMarker(marker: MapMarker) {
        val google = marker as MarkerWrapper
        googleMapWrapper.removeMarker(google.marker)
    }

    override fun updatePolyline(currentPosition: MapLocation, bearing: Float) {
        // Uses the same camera as addPolyline but jumps there without animating, so frequent
        // position updates can follow without queuing animations.
        currentPosition.toGoogle()?.let { latLng ->
            googleMapWrapper.moveCamera(latLng,18f,44f,bearing)
        }
    }

    override fun addTextLabel(position: MapLocation,title:String,placeholderIconRes:Int) : MapMarker {
        // The label uses a resource icon anchored at (0.5, 0.75) and is kept out of the cluster.
        val marker = googleMapWrapper.addMarker(LatLng(position.latitude,position.longitude),title,placeholderIconRes,0.5f,0.75f,false)
        return MarkerWrapper(marker)
    }

    override fun addCircle(center: LatLng2 , radius: Double,strokeColor:Int, fillColor:Int,
    ) : Any{
        // The circle is drawn with a stroke width of 1.
        return googleMapWrapper.addCircle(
            LatLng(center.latitude, center.longitude),
            radius,
            strokeColor,
            1,
            fillColor
        )
    }

    override fun moveCameraToZoom(position: LatLng2, zoom: Float) {
        position.toGoogle()?.let { googleMapWrapper.moveCamera(it, zoom) }
    }

    /**
     * A null marker or an empty id returns null without calling the repository. Otherwise the call
     * suspends until the deferred lookup completes.
     */
    override suspend fun loadMarkerDetails(markerLocation:MapLocation?) : MapLocation? {
        val locationId = markerLocation?.mapLocationId
        if (locationId.isNullOrEmpty())
            return null

        STWLoggerHelper.LOGGER.d(
            Pair.create("GoogleMapBuilder", "getDetailFromMapLocation"),
            "GEOLOCATION",
            "getDetailFromMapLocation $locationId"
        )
        val result =
            googleMapViewModel.repository.getGoogleNearbyPlacesDetailsFromId(
                _activity,
                locationId
            ).await()

        return when (result) {
           is com.dormeren.smartms.lib.core.api_ktx.ApiResult.Success -> {
               result.data
            }
            is com.dormeren.smartms.lib.core.api_ktx.ApiResult.Error -> {
                result.error?.let {
                    // Only error code 6 shows a toast with the string resource; all other errors
                    // return null without a message.
                    if (it.code == 6) {
                        Toast.makeText(
                            _activity,
                            _activity.getString(R.string.addNewProvider_unlicencedGoogleMaps),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                null
            }
            else -> null
        }
    }

    override fun setBuildingsEnabled(enabled: Boolean) {
        // Checks initialization for the same reason as clear.
        if(::googleMapWrapper.isInitialized)
            googleMapWrapper.setBuildingsEnabled(enabled)
    }

    override suspend fun resolveLocation(location: Location?): Any? {
        // The lookup runs only after the user has touched the map or when a location is supplied.
        // The location itself is not used further; the search centers on the camera's current
        // position.
        if (!mIsUserInteraction && location == null) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("GoogleMapBuilder", "startGetNearByTask"), "GEOLOCATION",
                "Ignore near by task since (mIsUserInteraction :$mIsUserInteraction)"
            )
            return null
        }

        val mCurrentPosition = getCurrentPosition()

        // A zero in either coordinate stops the lookup, so a camera exactly on the equator
        // (latitude 0.0) is rejected as well.
        if (mCurrentPosition.latitude == 0.0 || mCurrentPosition.longitude == 0.0) {
            STWLoggerHelper.LOGGER.d(Pair.create("GoogleMapBuilder", "startGetNearByTask"), "GEOLOCATION",
                "Current position is null or latlng(0,0)"
            )
            return null
        }

        STWLoggerHelper.LOGGER.d(Pair.create("GoogleMapBuilder", "startGetNearByTask"), "GEOLOCATION",
            "set the new location with position $mCurrentPosition"
        )

        // The result of getNearbyPlaces is returned unchanged, which is why the declared return
        // type is Any?.
        return googleMapViewModel.repository.getNearbyPlaces(
            _activity,
            Position(mCurrentPosition.latitude, mCurrentPosition.longitude)
        )
    }

    /** A cluster tap zooms onto its items, as the Java map screens do (ClusteringUtil.openClusterAndZoom). */
    override fun onClusterClick(cluster: Cluster<GoogleClusterItem>): Boolean {
        val bounds = LatLngBounds.Builder()
        cluster.items.forEach { bounds.include(it.position) }
        // The camera jumps without animation to fit every item in the cluster, padded by
        // ClusteringUtil.MAP_PADDING.
        googleMapWrapper.getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), ClusteringUtil.MAP_PADDING))
        // Returning true tells the cluster manager the tap was handled, so its default behavior
        // does not also run.
        return true
    }

    /** A single marker keeps the map's own tap handling: MapEventListener has no marker callback. */
    override fun onClusterItemClick(item: GoogleClusterItem): Boolean = false

    companion object {
        /**
         * Three seconds converted to milliseconds, 3000.
         */
        val TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(3)
    }
}

/** The Google Maps form of a map position (MapLocation included): same latitude and longitude. */
private fun LatLng2.toGoogle(): LatLng? = LatLng(latitude, longitude)
