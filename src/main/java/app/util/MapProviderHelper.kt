/*
 * Picks and builds the map behind a map screen. A provider value of 0 from the view model gets a
 * Google map hosted in a child SupportMapFragment, and any other value gets an osmdroid MapView.
 * In both paths the builder is initialized with the fragment, listener and view model, mapView's
 * old children are removed, and the new map view is attached. The Google path swaps child
 * fragments in one transaction and defers map setup to getMapAsync, which must be called on the
 * main thread.
 */
package app.util

import android.os.Looper
import android.util.Pair
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.dispatch3.ViewModelFactory
import app.geolocation.google.GoogleLocationSource
import app.map.MapRepositoryHolder
import app.map3.BaseMapBuilder
import app.map4.OsmMapProvider
import app.map5.MapController
import app.map5.MapSetup
import app.whereareyou.BaseMapViewModel
import com.google.android.gms.maps.SupportMapFragment
import com.dormeren.smartms.geolocation.ui.view.TouchableWrapper
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import map.model.MapEventListener

// Singleton object to handle map provider logic and map builder configuration
object MapProviderHelper {
    // Configures and initializes the appropriate map builder (Google or OSM)
    // based on viewModel's mapProviderValue
    @JvmStatic
    fun createMapBuilder(fragment: Fragment, mapView: FrameLayout, mapEventListener: MapEventListener, viewModel: BaseMapViewModel, enableCompass: Boolean): BaseMapBuilder {
        val mapProviderValue = viewModel.getMapProviderValue()
        STWLoggerHelper.LOGGER.d(Pair.create("MapProvider", "getMapBuilder"), "GEOLOCATION", "the map provider is $mapProviderValue")
        var mapBuilder: BaseMapBuilder
        // Only 0 selects the Google path, and any other value, including unknown ones, builds an
        // OSM map.
        if (mapProviderValue == 0L) {
            val mapController = MapController()
            mapBuilder = mapController
            mapController.initialize(fragment, mapEventListener, viewModel)
            val mMapFragment = SupportMapFragment.newInstance()
            val parentFragmentManager = fragment.childFragmentManager
            val beginTransaction = parentFragmentManager.beginTransaction()

            val context = fragment.requireContext()
            mapController.touchableWrapper = TouchableWrapper(context)

            // Child fragments already attached to the map container are removed
            val destination = ArrayList<Fragment>()
            // A child fragment matches when its view sits in mapView directly or one level down,
            // as it does inside the touch wrapper added below. Their removal and the new map
            // fragment's add go into one transaction.
            for (next in fragment.childFragmentManager.fragments) {
                if (next.view?.parent?.parent == mapView || next.view?.parent == mapView) {
                    destination.add(next)
                }
            }
            for (next in destination) {
                beginTransaction.remove(next)
            }

            mapController.mapSettings = mMapFragment

            // Uses ViewModelProvider to obtain MapRepositoryHolder
            mapController.googleMapViewModel = ViewModelProvider(fragment.viewModelStore,
                    ViewModelFactory(GoogleLocationSource(), 1)).get(MapRepositoryHolder::class.java)

            mapView.removeAllViews()

            val frameLayout = FrameLayout(fragment.requireContext())
            frameLayout.setId(View.generateViewId())
            // -1 is MATCH_PARENT in both directions, and the generated id names the container that
            // the map fragment is added to.
            frameLayout.setLayoutParams(FrameLayout.LayoutParams(-1, -1))
            beginTransaction.add(frameLayout.getId(), mMapFragment)
            // commit only schedules the transaction, so the container is attached under mapView in
            // the next lines before the fragment is placed into it.
            beginTransaction.commit()
            mapController.touchableWrapper.addView(frameLayout)
            mapView.addView(mapController.touchableWrapper)

            // Registers the map-ready callback now, or queues it until the map is created
            val supportMapFragment = mapController.mapSettings!!
            val mapSetup = MapSetup(mapController)
            // Off the main thread this throws IllegalStateException, matching what getMapAsync
            // requires.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                throw IllegalStateException("getMapAsync must be called on the main thread.")
            }
            // The Maps SDK's getMapAsync: when the map already exists, setup is handed over at once;
            // otherwise it waits in a queue until the map is created.
            supportMapFragment.getMapAsync { mapSetup.setUpMap(it) }
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("OSMMapBuilder", "build"), "GEOLOCATION", "init build OSM map")
            val oSMMapBuilder = OsmMapProvider()
            oSMMapBuilder.initialize(fragment, mapEventListener, viewModel)
            mapView.removeAllViews()
            val requireContext = fragment.requireContext()
            oSMMapBuilder.map = org.osmdroid.views.MapView(requireContext)
            // The compass flag is set and the view is attached before the clusterer and map
            // configuration run on the builder.
            oSMMapBuilder.compassEnabled = enableCompass
            mapView.addView(oSMMapBuilder.map)
            OsmMapProvider.configureClusterer(oSMMapBuilder, fragment.requireContext())
            OsmMapProvider.configureOsmMap(oSMMapBuilder)
            mapBuilder = oSMMapBuilder
        }
        return mapBuilder
    }
}
