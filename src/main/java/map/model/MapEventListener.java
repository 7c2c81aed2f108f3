package map.model;

import app.map2.MapLocation;

/**
 * Callbacks from a map view about its lifecycle and what the user does.
 */
public interface MapEventListener {
    void onMapLoaded();
    void onMapDestroyed();
    void onMapTap();

    void onPolylineClick(MapLocation change);
    void onCameraIdle();
    void onZoomChanged(double zoomChange);

    void onMapReleased();

    /** The map is ready to be used (Google's map-ready callback; the OSM provider once loaded). */
    default void onMapReady() {}

    /** The user started moving the camera (Google's camera-move-started callback). */
    default void onMapMoveStarted() {}
}
