/*
 * Wraps one GoogleMap so callers can move and animate the camera, add and remove markers and
 * circles, and fit the view around a set of markers. Markers take one of two paths. Plain markers
 * go straight onto the map and come back in a map-marker wrapper. Clustered markers become
 * GoogleClusterItem objects handed to a ClusterManager. That manager is set on its own through
 * setClusterManager and is shared by addClusterItem and removeMarker, so it must be set before any
 * clustered marker is added or removed.
 */
package com.dormeren.smartms.lib.googlemap.ui.view.geolocationKt

import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.GoogleMap
import com.google.maps.android.clustering.ClusterManager
import android.graphics.Bitmap
import android.graphics.Point
import android.location.Location
import android.os.RemoteException
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.RuntimeRemoteException
import com.dormeren.smartms.lib.googlemap.logger.Logger
import com.dormeren.smartms.lib.googlemap.ui.view.geolocation.CancelableCallback
import com.dormeren.smartms.lib.googlemap.ui.view.geolocation.GoogleClusterItem
import com.dormeren.smartms.lib.googlemap.ui.view.geolocationKt.marker.GoogleMapClusterGoogleMarkerWrapperKt
import com.dormeren.smartms.lib.googlemap.ui.view.geolocationKt.marker.GoogleMapGoogleMarkerWrapperKt
import com.dormeren.smartms.lib.googlemap.ui.view.geolocationKt.marker.IGoogleMarker
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLngBounds

internal class GoogleMapWrapperKt(private val map: GoogleMap) {

    /**
     * Null until setClusterManager runs. While it is null, clustered markers are neither shown nor
     * removed.
     */
    private var mClusterManager: ClusterManager<GoogleClusterItem>? = null

    /**
     * Each getter reads map.cameraPosition anew, so nothing is cached between calls.
     */
    val tilt: Float
        get() = map.cameraPosition.tilt

    val zoom: Float
        get() = map.cameraPosition.zoom
    val currentPosition: LatLng
        get() = map.cameraPosition.target

    fun getMap(): GoogleMap = map
    /**
     * Jumps without animation and passes only the target and zoom.
     */
    fun moveCamera(latLng: LatLng, zoom: Float) {
        map.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                latLng,
                zoom
            )
        )
    }

    /**
     * Takes Any? so callers can pass any object. Anything that is not an OnCameraChangeListener,
     * null included, clears the listener.
     */
    fun setOnCameraChangeListener(listener: Any?) {
        if (listener is GoogleMap.OnCameraChangeListener) {
            map.setOnCameraChangeListener(listener)
        } else {
            map.setOnCameraChangeListener(null)
        }
    }

    /**
     * Passes tilt and bearing of zero, so this also flattens the view and turns it north-up.
     */
    fun animateCamera(latLng: LatLng, zoom: Float) {
        animateCamera(latLng, zoom, 0F, 0F)
    }

    /**
     * Both callbacks are optional. The map calls onFinish when the animation completes and
     * onCancel when it is interrupted, and a null callback is skipped.
     */
    fun animateCamera(
        latLng: LatLng,
        zoom: Float,
        tilt: Float,
        bearing: Float,
        onFinish: (() -> Unit)? = null,
        onCancel: (() -> Unit)? = null
    ) {
        val cameraPosition = CameraPosition(latLng, zoom, tilt, bearing)
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), object : GoogleMap.CancelableCallback {
            override fun onCancel() {
                onCancel?.invoke()
            }

            override fun onFinish() {
                onFinish?.invoke()
            }
        })
    }

    fun setBuildingsEnabled(enabled: Boolean) {
        map.setBuildingsEnabled(enabled)
    }

    /**
     * Sets all four camera values at once, so a tilt or bearing that is not passed is replaced
     * rather than kept.
     */
    fun moveCamera(latLng: LatLng, zoom: Float, tilt: Float, bearing: Float) {
        val cameraPosition = CameraPosition(latLng, zoom, tilt, bearing)
        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
    }
    fun animateCamera(latLng: LatLng, zoom: Float, tilt: Float, bearing: Float) {
        val cameraPosition = CameraPosition(latLng, zoom, tilt, bearing)
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
    }

    /**
     * Keeps the current target, zoom and tilt and changes only the bearing. For example, a bearing
     * of 90 turns the map so east points up.
     */
    fun animateCamera(bearing: Float) {
        val currentPosition = map.cameraPosition
        val position = CameraPosition(currentPosition.target, currentPosition.zoom, currentPosition.tilt, bearing)
        map.animateCamera(CameraUpdateFactory.newCameraPosition(position))
    }

    fun removeMarker(iGoogleMarker: IGoogleMarker) {
        // The cast throws ClassCastException unless the marker's object is a GoogleClusterItem, so
        // this only fits markers from the clustered path.
        val clusterItem = iGoogleMarker.`object` as GoogleClusterItem
        Logger.info("GoogleMapWrapper", "removeMarker clusterItem = $clusterItem")
        // Without a cluster manager nothing is removed and no error is logged.
        // ClusterManager.removeItem holds the algorithm's lock while it removes the item, so
        // clustering never reads a half-updated item set.
        mClusterManager?.removeItem(clusterItem)
        // Reclusters right away so the removed item disappears without waiting for a camera
        // change.
        mClusterManager?.cluster()
    }

    fun addMarker(latLng: LatLng, title: String, resourceId: Int, u: Float, v: Float): IGoogleMarker {
        // Defaults to not clustering, so the marker is added straight to the map.
        return addMarker(latLng, title, resourceId, u, v, false)
    }

    fun addMarker(latLng: LatLng, title: String, icon: Bitmap?, u: Float, v: Float, addToCluster: Boolean): IGoogleMarker {
        val markerOptions = MarkerOptions()
        markerOptions.position(latLng)
        markerOptions.title(title)
        // A null icon keeps the default marker look. The u and v values anchor the icon as
        // fractions of its width and height, so 0.5 and 1.0 pin the bottom centre to latLng.
        icon?.let { markerOptions.icon(BitmapDescriptorFactory.fromBitmap(it)) }
        markerOptions.anchor(u, v)
        return addClusterItem(markerOptions, latLng, title, addToCluster)
    }

    fun addMarker(latLng: LatLng, title: String, resourceId: Int, u: Float, v: Float, addToCluster: Boolean): IGoogleMarker {
        val markerOptions = MarkerOptions()
        markerOptions.position(latLng)
        markerOptions.title(title)
        // Only a positive resource id sets an icon. A zero or negative id leaves the default
        // marker icon.
        if (resourceId > 0) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(resourceId))
        }
        markerOptions.anchor(u, v)
        return addClusterItem(markerOptions, latLng, title, addToCluster)
    }

    fun addMarker(latLng: LatLng, title: String, icon: Bitmap?, u: Float, v: Float): IGoogleMarker {
        return addMarker(latLng, title, icon, u, v, false)
    }

    fun addMarker(latLng: LatLng, title: String, icon: Bitmap?): IGoogleMarker {
        return addMarker(latLng, title, icon, false)
    }

    fun addMarker(latLng: LatLng, title: String, icon: Bitmap?, addToCluster: Boolean): IGoogleMarker {
        // Sets no anchor, so the map's default anchor applies.
        val markerOptions = MarkerOptions()
        markerOptions.position(latLng)
        markerOptions.title(title)
        icon?.let { markerOptions.icon(BitmapDescriptorFactory.fromBitmap(it)) }
        return addClusterItem(markerOptions, latLng, title, addToCluster)
    }

    private fun addClusterItem(
        markerOptions: MarkerOptions,
        location: LatLng,
        title: String,
        addToCluster: Boolean
    ): IGoogleMarker {
        val googleMarker: IGoogleMarker
        // In the clustered path the options are stored in a GoogleClusterItem instead of being
        // added to the map here.
        if (addToCluster) {
            val clusterItem = GoogleClusterItem(location, markerOptions)
            googleMarker = GoogleMapClusterGoogleMarkerWrapperKt(clusterItem)
            // Without a cluster manager the wrapper is still returned, but the item is never
            // shown, and only the error log below signals it.
            // ClusterManager.addItem takes the same algorithm lock as removeItem, so adds and
            // removes never interleave inside the algorithm.
            mClusterManager?.addItem(clusterItem)
            // Recomputes and redraws the clusters so the new item can appear without a camera
            // move.
            mClusterManager?.cluster()

            if (mClusterManager == null) {
                Logger.error(CLASS_NAME,"mClusterManager is null");
            }

            Logger.info(CLASS_NAME,"GoogleMapMarkerWrapper title = $title");
        } else {
            // In the plain path the map creates the marker at once, and the wrapper holds the
            // Marker it returns.
            googleMarker = GoogleMapGoogleMarkerWrapperKt(map.addMarker(markerOptions))
        }
        return googleMarker
    }

    fun setClusterManager(clusterManager: ClusterManager<GoogleClusterItem>) {
        // Replaces any earlier manager without moving its items over, so items added before this
        // call stay with the old manager.
        this.mClusterManager = clusterManager
    }

    fun addCircle(
        center: LatLng,
        radius: Double,
        strokeColor: Int,
        strokeWidth: Int,
        fillColor: Int
    ): Circle {
        // A new LatLng is built from the same coordinates, so the options never hold the caller's
        // instance; the stroke width is given in whole units but stored as a float.
        val options = CircleOptions()
            .center(LatLng(center.latitude, center.longitude))
            .radius(radius)
            .strokeColor(strokeColor)
            .strokeWidth(strokeWidth.toFloat())
            .fillColor(fillColor)
        return map.addCircle(options)
    }

    fun changeCircle(
        center: LatLng,
        radius: Double,
        strokeColor: Int,
        strokeWidth: Int,
        fillColor: Int,
        oldCircle: Circle?
    ): Circle? {
        // Updates the given circle in place and returns that same instance. With no circle it
        // returns null and creates nothing, so callers must get a circle from addCircle first.
        if (oldCircle == null) return null
        oldCircle.center = LatLng(center.latitude, center.longitude)
        oldCircle.radius = radius
        oldCircle.strokeColor = strokeColor
        oldCircle.strokeWidth = strokeWidth.toFloat()
        oldCircle.fillColor = fillColor
        return oldCircle
    }

    fun removeCircle(circle: Circle?) {
        // A null circle is ignored.
        circle?.remove()
    }

    fun clear() {
        // Removes everything drawn on the map, but the cluster manager keeps its items.
        map.clear()
    }

    /**
     * Measures the diagonal from southwest to northeast and returns true when it is shorter than
     * minDistanceInMeter. It returns false if any coordinate is null. For example, two markers 30
     * m apart with a 100 m minimum give true.
     */
    private fun areBoundsTooSmall(
        southwestLatitude:Double?,
        southwestLongitude:Double?,
        northeastLatitude:Double?,
        northeastLongitude:Double?,
        minDistanceInMeter: Int
    ): Boolean {
        var result = false
        if (southwestLatitude != null && southwestLongitude != null && northeastLatitude != null && northeastLongitude != null) {
            val distances = FloatArray(1)
            // Writes the distance in meters into the first slot of distances.
            Location.distanceBetween(
                southwestLatitude!!, southwestLongitude!!,
                northeastLatitude!!, northeastLongitude!!,
                distances
            )
            if (distances[0] < minDistanceInMeter) {
                result = true
            }
        }
        return result
    }

    /**
     * Fits the camera around every marker that has a known position. It does nothing for a null or
     * empty collection, or when no marker has a position.
     */
    fun animateCameraBounds(
        markers:Collection<IGoogleMarker>?,
        padding: Int,
        minDistanceInMeter: Int,
        defaultZoom: Float,
        disableAllGesturesWhenAnimate: Boolean
    ) {

        if (markers.isNullOrEmpty()) {
            return
        }

        val boundBuilder = LatLngBounds.Builder()
        var isExist = false
        // Markers without a position are skipped. isExist records whether at least one point was
        // included, because build() throws on an empty builder.
        markers.forEach { marker ->
            marker.getPosition()?.let {
                boundBuilder.include(it)
                isExist = true
            }
        }

        if (isExist.not()) {
            return
        }

        // Gestures are turned off only after the early returns, so every path that disables them
        // reaches an animation whose callback turns them back on.
        if (disableAllGesturesWhenAnimate) {
            map.uiSettings.setAllGesturesEnabled(false)
        }

        val bounds = boundBuilder.build()
        // A single marker, or markers close together, give tiny bounds, so the camera centres on
        // them at defaultZoom. Otherwise it fits the bounds with padding pixels on each side.
        val update = if (areBoundsTooSmall(
                bounds.southwest.latitude,
                bounds.southwest.longitude,
                bounds.northeast.latitude,
                bounds.northeast.longitude,
                minDistanceInMeter
            )
        ) {
            CameraUpdateFactory.newLatLngZoom(bounds.center, defaultZoom)
        } else {
            CameraUpdateFactory.newLatLngBounds(bounds, padding)
        }
        if (disableAllGesturesWhenAnimate) {
            // Both onCancel and onFinish turn gestures back on, so they return whether the
            // animation completes or is interrupted.
            map.animateCamera(update, object : GoogleMap.CancelableCallback {
                override fun onCancel() {
                    Logger.warn(CLASS_NAME, "Zoom all markers animation is canceled")
                    map.uiSettings.setAllGesturesEnabled(true)
                }

                override fun onFinish() {
                    Logger.info(CLASS_NAME, "Zoom all markers animation is finished")
                    map.uiSettings.setAllGesturesEnabled(true)
                }

            })
        } else {
            map.animateCamera(update)
        }

    }

    /**
     * Converts a map coordinate to a screen pixel using the map's current projection.
     */
    fun projectionToScreenLocation(latLng: LatLng): Point = map.projection.toScreenLocation(latLng)

    companion object {
        // Log tag used for this class's messages. removeMarker passes the same text as a literal.
        private const val CLASS_NAME = "GoogleMapWrapper"
    }
}
