package app.geolocation.map

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.databinding.ItemActionBinding
import app.databinding.AutoResponseCollector
import app.geolocation.screens.FullMapViews
import app.geolocation.screens.DetailMapViews
import app.map2.MapLocation
import app.map4.OsmMapProvider
import app.network.NetworkSettingsHelper
import app.util.BitmapUtil
import app.util.UiHelpers
import app.util.MapProviderHelper
import app.whereareyou.GeolocationSubViewModel
import app.whereareyou.ViewModelFactory
import callbacks.PlaceListAdapter
import callbacks.SearchListener
import com.dormeren.smartms.R
import com.dormeren.smartms.geolocation.ui.activity.MapContainerActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import map.model.MapMarker

/**
 * Lets the user pick a location on the map and sends it back to the calling activity.
 */
class ChooseLocationFragment(private val layoutVariant: Long) : BaseMapFragment(), SearchListener, View.OnClickListener {

    lateinit var mapUi: ScreenViews

    internal lateinit var viewModel: GeolocationSubViewModel

    private var isFromAddressWidget: Boolean = false
    private var isFromLocationWidget: Boolean = false


    /**
     * Location sent back to the caller activity, it contains the coordinates and the address of the location picked
     * by the user.
     */
    internal var currentLocation: MapLocation? = null

    /** Hides the loading bar of the container activity on the next camera idle.  */
    private var pendingCameraUpdate = false

    /** Adapter for the suggested places */
    var adapter: PlaceListAdapter? = null

    /** currently shown user marker */
    private var userMarker: MapMarker? = null

    /** Circle of accuracy around the user position */
    private var accuracyCircle: Any? = null

    /** Job started on each camera idle, cancelled by the next one  */
    private var locationJob: Job? = null

    /** flag for move to current location  */
    private var shouldMoveCamera = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Variant 1 uses the compact detail layout; every other value uses the full map layout.
        if (layoutVariant == 1L) {
            val mapDetailLoaderBinding = ItemActionBinding.inflate(inflater, container, false)

            mapUi = DetailMapViews().apply {
                mapContainerLayout = mapDetailLoaderBinding.container
                mapImageView = mapDetailLoaderBinding.imageView
                parentLayout = mapDetailLoaderBinding.layoutRoot
                mapDivider = mapDetailLoaderBinding.overlay
                mapShareButton = mapDetailLoaderBinding.button
                mapTextTip = mapDetailLoaderBinding.label
            }

            return mapDetailLoaderBinding.root
        }

        val binding = AutoResponseCollector.inflate(inflater, container, false)

        mapUi = FullMapViews(binding = binding)

        return binding.root
    }

    override fun onDestroy() {
        locationDialog?.dismiss()
        locationDialog = null
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "onDestroy"), LOG_TAG, "ChooseLocation is destroyed")
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // nothing to do while location permissions are missing
        if (!hasLocationPermissions()) {
            return
        }

        // permissions are granted, hide the permission view
        mapUi.permissionView().visibility = View.GONE

        // The places progress is hidden for non-OSM providers once permissions are granted,
        // because they load a places list instead.
        if (mapPresenter !is OsmMapProvider) {
            mapUi.placesProgress()?.visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireContext()
        // The view model is scoped to this fragment store, so it is created again for each
        // fragment instance.
        viewModel = ViewModelProvider(viewModelStore, ViewModelFactory(context, 1), defaultViewModelCreationExtras)[
            GeolocationSubViewModel::class.java]

        // Map Builder initialization depending on type
        initMap()

        // fill isFromAddressWidget and isFromLocationWidget from the caller activity extras
        initResolver()

        // Hide marker
        mapUi.markerView().visibility = View.GONE

        // Insets are applied before the views below are shown so the content does not sit under
        // the system bars.
        UiHelpers.applySystemBarPadding(mapUi.contentLayout())

        if (mapPresenter !is OsmMapProvider) {
            mapUi.placesProgress()?.visibility = View.GONE

            mapUi.placesContainer()?.visibility = View.VISIBLE

            mapUi.placesHeader().visibility = View.VISIBLE

            mapUi.placesIndicator()?.visibility = View.VISIBLE
        }

        mapUi.shareButton().setOnClickListener(this)

        // until the map is ready for use, make the share Button not clickable
        setMapEnabled(false)
    }

    /**
     * Initialize map depending on the type of the map provider.
     */
    private fun initMap() {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "initMap"), LOG_TAG, "init map container")

        // Map Builder initialization depending on type
        mapPresenter =
            MapProviderHelper.createMapBuilder(this@ChooseLocationFragment, mapUi.mapContainer(), this, viewModel,
                false)

        // Recyclerview for displayed suggested places (not used with OSM maps)
        if (mapPresenter !is OsmMapProvider) {
            adapter = PlaceListAdapter(requireContext(), this)
            mapUi.placesList()?.adapter = adapter
        }
    }

    /**
     * Get intent extras from the caller activity to retrieve [isFromLocationWidget] and [isFromAddressWidget]
     */
    private fun initResolver() {
        val bundle = requireActivity().intent.extras

        if (bundle == null) {
            STWLoggerHelper.LOGGER.w(Pair.create(TAG, "initResolver"), LOG_TAG, "bundle is null")
        } else {
            // getting required extras
            isFromAddressWidget = bundle.getBoolean("extraAddressMyBusinessWidget", false)
            isFromLocationWidget = bundle.getBoolean("extraLocationMyBusinessWidget", false)

            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "initResolver"), LOG_TAG, "mIsFromAddressWidget = $isFromAddressWidget")
        }
    }

    override fun onZoomChanged(zoom: Double) {
        // do nothing special
    }

    /**
     * Enables or disables the share button of the map screen
     */
    private fun setMapEnabled(enabled: Boolean) {
        if (enabled) {
            mapUi.shareButton().alpha = 1.0f
            mapUi.shareButton().isEnabled = true
        } else {
            // A disabled share button is drawn at 60% opacity.
            mapUi.shareButton().alpha = 0.6f
            mapUi.shareButton().isEnabled = false
        }
    }

    /** Move the camera to the current location, or to the user location if none was picked  */
    fun moveCamera() {
        if (mapPresenter == null) {
            STWLoggerHelper.LOGGER.w(Pair.create(TAG, "moveCamera"), LOG_TAG, "Map is null")
            return
        }

        // With neither a device location nor a picked location, the button is not enabled and the
        // camera does not move.
        if (lastLocation == null && currentLocation == null) {
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "moveCamera"), LOG_TAG, "User location is null and Current Location is null")
            // nothing to do location still is not picked
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "moveCamera"), LOG_TAG, "User location is not null or Current Location is not null")
            // initiate the currentLocation for other uses then focus on the current device position
            if (currentLocation == null) {
                // A missing coordinate falls back to 0.0, but this branch is only reached when
                // lastLocation is non-null here, since currentLocation was null.
                currentLocation = MapLocation(lastLocation?.latitude ?: 0.0, lastLocation?.longitude ?: 0.0)
            }

            // enable the share Button
            setMapEnabled(true)

            // focus the camera on the current location
            currentLocation?.let { mapPresenter?.moveCameraToZoom(it, 15.0f) }
        }

        // Execute the reverse geocoding co-routine.
        if (mapPresenter is OsmMapProvider) {
            lifecycleScope.launch(Dispatchers.IO) {
                currentLocation?.let { viewModel.reverseGeocode(it) }
            }
        }
    }

    /** Used to send the picked location back to the parent [MapContainerActivity]  */
    fun setLocationToResult(currentPosition: MapLocation?) {
        @Suppress("NAME_SHADOWING")
        var currentPosition = currentPosition
        if (mapPresenter == null) {
            STWLoggerHelper.LOGGER.w(Pair.create(TAG, "setLocationToResult"), LOG_TAG, " map builder is null")
            return
        }

        // A null argument means the share button was pressed: the picked location is copied with
        // its address so the caller receives both.
        if (currentPosition == null && currentLocation != null) {
            // no position given, send the current location with its address
            val l = currentLocation!!
            currentPosition = MapLocation(l.latitude, l.longitude, address = l.address)
        }

        if (currentPosition == null) {
            STWLoggerHelper.LOGGER.w(Pair.create(TAG, "setLocationToResult"), LOG_TAG, " position is null")
            return
        }

        // The location widget needs a data connection to fetch a map thumbnail, so without one a
        // toast is shown and the activity stays open.
        if (isFromLocationWidget && !NetworkSettingsHelper.isConnected(requireContext())) {
            STWLoggerHelper.LOGGER.i(Pair.create(TAG, "setLocationToResult"), LOG_TAG, "App can't retrieve Map Thumb without data connection!")
            Toast.makeText(requireContext(), R.string.M_No_Connection_is_available, Toast.LENGTH_SHORT).show()
        } else {
            // create a new intent
            val intent = Intent()
            val bundle = Bundle().apply {
                putParcelable("attachment_location", currentPosition)
            }
            intent.putExtras(bundle)
            // The address widget caller receives result code 1795 instead of RESULT_OK, with the
            // same extra.
            if (isFromAddressWidget) {
                requireActivity().setResult(1795, intent)
            } else {
                requireActivity().setResult(Activity.RESULT_OK, intent)
            }
            requireActivity().finish()
        }
    }

    override fun onMapReady() {
        super.onMapReady()
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "configMapOSM"), LOG_TAG, "MapFragment is Loaded")
        // The nearby places' first load (NearbyPlacesResultCoroutine.kt) fills the list views, so
        // it runs on Main; resolveLocation suspends for the lookup itself.
        lifecycleScope.launch(Dispatchers.Main) {
            nearbyPlacesResult()
        }
    }

    override fun onMapLoaded() {
        // hide the loading bar on the next camera idle
        pendingCameraUpdate = true
    }

    override fun onMapReleased() {
        // Once the camera has been released, new device locations still update the user marker and
        // accuracy circle but no longer move the camera.
        shouldMoveCamera = false // stop following the user location

        mapUi.placesList()?.visibility = View.GONE
        mapUi.placesProgress()?.visibility = View.VISIBLE
        // cancel previous job (if one is running)
        locationJob?.cancel(null)
        locationJob = lifecycleScope.launch {
            delay(DELAY_MILLIS)
            mapUi.placesProgress()?.visibility = View.GONE
        }

        // get the new central camera position
        val cameraPosition = mapPresenter?.currentPosition

        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onCameraChangedListener"), LOG_TAG, "New position selected")

        // ignore positions without coordinates
        if (cameraPosition != null && cameraPosition.latitude != 0.0 && cameraPosition.longitude != 0.0) {
            // the position is kept when neither the latitude nor the longitude changed
            val isSameAsPrevious = (currentLocation != null
                    && (!(Math.abs(cameraPosition.latitude - currentLocation!!.latitude) > MAX_POSITION_CHANGE)
                    && !(Math.abs(cameraPosition.longitude - (currentLocation?.longitude ?: 0.0)) > MAX_POSITION_CHANGE)))

            if (isSameAsPrevious) {
                pendingCameraUpdate = false
            } else {
                // Position changed, get detail info from MAP API
                val isfirstLaunch = currentLocation == null
                val newLocation = MapLocation(cameraPosition.latitude, cameraPosition.longitude)
                currentLocation = newLocation

                if (isfirstLaunch) {
                    mapPresenter?.moveCameraToZoom(newLocation, 5.0f)
                }

                // Execute the reverse geocoding co-routine.
                lifecycleScope.launch(Dispatchers.IO) {
                    currentLocation?.let { viewModel.reverseGeocode(it) }
                }
            }

            // enable the share Button
            if (!mapUi.shareButton().isEnabled) {
                setMapEnabled(true)
            }
        }

        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onCameraChangedListener"), LOG_TAG, "Camera Idle")

        // Set by onMapLoaded, so the container loading bar is hidden on the first camera idle
        // after the map loads, whether or not the position changed.
        if (pendingCameraUpdate) {
            // hide the loading bar of the container activity
            activityListener?.let { (it as MapContainerActivity).binding.progressView.hide() }

            pendingCameraUpdate = false
        }
    }

    override fun onPolylineClick(location: MapLocation?) {
        // do nothing
    }

    override fun onMapDestroyed() {
        // do nothing
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnMapShare, mapUi.shareButton().id -> {
                STWLoggerHelper.LOGGER.d(Pair.create(TAG, "onShareButtonClick"), "GEOLOC", " mapShareButton is clicked")
                // get location from the map
                setLocationToResult(null)
            }
        }
    }

    override fun onGeolocationReady() {
        // Clearing the picked location makes the next camera position count as a first launch and
        // be accepted.
        currentLocation = null
    }

    override fun onLocationChanged(location: Location) {
        // avoid registering the location if it is a fake one
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "getLocationListener"), LOG_TAG, "Received location changed with location = $location")
        // Mock locations are dropped before the comparison so they can never replace lastLocation;
        // isMock exists from API 31, older versions use isFromMockProvider.
        if (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                location.isMock
            } else {
                location.isFromMockProvider
            }
        ) {
            STWLoggerHelper.LOGGER.w(Pair.create(TAG, "onLocationChanged"), LOG_TAG, "ignore location received : location is fake - Location came from a mock provider ")
            return
        }

        // Locations judged not better than lastLocation leave the marker, circle and camera
        // untouched.
        if (viewModel.isLocationAcceptable2(location, lastLocation)) {
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "getLocationListener"), LOG_TAG, "save better location")

            lastLocation = location
            // The marker must be placed before the circle, because the circle is positioned on the
            // marker position and is skipped while no marker exists.
            addOrUpdatePinUser()
            addOrUpdateUserAccuracyCircle()

            if (shouldMoveCamera) {
                moveCamera()
            }
        }
    }

    /**
     * Add the current user location as marker if none is shown, else update its position.
     */
    private fun addOrUpdatePinUser() {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "addOrUpdatePinUser"), LOG_TAG, "mUserLocation is not null")

        if (mapPresenter != null) {
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "addOrUpdatePinUser"), LOG_TAG, "mMap not null")
            // User marker is added/moved when user location is received
            if (userMarker != null) {
                val userLatLon = lastLocation
                if (userLatLon != null) {
                    userMarker!!.setPosition(MapLocation(userLatLon.latitude, userLatLon.longitude))
                }
            } else {
                val userLatLon = lastLocation
                userMarker = if (userLatLon != null && mapPresenter != null) {
                    val mapLatitude = userLatLon.latitude
                    val mapLongitude = userLatLon.longitude
                    mapPresenter!!.addMarkerWithAnchor(
                        MapLocation(mapLatitude, mapLongitude),
                        "",
                        BitmapUtil.getBitmapFromResource(R.drawable.ic_ex_icon_geolocation, requireContext()),
                        0.5f,
                        0.5f,
                        false
                    )
                } else {
                    null
                }
            }
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "addOrUpdatePinUser"), LOG_TAG, "Map is null")
        }
    }

    /** Add/Update the User accuracy circle on the map  */
    private fun addOrUpdateUserAccuracyCircle() {
        val userLatLon = userMarker?.position

        // With no device location any circle is removed; with a location but no marker, nothing is
        // drawn until a later update creates the marker.
        if (lastLocation == null) {
            // remove user accuracy circle from the map
            accuracyCircle?.let { mapPresenter?.removeOverlay(it) }
            accuracyCircle = null
        } else if (userMarker == null || userLatLon == null) {
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "addOrUpdateUserAccuracyCircle"), LOG_TAG, "mUserMarker is null")
        } else if (accuracyCircle != null) {
            // user accuracy circle was already added so move it to the new position
            accuracyCircle = mapPresenter?.addOverlay(
                userLatLon,
                lastLocation!!.accuracy.toDouble(),
                ContextCompat.getColor(requireContext(), R.color.transparent_light_blue),
                ContextCompat.getColor(requireContext(), R.color.transparent_light_blue),
                accuracyCircle!!,
            )
        } else {
            accuracyCircle = mapPresenter?.addCircle(
                userLatLon,
                lastLocation!!.accuracy.toDouble(),
                ContextCompat.getColor(requireContext(), R.color.transparent_light_blue),
                ContextCompat.getColor(requireContext(), R.color.transparent_light_blue),
            )
        }
    }

    override fun onPlaceSelected(place: String, latitude: Double, longitude: Double, distance: Float) {
    }

    override fun onMapTap() {
    }

    override fun onMapMoveStarted() {
    }

    override fun onPermissionResult(requestCode: Int) {}

    /** A picked search result only updates the toolbar here (SearchItemClickHandler skips this screen). */
    override fun onProviderLocationChanged(provider: String?, latitude: Double, longitude: Double, accuracy: Float) {}

    override fun onGeolocationStopped() {}

    override fun isLocationSettingEnabled(): Boolean {
        // Once geolocation starts, the camera is moved to the known location.
        return handleLocationAvailability(true, { moveCamera() }, null)
    }

    /**
     * Moves the camera to the detailed location and resolves its address when none was found.
     */
    override suspend fun getDetailFromMapLocation(location: MapLocation?): MapLocation? {
        // Following the device location stops, so a later location update does not pull the camera
        // away from the detailed place.
        shouldMoveCamera = false
        return super.getDetailFromMapLocation(location)?.also { detailed ->
            val address = detailed.address
            currentLocation = detailed
            moveCamera()
            // Reverse geocoding runs only when the detail lookup gave no address or a blank one.
            if (address?.trim().isNullOrEmpty()) {
                withContext(Dispatchers.IO) { viewModel.reverseGeocode(detailed) }
            }
        }
    }

    companion object {
        private const val TAG = "ChooseLocationFragment"
        private const val LOG_TAG = "GEOLOCATION_CHOOSE_LOCATION"
        /**
         * 1e-5 degrees is about 1.1 m of latitude, so smaller camera moves do not trigger a new
         * lookup.
         */
        private const val MAX_POSITION_CHANGE = 1e-5
        internal val DELAY_MILLIS: Long = TimeUnit.SECONDS.toMillis(2)
    }
}
