/*
 * Builds an osmdroid map for BaseWhereAreYouActivity. initViews wraps the layout's MapView and
 * picks the tile source from the geolocation manager's settings. It then adds a location overlay
 * and an invisible EventsOverlay that forwards gestures as map points to WayEventsReceiver.
 * WayOverlay follows, along with first-layout, map-loaded and camera-change listeners that are
 * each given this activity. The locationOverlay field links initViews with onPause and onResume,
 * which touch it only once it exists. Search picks go to showSearchDetail.
 */
package com.dormeren.smartms.ui.activity;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.graphics.Canvas;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import events.MainEvent;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;
import com.dormeren.smartms.ui.map.osm.OsmMapWrapper;
import com.teamontherun.R;

import l.d.g.b.b.a;
import l.d.g.b.b.c_2;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class OSMWhereAreYouActivity extends BaseWhereAreYouActivity {
    /**
     * Set in initViews and left null if setup closes the screen first, so the lifecycle methods
     * check it before use.
     */
    public a locationOverlay;

    @Override
    public int getContentLayoutId() {
        return 34;
    }

    @Override
    public void initViews() {
        LOGGER.i(create("OSMWhereAreYouActivity", "initMap"), "GEOLOC_WHERE_ARE_YOU", "init MapFragment");
        // The id must name a MapView in activity_way_osm, or the cast made by findViewById fails.
        MapView sMap = findViewById(R.id.activity_way_map_view);
        map = new OsmMapWrapper(this, sMap);
        if (map == null) {
            LOGGER.w(create("OSMWhereAreYouActivity", "configMapOSM"), "GEOLOC_WHERE_ARE_YOU", "map is null");
            finish();
            return;
        }
        MapView OSMmap = (MapView) map.getObject();
        // Without a MapView the activity finishes before any tile source, overlay or listener is
        // attached.
        if (null == OSMmap) {
            LOGGER.w(create("OSMWhereAreYouActivity", "configMapOSM"), "GEOLOC_WHERE_ARE_YOU", "oSMMap is null");
            finish();
            return;
        }
        // A provider value of 3 builds a WayTileSource from the WMTS base URL, file ending and
        // configured maximum zoom; other values use the fixed XY source.
        if (STWGeolocationManager.getInstance().getMapProviderValue(this) == 3L) {
            WayTileSource source;
            String fileNameEnding = STWGeolocationManager.getInstance().getImageFileNameEnding(this);
            String baseUrl = STWGeolocationManager.getInstance().getWMTSBaseTiles(this);

            String maxZoomLevel = STWGeolocationManager.getInstance().getArcGisMaxZoomLevel(this);
            // The zoom string is parsed as an Integer here and as a Double below. For "19" the
            // source covers zoom 0 to 19 and the map caps at 19.0, and a non-numeric string throws
            // NumberFormatException.
            source = new WayTileSource(this, "", 0, Integer.valueOf(maxZoomLevel), 256, fileNameEnding, new String[]{baseUrl});
            MapTileProviderBasic tileProvider = new MapTileProviderBasic(this, source);
            OSMmap.setTileProvider(tileProvider);
            OSMmap.setMaxZoomLevel(Double.valueOf(maxZoomLevel));

        } else {
            // Fallback: 256-pixel PNG tiles from the OSM base URL, zoom 0 to 18, matching the 18.0
            // cap.
            XYTileSource tileSource = new XYTileSource("our tile source", 0, 18, 256, ".png", new String[]{STWGeolocationManager.getInstance().getOSMBaseTiles()}, "copyright");
            MapTileProviderBasic tileProvider = new MapTileProviderBasic(this, tileSource);
            OSMmap.setTileProvider(tileProvider);
            OSMmap.setMaxZoomLevel(18.0);
        }
        // Zoom buttons are hidden, leaving pinch zoom from the multi-touch controls enabled next.
        OSMmap.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        // events on map
        OSMmap.setMultiTouchControls(true);
        // Tiles are scaled by screen density so they keep their size on high-density displays.
        OSMmap.setTilesScaledToDpi(true);
        locationOverlay = new a(this, new c_2(this), OSMmap);
        // c is called right after construction; onResume repeats this after giving e a new c_2.
        locationOverlay.c();
        OSMmap.getOverlays().add(this.locationOverlay);

        // Added after the location overlay and before WayOverlay, so gestures reach these overlays
        // according to osmdroid's dispatch order.
        OSMmap.getOverlays().add(new OSMWhereAreYouActivity.EventsOverlay(new WayEventsReceiver(this)));
        OSMmap.getOverlays().add(new WayOverlay(this));
        OSMmap.addOnFirstLayoutListener(new WayFirstLayoutListener(this));
        ((OsmMapWrapper) map).onMapLoadedListener = new WayLoadedListener(this);

        // Camera moves and zooms are reported to WayCameraChangeListener.
        OSMmap.setMapListener(new WayCameraChangeListener(this));
    }

    @Override
    public void onSearchItemSelected(LocationAttachment attachment) {
        // Search picks open the base class's search detail.
        showSearchDetail(attachment);
    }

    @Override
    public void onMainEventReceived(@NonNull MainEvent event) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_way_osm;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guarded because initViews may have finished the activity before the overlay was created.
        if (null != locationOverlay) {
            locationOverlay.a();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != locationOverlay) {
            // Each resume hands e a new c_2 and then calls c, repeating what initViews did after
            // construction.
            locationOverlay.e(new c_2(this));
            locationOverlay.c();
        }
    }

    /** Forwards long presses and confirmed single taps on the map to a {@link MapEventsReceiver}. */
    public class EventsOverlay extends Overlay {

        /**
         * Receives every converted gesture, and its answer decides whether the gesture counts as
         * handled.
         */
        public MapEventsReceiver eventsReceiver;

        public EventsOverlay(MapEventsReceiver eventsReceiver) {
            this.eventsReceiver = eventsReceiver;
        }

        /**
         * Draws nothing; the overlay only catches gestures.
         */
        @Override
        public void draw(@NonNull Canvas c, @NonNull MapView osmv, boolean shadow) {
            /** do nothing */
        }

        @Override
        public boolean onLongPress(@NonNull MotionEvent event, @NonNull MapView mapView) {
            // Screen pixels, truncated to whole numbers, are turned into map coordinates by the
            // current projection, and the cast expects a GeoPoint back.
            IGeoPoint point = mapView.getProjection().fromPixels((int) event.getX(), (int) event.getY());
            // True from the receiver marks the long press as consumed, so osmdroid offers it to no
            // further overlays.
            return this.eventsReceiver.longPressHelper((GeoPoint) point);

        }

        @Override
        public boolean onSingleTapConfirmed(@NonNull MotionEvent event, @NonNull MapView mapView) {
            // Called only after osmdroid rules out a double tap; the tap point is converted the
            // same way as a long press.
            IGeoPoint point = mapView.getProjection().fromPixels((int) event.getX(), (int) event.getY());
            return this.eventsReceiver.singleTapConfirmedHelper((GeoPoint) point);

        }
    }
}
