package app.geolocation.map

import android.hardware.GeomagneticField
import android.location.Location
import android.os.Build
import android.util.Pair
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope

import app.map2.MapLocation
import app.util.CommonUtil
import app.main.CompassManager
import controller.GeolocationController
import controller.MapPadding
import map.model.LatLng2
import map.model.MapMarker

import com.dormeren.smartms.geolocation.ui.activity.MapContainerActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.util.HashSet
import java.util.concurrent.TimeUnit

/**
 * Map fragment that shows live location and optional animations.
 */
abstract class MapWithCurrentLocationFragment : BaseMapFragment() {
    @JvmField
    var zoomLevel: Float = 0f
    @JvmField
    var cameraPosition: MapMarker? = null
    @JvmField
    var marker: MapMarker? = null
    @JvmField
    var bearing: Float = 0f
    @JvmField
    var navigationExpanded = false

    /**
     * True while the camera follows the user (set when the animation to the user ends, cleared by
     * a map tap); the recenter button is disabled meanwhile.
     */
    @JvmField
    var isLocationTracking = false

    /** Receives compass azimuth updates while the rotation sensor is registered. */
    @JvmField
    val compassListener: (Float) -> Unit = { azimuth -> bearing = azimuth }

    /**
     * Places or moves the user's pin: the suspend addPinUser (AddUserPinCoroutine.kt) runs on the
     * main thread. Subclasses extend it (WhereAreYouFragment refits the camera afterwards).
     */
    open fun addUserPin() {
        lifecycleScope.launch(Dispatchers.Main) {
            addPinUser()
        }
    }

    final override fun onMapReleased() {
        val map = mapPresenter
        if (map == null) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("MapWithCurrentLocationFragment", "handleCameraChanged"),
                "GEOLOCATION",
                "map is null"
            )
            return
        }

        // Update cached zoom level to the latest camera state.
        updateZoomLevel(map.getZoom())

        if (!isLocationTracking) {
            // Both checks compare the camera centre against lastLocation, falling back to 0.0 when
            // no fix exists, so with no fix the button stays enabled unless the camera sits at
            // 0,0. The tolerance is 0.00001 degrees on each axis.
            val isZoomNearLastLocation = Math.abs(map.getCurrentPosition().latitude - (lastLocation?.latitude ?: 0.0)) <= 0.00001
            val isBearingNearLastLocation = Math.abs(map.getCurrentPosition().longitude - (lastLocation?.longitude ?: 0.0)) <= 0.00001

            // The button is disabled only when the camera is already on the last fix; any pan away
            // re-enables it.
            if (isZoomNearLastLocation && isBearingNearLastLocation) {
                setButtonEnabled(false)
            } else {
                setButtonEnabled(true)
            }
        } else {
            // While tracking, the camera follows the user, so recentring would do nothing.
            setButtonEnabled(false)
        }
    }

    fun setButtonEnabled(enabled: Boolean) {

        // Enabling also requires location services to be on; a true argument with location off
        // still greys the button out.
        val isLocationEnabled: Boolean = CommonUtil.isLocationEnabled(requireContext())
        if (enabled && isLocationEnabled) {
            locationButton.alpha = 1f
            locationButton.isEnabled = true
        } else {
            locationButton.alpha = 0.4f
            locationButton.isEnabled = false
        }
    }

    fun setCompassEnabled(enabled: Boolean) {
        compassButton.alpha = if (enabled) 1.0f else 0.4f
        compassButton.isEnabled = enabled
    }

    open fun toggleNavigationContainer() {
        val callbacks = activityListener
        if (callbacks != null) {
            val expanded = navigationExpanded
            // This cast throws if the callbacks belong to any other activity type.
            val activity = callbacks as MapContainerActivity
            // The hidden flag is the inverse of navigationExpanded; an expanded state slides the
            // container back to 0 and notifies the activity when the animation ends.
            activity.viewModel.isNavigationContainerHidden = !expanded
            if (expanded) {
                activity.binding.navigationContainer.animate()
                    ?.translationY(0f)
                    ?.withEndAction { activity.onNavigationContainerShown() }
            } else {
                activity.applyTopInset(0)
            }
        }
    }

    final override fun onMapDestroyed() {
        toggleNavigationContainer()
    }


    override fun onDestroy() {
        // Stopping here as well as in onPause keeps the sensor from outliving the fragment if
        // onPause did not stop it.
        CompassManager.getInstance(requireContext()).stopRotationSensor()
        super.onDestroy()
    }


    override fun onPause() {
        CompassManager.getInstance(requireContext()).stopRotationSensor()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Registered in onResume and stopped in onPause, so bearing only updates while the
        // fragment is visible.
        CompassManager.getInstance(requireContext()).startRotationSensor(compassListener)
        STWLoggerHelper.LOGGER.i(
            Pair.create("MapWithCurrentLocationFragment", "onResume"),
            "GEOLOCATION",
            "WhereAreYou is resumed"
        )
        val padding = mapPadding()
        // Padding is pushed to the controller on every resume so it matches the current layout.
        GeolocationController.getInstance().mapPadding = MapPadding(padding)
    }

    override fun onProviderLocationChanged(
        senderAddress: String?,
        latitude: Double,
        longitude: Double,
        cameraZoom: Float
    ) {
        // A zero latitude or longitude is treated as no fix and ignored, which also drops real
        // points on the equator or prime meridian.
        if (latitude == 0.0 || longitude == 0.0) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("MapWithCurrentLocationFragment", "setZoomLevelToDisplayAllMarkersInMapAndNewAddress"),
                "GEOLOCATION",
                "latitude or longitude value are 0d"
            )
            return
        }
        val map = mapPresenter
        if (map == null) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("MapWithCurrentLocationFragment", "setZoomLevelToDisplayAllMarkersInMapAndNewAddress"),
                "GEOLOCATION",
                "map is null"
            )
            return
        }

        // A single marker is reused: it moves and is retitled rather than a new one being added
        // per update.
        if (marker != null) {
            marker?.setPosition(LatLng2(latitude, longitude, 0))
            marker?.setTitle(senderAddress)
        } else {
            marker = map.addMarker(
                LatLng2(latitude, longitude, 0),
                senderAddress,
                null
            )
        }
        // The bounds set holds at most this one marker, so fitBounds centres on it at cameraZoom.
        val points = HashSet<MapMarker>()
        if (marker != null) {
            marker?.let { points.add(it) }
        }

        mapPresenter?.fitBounds(points, cameraZoom, false)
    }

    final override fun onZoomChanged(zoom: Double) {

        updateZoomLevel(zoom.toFloat())
    }

    final override fun onMapTap() {
        // Disable rotation of the map camera around the locked point.
        val map = mapPresenter
        if (map == null) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("MapWithCurrentLocationFragment", "disableMapRotation"),
                "GEOLOCATION",
                "map is null"
            )
            return
        }
        // Buildings are turned off on any tap; animateCameraToUser turns them back on when
        // tracking starts.
        map.setBuildingsEnabled(false)
        // Check if the current map is in location tracking mode.
        if (isLocationTracking) {
            // Set location tracking to false.
            isLocationTracking = false

            // Reset the camera bearing.
            bearing = DEFAULT_VALUE.toFloat()

            // Log a message about the current status.
            STWLoggerHelper.LOGGER.d(
                Pair.create("MapWithCurrentLocationFragment", "disableMapRotation"),
                "GEOLOCATION",
                "MapLoadedHandler is null, animate camera"
            )
            // Get the last known location.
            val currentLocation = lastLocation
            // If a location is available.
            currentLocation?.let {

                // Animate the camera to the given location with the current zoom and no tilt.
                map.moveToPositionWithTilt(
                    LatLng2(it.latitude, it.longitude, 0),
                    map.getZoom(),
                    DEFAULT_VALUE.toFloat()
                )
            }
        }
    }

    abstract val locationButton: View
    abstract val compassButton: View
    abstract fun updateLocationUi()
    abstract fun mapPadding(): Int
    abstract fun releaseMapResources()
    abstract fun updateZoomLevel(zoomValue: Float)

    override fun onLocationChanged(location: Location) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("MapWithCurrentLocationFragment", "onLocationChanged"),
            "GEOLOCATION",
            "Received location changed with location = $location"
        )

        // Check if the location is faked.
        val isMock: Boolean =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) location.isMock else @Suppress("DEPRECATION") location.isFromMockProvider
        // Mock locations are dropped before reaching lastLocation, so they never move the camera
        // or markers.
        if (isMock) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("MapWithCurrentLocationFragment", "onLocationChanged"),
                "GEOLOCATION",
                "ignore location received : location is fake - Location came from a mock provider "
            )
            return
        }

        val viewModel = mapPresenter?.viewModel
        if (viewModel == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("MapWithCurrentLocationFragment", "onLocationChanged"),
                "GEOLOCATION",
                "view model is null"
            )
            return
        }

        // Compare the current location with the previous one to see if it's more accurate.
        if (viewModel.isLocationAcceptable2(location, lastLocation)) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("MapWithCurrentLocationFragment", "getLocationListener"),
                "GEOLOCATION",
                "save better location"
            )
            lastLocation = location
            // Published to the map view model (lastValue: the where-are-you share button and
            // user location readers).
            viewModel.mutableLastValue.value = location
            // The field is built at the fix position and current time; its declination decides
            // whether the compass is enabled.
            val geomagneticField = GeomagneticField(
                location.latitude.toFloat(),
                location.longitude.toFloat(),
                location.altitude.toFloat(),
                System.currentTimeMillis()
            )

            // The compass button appears only on devices with the sensor feature, but the location
            // button always appears after a good fix.
            if (CompassManager.getInstance(requireContext()).hasSensorFeature()) {
                compassButton.visibility = View.VISIBLE
            }
            locationButton.visibility = View.VISIBLE
            updateLocationUi()
            // A declination of exactly 0 disables the compass button.
            if (geomagneticField.declination == 0f)
                setCompassEnabled(false)
            else setCompassEnabled(true)

        }

    }

    final override fun onGeolocationReady() {
        val cameraPositionInfo = cameraPosition

        // Markers are reset to only the camera position entry, or an empty list when it is null.
        mapPresenter?.let { presenter ->
            presenter.updateMarkers(
                ArrayList(listOfNotNull(cameraPositionInfo?.position as? MapLocation))
            )
        }
        // The single location marker is removed and cleared so a later location update adds a
        // fresh one.
        marker?.let { presenter ->
            mapPresenter?.removeMarker(presenter)
            marker = null
        }
        releaseMapResources()
    }

    fun animateToUserLocation() {

        // Marked done before the null checks, so it is set even when no animation runs.
        mapPresenter?.initialized = true
        // Logging message indicating MapLoadedHandler is null, animate the camera.
        STWLoggerHelper.LOGGER.d(
            Pair.create("MapWithCurrentLocationFragment", "initEvent"),
            "GEOLOCATION",
            "MapLoadedHandler is null, animate camera"
        )
        // Obtain the current user map instance or log an error if null.
        val map = mapPresenter ?: run {
            STWLoggerHelper.LOGGER.d(
                Pair.create("MapWithCurrentLocationFragment", "initEvent"),
                "GEOLOCATION",
                "map is null"
            )
            return
        }

        // If there's no user location available, log an error and return.
        val userLocation = lastLocation ?: run {
            STWLoggerHelper.LOGGER.d(
                Pair.create("MapWithCurrentLocationFragment", "initEvent"),
                "GEOLOCATION",
                "user location is null"
            )
            return
        }

        // Animate the camera to the user's current location with specified zoom and pitch.
        map.moveToPositionWithTilt(
            LatLng2(userLocation.latitude, userLocation.longitude, 0),
            map.getZoom(),
            map.getTilt()
        )
    }

    fun animateCameraToUser() {

        mapPresenter?.initialized = true
        // Logging message indicating MapLoadedHandler is null, animate the camera.
        STWLoggerHelper.LOGGER.d(
            Pair.create("MapWithCurrentLocationFragment", "initEvent"),
            "GEOLOCATION",
            "MapLoadedHandler is null, animate camera"
        )
        // Pressing while tracking stops it through onMapTap; otherwise it starts tracking.
        if (isLocationTracking) {
            onMapTap()
        } else {
            // Obtain the current user map instance or log an error if null.
            val map = mapPresenter ?: return run {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MapWithCurrentLocationFragment", "initEvent"),
                    "GEOLOCATION",
                    "map is null"
                )
            }
            map.setBuildingsEnabled(true)

            // Animate the camera to the user's current location with the current bearing, then start the background work.
            lastLocation?.let {
                // isLocationTracking becomes true only in the animation callback, so tracking
                // starts after the camera arrives.
                // MapDelegate.addPolyline is the engines' follow-camera animation (zoom 18 facing
                // the bearing); their overrides take a non-null cancel callback.
                map.addPolyline(
                    MapLocation(it.latitude, it.longitude),
                    bearing,
                    { isLocationTracking = true; Unit },
                    {}
                )
            }
            // Runs even without a fix, so the user pin is added on the main thread regardless.
            addUserPin()
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0

        @JvmField
        val DELAY_MILLIS: Long = TimeUnit.SECONDS.toMillis(30L)
    }

}
