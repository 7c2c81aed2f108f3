/*
 * Shows a map with the user's pin and a sliding panel listing attachment positions, and reacts to
 * location, camera, permission and list events. onViewCreated builds the view model, map presenter
 * and adapter, starts collecting data changes, and reads the attachment id from the activity
 * intent to load positions. Location updates go through onLocationChanged and updateLocationUi,
 * which refresh the user pin and zoom the map to all markers while no list item is selected.
 * notifyStopped, given a position or null, sets the toolbar title and moves the camera. The panel
 * is moved by ExpandAnimationController and by toggleNavigationContainer, which keeps the
 * navigationExpanded flag.
 */
package app.geolocation.map

import callbacks.GeolocationAdapter
import callbacks.StateListener
import android.location.Location
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.map2.MapLocation
import app.map2.MapPinType
import com.dormeren.smartms.geolocation.ui.activity.MapContainerActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import app.databinding.GeolocationMapBinding
import text.StringFormatter
import app.util.ExpandAnimationController
import app.util.MapProviderHelper
import app.util.ViewHelper
import kotlinx.coroutines.launch
import geolocation.util.GeolocationIntentUtil
import app.map4.OsmMapProvider
import app.main.CompassManager
import app.whereareyou.GeolocationViewModel
import app.whereareyou.ViewModelFactory

class GeolocationFragment : MapWithCurrentLocationFragment(), StateListener {

    /**
     * Set in onViewCreated. onLocationChanged guards it with isInitialized, while the other
     * members assume onViewCreated has already run.
     */
    internal lateinit var adapter: GeolocationAdapter
    /**
     * Null until onViewCreated; its endTranslation is set only when the container could be
     * measured.
     */
    var panelSlider: ExpandAnimationController? = null
    lateinit var viewModel: GeolocationViewModel
    lateinit var binding: GeolocationMapBinding

    /** Set once the user has tapped the map; logged with each location update. */
    var userMapInteraction = false

    /** Flipped by the markers panel's slide (ExpandAnimationController) each time a slide ends. */
    @JvmField
    var firstZoom = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = GeolocationMapBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        locationDialog?.dismiss()
        locationDialog = null
        LOGGER.i(Pair.create("GeolocationFragment", "onDestroy"), "GEOLOCATION", "WhereAreYou is destroyed")
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProvider scopes the view model to this fragment, so the same instance is
        // returned while the fragment lives.
        viewModel = ViewModelProvider(
                this, ViewModelFactory(requireContext(), 2)
        )[GeolocationViewModel::class.java]

        LOGGER.d(Pair.create("GeolocationFragment", "initMap"), "GEOLOCATION", "init map container")
        // Set before the adapter and the click listeners, since later callbacks read mapPresenter
        // and return or skip work while it is null.
        mapPresenter = MapProviderHelper.createMapBuilder(
                this, binding.mapContainer, this, viewModel, true
        )

        adapter = GeolocationAdapter(requireContext(), MapPinType.PIN_GEOLOCATION_TYPE, null, this)
        binding.markersList.adapter = adapter
        // The collector is cancelled when the view is destroyed, and each new view starts its own.
        viewLifecycleOwner.lifecycleScope.launch { collectDataChanges() }
        if (!CompassManager.getInstance(requireContext()).hasSensorFeature()) {
            binding.fragmentGeolocationCompassMapBtn.visibility = View.GONE
        }
        // The location icon starts unselected and the location and compass controls start
        // disabled.
        binding.locationIcon.isSelected = false
        setButtonEnabled(false)
        setCompassEnabled(false)

        LOGGER.w(Pair.create("GeolocationFragment", "initResolver"), "GEOLOCATION", "init resolver")
        val intentBundle = requireActivity().intent.extras
        // Without extras the activity is closed. Extras without geolocation_attachment_id load no
        // positions.
        if (intentBundle == null) {
            LOGGER.w(Pair.create("GeolocationFragment", "initResolver"), "GEOLOCATION", "bundle is null")
            requireActivity().finish()
        } else if (intentBundle.containsKey("geolocation_attachment_id")) {
            val attachmentId = intentBundle.getInt("geolocation_attachment_id")
            // The optional location_pin_color extra is passed on as zIndex; when it is absent,
            // null is passed.
            var zIndex: Int? = null
            if (intentBundle.containsKey("location_pin_color"))
                zIndex = intentBundle.getInt("location_pin_color")

            LOGGER.w(Pair.create("GeolocationFragment", "initResolver"), "GEOLOCATION", "attachment id is $attachmentId")
            viewModel.refreshAttachmentPositions(
                    attachmentId, requireContext(), zIndex) {
                // Called when the attachment's coordinates cannot be read; the positions already
                // shown are kept (LocationAttachmentPositionsCoroutine).
                LOGGER.w(Pair.create("GeolocationFragment", "initResolver"), "GEOLOCATION", "attachment $attachmentId has no readable position")
            }
        }

        // The measured panel height becomes the slide's end translation, so sliding to
        // endTranslation moves the container down by its own height. If measuring yields null,
        // endTranslation is left unchanged.
        val positionContainerDimens = ViewHelper.measureViewSize(binding.container)
        val panelHeight = positionContainerDimens?.second
        panelSlider = ExpandAnimationController(binding.container)
        if (panelHeight != null) {
            panelSlider?.endTranslation = panelHeight.toFloat()
            binding.container.translationY = 0.0f
        }
        panelSlider?.listener = this

        // One listener class serves three controls, told apart by kind: 0 for the bottom bar, 1
        // for centring and 2 for the compass.
        binding.bottomBar.setOnClickListener(GeolocationClickListener(0, this))
        binding.fragmentGeolocationCenterMapBtn.setOnClickListener(GeolocationClickListener(1, this))
        binding.fragmentGeolocationCompassMapBtn.setOnClickListener(GeolocationClickListener(2, this))
    }

    override fun isLocationSettingEnabled(): Boolean {
        // addUserPin is handed over as the action to run, and the result of
        // handleLocationAvailability is returned unchanged.
        return handleLocationAvailability(
                false, { addUserPin() }, null
        )
    }

    override fun onLocationChanged(location: Location) {
        LOGGER.d(Pair.create("GeolocationFragment", "getLocationListener"), "GEOLOCATION", "Received location changed " +
                "with location = $location")

        // The previous fix is captured before super.onLocationChanged runs, so it can be compared
        // with the new one.
        val lastLocation = lastLocation
        super.onLocationChanged(location)

        val mapLoadedDeltaTime = System.currentTimeMillis() - mapLoadedTimestamp
        // A refresh is due when there is no usable previous fix (null, or zero latitude or
        // longitude), when its time is 0, or when the new fix is at least DEFAULT_TIMEOUT_MILLIS
        // newer. For example, if the timeout were 10000, fixes at 1000 and 12000 would refresh,
        // but 1000 and 9000 would not.
        val needToRefreshPin: Boolean = if (lastLocation == null || lastLocation.latitude == 0.0
                || lastLocation.longitude == 0.0)
            true
        else {
            val lastLocationDateTime = STWGeolocationManager.getInstance().getLocationDateTime(lastLocation)
            lastLocationDateTime == 0L || STWGeolocationManager.getInstance()
                    .getLocationDateTime(location) - lastLocationDateTime >= GeolocationViewModel.DEFAULT_TIMEOUT_MILLIS
        }
        LOGGER.d(Pair.create("GeolocationFragment", "getLocationListener"), "GEOLOCATION", "needToRefreshPin : $needToRefreshPin"
                + " mapLoadedDeltaTime : " + mapLoadedDeltaTime
                + " mUserMapInteraction : " + userMapInteraction)
        val selectedItem = if (::adapter.isInitialized) adapter.selectedItem else null
        // Zooms to fit the pin and marker only when nothing is selected, a refresh is due, and
        // either the presenter is not yet initialized or the map loaded under
        // DEFAULT_TIMEOUT_MILLIS ago. listOfNotNull drops whichever of the two is null.
        if (selectedItem == null && needToRefreshPin
                && (mapPresenter?.initialized == false || mapLoadedDeltaTime < GeolocationViewModel.DEFAULT_TIMEOUT_MILLIS))
            mapPresenter?.zoomToAllMarkers(listOfNotNull(cameraPosition, marker))
    }

    override fun onProviderLocationChanged(place: String?, latitude: Double, longitude: Double, accuracy: Float) {
        super.onProviderLocationChanged(place, latitude, longitude, accuracy)
        // place becomes the Location's provider name. Only latitude and longitude are copied, and
        // accuracy is not passed to the adapter.
        val location = Location(place)
        location.latitude = latitude
        location.longitude = longitude
        adapter.setAddressLocation(location)
    }

    /**
     * Adds the user marker, zooms the map to fit the markers when it is not zoomed yet and
     * passes the last known location to the adapter.
     */
    override fun updateLocationUi() {
        LOGGER.d(Pair.create("GeolocationFragment", "addUserMarker"), "GEOLOCATION", "add marker user")
        // The pin is added before the zoom below, which fits cameraPosition and marker.
        addUserPin()

        val selectedItem = adapter.selectedItem
        // Zooms to all markers only while the presenter is not initialized and no list item is
        // selected.
        if (mapPresenter?.initialized == false && selectedItem == null) {
            LOGGER.d(Pair.create("GeolocationFragment", "addUserMarker"), "GEOLOCATION", "MapLoadedHandler is " +
                    "null and mMapZoomed is false, animate camera")
            mapPresenter?.zoomToAllMarkers(listOfNotNull(cameraPosition, marker))
        }
        val mapLocation: MapLocation? = null
        adapter.updateCurrentLocation(lastLocation, mapLocation?.address)
    }

    override fun onMapLoaded() {
        // No action needed
    }

    companion object {
        /**
         * Compared with the title length in notifyStopped, so a title is used only when it has at
         * least one character.
         */
        const val ZERO_INDEX = 0
    }

    override fun onGeolocationStopped() {
        // Acts only when GPS had been requested. Clearing the flag makes a repeated stop call do
        // nothing.
        if (isGpsRequested) {
            binding.locationIcon.isSelected = false
            isGpsRequested = false
            panelSlider?.startTranslation = binding.markersList.height.toFloat()
            // The panel slides from where it is now to the list height, as the header click
            // (GeolocationClickListener kind 0) does.
            panelSlider?.let { slider ->
                slider.animator.setFloatValues(slider.view.translationY, slider.startTranslation)
                slider.animator.start()
            }
        }
    }

    override val locationButton: AppCompatImageView
        get() = binding.fragmentGeolocationCenterMapBtn

    override val compassButton: AppCompatImageView
        get() = binding.fragmentGeolocationCompassMapBtn

    override fun mapPadding(): Int {
        return 19
    }

    override fun toggleNavigationContainer() {
        // Reached from a tap on the map (MapWithCurrentLocationFragment.onMapTap).
        userMapInteraction = true
        super.toggleNavigationContainer()
        // navigationExpanded true means the container was pushed down by its height, so toggling
        // then slides it back to 0 and clears the flag.
        if (navigationExpanded) {
            binding.container.animate().translationY(0F)
            navigationExpanded = false
        } else {
            val height = binding.container.height.toFloat()
            binding.container.animate().translationY(height)
                    .withEndAction { binding.refreshLayout.isRefreshing = false }
            navigationExpanded = true
        }
    }

    override fun releaseMapResources() {
        adapter.setAddressLocation(null)
    }

    override fun updateZoomLevel(zoom: Float) {
        // The scale bar's distance per pixel depends on latitude as well as zoom, so both are set
        // from the presenter's current position before loadScale.
        mapPresenter?.let {
            val currentPosition = it.getCurrentPosition()
            val latitude = currentPosition.latitude
            binding.scaleView.zoom = zoom
            binding.scaleView.latitude = latitude
            binding.scaleView.loadScale()
        }
    }

    override fun notifyStarted(mapLocation: MapLocation) {
        LOGGER.d(Pair.create("GeolocationFragment", "onMapLocationDirectionClickListener"), "GEOLOCATION", "locate position with external activity")
        GeolocationIntentUtil.startThirdPartyMapActivity(
                requireContext(),
                mapLocation.latitude.toString(),
                mapLocation.longitude.toString(),
                mapLocation.address,
                false
        )
    }

    override fun notifyStopped(item: MapLocation?) {
        // onMapTap runs for both a null and a non-null item, before either branch.
        onMapTap()
        if (item == null) {
            // With no item, the toolbar title is cleared and the camera fits all markers.
            if (activityListener != null) {
                (activityListener as MapContainerActivity).updateToolBarTitle("")
            }
            mapPresenter?.zoomToAllMarkers(listOfNotNull(cameraPosition, marker))
        } else {
            LOGGER.d(Pair.create("GeolocationFragment", "onPositionClickListener"), "GEOLOCATION", "Location item is clicked")
            val itemTitle = item.title
            LOGGER.d(Pair.create("GeolocationFragment", "onPositionClickListener"), "GEOLOCATION", "title: $itemTitle")
            if (StringFormatter.length(itemTitle) > ZERO_INDEX) {
                if (activityListener != null) {
                    // The toolbar shows the item's title unless it equals the view model's phone
                    // number after trimming both. For example, number "123" with title "123 "
                    // gives "", while title "Home" gives "Home".
                    val title = viewModel.getPhoneNumber().trim()
                    val newTitle = if (title != itemTitle.trim()) itemTitle else ""
                    (activityListener as MapContainerActivity?)?.updateToolBarTitle(newTitle)
                }
            }

            LOGGER.d(Pair.create("GeolocationFragment", "setItemSelected"), "GEOLOCATION", "MapLoadedHandler is null, "
                    + "animate camera")
            // Returns before moving the camera, though the toolbar title has already been updated.
            if (mapPresenter == null) {
                LOGGER.d(Pair.create("GeolocationFragment", "setItemSelected"), "GEOLOCATION", "map is null")
                return
            }
            // Keeps the larger of the current and default zoom. For example, with a default of 15,
            // a current zoom of 17 stays at 17 and 12 becomes 15. A null map zoom counts as 0, so
            // the default wins.
            val defaultZoom = viewModel.getZoomLevel().toFloat()
            val mapZoom = mapPresenter?.getZoom() ?: 0f
            val zoomToApply = if (mapZoom > defaultZoom) mapZoom else defaultZoom
            mapPresenter?.moveToPosition(item, zoomToApply)
            // The scale view is refreshed here only when the presenter is an OsmMapProvider.
            if (mapPresenter is OsmMapProvider) updateZoomLevel(zoomToApply)
        }
    }

    /**
     * Returns early if the fragment is not added, since the body needs binding and requireContext.
     */
    override fun onPermissionResult(result: Int) {
        if (!isAdded) {
            LOGGER.e(Pair.create("GeolocationFragment", "changeOptionButtonsVisibility"), "GEOLOCATION", "Fragment is not attached")
            return
        }

        // result is used directly as a View visibility value. The compass stays GONE on devices
        // without the sensor, whatever the result.
        binding.fragmentGeolocationCenterMapBtn.visibility = result
        if (CompassManager.getInstance(requireContext()).hasSensorFeature()) {
            binding.fragmentGeolocationCompassMapBtn.visibility = result
        } else {
            binding.fragmentGeolocationCompassMapBtn.visibility = View.GONE
        }
        binding.scaleView.visibility = result
    }

    override fun onCameraIdle() {
        if (!isAdded) {
            LOGGER.e(Pair.create("GeolocationFragment", "onMapLoaded"), "GEOLOCATION", "Fragment is not attached")
            return
        }
        // lifecycleScope dispatches on Dispatchers.Main.immediate, so when this is called on the
        // main thread the update runs before super.onCameraIdle. It is cancelled if the fragment
        // is destroyed.
        lifecycleScope.launch { updateLocationUi() }
        super.onCameraIdle()
    }

    override fun onPolylineClick(mapLocation: MapLocation?) {
        // A polyline tap selects the matching position in the adapter's list.
        adapter.setSelectedItem(mapLocation)
    }
}
