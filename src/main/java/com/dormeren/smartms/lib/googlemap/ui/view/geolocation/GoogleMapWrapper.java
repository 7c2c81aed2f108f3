/*
 * Adapts a possibly null Google Maps GoogleMap to the IMap interface by converting each Position
 * to a LatLng and handing back wrapper objects for markers and circles. Most methods return early,
 * or return null or 0, when no map was given. Every marker overload builds MarkerOptions and
 * passes them to addClusterItem, which either puts the marker straight on the map or turns it into
 * a GoogleClusterItem for the ClusterManager set through setClusterManager. Camera methods build a
 * CameraPosition or CameraUpdate and then move or animate, and animateCameraBounds fits the view
 * around a set of markers.
 */
package com.dormeren.smartms.lib.googlemap.ui.view.geolocation;

import android.graphics.Bitmap;
import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.dormeren.smartms.lib.googlemap.logger.Logger;
import com.dormeren.smartms.lib.template.map.GeolocUtil;
import com.dormeren.smartms.lib.template.map.ICancelableCallback;
import com.dormeren.smartms.lib.template.map.ICircle;
import com.dormeren.smartms.lib.template.map.IMap;
import com.dormeren.smartms.lib.template.map.IMarker;
import com.dormeren.smartms.lib.template.map.Position;

import java.util.Collection;

public class GoogleMapWrapper implements IMap {

    /**
     * Stays null when the constructor gets null; the methods that check it then do nothing, or
     * return null or 0.
     */
    private GoogleMap map;
    /**
     * Null until setClusterManager is called, and used only on the clustered marker path and in
     * removeMarker, so it must be set before clustered markers are added or removed.
     */
    private ClusterManager<GoogleClusterItem> mClusterManager;
    private static final String CLASS_NAME = "GoogleMapWrapper";

    public GoogleMapWrapper(@Nullable GoogleMap map) {
        this.map = map;
    }

    @Override
    public int getIMapType() {
        // Returns 1 whether or not a map is present.
        return 1;
    }

    @Nullable
    @Override
    public Object getObject() {
        // Returns the raw GoogleMap, which may be null.
        return this.map;
    }

    @Nullable
    @Override
    public IMarker addMarker(@NonNull Position position, @NonNull String title, @Nullable Bitmap bitmap) {
        // Plain, unclustered marker with the default anchor; a null bitmap keeps the default
        // Google Maps marker icon.
        if(this.map == null) return null;
        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(position.getLatitude(), position.getLongitude()));
        options.title(title);
        if (bitmap != null) {
            options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }
        return addClusterItem(options, position, title, false);
    }

    @Nullable
    @Override
    public IMarker addMarker(@NonNull Position position, @NonNull String title, @Nullable Bitmap bitmap, float anchorU, float anchorV) {
        if(this.map == null) return null;

        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(position.getLatitude(), position.getLongitude()));
        options.title(title);
        if (bitmap != null) {
            options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }
        // Anchor values are fractions of the icon size, so (0.5, 1.0) pins the bottom centre of
        // the icon to the position.
        options.anchor(anchorU, anchorV);
        return addClusterItem(options, position, title, false);
    }

    @Nullable
    @Override
    public IMarker addMarker(@NonNull Position position, @NonNull String title, @Nullable Bitmap bitmap, float anchorU, float anchorV, boolean cluster) {
        if(this.map == null) return null;

        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(position.getLatitude(), position.getLongitude()));
        options.title(title);
        if (bitmap != null) {
            options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }
        options.anchor(anchorU, anchorV);
        // Only the overloads that take a cluster flag can route a marker to the cluster manager;
        // the others always pass false.
        return addClusterItem(options, position, title, cluster);
    }

    @Nullable
    @Override
    public IMarker addMarker(@NonNull Position position, @NonNull String title, @Nullable Bitmap bitmap, boolean cluster) {
        if(this.map == null) return null;
        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(position.getLatitude(), position.getLongitude()));
        options.title(title);
        if (bitmap != null) {
            options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }
        return addClusterItem(options, position, title, cluster);
    }

    @Nullable
    @Override
    public IMarker addMarker(@NonNull Position position, @NonNull String title, int iconResId, float anchorU, float anchorV) {
        if(this.map == null) return null;

        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(position.getLatitude(), position.getLongitude()));
        options.title(title);
        // Resource IDs are positive, so 0 or a negative value keeps the default icon instead of
        // calling fromResource.
        if (iconResId > 0) {
            options.icon(BitmapDescriptorFactory.fromResource(iconResId));
        }
        options.anchor(anchorU, anchorV);
        return addClusterItem(options, position, title, false);
    }

    @Nullable
    @Override
    public IMarker addMarker(@NonNull Position position, @NonNull String title, int iconResId, float anchorU, float anchorV, boolean cluster) {
        if(this.map == null) return null;

        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(position.getLatitude(), position.getLongitude()));
        options.title(title);
        if (iconResId > 0) {
            options.icon(BitmapDescriptorFactory.fromResource(iconResId));
        }
        options.anchor(anchorU, anchorV);
        return addClusterItem(options, position, title, cluster);
    }

    @Nullable
    @Override
    public ICircle addCircle(@NonNull Position position, double radius, int color, int width, int fillColor) {
        if(this.map == null) return null;
        CircleOptions options = new CircleOptions();

        LatLng center = new LatLng(position.getLatitude(), position.getLongitude());
        options.center(center);
        // Google Maps takes the circle radius in metres and the stroke width in screen pixels; the
        // int width widens to float.
        options.radius(radius);
        options.strokeColor(color);
        options.strokeWidth(width);
        options.fillColor(fillColor);
        Circle circle = this.map.addCircle(options);
        // The Circle inside this wrapper is what removeCircle and changeCircle later cast back out
        // of getObject().
        return new GoogleMapCircleWrapper(circle);
    }

    @Override
    public void animateCamera(@NonNull Position position, float zoom) {
        // Resets tilt and bearing to 0, giving a flat, north-up view whatever the current camera
        // shows.
        animateCamera(position, zoom,0f,0f);
    }

    @Override
    public void animateCamera(@NonNull Position position, float zoom, float tilt, float bearing) {
        if(this.map == null) return;

        LatLng latLng = new LatLng(position.getLatitude(), position.getLongitude());
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(latLng);
        builder.zoom(zoom);
        builder.tilt(tilt);
        builder.bearing(bearing);
        this.map.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
    }

    @Override
    public void animateCamera(@NonNull Position position, float zoom, float tilt, float bearing, @Nullable ICancelableCallback callback) {
        if(this.map == null) return;

        LatLng latLng = new LatLng(position.getLatitude(), position.getLongitude());
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(latLng);
        builder.zoom(zoom);
        builder.tilt(tilt);
        builder.bearing(bearing);
        // The platform callback is always registered; with a null callback the animation still
        // runs and its finish or cancel events are dropped.
        this.map.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()), new GoogleMap.CancelableCallback(){
            @Override
            public void onFinish() {
                if(callback != null){
                    callback.onFinish();
                }
            }
            @Override
            public void onCancel() {
                if(callback != null){
                    callback.onCancel();
                }
            }
        });
    }

    @Override
    public float getTilt() {
        // Reports 0 when there is no map rather than failing.
        return this.map == null ? 0f : this.map.getCameraPosition().tilt;
    }

    @Override
    public void moveCamera(@NonNull Position position, float zoom) {
        if(this.map == null) return;
        // Sets only target and zoom; the overload below also sets tilt and bearing explicitly.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(position.getLatitude(), position.getLongitude()), zoom);
        this.map.moveCamera(update);
    }

    @Override
    public void moveCamera(@NonNull Position position, float zoom, float tilt, float bearing) {
        if(this.map == null) return;
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.tilt(tilt);
        builder.bearing(bearing);
        builder.zoom(zoom);
        builder.target(new LatLng(position.getLatitude(), position.getLongitude()));
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(builder.build());
        this.map.moveCamera(update);
    }

    @Override
    public void animateCamera(float bearing) {
        if(this.map == null) return;
        // The builder is seeded from the current camera, so target, zoom and tilt are kept and
        // only the bearing changes.
        CameraPosition.Builder builder = new CameraPosition.Builder(this.map.getCameraPosition());
        builder.bearing(bearing);
        this.map.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
    }

    @Override
    public float getZoom() {
        return this.map == null ? 0f : this.map.getCameraPosition().zoom;
    }

    @NonNull
    @Override
    public Position getCurrentPosition() {
        // Reads the camera target directly, with no check on the map field.
        return new Position(this.map.getCameraPosition().target.latitude, this.map.getCameraPosition().target.longitude);
    }

    @Override
    public void animateCameraBounds(@Nullable Collection<IMarker> markers, int padding, int minDistance, float zoom, boolean animate) {
        if(this.map == null) return;

        if (markers != null && !markers.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Tracks whether at least one non-null marker was added, because
            // LatLngBounds.Builder.build() throws an IllegalStateException on an empty builder; a
            // collection holding only nulls therefore leaves the camera alone.
            boolean hasInitialized = false;
            for (IMarker marker : markers) {
                if (marker == null)
                    continue;
                builder.include(new LatLng(marker.getPosition().getLatitude(), marker.getPosition().getLongitude()));
                hasInitialized = true;
            }
            if (hasInitialized) {
                // Gestures are turned off only for the animated path and are turned back on in
                // both onFinish and onCancel, so the user can't drag the map while the camera is
                // moving.
                if (animate)
                    this.map.getUiSettings().setAllGesturesEnabled(false);

                LatLngBounds bounds = builder.build();
                CameraUpdate update;

                // A single marker, or markers closer together than minDistance, would give very
                // small bounds that newLatLngBounds would zoom deep into, so the camera instead
                // centres on the bounds at the given fixed zoom.
                if (GeolocUtil.areBoundsTooSmall(new GoogleLocationBoundsWrapper(bounds), minDistance)) {
                    // center of the bounds, taking a crossing of the antimeridian into account
                    LatLng southwest = bounds.southwest;
                    LatLng northeast = bounds.northeast;
                    double centerLatitude = (southwest.latitude + northeast.latitude) / 2.0;
                    double eastLongitude = northeast.longitude;
                    double westLongitude = southwest.longitude;
                    // When the west edge is east of the east edge, the bounds cross the
                    // antimeridian, so 360 is added to the east longitude before averaging; for
                    // example west 170 and east -170 give (190 + 170) / 2 = 180 rather than 0.
                    double adjustedEastLongitude = westLongitude <= eastLongitude ? eastLongitude : eastLongitude + 360.0;
                    // A centre past 180, such as west 175 and east -165 giving 185, is wrapped
                    // back into range by LatLng, here to -175.
                    update = CameraUpdateFactory.newLatLngZoom(new LatLng(centerLatitude, (adjustedEastLongitude + westLongitude) / 2.0), zoom);
                } else
                    update = CameraUpdateFactory.newLatLngBounds(bounds, padding);

                if (!animate)
                    this.map.moveCamera(update);
                else
                    this.map.animateCamera(update, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            Logger.info(CLASS_NAME, "Zoom all markers animation is finished");
                            // getMap() returns the same map field, which is read here from inside
                            // the anonymous callback.
                            getMap().getUiSettings().setAllGesturesEnabled(true);
                        }

                        @Override
                        public void onCancel() {
                            Logger.warn(CLASS_NAME, "Zoom all markers animation is canceled");
                            getMap().getUiSettings().setAllGesturesEnabled(true);
                        }
                    });
            }
        }

    }

    @Override
    public void removeMarker(@NonNull IMarker marker) {
        // Expects a marker whose object is a GoogleClusterItem, as the clustered branch of
        // addClusterItem creates, and needs a cluster manager already set.
        GoogleClusterItem clusterItem = (GoogleClusterItem) marker.getObject();
        if (clusterItem != null) {
            Logger.info(CLASS_NAME, "removeMarker clusterItem = " + clusterItem);
            // removeItem locks the cluster algorithm around the removal; the clusters are redrawn
            // only after that.
            mClusterManager.removeItem(clusterItem);
            // Reclusters straight away so the removed item disappears from the drawn clusters.
            mClusterManager.cluster();
        } else {
            Logger.error(CLASS_NAME, "removeMarker clusterItem is null !");
        }
    }

    @Override
    public void removeCircle(@NonNull ICircle circle) {
        // Expects the wrapper that addCircle returns, whose object is the underlying Circle.
        Circle mCircle = (Circle) circle.getObject();
        mCircle.remove();
    }

    @Override
    public void clear() {
        if(this.map == null) return;
        // Removes every overlay drawn on the map; the cluster manager's item collection isn't
        // touched here.
        this.map.clear();
    }

    @Override
    public void setBuildingsEnabled(boolean enabled) {
        if(this.map == null) return;
        map.setBuildingsEnabled(enabled);
    }

    @Nullable
    @Override
    public Point projectionToScreenLocation(@NonNull Position position) {
        Projection projection = this.map.getProjection();
        LatLng latLng = new LatLng(position.getLatitude(), position.getLongitude());
        // The result is in screen pixels relative to the map view, for the current camera.
        return projection.toScreenLocation(latLng);
    }

    @Nullable
    @Override
    public ICircle changeCircle(@NonNull Position position, double radius, int color, int width, int fillColor, @Nullable ICircle circle) {
        // With no circle to change, nothing is created and null is returned.
        if(circle == null)
            return null;
        // Each setter acts on the same underlying Circle fetched from the wrapper, so the wrapper
        // passed in is returned with its shape updated in place.
        Circle circleObj = (Circle) circle.getObject();
        LatLng centerLatLng = new LatLng(position.getLatitude(), position.getLongitude());
        circleObj.setCenter(centerLatLng);

        circleObj = (Circle) circle.getObject();
        circleObj.setRadius(radius);

        circleObj = (Circle) circle.getObject();
        circleObj.setStrokeColor(color);

        circleObj = (Circle) circle.getObject();
        circleObj.setStrokeWidth(width);

        circleObj = (Circle) circle.getObject();
        circleObj.setFillColor(fillColor);
        return circle;
    }

    /**
     * Set custom camera change listener to the map
     */
    @Override
    public void setOnCameraChangeListener(@Nullable Object cameraCallback) {
        if(this.map == null) return;
        // The argument must be a GoogleMap.OnCameraChangeListener or null; any other type throws
        // ClassCastException at this cast.
        GoogleMap.OnCameraChangeListener callback = (GoogleMap.OnCameraChangeListener) cameraCallback;
        this.map.setOnCameraChangeListener(callback);
    }

    /**
     * Shared end of every addMarker overload, with the map already checked non-null by the
     * callers.
     */
    private IMarker addClusterItem(@NonNull MarkerOptions options, @NonNull Position position, @Nullable String title, boolean cluster) {
        if (cluster) {
            // The cluster item keeps the full options alongside its position, so the title, icon
            // and anchor travel with the item into the cluster manager.
            GoogleClusterItem clusterItem = new GoogleClusterItem(new LatLng(position.getLatitude(), position.getLongitude()), options);
            GoogleMapClusterMarkerWrapper marker = new GoogleMapClusterMarkerWrapper(clusterItem);
            if (mClusterManager != null) {
                // As in removeMarker: the item is added under the algorithm lock, then the clusters
                // are redrawn.
                mClusterManager.addItem(clusterItem);
                mClusterManager.cluster();
            } else
                Logger.error(CLASS_NAME, "mClusterManager is null");

            Logger.info(CLASS_NAME, "GoogleMapMarkerWrapper title = " + title);
            return marker;
        } else {
            // The unclustered path adds the marker to the map right away and wraps the resulting
            // Marker.
            Marker googleMarker = this.map.addMarker(options);
            return new GoogleMapMarkerWrapper(googleMarker);
        }
    }

    /**
     * Call this before adding clustered markers or removing markers, since both paths use the
     * manager without creating one.
     */
    public void setClusterManager(@NonNull ClusterManager<GoogleClusterItem> clusterManager) {
        this.mClusterManager = clusterManager;
    }

    //inner use methods
    public GoogleMap getMap() {
        // Returns the raw map, possibly null; the animation callbacks in animateCameraBounds use
        // it to turn gestures back on.
        return map;
    }

}
