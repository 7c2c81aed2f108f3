/*
 * Implements the map-builder contract on an osmdroid MapView by turning app coordinates into
 * GeoPoints and adding markers, circles and labels as overlays. Markers either go into the shared
 * RadiusMarkerClusterer or straight into the map's overlay list, and are returned wrapped in
 * OsmMarkerHandle, which removeMarker and fitBounds cast back to reach the underlying Marker. The
 * companion functions do the one-time setup: configureOsmMap chooses a tile source from the view
 * model's provider value, sets the zoom ceiling, adds the gesture, compass and tap overlays, and
 * installs the shared marker click listener; configureClusterer creates the clusterer. The map
 * must be assigned before any call. Both configure functions must run before markers are added, or
 * those markers get no click listener and clustered ones are dropped.
 */
package app.map4

import app.res.DrawableLoader
import app.dispatch.DispatchRunnable
import app.dispatch6.PellaNor
import app.map2.MapLocation
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import app.map3.BaseMapBuilder
import app.util.BitmapUtil
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import java.util.AbstractCollection
import map.model.LatLng2
import map.model.MapMarker
import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer
import org.osmdroid.tileprovider.tilesource.XYTileSource
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon
import org.osmdroid.views.overlay.compass.CompassOverlay
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay
import app.maptiles.TileProviderFactory
/**
 * OpenStreetMap-backed [BaseMapBuilder] drawing on an osmdroid [MapView].
 */
class OsmMapProvider : BaseMapBuilder() {

    /**
     * Lateinit: every method reads it, so calling any of them before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var map: MapView
    /**
     * Stays null until configureClusterer runs; until then the safe calls below skip clustering,
     * and clustered markers are never added to the map.
     */
    var clusterer: RadiusMarkerClusterer? = null
    /**
     * Read only inside configureOsmMap, so changing it afterwards does not switch the existing
     * compass overlay on or off.
     */
    var compassEnabled = false
    lateinit var mCompassOverlay: CompassOverlay
    /**
     * Assigned by configureOsmMap; markers created before that call keep a null listener.
     */
    var markerClickListener: Marker.OnMarkerClickListener? = null

    /**
     * Anchoring at the horizontal centre and the bottom puts the icon's lower tip on the
     * coordinate. A null icon leaves osmdroid's default marker drawable. The marker is always
     * routed through the clusterer.
     */
    override fun addMarker(position: LatLng2, title: String, icon: Bitmap?): MapMarker {
        val marker = Marker(map)
        marker.position = GeoPoint(position.latitude, position.longitude)
        marker.title = title
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
        if (icon != null)
            marker.icon = BitmapDrawable(map.context.resources, icon)
        marker.setOnMarkerClickListener(markerClickListener)
        clusterer?.add(marker)
        return OsmMarkerHandle(marker)
    }

    /**
     * The anchors are fractions of the icon size, so 0.5 and 1.0 match the anchor addMarker uses.
     * The flag chooses between clustering and a plain overlay, and that choice decides which
     * branch removeMarker takes later.
     */
    override fun addMarkerWithAnchor(
        position: LatLng2,
        title: String,
        icon: Bitmap?,
        anchorU: Float,
        anchorV: Float,
        isGropedMarker: Boolean
    ): MapMarker {
        val marker = Marker(map)
        marker.position = GeoPoint(position.latitude, position.longitude)
        marker.title = title
        marker.setAnchor(anchorU, anchorV)
        if (icon != null)
            marker.icon = BitmapDrawable(map.context.resources, icon)
        marker.setOnMarkerClickListener(markerClickListener)
        if (isGropedMarker)
            clusterer?.add(marker)
        else
            map.overlays.add(marker)
        return OsmMarkerHandle(marker)
    }

    override fun removeMarker(marker: MapMarker) {
        val handle = marker as OsmMarkerHandle
        // Clustered markers are removed from the clusterer and re-clustered; others are removed
        // from the overlays. Passing a handle of another type throws ClassCastException.
        if (clusterer?.items?.remove(handle.marker) == true) clusterer?.invalidate()
        else map.overlays.remove(handle.marker)
        map.invalidate()
    }

    override fun moveCameraToZoom(position: LatLng2, zoom: Float) {
        // Animates over 1000 ms; the Float zoom is widened because the controller takes a Double
        // level.
        map.controller.animateTo(GeoPoint(position.latitude, position.longitude), zoom.toDouble(), 1000L)
    }

    override fun updateMarkers(markers: ArrayList<MapLocation>) {
        super.updateMarkers(markers)
        // Re-clusters after the base class updates, so grouping reflects the new marker set.
        clusterer?.invalidate()
    }

    /**
     * Each item must be a MapMarker or the cast throws; items with a null position are skipped,
     * and with no positions left nothing moves.
     */
    override fun fitBounds(items: AbstractCollection<*>, padding: Float, animated: Boolean) {
        val points = items.mapNotNull { marker ->
            (marker as MapMarker).position?.let { GeoPoint(it.latitude, it.longitude) }
        }.toList()
        if (points.isEmpty()) return
        val bounds = BoundingBox.fromGeoPoints(points)
        val north = bounds.latNorth
        val west = bounds.lonWest
        val south = bounds.latSouth
        val east = bounds.lonEast
        val distance = FloatArray(1)
        // Writes the distance in metres across the box diagonal, from the south-west to the
        // north-east corner, into distance[0].
        android.location.Location.distanceBetween(south, west, north, east, distance)
        // A tight group is centred instead of fitted. For example, all markers on one spot give a
        // distance of 0, so the map centres on that spot. Wider spreads hand the bounds to
        // DispatchRunnable after a 1000 ms delay.
        if (distance[0] < 300) {
            val mapCenter = bounds.centerWithDateLine
            // The padding value is passed on as moveToPosition's zoom argument.
            moveToPosition(LatLng2(mapCenter.latitude, mapCenter.longitude, 0), padding)
        } else {
            map.postDelayed(DispatchRunnable(this, bounds), 1000L)
        }
    }

    override fun clear() {
        // Empties the whole overlay list, including the rotation, compass, event and cluster
        // overlays added during configuration.
        map.overlays.clear()
    }

    override fun moveToPosition(position: LatLng2, zoom: Float) {
        moveToPositionWithTilt(position, zoom, 0f)
    }

    override fun moveToPositionWithTilt(position: LatLng2, zoom: Float, tilt: Float) {
        // Exactly (0, 0) is treated as "no position" and ignored; the tilt argument is never
        // applied on this map.
        if (position.latitude != 0.0 || position.longitude != 0.0) {
            map.controller.animateTo(GeoPoint(position.latitude, position.longitude), zoom.toDouble(), 1000L)
            // Resets any rotation so the map faces north after the move.
            map.mapOrientation = -0f
            map.invalidate()
        }
    }

    override fun addCircle(center: LatLng2, radius: Double, strokeColor: Int, fillColor: Int): Polygon {
        val geoPoint = GeoPoint(center.latitude, center.longitude)
        val circle = Polygon(map)
        // Approximates a circle with a polygon whose radius is given in metres around the centre.
        circle.points = Polygon.pointsAsCircle(geoPoint, radius)
        val paintBorder = circle.outlinePaint
        paintBorder?.color = strokeColor
        paintBorder?.strokeWidth = 3f
        paintBorder?.style = Paint.Style.STROKE
        val paint = circle.fillPaint
        paint?.color = fillColor
        map.overlayManager.add(circle)
        map.invalidate()
        // The click listener is attached after the circle is already on the map.
        circle.setOnClickListener(PellaNor(15))
        return circle
    }

    override fun addTextLabel(position: MapLocation, text: String, iconRes: Int): MapMarker {
        val marker = Marker(map)
        marker.position = GeoPoint(position.latitude, position.longitude)
        marker.title = text
        // An anchor of 0.75 places the coordinate three-quarters of the way down the icon.
        // Non-positive resource ids keep the default icon, and labels bypass the clusterer.
        marker.setAnchor(Marker.ANCHOR_CENTER, 0.75f)
        if (iconRes > 0) marker.icon = DrawableLoader.loadDrawable(MainApplication.context, iconRes)
        marker.setOnMarkerClickListener(markerClickListener)
        map.overlays.add(marker)
        return OsmMarkerHandle(marker)
    }

    override fun addOverlay(position: LatLng2, radius: Double, strokeColor: Int, fillColor: Int, overlay: Any?): Any {
        // Replaces the previous overlay; the returned Polygon is what a caller passes back next
        // time to remove it.
        removeOverlay(overlay)
        return addCircle(position, radius, strokeColor, fillColor)
    }

    override fun removeOverlay(overlay: Any?) {
        (map.overlays as MutableCollection<Any?>).remove(overlay)
    }

    override fun addPolyline(location: MapLocation, orientation: Float, callback: () -> Unit, zoom: () -> Unit) {
        // Only recentres at zoom 18 and rotates the map opposite to the given orientation, so that
        // direction points up; (0, 0) is skipped.
        if (location.latitude != 0.0 || location.longitude != 0.0) {
            map.controller.animateTo(GeoPoint(location.latitude, location.longitude), 18.0, 1000L)
            map.mapOrientation = -orientation
        }
    }

    override fun updatePolyline(location: MapLocation, orientation: Float) {
        // Unlike addPolyline, this has no (0, 0) check and forces a redraw.
        map.controller.animateTo(GeoPoint(location.latitude, location.longitude), 18.0, 1000L)
        map.mapOrientation = -orientation
        map.invalidate()
    }

    /**
     * osmdroid keeps fractional zoom as Double; narrowing may lose precision.
     */
    override fun getZoom(): Float = map.zoomLevelDouble.toFloat()

    override fun getTilt(): Float = 0f

    override fun getCurrentPosition(): LatLng2 {
        // Uses the visible map centre, not a device fix, and logs it before returning.
        val mapCenter = map.mapCenter
        val lat = mapCenter.latitude
        val lng = mapCenter.longitude
        val position = LatLng2(lat, lng, 0)
        val logger = STWLoggerHelper.LOGGER
        val tag = Pair.create("OSMMapBuilder", "getCurrentPosition")
        logger.d(tag, "GEOLOCATION", "current location : $position")
        return position
    }

    override fun setBuildingsEnabled(enabled: Boolean) {
    }

    override suspend fun loadMarkerDetails(location: MapLocation?): MapLocation? {
        val logger = STWLoggerHelper.LOGGER
        val tag = Pair.create("OSMMapBuilder", "onMapLocationClicked")
        logger.d(tag, "GEOLOCATION", "on map location clicked mapLocation : $location")
        // Logs the input and hands the same value back unchanged.
        return location
    }

    override suspend fun resolveLocation(point: Location?): MapLocation? {
        return null
    }

    companion object {

        /**
         * Sets up the tile source, zoom limits, gestures, compass overlay and map listeners.
         */
        fun configureOsmMap(builder: OsmMapProvider) {
            val logger = STWLoggerHelper.LOGGER
            logger.d(Pair.create("OSMMapBuilder", "configMapOSM"), "GEOLOCATION", "init configure OSM Map view")
            val context = builder._activity
            val mapView = builder.map
            // Provider value 3 selects the WMTS path, which reads its server, file ending and zoom
            // ceiling from STWGeolocationApi; any other value uses the OSM base tiles with the
            // zoom level from the view model.
            if (builder.viewModel.getMapProviderValue() == 3L) {
                val imageFilenameEndingTemp = STWGeolocationApi.getImageFileNameEnding(context)
                val wmtsBaseTiles: String = STWGeolocationApi.getWMTSBaseTiles(context)
                val arcGisZoomLevel = STWGeolocationApi.getArcGisMaxZoomLevel(context)
                val arcgisBaseServersTemp = arrayOf(wmtsBaseTiles)
                val wmtsTileSizeTemp = 256
                val wmtsMinZoomLevelTemp = 0
                // A configured level that cannot be parsed falls back to the resource default.
                val wmtsMaxZoomLevelTemp = arcGisZoomLevel.toDoubleOrNull()?.toInt()
                    ?: context.resources.getInteger(R.integer.OSM_MAX_ZOOM_LEVEL)
                val wmtsTileSource = OsmTileSource(
                    "", wmtsMinZoomLevelTemp,
                    wmtsMaxZoomLevelTemp, wmtsTileSizeTemp, imageFilenameEndingTemp, arcgisBaseServersTemp
                )
                mapView.setTileProvider(TileProviderFactory(context, wmtsTileSource))
                // Parses the same setting again for the map's own ceiling. "17.5" gives a tile
                // source maximum of 17 but a maxZoomLevel of 17.5; text that does not parse uses
                // the resource default for both.
                var arcGisZoomLevelDouble = arcGisZoomLevel.toDoubleOrNull()
                if (arcGisZoomLevelDouble == null) {
                    arcGisZoomLevelDouble =
                        context.resources.getInteger(R.integer.OSM_MAX_ZOOM_LEVEL).toDouble()
                }
                logger.d(
                    Pair.create("OSMMapBuilder", "configMapOSM-getTileURLString"), "GEOLOCATION",
                    "arcGisZoomLevel: $arcGisZoomLevelDouble"
                )
                mapView.maxZoomLevel = arcGisZoomLevelDouble
            } else {
                // A view-model level of "19" becomes 19.0 here and 19 for the tile source; text
                // that does not parse falls back to the resource integer.
                var osmZoomLevelDouble = builder.viewModel.getZoomLevel().toDoubleOrNull()
                if (osmZoomLevelDouble == null) {
                    osmZoomLevelDouble =
                        context.resources.getInteger(R.integer.OSM_MAX_ZOOM_LEVEL).toDouble()
                }
                logger.d(
                    Pair.create("OSMMapBuilder", "configMapOSM-getTileURLString"), "GEOLOCATION",
                    "osmZoomLevel: $osmZoomLevelDouble"
                )

                val arcgisBaseServersTemp = arrayOf(STWGeolocationApi.getOSMBaseTiles())
                val wmtsMinZoomLevelTemp = 0
                val wmtsMaxZoomLevelTemp = osmZoomLevelDouble.toInt()
                val wmtsTileSizeTemp = 256
                val imageFilenameEndingTemp = ".png"
                val wmtsTileSource = XYTileSource(
                    "our tile source", wmtsMinZoomLevelTemp, wmtsMaxZoomLevelTemp,
                    wmtsTileSizeTemp, imageFilenameEndingTemp, arcgisBaseServersTemp, "copyright"
                )
                mapView.setTileProvider(TileProviderFactory(context, wmtsTileSource))

                mapView.maxZoomLevel = osmZoomLevelDouble
            }

            // Hides the on-screen zoom buttons; zooming relies on the multi-touch gestures enabled
            // next.
            mapView.zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
            mapView.setMultiTouchControls(true)
            // Scales tiles by screen density so labels keep a readable size on dense displays.
            mapView.setTilesScaledToDpi(true)
            val rotationGestureOverlay = RotationGestureOverlay(mapView)
            rotationGestureOverlay.setEnabled(true)
            mapView.overlays.add(rotationGestureOverlay)
            // A new compass overlay is created on each call, and its state is set once from
            // compassEnabled.
            builder.mCompassOverlay = CompassOverlay(context, InternalCompassOrientationProvider(context), mapView)
            if (builder.compassEnabled) builder.mCompassOverlay.enableCompass() else builder.mCompassOverlay.disableCompass()
            mapView.overlays.add(builder.mCompassOverlay)
            // Routes map taps and long presses to OsmMapTapReceiver.
            mapView.overlays.add(MapEventsOverlay(OsmMapTapReceiver(builder)))

            mapView.overlays.add(AddressWidget(builder))

            mapView.addOnFirstLayoutListener(OsmFirstLayoutListener(builder))
            // Set here, which is why markers built before configuration have no click handling.
            builder.markerClickListener = OsmMarkerClickListener(builder)
            mapView.addMapListener(MapZoomListener(builder))
        }

        fun configureClusterer(builder: OsmMapProvider, context: Context) {
            // The clusterer is itself an overlay, so it must be added to the map for clustered
            // markers to draw.
            builder.clusterer = RadiusMarkerClusterer(context)
            builder.map.overlays.add(builder.clusterer)
            // A bitmap that fails to load leaves the clusterer's default icon in place.
            val clusterIcon = BitmapUtil.getBitmapFromResource(R.drawable.shape_square_blue_new, context)
            if (clusterIcon != null) {
                builder.clusterer?.setIcon(clusterIcon)
            }
            // Converts 12 dp to pixels; at a density of 2.0 the cluster count is drawn at 24 px.
            builder.clusterer?.textPaint?.textSize = 12 * context.resources.displayMetrics.density
            // Sits the cluster icon's bottom on the position and draws the count centred
            // horizontally, 30% down from the top.
            builder.clusterer?.mAnchorV = Marker.ANCHOR_BOTTOM.toDouble()
            builder.clusterer?.mTextAnchorU = 0.5
            builder.clusterer?.mTextAnchorV = 0.3
        }
    }
}
