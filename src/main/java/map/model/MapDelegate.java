/*
 * Declares the camera, marker, polyline, text label, circle and overlay operations a map
 * implementation supplies, with positions passed as LatLng2. Markers and text labels come back as
 * MapMarker handles, circles and overlays as plain Object, and polylines return nothing, so
 * updatePolyline takes the points again rather than a handle.
 */
package map.model;

import app.map2.MapLocation;

import android.graphics.Bitmap;

import java.util.AbstractCollection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface MapDelegate {

    void setBuildingsEnabled(boolean enabled);
    void moveToPosition(LatLng2 latLng, float zoom);
    void moveToPositionWithTilt(LatLng2 latLng, float zoom, float tilt);
    void moveCameraToZoom(LatLng2 latLng, float zoom);
    void fitBounds(AbstractCollection points, float durationMs, boolean animate);
    void clear();

    MapMarker addMarker(LatLng2 position, String icon, Bitmap bitmap);
    MapMarker addMarkerWithAnchor(LatLng2 position, String icon, Bitmap bitmap,
                                  float anchorX, float anchorY, boolean draggable);
    void removeMarker(MapMarker marker);

    /**
     * Both tap callbacks are zero-argument Kotlin functions returning Unit.
     */
    void addPolyline(MapLocation points, float strokeWidth,
                     Function0<Unit> onTap, Function0<Unit> onVertexTap);
    void updatePolyline(MapLocation points, float strokeWidth);

    MapMarker addTextLabel(MapLocation points, String text, int font);

    Object addCircle(LatLng2 position, double radius, int strokeColor, int fillColor);
    Object addOverlay(LatLng2 position, double radius, int strokeColor, int fillColor, Object overlay);
    void removeOverlay(Object overlay);

    LatLng2 getCurrentPosition();
    float getZoom();
    float getTilt();
}
