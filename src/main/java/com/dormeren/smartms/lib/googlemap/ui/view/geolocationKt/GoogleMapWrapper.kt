package com.dormeren.smartms.lib.googlemap.ui.view.geolocationKt

import app.map5.MapEventCallback
import app.maps.AbiMatcher
import com.google.android.gms.maps.GoogleMap
import app.settings.async.ClusterRenderer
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
import icons.PreferenceHelper
import java.util.concurrent.locks.ReentrantReadWriteLock
import model.AcceptAllFilter
import model.AttachmentQueryRunner
import model.AttachmentRepository
import model.BeaconEntry
import projection.ProjectionDelegate
import remote.CircleDelegate
import remote.DelegateProxy
import remote.ParcelUtil
import wrapper.RemoteObjects

/**
 * Wraps the map so callers work with LatLng, plain colors and IGoogleMarker rather than the map's
 * own types.
 */
internal class GoogleMapWrapperKt(private val map: GoogleMap) {

    private var mClusterManager: ClusterRenderer? = null

    val tilt: Float
        get() = map.cameraPosition.tilt

    val zoom: Float
        get() = map.cameraPosition.zoom
    val currentPosition: LatLng
        get() = map.cameraPosition.target

    fun getMap(): GoogleMap = map
    fun moveCamera(latLng: LatLng, zoom: Float) {
        map.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                latLng,
                zoom
            )
        )
    }

    /**
     * Any listener that is not a MapEventCallback, null included, clears the current camera
     * listener.
     */
    fun setOnCameraChangeListener(listener: Any?) {
        if (listener is MapEventCallback) {
            map.setOnCameraChangeListener(listener)
        } else {
            map.setOnCameraChangeListener(null)
        }
    }

    fun animateCamera(latLng: LatLng, zoom: Float) {
        animateCamera(latLng, zoom, 0F, 0F)
    }

    /**
     * The callbacks are optional; a null callback means that outcome is silently ignored.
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
        map.animateCameraWithCallback(CameraUpdateFactory.newCameraPosition(cameraPosition), object : CancelableCallback {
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

    fun moveCamera(latLng: LatLng, zoom: Float, tilt: Float, bearing: Float) {
        val cameraPosition = CameraPosition(latLng, zoom, tilt, bearing)
        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
    }
    fun animateCamera(latLng: LatLng, zoom: Float, tilt: Float, bearing: Float) {
        val cameraPosition = CameraPosition(latLng, zoom, tilt, bearing)
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
    }

    /**
     * Keeps the current target, zoom and tilt and animates only the bearing.
     */
    fun animateCamera(bearing: Float) {
        val currentPosition = map.cameraPosition
        val position = CameraPosition(currentPosition.target, currentPosition.zoom, currentPosition.tilt, bearing)
        map.animateCamera(CameraUpdateFactory.newCameraPosition(position))
    }

    /**
     * The marker's object must be a GoogleClusterItem, otherwise the cast throws; this is meant
     * for markers added with addToCluster set.
     */
    fun removeMarker(iGoogleMarker: IGoogleMarker) {
        val clusterItem = iGoogleMarker.`object` as GoogleClusterItem
        Logger.info("GoogleMapWrapper", "removeMarker clusterItem = $clusterItem")
        // Without a cluster manager nothing is removed and no error is logged.
        mClusterManager?.let { clusterManager ->
            // remove the item while holding the algorithm's write lock
            val algorithm = clusterManager.algorithm
            (algorithm.lock as ReentrantReadWriteLock).writeLock().lock()
            try {
                // The item is removed from the wrapped algorithm while the write lock is held, so
                // clustering never reads a half-updated item set.
                algorithm.wrappedAlgorithm.removeItem(clusterItem)
            } finally {
                algorithm.unlock()
            }
        }
        // Reclustering runs after the lock is released, so the map redraws without the removed
        // item.
        mClusterManager?.cluster()
    }

    /**
     * Markers built from a resource id are not clustered by default.
     */
    fun addMarker(latLng: LatLng, title: String, resourceId: Int, u: Float, v: Float): IGoogleMarker {
        return addMarker(latLng, title, resourceId, u, v, false)
    }

    fun addMarker(latLng: LatLng, title: String, icon: Bitmap?, u: Float, v: Float, addToCluster: Boolean): IGoogleMarker {
        val markerOptions = AttachmentRepository()
        markerOptions.position = latLng
        markerOptions.title = title
        icon?.let { markerOptions.icon = PreferenceHelper.fromBitmap(it) }
        markerOptions.anchorU = u
        markerOptions.anchorV = v
        return addClusterItem(markerOptions, latLng, title, addToCluster)
    }

    fun addMarker(latLng: LatLng, title: String, resourceId: Int, u: Float, v: Float, addToCluster: Boolean): IGoogleMarker {
        val markerOptions = AttachmentRepository()
        markerOptions.position = latLng
        markerOptions.title = title
        // A resource id of zero or less leaves the default marker icon.
        if (resourceId > 0) {
            markerOptions.icon = PreferenceHelper.fromResource(resourceId)
        }
        markerOptions.anchorU = u
        markerOptions.anchorV = v
        return addClusterItem(markerOptions, latLng, title, addToCluster)
    }

    fun addMarker(latLng: LatLng, title: String, icon: Bitmap?, u: Float, v: Float): IGoogleMarker {
        return addMarker(latLng, title, icon, u, v, false)
    }

    fun addMarker(latLng: LatLng, title: String, icon: Bitmap?): IGoogleMarker {
        return addMarker(latLng, title, icon, false)
    }

    fun addMarker(latLng: LatLng, title: String, icon: Bitmap?, addToCluster: Boolean): IGoogleMarker {
        val markerOptions = AttachmentRepository()
        markerOptions.position = latLng
        markerOptions.title = title
        icon?.let { markerOptions.icon = PreferenceHelper.fromBitmap(it) }
        return addClusterItem(markerOptions, latLng, title, addToCluster)
    }

    /**
     * Clustered markers exist only as cluster items until the cluster manager renders them; others
     * are drawn on the map right away.
     */
    private fun addClusterItem(
        markerOptions: AttachmentRepository,
        location: LatLng,
        title: String,
        addToCluster: Boolean
    ): IGoogleMarker {
        val googleMarker: IGoogleMarker
        if (addToCluster) {
            val clusterItem = GoogleClusterItem(location, markerOptions)
            googleMarker = GoogleMapClusterGoogleMarkerWrapperKt(clusterItem)
            // Without a cluster manager the wrapper is still returned, but the item is never
            // shown, and only the error log below signals it.
            mClusterManager?.let { clusterManager ->
                // add the item while holding the algorithm's write lock
                val algorithm = clusterManager.algorithm
                (algorithm.lock as ReentrantReadWriteLock).writeLock().lock()
                try {
                    // The add takes the same write lock as removeMarker, so adds and removes never
                    // interleave inside the algorithm.
                    algorithm.wrappedAlgorithm.addItem(clusterItem)
                } finally {
                    algorithm.unlock()
                }
            }
            mClusterManager?.cluster()

            if (mClusterManager == null) {
                Logger.error(CLASS_NAME,"mClusterManager is null");
            }

            Logger.info(CLASS_NAME,"GoogleMapMarkerWrapper title = $title");
        } else {
            googleMarker = GoogleMapGoogleMarkerWrapperKt(map.addMarker(markerOptions))
        }
        return googleMarker
    }

    /**
     * Must be set before clustered markers are added or removed, or those calls do nothing to the
     * map.
     */
    fun setClusterManager(clusterManager: ClusterRenderer) {
        this.mClusterManager = clusterManager
    }

    fun addCircle(
        center: LatLng,
        radius: Double,
        strokeColor: Int,
        strokeWidth: Int,
        fillColor: Int
    ): AcceptAllFilter? {
        val options = AttachmentQueryRunner().apply {
            // default option values
            this.center = null
            this.radius = 0.0
            this.strokeWidth = 10.0F
            this.strokeColor = -16777216
            this.fillColor = 0
            zIndex = 0.0F
            visible = true
            clickable = false
            strokePattern = null
            // A new LatLng is built from the same coordinates, so the options never hold the
            // caller's instance.
            this.center = LatLng(center.latitude, center.longitude)
            this.radius = radius
            this.strokeColor = strokeColor
            // The stroke width is given in whole units but stored as a float.
            this.strokeWidth = strokeWidth.toFloat()
            this.fillColor = fillColor
        }
        try {
            // the map delegate adds the circle and returns its remote delegate
            val delegate = map.delegate
            val request = delegate.obtainRequest()
            ParcelUtil.writeParcelable(request, options)
            // Transaction 35 on the map delegate adds the circle; the reply carries the circle's
            // binder.
            val reply = delegate.transact(request, 35)
            val binder = reply.readStrongBinder()
            var circleDelegate: CircleDelegate? = null
            // A null binder gives an AcceptAllFilter with a null delegate rather than a null
            // result.
            if (binder != null) {
                val localInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.ICircleDelegate")
                // A local interface is used directly when the binder is in the same process;
                // otherwise the calls go through a proxy.
                circleDelegate = if (localInterface is CircleDelegate) {
                    localInterface
                } else {
                    DelegateProxy(binder, "com.google.android.gms.maps.model.internal.ICircleDelegate", 4)
                }
            }
            // The reply is recycled only after the binder has been read from it.
            reply.recycle()
            return AcceptAllFilter(circleDelegate)
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
    }

    /**
     * Changes the existing circle in place and returns the same object; a null circle gives null
     * and no calls.
     */
    fun changeCircle(
        center: LatLng,
        radius: Double,
        strokeColor: Int,
        strokeWidth: Int,
        fillColor: Int,
        oldCircle: AcceptAllFilter?
    ): AcceptAllFilter? {
        // The delegate is cast to DelegateProxy on every step, so a circle whose delegate is of
        // another type throws ClassCastException.
        if (oldCircle == null) return null

        val circleDelegate = oldCircle.delegate
        val newCenter = LatLng(center.latitude, center.longitude)
        // Center, radius, stroke color, stroke width and fill color are each sent as a separate
        // transaction; if one fails, the fields already sent stay applied.
        try {
            val proxy = circleDelegate as DelegateProxy
            val request = proxy.obtainRequest()
            ParcelUtil.writeParcelable(request, newCenter)
            proxy.transactVoid(request, 3)
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
        try {
            val proxy = circleDelegate as DelegateProxy
            val request = proxy.obtainRequest()
            request.writeDouble(radius)
            proxy.transactVoid(request, 5)
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
        try {
            val proxy = circleDelegate as DelegateProxy
            val request = proxy.obtainRequest()
            request.writeInt(strokeColor)
            proxy.transactVoid(request, 9)
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
        try {
            val proxy = circleDelegate as DelegateProxy
            val request = proxy.obtainRequest()
            request.writeFloat(strokeWidth.toFloat())
            proxy.transactVoid(request, 7)
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
        try {
            val proxy = circleDelegate as DelegateProxy
            val request = proxy.obtainRequest()
            request.writeInt(fillColor)
            proxy.transactVoid(request, 11)
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }

        return oldCircle
    }

    /**
     * A null circle does nothing.
     */
    fun removeCircle(circle: AcceptAllFilter?) {
        if (circle != null) {
            try {
                val proxy = circle.delegate as DelegateProxy
                // Transaction 1 is sent with an empty request.
                proxy.transactVoid(proxy.obtainRequest(), 1)
            } catch (e: RemoteException) {
                throw RuntimeRemoteException(e)
            }
        }
    }

    fun clear() {
        try {
            val delegate = map.delegate
            delegate.transactVoid(delegate.obtainRequest(), 14)
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
    }

    /**
     * Returns true only when all four coordinates are present and the diagonal is shorter than
     * minDistanceInMeter, for example 40 m against a minimum of 100.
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
            // distanceBetween writes the result in meters into distances[0].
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
     * Fits the camera to all markers that have a position. Bounds too small to frame fall back to
     * a plain zoom on their center.
     */
    fun animateCameraBounds(
        markers:Collection<IGoogleMarker>?,
        padding: Int,
        minDistanceInMeter: Int,
        defaultZoom: Float,
        disableAllGesturesWhenAnimate: Boolean
    ) {

        // A null or empty collection leaves the camera unchanged and gestures enabled.
        if (markers.isNullOrEmpty()) {
            return
        }

        val boundBuilder = BeaconEntry()
        var isExist = false
        markers.forEach { marker ->
            marker.position?.let {
                boundBuilder.include(it)
                isExist = true
            }
        }

        // When no marker has a position, build() would throw, so nothing happens.
        if (isExist.not()) {
            return
        }

        // Gestures are disabled before animating and enabled again only in the callbacks below, so
        // a user cannot break the animation.
        if (disableAllGesturesWhenAnimate) {
            map.uiSettings.setAllGesturesEnabled(false)
        }

        val bounds = boundBuilder.build()
        val update = if (areBoundsTooSmall(
                bounds.southwest.latitude,
                bounds.southwest.longitude,
                bounds.northeast.latitude,
                bounds.northeast.longitude,
                minDistanceInMeter
            )
        ) {
            // A single marker gives zero-size bounds, which always falls back to defaultZoom here.
            CameraUpdateFactory.newLatLngZoom(bounds.center, defaultZoom)
        } else {
            CameraUpdateFactory.newLatLngBounds(bounds, padding)
        }
        if (disableAllGesturesWhenAnimate) {
            // Gestures are enabled again on both cancel and finish, so an interrupted animation
            // never leaves the map locked.
            map.animateCameraWithCallback(update, object : AbiMatcher {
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
     * Asks the projection delegate to map a coordinate to a screen pixel Point.
     */
    fun projectionToScreenLocation(latLng: LatLng): Point {
        val projection = map.projection
        val point: Point
        try {
            val projectionDelegate = projection.delegate as ProjectionDelegate
            val request = projectionDelegate.obtainRequest()
            ParcelUtil.writeParcelable(request, latLng)
            // Transaction 2 returns the point as a wrapped remote object, which is unwrapped after
            // the reply is recycled.
            val reply = projectionDelegate.transact(request, 2)
            val screenLocation = RemoteObjects.fromBinder(reply.readStrongBinder())
            reply.recycle()
            point = RemoteObjects.unwrap(screenLocation) as Point
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
        return point
    }

    companion object {
        private const val CLASS_NAME = "GoogleMapWrapper"
    }
}
