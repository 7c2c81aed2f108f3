package com.dormeren.smartms.lib.template.map;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.Collection;

/**
 * A map view of any map library: markers, circles and the camera.
 */
public interface IMap {

    int getIMapType();

    Object getObject();

    IMarker addMarker(Position position, String title, Bitmap bitmap);

    IMarker addMarker(Position position, String title, Bitmap bitmap, float anchorU, float anchorV);

    IMarker addMarker(Position position, String title, Bitmap bitmap, float anchorU, float anchorV, boolean cluster);

    IMarker addMarker(Position position, String title, Bitmap bitmap, boolean cluster);

    IMarker addMarker(Position position, String title, int iconResId, float anchorU, float anchorV);

    IMarker addMarker(Position position, String title, int iconResId, float anchorU, float anchorV, boolean cluster);

    ICircle addCircle(Position position, double radius, int color, int width, int fillColor);

    ICircle changeCircle(Position position, double radius, int color, int width, int fillColor, ICircle circle);

    void removeMarker(IMarker marker);

    void removeCircle(ICircle circle);

    void clear();

    void animateCamera(Position position, float zoom);

    void animateCamera(Position position, float zoom, float tilt, float bearing);

    void animateCamera(Position position, float zoom, float tilt, float bearing, ICancelableCallback callback);

    void animateCamera(float bearing);

    void animateCameraBounds(Collection<IMarker> markers, int padding, int minDistance, float zoom, boolean animate);

    void moveCamera(Position position, float zoom);

    void moveCamera(Position position, float zoom, float tilt, float bearing);

    float getTilt();

    float getZoom();

    Position getCurrentPosition();

    void setBuildingsEnabled(boolean enabled);

    Point projectionToScreenLocation(Position position);

    void setOnCameraChangeListener(Object cameraCallback);
}
