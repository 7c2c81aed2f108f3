/*
 * Shows an osmdroid map with a marker overlay and fills the address view for the current location.
 * initMap wraps the layout's MapView and picks the tile source from the geolocation manager's
 * settings. It hides the zoom buttons, then adds MapMarkerOverlay and a first-layout listener.
 * After initialization, onPostInit asks the geolocation manager for an address for the inherited
 * location field. The answer, or an empty string on error, is written into addressView. Attachment
 * picks go to showLocationAttachment, and main events are ignored.
 */
package com.dormeren.smartms.ui.activity;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import androidx.annotation.Nullable;

import events.MainEvent;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import com.dormeren.smartms.lib.core.api.geolocation.GeolocationError;
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager;
import com.dormeren.smartms.lib.core.api.geolocation.STWRequestAddressListener;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;
import com.dormeren.smartms.ui.map.osm.OsmMapWrapper;
import com.dormeren.smartms.utils.PermissionUtils;
import com.teamontherun.R;

import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;

public class OSMMapActivity extends BaseMapActivity {
    @Override
    public void onPostInit() {
        // The base class's post-init runs first, and the address lookup follows.
        super.onPostInit();
        updateAddressFromPosition();
    }

    public void updateAddressFromPosition() {
        // Skips the lookup when there is no location or when either coordinate equals 0.0 by
        // PermissionUtils.areEqual. For example, latitude 48.8 with longitude 0.0 sends no request
        // and leaves addressView unchanged.
        if (location != null && !PermissionUtils.areEqual(location.getLatitude(), 0.0) && !PermissionUtils.areEqual(location.getLongitude(), 0.0)) {
            STWGeolocationManager.getInstance().getAddressFromPosition(location.getLatitude(), location.getLongitude(), new STWRequestAddressListener() {
                @Override
                public void onComplete(String address) {
                    // The resolved address fills only the first field of the address view; the
                    // second is set empty.
                    addressView.setAddress(address, "");
                }

                @Override
                public void onError(GeolocationError error) {
                    GeolocationError errorGeoloc = (GeolocationError) error;
                    // Any failure clears both fields, so an address from an earlier lookup is not
                    // left on screen.
                    addressView.setAddress("", "");

                }
            });
        }
    }


    @Override
    public int getLayoutResId() {
        return R.layout.activity_map_osm;

    }

    @Override
    public void initMap() {
        LOGGER.i(create("OSMMapActivity", "initMap"), "GEOLOC", "init MapFragment");
        MapView sMap = findViewById(R.id.activity_osm_map_view);
        map = new OsmMapWrapper(this, sMap);
        if (map == null) {
            LOGGER.w(create("OSMMapActivity", "configMapOSM"), "GEOLOC", "mMap is null");
            finish();
            return;
        }
        MapView OSMmap = (MapView) map.getObject();
        // Without a MapView the screen closes before any tile source, listener or overlay is set.
        if (null == OSMmap) {
            LOGGER.w(create("OSMMapActivity", "configMapOSM"), "GEOLOC", "OSMMap is null");
            finish();
            return;
        }
        // Provider value 3 selects a MapTileSource built from the WMTS base URL, file ending and
        // configured maximum zoom; any other value uses the fixed XY source.
        if (STWGeolocationManager.getInstance().getMapProviderValue(this) == 3L) {

            String fileNameEnding = STWGeolocationManager.getInstance().getImageFileNameEnding(this);
            String baseUrl = STWGeolocationManager.getInstance().getWMTSBaseTiles(this);
            // The tile base URL is logged at debug level, which shows which server the tiles come
            // from.
            LOGGER.d(create("OSMMapActivity", "configMapOSM"), "GEOLOC", "url = " + baseUrl);

            String maxZoomLevel = STWGeolocationManager.getInstance().getArcGisMaxZoomLevel(this);
            // The zoom string must parse as an integer, or Integer.valueOf throws
            // NumberFormatException. For "17", tiles span zoom 0 to 17 and the map caps at 17.0.
            MapTileSource source = new MapTileSource(this, "", 0, Integer.valueOf(maxZoomLevel), 256, fileNameEnding, new String[]{baseUrl});
            MapTileProviderBasic tileProvider = new MapTileProviderBasic(this, source);
            OSMmap.setTileProvider(tileProvider);
            OSMmap.setMaxZoomLevel(Double.valueOf(maxZoomLevel));

        } else {
            // Fallback: 256-pixel PNG tiles from the OSM base URL for zoom 0 to 18, with the cap
            // set to 18.0 to match.
            XYTileSource tileSource = new XYTileSource("our tile source", 0, 18, 256, ".png", new String[]{STWGeolocationManager.getInstance().getOSMBaseTiles()}, "copyright");
            MapTileProviderBasic tileProvider = new MapTileProviderBasic(this, tileSource);
            OSMmap.setTileProvider(tileProvider);
            OSMmap.setMaxZoomLevel(18.0);
        }
        // Zoom buttons are hidden; pinch zoom comes from the multi-touch controls enabled next.
        OSMmap.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        // events on map
        OSMmap.setMultiTouchControls(true);
        // Tiles are scaled by screen density so they are not drawn tiny on high-density screens.
        OSMmap.setTilesScaledToDpi(true);

        OSMmap.addOnFirstLayoutListener(new MapFirstLayoutListener(this));
        // MapMarkerOverlay is the only overlay on this screen; no location overlay or
        // gesture-forwarding overlay is added.
        MapMarkerOverlay markerOverlay = new MapMarkerOverlay(this);
        OSMmap.getOverlays().add(markerOverlay);
    }


    @Override
    public int getContentLayoutId() {
        return 30;
    }

    @Override
    public void onAttachmentSelected(LocationAttachment attachment) {
        // Selected attachments are shown through the base class's showLocationAttachment.
        showLocationAttachment(attachment);
    }

    /**
     * Main events are ignored on this screen.
     */
    @Override
    public void onMainEventReceived(@Nullable MainEvent event) {
    }
}
