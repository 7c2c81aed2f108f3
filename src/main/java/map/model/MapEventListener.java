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
}
