package com.dormeren.smartms.geolocation.ui.activity

import android.os.Bundle
import android.util.Pair
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.databinding.VideoStreamingActivityBinding
import app.dialog2.ProgressDialogHelper
import app.geolocation.search.showMarkerOnMap
import app.map2.MapLocation
import app.map2.SimpleMapLocation
import app.map4.OsmMapProvider
import app.whereareyou.BaseMapViewModel
import app.whereareyou.ViewModelFactory
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.launch
import map.model.MapEventListener
import org.osmdroid.views.MapView

/**
 * Shows one location (the intent extra "location_to_display", a [SimpleMapLocation]) as a marker
 * on the OSM map; started by GeolocationIntentUtil when no third-party map app is used.
 */
class OSMDisplayLocationActivityKt : AppCompatActivity(), MapEventListener {

    lateinit var binding: VideoStreamingActivityBinding
    lateinit var viewModel: BaseMapViewModel
    lateinit var mapLocationToDisplay: SimpleMapLocation
    val osmMapBuilder = OsmMapProvider()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = VideoStreamingActivityBinding(layoutInflater.inflate(R.layout.activity_osm_display_location_kt, null), null)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val location = intent.getParcelableExtra<SimpleMapLocation>("location_to_display")
        if (location == null) {
            STWLoggerHelper.LOGGER.e(Pair.create("OSMDisplayLocationActivityKt", "onCreate"), "GEOLOCATION", "no location to display")
            finish()
            return
        }
        mapLocationToDisplay = location
        viewModel = ViewModelProvider(viewModelStore, ViewModelFactory(this, 0), defaultViewModelCreationExtras)[BaseMapViewModel::class.java]
        osmMapBuilder._activity = this
        osmMapBuilder.viewModel = viewModel
        osmMapBuilder.listener = this
        osmMapBuilder.map = MapView(this)
        binding.container.addView(osmMapBuilder.map)
        OsmMapProvider.configureOsmMap(osmMapBuilder)
        OsmMapProvider.configureClusterer(osmMapBuilder, this)
        ProgressDialogHelper.showProgress(this, null, null, false)
    }

    /** Redraws the marker after the location to display changed (a place search moved it). */
    fun updateMapLocation() {
        osmMapBuilder.clearMap()
        lifecycleScope.launch { showMarkerOnMap() }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onResume() {
        super.onResume()
        if (::mapLocationToDisplay.isInitialized) osmMapBuilder.map.onResume()
    }

    override fun onPause() {
        if (::mapLocationToDisplay.isInitialized) osmMapBuilder.map.onPause()
        super.onPause()
    }

    override fun onMapLoaded() {
        lifecycleScope.launch { showMarkerOnMap() }
    }

    override fun onMapDestroyed() {}

    override fun onMapTap() {}

    override fun onPolylineClick(change: MapLocation?) {}

    override fun onCameraIdle() {}

    override fun onZoomChanged(zoomChange: Double) {}

    override fun onMapReleased() {}
}
