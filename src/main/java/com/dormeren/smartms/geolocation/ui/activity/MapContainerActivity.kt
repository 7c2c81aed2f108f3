/*
 * Hosts one of three map screens, chosen by the serializable "map_activity_type" intent extra.
 * Each screen is a map fragment placed in the map container, and this activity owns the toolbar,
 * the search list and the header around it. onCreate runs in a fixed order: optional Google Maps
 * setup before super, then the layout and the view model, then the intent read that may finish the
 * activity, then the views (only if a type was read), then the listeners. Search text and picked
 * results are handled in coroutines on the lifecycle scope. The header's slide-away and return are
 * paired with constraint changes that move the map container's top edge.
 */
package com.dormeren.smartms.geolocation.ui.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.map2.MapLocation
import app.geolocation.search.handleTextSearch
import app.geolocation.search.searchItemClick
import app.geolocation.search.BackPressHandler
import callbacks.CallViewModel
import app.camera.ui.CallbackClickListener
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import com.dormeren.smartms.ui.activity.BaseActivity
import com.dormeren.smartms.ui.view.ViewTagMarker
import com.dormeren.smartms.ui.view.videostreaming.VideoStreamingHeaderBar
import app.databinding.MapBindingBase
import app.res.DrawableLoader
import events.MainEvent
import app.util.UiHelpers
import app.geolocation.map.BaseMapFragment
import app.geolocation.map.ChooseLocationFragment
import app.geolocation.map.GeolocationFragment
import app.geolocation.map.MapContainerCallbacks
import app.geolocation.map.WhereAreYouFragment
import geolocation.util.MapActivityType
import callbacks.MapSearchAdapter
import callbacks.SearchListener
import com.dormeren.smartms.messaging.model.SearchContract.SearchState
import app.whereareyou.BaseMapViewModel
import app.whereareyou.ViewModelFactory

class MapContainerActivity : BaseActivity(), ViewTagMarker, MapContainerCallbacks, SearchListener {

	companion object {
		const val DEFAULT_MODE = 0
	}

	internal lateinit var binding: MapBindingBase
	/**
	 * Set only by initResolver from the intent. It stays uninitialized when the extra is missing,
	 * which is why onCreate checks isInitialized before calling initView.
	 */
	internal lateinit var mapActivityType: MapActivityType
	/**
	 * The fragment that initView adds to the map container.
	 */
	internal lateinit var mapFragment: BaseMapFragment
	internal lateinit var viewModel: BaseMapViewModel
	private var searchState: SearchState? = null
	/**
	 * Created together with the activity and registered with the back-press dispatcher in
	 * initEvents.
	 */
	internal val backPressCallback = BackPressHandler(this)

	/**
	 * Created in initView, so disableSearch relies on initView having run.
	 */
	internal lateinit var mapSearchAdapter: MapSearchAdapter

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		STWLoggerHelper.LOGGER.d(Pair.create("MapContainerActivity", "onConfigurationChanged"), "GEOLOCATION", "Configuration changed ")

		val mapType = viewModel.getMapProviderValue()

		// For the location-choosing screen with provider value 0, each configuration change
		// replaces the container's fragment with a new ChooseLocationFragment.
		if (mapActivityType == MapActivityType.MapActivity && mapType == DEFAULT_MODE.toLong()) {
			supportFragmentManager.commit {
				replace(binding.mapContainer.id, ChooseLocationFragment(mapType))
			}
		}
		// Only portrait re-applies the top inset; a change to landscape leaves the header where it
		// was.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && ::viewModel.isInitialized) {
			val insets = UiHelpers.getSystemInsets(this)
			applyTopInset(insets.top)
		}
	}

	override fun onMainEventReceived(mainEvent: MainEvent) {

	}

	private fun initView() {
		val logger = STWLoggerHelper.LOGGER
		logger.d(Pair.create("MapContainerActivity", "initView"), "GEOLOCATION", "init view")
		//Map init
		val mapType = viewModel.getMapProviderValue()
		// The when covers every MapActivityType value, each with its own fragment. mapType matters
		// only to ChooseLocationFragment.
		mapFragment = when (mapActivityType) {
			MapActivityType.MapActivity -> {
				ChooseLocationFragment(mapType)
			}
			MapActivityType.GeolocationActivity -> {
				GeolocationFragment()
			}
			MapActivityType.WhereAreYouActivity -> {
				WhereAreYouFragment()
			}
		}

		// Uses add rather than replace because this runs once from onCreate; the container id
		// places the fragment in binding.mapContainer.
		supportFragmentManager.commit {
			add(binding.mapContainer.id, mapFragment)
		}

		// init tool bar
		logger.d(Pair.create("MapContainerActivity", "initToolbar"), "GEOLOCATION", "init tool bar")
		// The support toolbar keeps an empty title; screen titles go to mapToolbar through
		// updateToolBarTitle.
		binding.toolbar.title = ""
		binding.toolbar.subtitle = ""
		setSupportActionBar(binding.toolbar)
		val actionBar = supportActionBar
		val icBack = DrawableLoader.getDrawable(this, R.drawable.ic_back)
		actionBar?.setHomeAsUpIndicator(icBack)
		actionBar?.setDisplayHomeAsUpEnabled(true)
		actionBar?.show()
		//Search

		mapSearchAdapter = MapSearchAdapter(this, this)
		binding.itemList.adapter = mapSearchAdapter

		// Stores the header bar in the inherited mVideoStreamingHeaderBar field.
		findViewById<VideoStreamingHeaderBar>(R.id.video_streaming_header_bar).apply {
			this@MapContainerActivity.mVideoStreamingHeaderBar = this
		}
	}

	private fun initEvents() {
		STWLoggerHelper.LOGGER.d(Pair.create("MapContainerActivity", "initEvent"), "GEOLOCATION", "init event")
		binding.toolbar.setNavigationOnClickListener(CallbackClickListener(this, 26))
		binding.mapToolbar.searchListener = this
		binding.mapToolbar.modeListener = CallViewModel(this, 1)
		// Registered with this activity as its owner, so the dispatcher drops the callback once
		// the activity is destroyed.
		onBackPressedDispatcher.addCallback(this, backPressCallback)
	}

	private fun initResolver(intent: Intent) {
		val logger = STWLoggerHelper.LOGGER
		logger.d(Pair.create("MapContainerActivity", "initResolver"), "GEOLOCATION", "init map container resolver")

		(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			intent.getSerializableExtra("map_activity_type", MapActivityType::class.java)
		} else {
			intent.getSerializableExtra("map_activity_type") as MapActivityType?
		})?.let {
			logger.d(Pair.create("MapContainerActivity", "initResolver"), "GEOLOCATION", "the map activity type is $it")
			mapActivityType = it
		} ?: run {
			logger.w(Pair.create("MapContainerActivity", "initResolver"), "GEOLOCATION", "map type is null")
			// finish() does not stop the rest of onCreate, so onCreate still checks
			// mapActivityType before calling initView.
			finish()
		}

		if (!::mapActivityType.isInitialized) {
			logger.w(Pair.create("MapContainerActivity", "initResolver"), "GEOLOCATION", "map type not yet initiated")
			finish()
		}
	}

	internal fun applyTopInset(inset : Int) {
		// The header's height plus the inset: for example, 120 + 48 = 168, so the header animates
		// to translationY -168 and slides fully off the top.
		val translationY = binding.edgeContainer.height + inset
		binding.edgeContainer.animate()?.translationY(-translationY.toFloat())
		// Attach the top of the map container to the top of the parent
		val constraintSet = ConstraintSet()
		constraintSet.clone(binding.headerLayout)
		constraintSet.connect(binding.mapContainer.id, 3, 0, 3)
		constraintSet.applyTo(binding.headerLayout)
	}

	/**
	 * The header (binding.navigationContainer, the same view as edgeContainer) has slid back to 0
	 * after applyTopInset took it off screen (MapWithCurrentLocationFragment.toggleNavigationContainer):
	 * the map container's top goes back under the header instead of the parent's top.
	 */
	fun onNavigationContainerShown() {
		val constraintSet = ConstraintSet()
		constraintSet.clone(binding.headerLayout)
		constraintSet.connect(binding.mapContainer.id, ConstraintSet.TOP, binding.edgeContainer.id, ConstraintSet.BOTTOM)
		constraintSet.applyTo(binding.headerLayout)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// The Google Maps SDK is set up with the latest renderer only when the provider value is
		// DEFAULT_MODE (0). It runs before super.onCreate and before initView adds any map
		// fragment.
		if (STWGeolocationApi.getMapProviderValue(this, "Map provider tiles service") == DEFAULT_MODE.toLong()) {
			com.google.android.gms.maps.MapsInitializer.initialize(this, com.google.android.gms.maps.MapsInitializer.Renderer.LATEST, null)
		}
		super.onCreate(savedInstanceState)

		binding = MapBindingBase.inflate(layoutInflater)
		setContentView(binding.root)
		val factory = ViewModelFactory(this, DEFAULT_MODE)
		// Scoped to this activity's ViewModelStore, so it outlives configuration changes;
		// onConfigurationChanged reads the map provider from it.
		viewModel = ViewModelProvider(viewModelStore, factory, defaultViewModelCreationExtras)[BaseMapViewModel::class.java]
		//Fetch intent data
		initResolver(intent)
		//View init
		if (::mapActivityType.isInitialized) {
			initView()
		}
		//Button event
		initEvents()
	}

	override fun getActivityType() = 26
	override fun sidePaddingViews() = listOf(binding.toolbar, binding.itemList)

	fun disableSearch() {
		STWLoggerHelper.LOGGER.d(Pair.create("MapContainerActivity", "disableSearch"), "GEOLOCATION", " disableSearch")
		// Hides the result list, empties both the adapter's query and its items, then resets the
		// map toolbar.
		binding.itemList.visibility = View.GONE
		mapSearchAdapter.query = ""
		mapSearchAdapter.setItems(null)
		binding.mapToolbar.resetToolbar()
	}

	/** The toolbar's search text: the places found for it fill the search list (handleTextSearch). */
	override fun onTextSearchChanged(query: String) {
		// The coroutine is tied to the activity's lifecycle and is cancelled when the activity is
		// destroyed.
		lifecycleScope.launch { handleTextSearch(query) }
	}

	/** The picked search result: its details go to the toolbar and the map (searchItemClick). */
	override fun onSearchItemSelected(mapLocation: MapLocation) {
		lifecycleScope.launch { searchItemClick(mapLocation) }
	}

	override fun updateToolBarTitle(title : String) {
		STWLoggerHelper.LOGGER.d(Pair.create("MapContainerActivity", "updateToolBarTitle"), "GEOLOCATION", "update title = $title")
		binding.mapToolbar.setTitle(title)
	}

}
