/*
 * Shows a map of the conversation participants' positions and the user's own location, with a
 * sliding list of the same entries below it. Intent extras start tracking through
 * WhereAreYouViewModel, and the view model's flows are collected for the life of the view to
 * refresh the list, the markers, the share button and the loading dialog. onMapLoaded shows the
 * loading dialog and starts copying positions into participants, and refreshMapItems then filters
 * them for both the adapter and the map presenter. Expanding or collapsing the list first measures
 * item heights in updateRecyclerHeight, then moves views through translationAnimator once layout
 * is done. The loading dialog hides itself after three seconds; while the location-settings dialog
 * is showing, it is held back until resetMapButtons runs.
 */
package app.geolocation.map

import android.content.Intent
import android.content.res.Configuration
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.animation.Animation
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.category.RoomCoroutineHelper
import app.databinding.FragmentWayBinding
import androidx.appcompat.app.AlertDialog
import app.dialog.DialogHelper
import callbacks.GeolocationAdapter
import callbacks.StateListener
import app.map4.OsmMapProvider
import app.main.CompassManager
import app.map2.ContactMapLocation
import app.map2.LocationMarker
import app.map2.MapLocation
import app.map2.MapPinType
import app.resources.ColorResolver
import app.util.MapProviderHelper
import app.util.TranslationAnimator
import app.util.UiHelpers
import app.util.ViewHelper
import app.util.CommonUtil
import app.whereareyou.ViewModelFactory
import app.whereareyou.WhereAreYouViewModel
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.ui.view.LoadingView
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/** Log tag and log event of the where-are-you screen, shared by its collectors (FeatureStateCollector, RoleStateCollector ...). */
internal const val TAG = "WhereAreYouFragment"
/**
 * Feature key; the log calls in this class pass the same text as a literal.
 */
internal const val FEATURE_GEOLOCATION_WHERE_ARE_YOU = "GEOLOCATION_WHERE_ARE_YOU"

class WhereAreYouFragment : MapWithCurrentLocationFragment(), StateListener {
    // -------------------------------------------
    // Companion Object
    // -------------------------------------------
    companion object {
        /**
         * 3000 ms; showLoadingDialog passes it to hideLoadingDialog to schedule the automatic
         * dismissal.
         */
        val LOADING_DIALOG_DURATION_MS = TimeUnit.SECONDS.toMillis(3)

        const val DEFAULT_INDEX = 0
    }

    // -------------------------------------------
    // View Binding
    // -------------------------------------------
    internal lateinit var binding: FragmentWayBinding

    // -------------------------------------------
    // Member Variables
    // -------------------------------------------
    internal lateinit var viewModel: WhereAreYouViewModel

    /**
     * Assigned in onViewCreated; anything that reads it, such as updateRecyclerHeight or
     * addUserPin, must run after that.
     */
    internal lateinit var adapter: GeolocationAdapter

    /**
     * Cancelled in onDestroy if set.
     */
    var animation: Animation? = null

    /**
     * Handle to the accuracy overlay the presenter returned for the selected contact; null means
     * no overlay is drawn. notifyStopped reuses it, replaces it or removes it.
     */
    private var mapMarker: Any? = null

    /**
     * At most one dialog is kept; showLoadingDialog dismisses the previous one before creating a
     * new one.
     */
    var loadingDialog: AlertDialog? = null

    /**
     * Map locations displayed in the list and on the map
     */
    val participants = mutableListOf<MapLocation>()

    // Set when the loading dialog has to be displayed once the location dialog is gone
    private var pendingLoadingDialog = false
    /**
     * Pending delayed dismissal; each hideLoadingDialog call cancels it, so only the latest
     * requested delay takes effect.
     */
    private var hideLoadingJob: Job? = null

    var toast: Toast? = null

    /**
     * Null until initEvents registers it, which is why the filter button calls it with a safe
     * call.
     */
    internal var activityResultLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Built on first use and reused afterwards, so translateBy and restoreTranslations always act
     * on the same instance.
     */
    val translationAnimator: TranslationAnimator by lazy {
        WhereAreYouAction(this, 0)() as TranslationAnimator
    }

    // -------------------------------------------
    // Lifecycle methods
    // -------------------------------------------
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container; the binding is then read by every later
        // method, including onDestroy.
        binding = FragmentWayBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val factory = ViewModelFactory(requireContext(), 3)
        // Scoped to this fragment's own ViewModelStore, so the instance outlives the view and is
        // shared by all code in this class.
        viewModel = ViewModelProvider(viewModelStore, factory, defaultViewModelCreationExtras)
            .get(WhereAreYouViewModel::class.java)

        STWLoggerHelper.LOGGER.w(
            Pair.create("WhereAreYouFragment", "initView"),
            "GEOLOCATION_WHERE_ARE_YOU", "init view"
        )

        // The fragment passes itself as the StateListener, so the adapter's callbacks come back to
        // this class.
        adapter = GeolocationAdapter(
            requireContext(),
            MapPinType.PIN_WAY_TYPE,
            viewModel.getTrackingInterval2(),
            this
        )
        binding.fragmentWayList.adapter = adapter
        // Devices without a compass sensor never show the compass button; onPermissionResult
        // applies the same rule again.
        if (!CompassManager.getInstance(requireContext()).hasSensorFeature()) {
            binding.fragmentWayCompassMapBtn.visibility = View.GONE
        }
        binding.fragmentWayGpsBtn.isSelected = false
        setButtonEnabled(false)
        setCompassEnabled(false)
        UiHelpers.applySystemBarPaddingToAll(binding.fragmentWayListContainer, binding.fragmentWayList)

        // Runs before initResolver and the collectors, so mapPresenter already exists when a flow
        // first triggers refreshMapItems.
        initMap()

        initResolver()

        // Each collector runs in the view lifecycle scope and is cancelled when the view is
        // destroyed, so the binding they touch is still valid.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.conversationFlow.collect { refreshMapItems() }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.lastValue.collect { location -> lastLocation = location }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.shareEnabledFlow.collect { enabled -> setShareButtonEnabled(enabled) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Only a false value acts: it hides the dialog at once (delay 0) and cancels the
            // pending three-second timer.
            viewModel.loadingFlow.collect { loading -> if (!loading) hideLoadingDialog(0) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.filterChangedFlow.collect { initContactFilterButton() }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.locationsFlow.collect { locations -> onMapLocationsUpdated(locations) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            UserMapLocationCollector(this@WhereAreYouFragment).collectUserLocation()
        }

        // registerForActivityResult inside initEvents has to run before the fragment is STARTED,
        // and onViewCreated meets that requirement.
        initEvents()

        // The contact filter button is offered only for conversations that are not one-to-one.
        if (!viewModel.isOneToOneConversation()) {
            initFilterView()
        }
    }

    override fun onResume() {
        super.onResume()
        // The header is flagged as foreground while the fragment is resumed; onPause clears the
        // flag before calling super.
        binding.fragmentWayHeader.setIsViewOnForeground(true)
    }

    override fun onPause() {
        binding.fragmentWayHeader.setIsViewOnForeground(false)
        super.onPause()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // The system-bar padding depends on the new configuration, so it is applied again.
        UiHelpers.applySystemBarPaddingToAll(binding.fragmentWayListContainer, binding.fragmentWayList)

        // The old height is read before remeasuring; the callback shifts the views by old minus
        // new height, e.g. 600 to 400 gives translateBy(200).
        val height = binding.fragmentWayList.height
        updateRecyclerHeight { TranslationAnimator.translateBy(translationAnimator, (height - binding.fragmentWayList.height).toFloat()) }
    }

    override fun onDestroy() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("WhereAreYouFragment", "stopTracking"),
            "GEOLOCATION_WHERE_ARE_YOU", "Stop of tracking service"
        )
        animation?.cancel()
        binding.fragmentWayRefreshBtn.clearAnimation()
        // Tracking started in initResolver is stopped here, together with the animation and the
        // dialog.
        viewModel.stopTracking()

        loadingDialog?.dismiss()
        loadingDialog = null

        super.onDestroy()
    }

    // -------------------------------------------
    // Member methods
    // -------------------------------------------
    private fun initResolver() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("WhereAreYouFragment", "initResolver"),
            "GEOLOCATION_WHERE_ARE_YOU", "init resolver"
        )

        // Unpack the provided arguments
        val bundle = requireActivity().intent.extras
        // Without intent extras there is nothing to track, so the hosting activity is finished.
        if (bundle == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("WhereAreYouFragment", "initResolver"),
                "GEOLOCATION_WHERE_ARE_YOU",
                "Bundle is null"
            )
            requireActivity().finish()
            return
        }

        // API 33 and later use the typed getter; older versions read untyped Parcelables and keep
        // only the STWRecipient instances, dropping any other entries.
        val recipients: ArrayList<STWRecipient>? = if (Build.VERSION.SDK_INT >= 33) {
            bundle.getParcelableArrayList("participant_list", STWRecipient::class.java)
        } else {
            bundle.getParcelableArrayList<Parcelable>("participant_list")?.let { parcelables ->
                val filtered = ArrayList<STWRecipient>()
                for (parcelable in parcelables) {
                    if (STWRecipient::class.java.isInstance(parcelable)) {
                        filtered.add(parcelable as STWRecipient)
                    }
                }
                filtered
            }
        }
        // Null when the key is absent.
        val participantList = recipients?.toList()
        // getInt returns 0 for a missing key, so 0 means no conversation was given.
        val conversationId = bundle.getInt("geolocation_thread_id")

        // Tracking starts only when at least one recipient was found.
        if (!participantList.isNullOrEmpty()) {
            viewModel.startTracking(requireContext(), participantList)
        }

        // If a conversation id is provided, start listening for its events
        if (conversationId != 0) {
            // The callback handed to the view model finishes the activity whenever the view model
            // invokes it.
            viewModel.subscribeOnConversationEvents(requireContext(), conversationId) {
                requireActivity().finish()
            }
        }

        // Get our own map location
        viewModel.getUserMapLocation(requireContext())

        STWLoggerHelper.LOGGER.d(
            Pair.create("WhereAreYouFragment", "initResolver"),
            "GEOLOCATION_WHERE_ARE_YOU", "start tracking participants : $participantList and subscribe on " +
                    "conversation id : $conversationId"
        )
    }

    private fun initEvents() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("WhereAreYouFragment", "initEvent"),
            "GEOLOCATION_WHERE_ARE_YOU", "init Event"
        )

        // initialise activity result launcher
        activityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // The filter icon is refreshed on any return from the filter activity, whatever
                // the result code.
                initContactFilterButton()
            }

        // map button handling
        binding.fragmentWayExpandBtn.setOnClickListener { toggleNavigationContainer() }
        binding.fragmentWayPinMapLocationBtn.setOnClickListener {
            // The selected state of this button is the filter refreshMapItems applies to
            // LocationMarker entries.
            binding.fragmentWayPinMapLocationBtn.isSelected = !binding.fragmentWayPinMapLocationBtn.isSelected
            refreshMapItems()
        }
        // The refresh button only shows the loading dialog again, with its three-second auto-hide.
        binding.fragmentWayRefreshBtn.setOnClickListener { showLoadingDialog() }
        binding.fragmentWayFilterBtn.setOnClickListener {
            // Result handled by the launcher callback registered above, which updates the filter
            // icon.
            activityResultLauncher?.launch(Intent(requireContext(), com.dormeren.smartms.ui.activity.ContactFilterActivity::class.java))
        }
        // add map options buttons listener
        binding.fragmentWayCenterMapBtn.setOnClickListener { click ->
            animateToUserLocation()
        }
        // Shown only on devices with a compass sensor, per onViewCreated and onPermissionResult.
        binding.fragmentWayCompassMapBtn.setOnClickListener { click ->
            animateCameraToUser()
        }
        binding.fragmentWayShareBtn.setOnClickListener { shareCurrentLocation() }
    }

    private fun initMap() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("WhereAreYouFragment", "initMap"),
            "GEOLOCATION_WHERE_ARE_YOU", "init map container"
        )

        // mapPresenter stays null until this call, and every use of it in this class is null-safe.
        mapPresenter = MapProviderHelper.createMapBuilder(
            this,
            binding.mapContainer,
            this,
            viewModel,
            true
        )
    }

    override fun onMapLoaded() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("WhereAreYouFragment", "onMapLoaded"),
            "GEOLOCATION_WHERE_ARE_YOU", "init on map loaded"
        )
        // The map can finish loading after the fragment has been detached; requireContext would
        // then throw.
        if (!isAdded) {
            STWLoggerHelper.LOGGER.e(
                Pair.create("WhereAreYouFragment", "getPositionsList"),
                "GEOLOCATION_WHERE_ARE_YOU", "Fragment is not attached, no need to collect positions list"
            )
            return
        }

        // Collect the positions, display the progress while loading is undergoing
        showLoadingDialog()
        // Each emission replaces participants completely before the list and markers are redrawn.
        RoomCoroutineHelper.collectStateFlowOnLifecycle(this, viewModel.positions) { positions ->
            participants.clear()
            participants.addAll(positions)
            refreshMapItems()
        }
    }

    /**
     * Selection handler: null clears the title and the accuracy overlay; a contact centres the map
     * at zoom 18 or more and draws an accuracy circle; a LocationMarker centres at the view
     * model's minimum zoom and removes the circle.
     */
    override fun notifyStopped(mapLocation: MapLocation?) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("WhereAreYouFragment", "onMapLocationClickListener"),
            "GEOLOCATION_WHERE_ARE_YOU", "mapLocation clicked title ${mapLocation?.title}"
        )
        // onCameraIdle is called before the selection is handled.
        onCameraIdle()
        // Update the toolbar title
        if (mapLocation == null) {
            activityListener?.updateToolBarTitle("")
            mapMarker?.let { mapMarker ->
                mapPresenter?.removeOverlay(mapMarker)
                this.mapMarker = null
            }
        } else {
            activityListener?.updateToolBarTitle(mapLocation.title)
            if (mapLocation is ContactMapLocation) {
                // zoom in to at least level 18
                val currentZoom = mapPresenter?.getZoom() ?: 0f
                // Zoom is never lowered: current 15 gives 18, current 19 stays 19.
                val zoom = if (currentZoom > 18f) currentZoom else 18f
                mapPresenter?.moveToPosition(mapLocation, zoom)
                val batteryColor =
                    when (mapLocation.batteryLevel) {
                        1, 4 -> 2131100337
                        2 -> 2131100340
                        3 -> 2131100343
                        else -> 2131100335
                    }
                // The first selection creates the circle with addCircle; later selections pass the
                // existing handle to addOverlay. Either result is stored for the next call.
                mapMarker = if (mapMarker != null) {
                    mapPresenter?.addOverlay(
                        mapLocation,
                        mapLocation.accuracy,
                        ColorResolver.getColor(requireContext(), batteryColor),
                        ColorResolver.getColor(requireContext(), batteryColor),
                        mapMarker
                    )
                } else {
                    mapPresenter?.addCircle(
                        mapLocation,
                        mapLocation.accuracy,
                        ColorResolver.getColor(requireContext(), batteryColor),
                        ColorResolver.getColor(requireContext(), batteryColor)
                    )
                }
            } else if (mapLocation is LocationMarker) {
                val minimumZoom = viewModel.getZoomLevel().toFloat()
                val currentZoom = mapPresenter?.getZoom() ?: 0f
                val zoom = if (currentZoom > minimumZoom) currentZoom else minimumZoom
                mapPresenter?.moveToPosition(mapLocation, zoom)
                // Only the OSM provider gets its scale updated here.
                if (mapPresenter is OsmMapProvider) {
                    updateZoomLevel(zoom)
                }
                mapMarker?.let { existingMarker ->
                    mapPresenter?.removeOverlay(existingMarker)
                    mapMarker = null
                }
            }
        }
    }

    override fun notifyStarted(mapLocation: MapLocation) {
    }

    override fun onPolylineClick(mapLocation: MapLocation?) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("WhereAreYouFragment", "onMarkerClickListener"),
            "GEOLOCATION_WHERE_ARE_YOU", "on marker clicked $mapLocation"
        )
        // Clicking a marker makes it the selected entry in the list.
        adapter.selectedItem = mapLocation
    }

    /**
     * Applies the permission-driven visibility to the location buttons and the scale. The pins
     * toggle is shown only when the buttons are visible and at least one LocationMarker exists.
     */
    override fun onPermissionResult(visibility: Int) {
        if (!isAdded) {
            STWLoggerHelper.LOGGER.e(
                Pair.create("WhereAreYouFragment", "changeOptionButtonsVisibility"),
                "GEOLOCATION_WHERE_ARE_YOU", "Fragment is not attached"
            )
            return
        }
        binding.fragmentWayCenterMapBtn.visibility = visibility
        // compass visibility
        // just when the device contains a compass
        if (CompassManager.getInstance(requireContext()).hasSensorFeature()) {
            binding.fragmentWayCompassMapBtn.visibility = visibility
        } else {
            binding.fragmentWayCompassMapBtn.visibility = View.GONE
        }

        binding.fragmentWayMapScale.visibility = visibility
        setLastLocationPinsVisible(visibility == View.VISIBLE && hasUserPins())
    }

    override fun mapPadding(): Int {
        return 20
    }

    /**
     * The scale is computed from the given zoom and the latitude at the map's current position;
     * without a presenter nothing changes.
     */
    override fun updateZoomLevel(zoom: Float) {
        // update scale
        mapPresenter?.let { mapPresenter ->
            val latitude = mapPresenter.getCurrentPosition().latitude
            binding.fragmentWayMapScale.apply {
                // update map ruler container
                this.zoom = zoom
                this.latitude = latitude
                // display the map scale
                loadScale()
            }
        }
    }

    /**
     * navigationExpanded is read before it is flipped at the end. If it was true, the views are
     * raised by the container height (e.g. 500 gives translateBy(-500)); otherwise the earlier
     * translations are restored. Both run after the list height has been recalculated.
     */
    override fun toggleNavigationContainer() {
        super.toggleNavigationContainer()
        STWLoggerHelper.LOGGER.i(
            Pair.create("WhereAreYouFragment", "toggleFullscreen"),
            "GEOLOCATION_WHERE_ARE_YOU",
            "toggle fullscreen old value :$navigationExpanded new value ${!navigationExpanded}"
        )
        if (navigationExpanded) {
            updateRecyclerHeight { TranslationAnimator.translateBy(translationAnimator, -binding.fragmentWayListContainer.height.toFloat()) }
        } else {
            updateRecyclerHeight { TranslationAnimator.restoreTranslations(translationAnimator) }
        }
        navigationExpanded = !navigationExpanded
    }

    /**
     * Acts only if GPS had been requested: it resets the button, clears the flag and collapses the
     * list.
     */
    override fun onGeolocationStopped() {
        if (isGpsRequested) {
            binding.fragmentWayGpsBtn.isSelected = false
            isGpsRequested = false
            hideContactList()
        }
    }

    override val locationButton: View
        get() = binding.fragmentWayCenterMapBtn

    override val compassButton: View
        get() = binding.fragmentWayCompassMapBtn

    /**
     * Does nothing until a last location is known; the pin is added at once and sharing runs in
     * the fragment's lifecycle scope, not the view's.
     */
    fun shareCurrentLocation() {
        lastLocation?.apply {
            addUserPin()
            lifecycleScope.launch {
                viewModel.shareLocation(requireContext(), this@apply)
            }
        }
    }

    override fun releaseMapResources() {
        // Clears the address the adapter shows.
        adapter.setAddressLocation(null)
    }

    /** A new fix moves the user's pin (addUserPin refits the camera on the user's own entry). */
    override fun updateLocationUi() {
        addUserPin()
    }

    /** Location off: the settings dialog is offered, as WhereAreYouAction's tracking start does. */
    override fun isLocationSettingEnabled(): Boolean = handleLocationAvailability(false, null, null)

    /**
     * After the base pin update, the camera is refit to the user's markers only when the selected
     * entry is the user's own contact and the adapter mode is mode_address_selected.
     */
    override fun addUserPin() {
        super.addUserPin()
        STWLoggerHelper.LOGGER.d(
            Pair.create("WhereAreYouFragment", "addPinUser"),
            "GEOLOCATION_WHERE_ARE_YOU", "add user pin"
        )

        val selectedItem = adapter.selectedItem
        if (selectedItem is ContactMapLocation && selectedItem.isMyMapLocation &&
            adapter.mode == "mode_address_selected"
        ) {
            mapPresenter?.zoomToAllMarkers(
                listOfNotNull(cameraPosition, marker)
            )
        }
    }

    override fun onProviderLocationChanged(
        place: String?,
        latitude: Double,
        longitude: Double,
        accuracy: Float
    ) {
        super.onProviderLocationChanged(place, latitude, longitude, accuracy)
        // android.location.Location takes a provider name in its constructor, so place is stored
        // there and only the coordinates are set.
        adapter.setAddressLocation(Location(place).apply {
            setLatitude(latitude)
            setLongitude(longitude)
        })
    }

    fun onBackPressed(): Boolean {
        // Always returns true, so the back press is reported as handled whichever branch runs.
        return handleBackPressed(true, { hideContactList() }, { requireActivity().finish() })
    }

    /**
     * Back press: an open contact list is closed first ([closeList], the list flag and GPS button
     * reset as the GPS button's own toggle does), otherwise the screen is left ([leave]). Returns
     * [consumed] either way.
     */
    fun handleBackPressed(consumed: Boolean, closeList: () -> Unit, leave: () -> Unit): Boolean {
        if (viewModel.isContactListVisible) {
            closeList()
            viewModel.isContactListVisible = false
            binding.fragmentWayGpsBtn.isSelected = false
        } else {
            leave()
        }
        return consumed
    }

    /**
     * Example: with the pins toggle off, [contact, own entry, LocationMarker] gives the list
     * [contact, own entry] and the map [contact]. Entries at exactly 0,0 are also kept off the
     * map, though they stay in the list.
     */
    fun refreshMapItems() {
        participants.filter {
            it !is LocationMarker || binding.fragmentWayPinMapLocationBtn.isSelected
        }.also { items ->
            adapter.updateList(items)
            // The filtered result is copied into a fresh ArrayList for the presenter.
            mapPresenter?.updateMarkers(ArrayList(items.filterNot {
                it is ContactMapLocation && it.isMyMapLocation ||
                        (it.latitude == 0.0 && it.longitude == 0.0)
            }))
        }

        // Reset the zoom only if the user is not in selected case
        if (adapter.mode != "mode_selected") {
            // Zoom to all markers
            mapPresenter?.zoomToAllMarkers(listOfNotNull(cameraPosition, marker))
        }
    }

    /**
     * A disabled share button is drawn at 40% opacity as well as made unclickable.
     */
    fun setShareButtonEnabled(enabled: Boolean) {
        binding.fragmentWayShareBtn.alpha = if (enabled) {
            1f
        } else {
            0.4f
        }
        binding.fragmentWayShareBtn.isEnabled = enabled
    }

    /**
     * Sets the list height to the measured height of its first four items at most, capped at 40%
     * of the screen height, then runs callback once the new height has been laid out.
     */
    fun updateRecyclerHeight(callback: () -> Unit) {
        val params: ViewGroup.LayoutParams = binding.fragmentWayList.layoutParams
            ?: throw NullPointerException("null cannot be cast to non-null type android.view.ViewGroup.LayoutParams")

        STWLoggerHelper.LOGGER.d(
            Pair.create("WhereAreYouFragment", "calculateRecyclerHeight"),
            "GEOLOCATION_WHERE_ARE_YOU",
            "where are you adapter contains ${adapter.items.size} items"
        )

        // Calculate the maximum height of the recycler view (40% of screen height)
        var recyclerHeight = 0
        // Integer arithmetic: a height of 2000 gives 800, and 1999 gives 19 * 40 = 760.
        val maxRecyclerHeight = ViewHelper.getScreenSize(requireContext()).second / 100 * 40

        // Measure at most the first 4 items
        if (adapter.items.size > 4) {
            // Loop for setup recycler height with 4 first items height
            for (i in 0 until 4) {
                // Throwaway view holders are created and bound only so the items can be measured;
                // they are never attached to the list.
                val viewHolder = adapter.createViewHolder(
                    binding.fragmentWayList,
                    adapter.getItemViewType(i)
                )
                adapter.bindViewHolder(viewHolder, i)
                // Assumes measureViewSize always returns a size; a null here would throw.
                val size = ViewHelper.measureViewSize(viewHolder.itemView)!!
                recyclerHeight += size.second
            }
        } else {
            // Loop on all the recycler items
            for (i in 0 until adapter.items.size) {
                val viewHolder = adapter.createViewHolder(
                    binding.fragmentWayList,
                    adapter.getItemViewType(i)
                )
                adapter.bindViewHolder(viewHolder, i)
                val size = ViewHelper.measureViewSize(viewHolder.itemView)!!
                recyclerHeight += size.second
            }
        }
        // Set the maximum height of the recycler if recyclerHeight exceed the maxRecyclerHeight value
        if (recyclerHeight > maxRecyclerHeight) {
            // Example: four items of 250 each sum to 1000, which is cut to 800 on a 2000-high
            // screen.
            recyclerHeight = maxRecyclerHeight
        }

        STWLoggerHelper.LOGGER.i(
            Pair.create("WhereAreYouFragment", "calculateRecyclerHeight"),
            "GEOLOCATION_WHERE_ARE_YOU", "recyclerHeight = $recyclerHeight"
        )

        // Set the content to the layout params
        params.height = recyclerHeight

        // Apply the new recycler height
        binding.fragmentWayList.layoutParams = params

        // Run the callback once the new height is laid out
        val vto = binding.fragmentWayList.viewTreeObserver
        // A one-shot listener: it is removed on the first layout pass. If the observer captured
        // earlier is no longer alive, it is removed from the view's current observer instead.
        vto.addOnGlobalLayoutListener(object : OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (vto.isAlive) {
                    vto.removeOnGlobalLayoutListener(this)
                } else {
                    binding.fragmentWayList.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
                // Runs after removal, so callback fires once per updateRecyclerHeight call.
                callback()
            }
        })
    }

    fun setLastLocationPinsVisible(visible: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("WhereAreYouFragment", "changeVisibilityLastLocationAttchmentPinsButton"),
            "GEOLOCATION_WHERE_ARE_YOU", "visible = $visible"
        )
        // GONE rather than INVISIBLE, so the hidden toggle takes up no layout space.
        binding.fragmentWayPinMapLocationBtn.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * True when any participant is a LocationMarker, i.e. when there are pins the toggle can show.
     */
    fun hasUserPins(): Boolean {
        return participants.any {
            it is LocationMarker
        }
    }

    fun hideContactList() {
        STWLoggerHelper.LOGGER.i(
            Pair.create("WhereAreYouFragment", "hideContactList"),
            "GEOLOCATION_WHERE_ARE_YOU", "hideContactList"
        )
        // Recomputes the list height and then restores the translations, as the collapse branch of
        // toggleNavigationContainer does.
        updateRecyclerHeight { TranslationAnimator.restoreTranslations(translationAnimator) }
    }

    fun showLoadingDialog() {
        if (!isAdded) {
            STWLoggerHelper.LOGGER.e(
                Pair.create("WhereAreYouFragment", "displayLoadingDialog"),
                "GEOLOCATION_WHERE_ARE_YOU", "Fragment is not attached, no need to display loading dialog"
            )
            return
        }

        // Without a map presenter the dialog is not shown and the deferral flag is left unchanged.
        val mapProvider = mapPresenter ?: run {
            STWLoggerHelper.LOGGER.d(
                Pair.create("WhereAreYouFragment", "displayLoadingDialog"),
                "GEOLOCATION_WHERE_ARE_YOU", "map is null"
            )
            return
        }

        // Keep the map scale in sync with the map zoom
        updateZoomLevel(mapProvider.getZoom())

        // Check if the location settings are enabled
        val isLocationInDeviceSettingsEnabled = CommonUtil.isLocationServiceEnabled(requireContext())
        STWLoggerHelper.LOGGER.i(
            Pair.create("WhereAreYouFragment", "displayLoadingDialog"),
            "GEOLOCATION_WHERE_ARE_YOU", "isLocationInDeviceSettingsEnabled = $isLocationInDeviceSettingsEnabled"
        )
        // While location services are off and the location dialog is showing, the loading dialog
        // is deferred; resetMapButtons shows it later if this flag is still set.
        if (!isLocationInDeviceSettingsEnabled && locationDialog?.isShowing == true) {
            pendingLoadingDialog = true
            return
        }
        pendingLoadingDialog = false

        // Dismiss potentially existing dialog
        loadingDialog?.let {
            DialogHelper.dismissDialog(requireActivity(), it)
            loadingDialog = null
        }
        // init a new dialog
        val stringRes = R.plurals.progressive_loading_places_message
        val activityContext = requireContext()
        // The plural form is chosen by the current participant count.
        val message = resources.getQuantityString(stringRes, participants.size, "")

        val loadingView =
            LoadingView(activityContext).apply {
                setVisibilityImageLoading(true)
                setLoadingMessageText(message)
            }

        AlertDialog.Builder(activityContext, R.style.Theme_Dialog_BackgroundTransparent).apply {
            setView(loadingView)
            // The user cannot dismiss the dialog; it closes through hideLoadingDialog, a later
            // showLoadingDialog or onDestroy.
            setCancelable(false)
        }.create().apply {
            show()
        }.let {
            loadingDialog = it
        }
        // Automatically hide the loading dialog after a definite time
        hideLoadingDialog(delayMs = LOADING_DIALOG_DURATION_MS)
    }

    fun hideLoadingDialog(delayMs: Long) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("WhereAreYouFragment", "hideLoadingDialog"),
            "GEOLOCATION_WHERE_ARE_YOU", "Hide loading dialog after $delayMs ms"
        )
        // Cancelling first means a hide with delay 0 overrides a pending three-second hide, and a
        // new three-second hide restarts the timer.
        hideLoadingJob?.cancel(null)
        // Launched in the fragment's lifecycle scope on the main thread, so the job is cancelled
        // when the fragment is destroyed and dismiss runs on the UI thread.
        hideLoadingJob = lifecycleScope.launch(Dispatchers.Main) {
            delay(delayMs)
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    fun initContactFilterButton() {
        // The icon reflects whatever filter state the helper reports from stored settings.
        val isFilterActive = contact.list.FilterStateHelper.isContactFilterActive(requireContext())
        STWLoggerHelper.LOGGER.i(
            Pair.create("WhereAreYouFragment", "initContactFilterButton"),
            "GEOLOCATION_WHERE_ARE_YOU", "isFilterActive : $isFilterActive"
        )
        if (isFilterActive) {
            binding.fragmentWayFilterBtn.setImageResource(R.drawable.ic_filter_on)
        } else {
            binding.fragmentWayFilterBtn.setImageResource(R.drawable.ic_filter_off)
        }
    }

    private fun initFilterView() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("WhereAreYouFragment", "initFilterView"),
            "GEOLOCATION_WHERE_ARE_YOU", "is not one to one conversation the filter will be enabled"
        )
        // The filter button is shown here only, which means only for conversations that are not
        // one-to-one.
        binding.fragmentWayFilterBtn.visibility = View.VISIBLE

        initContactFilterButton()
    }

    /**
     * Hides both location buttons, removes the current-position marker and replays a loading
     * dialog that was deferred in showLoadingDialog.
     */
    fun resetMapButtons() {
        binding.fragmentWayCompassMapBtn.visibility = View.GONE
        binding.fragmentWayCenterMapBtn.visibility = View.GONE

        // remove current Position markers
        cameraPosition?.let {
            mapPresenter?.removeMarker(it)
            cameraPosition = null
        }

        if (pendingLoadingDialog) {
            // showLoadingDialog checks the location state again, so it may defer once more.
            showLoadingDialog()
        }
    }
}
