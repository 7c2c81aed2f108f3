package com.dormeren.smartms.lib.googlemap.ui.view.geolocation;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzl;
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
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.maps.zzt;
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

    private GoogleMap map;
    private ClusterManager<GoogleClusterItem> mClusterManager;
    private static final String CLASS_NAME = "GoogleMapWrapper";

    /**
     * A null map is allowed; most methods then do nothing, or return null or 0.
     */
    public GoogleMapWrapper(@Nullable GoogleMap map) {
        this.map = map;
    }

    @Override
    public int getIMapType() {
        // Type id for this map implementation.
        return 1;
    }

    @Nullable
    @Override
    public Object getObject() {
        return this.map;
    }

    @Nullable
    @Override
    public IMarker addMarker(@NonNull Position position, @NonNull String title, @Nullable Bitmap bitmap) {
        if(this.map == null) return null;
        MarkerOptions options = new MarkerOptions();
        options.k(new LatLng(position.getLatitude(), position.getLongitude()));
        options.f = title;
        // With no bitmap the icon stays unset and the default marker icon is drawn.
        if (bitmap != null) {
            options.h = (BitmapDescriptorFactory.a(bitmap));
        }
        return addClusterItem(options, position, title, false);
    }

    @Nullable
    @Override
    public IMarker addMarker(@NonNull Position position, @NonNull String title, @Nullable Bitmap bitmap, float anchorU, float anchorV) {
        if(this.map == null) return null;

        MarkerOptions options = new MarkerOptions();
        options.k(new LatLng(position.getLatitude(), position.getLongitude()));
        options.f = title;
        if (bitmap != null) {
            options.h = (BitmapDescriptorFactory.a(bitmap));
        }
        options.i = anchorU;
        options.j = anchorV;
        return addClusterItem(options, position, title, false);
    }

    @Nullable
    @Override
    public IMarker addMarker(@NonNull Position position, @NonNull String title, @Nullable Bitmap bitmap, float anchorU, float anchorV, boolean cluster) {
        if(this.map == null) return null;

        MarkerOptions options = new MarkerOptions();
        options.k(new LatLng(position.getLatitude(), position.getLongitude()));
        options.f = title;
        if (bitmap != null) {
            options.h = (BitmapDescriptorFactory.a(bitmap));
        }
        options.i = anchorU;
        options.j = anchorV;
        return addClusterItem(options, position, title, cluster);
    }

    @Nullable
    @Override
    public IMarker addMarker(@NonNull Position position, @NonNull String title, @Nullable Bitmap bitmap, boolean cluster) {
        if(this.map == null) return null;
        MarkerOptions options = new MarkerOptions();
        options.k(new LatLng(position.getLatitude(), position.getLongitude()));
        options.f = title;
        if (bitmap != null) {
            options.h = (BitmapDescriptorFactory.a(bitmap));
        }
        return addClusterItem(options, position, title, cluster);
    }

    @Nullable
    @Override
    public IMarker addMarker(@NonNull Position position, @NonNull String title, int iconResId, float anchorU, float anchorV) {
        if(this.map == null) return null;

        MarkerOptions options = new MarkerOptions();
        options.k(new LatLng(position.getLatitude(), position.getLongitude()));
        options.f = title;
        // Zero or a negative id leaves the icon unset, so the map's default marker icon is used.
        if (iconResId > 0) {
            options.h = (BitmapDescriptorFactory.b(iconResId));
        }
        options.i = anchorU;
        options.j = anchorV;
        return addClusterItem(options, position, title, false);
    }

    @Nullable
    @Override
    public IMarker addMarker(@NonNull Position position, @NonNull String title, int iconResId, float anchorU, float anchorV, boolean cluster) {
        if(this.map == null) return null;

        MarkerOptions options = new MarkerOptions();
        options.k(new LatLng(position.getLatitude(), position.getLongitude()));
        options.f = title;
        if (iconResId > 0) {
            options.h = (BitmapDescriptorFactory.b(iconResId));
        }
        options.i = anchorU;
        options.j = anchorV;
        return addClusterItem(options, position, title, cluster);
    }

    @Nullable
    @Override
    public ICircle addCircle(@NonNull Position position, double radius, int color, int width, int fillColor) {
        if(this.map == null) return null;
        CircleOptions options = new CircleOptions();

        LatLng center = new LatLng(position.getLatitude(), position.getLongitude());
        Preconditions.i(center, "center must not be null.");
        options.e = center;
        options.f = radius;
        options.h = color;
        options.g = width;
        options.i = fillColor;
        Circle circle = null;
        try {
            Preconditions.i(options, "CircleOptions must not be null.");
            // Returns a non-clustered circle that is drawn straight on the map, not through the
            // cluster manager.
            zzl circleDelegate = this.map.a.L(options);
            circle = new Circle(circleDelegate);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        return new GoogleMapCircleWrapper(circle);
    }

    @Override
    public void animateCamera(@NonNull Position position, float zoom) {
        animateCamera(position, zoom,0f,0f);
    }

    @Override
    public void animateCamera(@NonNull Position position, float zoom, float tilt, float bearing) {
        if(this.map == null) return;

        LatLng latLng = new LatLng(position.getLatitude(), position.getLongitude());
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.b(latLng);
        builder.b = zoom;
        builder.c = tilt;
        builder.d = bearing;
        this.map.b(CameraUpdateFactory.a(builder.a()));
    }

    @Override
    public void animateCamera(@NonNull Position position, float zoom, float tilt, float bearing, @Nullable ICancelableCallback callback) {
        if(this.map == null) return;

        LatLng latLng = new LatLng(position.getLatitude(), position.getLongitude());
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.b(latLng);
        builder.b = zoom;
        builder.c = tilt;
        builder.d = bearing;
        this.map.c(CameraUpdateFactory.a(builder.a()), new GoogleMap.CancelableCallback(){
            @Override
            public void onFinish() {
                // The caller's callback is optional, so each event is forwarded only when one was
                // given.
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
        // Returns 0 when there is no map, the same as getZoom.
        return this.map == null ? 0f : this.map.d().g;
    }

    @Override
    public void moveCamera(@NonNull Position position, float zoom) {
        if(this.map == null) return;
        CameraUpdate update = CameraUpdateFactory.c(new LatLng(position.getLatitude(), position.getLongitude()), zoom);
        try {
            Preconditions.i(update, "CameraUpdate must not be null.");
            this.map.a.B1(update.a);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public void moveCamera(@NonNull Position position, float zoom, float tilt, float bearing) {
        if(this.map == null) return;
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.c = tilt;
        builder.d = bearing;
        builder.b = zoom;
        builder.b(new LatLng(position.getLatitude(), position.getLongitude()));
        CameraUpdate update = CameraUpdateFactory.a(builder.a());
        try {
            Preconditions.i(update, "CameraUpdate must not be null.");
            this.map.a.B1(update.a);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public void animateCamera(float bearing) {
        if(this.map == null) return;
        // Starts from the current camera so that only the bearing changes, while target, zoom and
        // tilt are kept.
        CameraPosition.Builder builder = new CameraPosition.Builder(this.map.d());
        builder.d = bearing;
        this.map.b(CameraUpdateFactory.a(builder.a()));
    }

    @Override
    public float getZoom() {
        return this.map == null ? 0f : this.map.d().f;
    }

    @NonNull
    @Override
    public Position getCurrentPosition() {
        // Unlike the other getters, this has no null check on the map, so it throws when the
        // wrapper was built with null.
        return new Position(this.map.d().e.e, this.map.d().e.f);
    }

    @Override
    public void animateCameraBounds(@Nullable Collection<IMarker> markers, int padding, int minDistance, float zoom, boolean animate) {
        if(this.map == null) return;

        if (markers != null && !markers.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            boolean hasInitialized = false;
            for (IMarker marker : markers) {
                if (marker == null)
                    continue;
                builder.b(new LatLng(marker.getPosition().getLatitude(), marker.getPosition().getLongitude()));
                hasInitialized = true;
            }
            // Stays false when every marker is null, and then the camera is left where it is,
            // because building bounds from an empty builder is never attempted.
            if (hasInitialized) {
                // Gestures are switched off while the animation runs and switched back on in both
                // onFinish and onCancel, so every exit path restores them. A non-animated move
                // never touches them.
                if (animate)
                    this.map.e().a(false);

                LatLngBounds bounds = builder.a();
                CameraUpdate update;

                // Bounds smaller than minDistance are not fitted, because fitting would zoom in as
                // far as it can; the camera centers on them at the given zoom instead.
                if (GeolocUtil.areBoundsTooSmall(new GoogleLocationBoundsWrapper(bounds), minDistance)) {
                    // center of the bounds, taking a crossing of the antimeridian into account
                    LatLng southwest = bounds.e;
                    LatLng northeast = bounds.f;
                    double centerLatitude = (southwest.e + northeast.e) / 2.0;
                    double eastLongitude = northeast.f;
                    double westLongitude = southwest.f;
                    double adjustedEastLongitude = westLongitude <= eastLongitude ? eastLongitude : eastLongitude + 360.0;
                    update = CameraUpdateFactory.c(new LatLng(centerLatitude, (adjustedEastLongitude + westLongitude) / 2.0), zoom);
                } else
                    update = CameraUpdateFactory.b(bounds, padding);

                if (!animate)
                    this.map.b(update);
                else
                    this.map.c(update, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            Logger.info(CLASS_NAME, "Zoom all markers animation is finished");
                            getMap().e().a(true);
                        }

                        @Override
                        public void onCancel() {
                            Logger.warn(CLASS_NAME, "Zoom all markers animation is canceled");
                            getMap().e().a(true);
                        }
                    });
            }
        }

    }

    @Override
    public void removeMarker(@NonNull IMarker marker) {
        // The marker's object must be a GoogleClusterItem, so only markers added with cluster set
        // to true can be removed here; any other object fails the cast. mClusterManager must have
        // been set beforehand.
        GoogleClusterItem clusterItem = (GoogleClusterItem) marker.getObject();
        if (clusterItem != null) {
            Logger.info(CLASS_NAME, "removeMarker clusterItem = " + clusterItem);
            // Edits to the cluster algorithm run between c() and b() on d, with b() in a finally
            // so it runs even if removal throws; the clusters are redrawn with c() only after
            // that.
            mClusterManager.d.c();
            try {
                mClusterManager.d.f(clusterItem);
            } finally {
                mClusterManager.d.b();
            }
            mClusterManager.c();
        } else {
            Logger.error(CLASS_NAME, "removeMarker clusterItem is null !");
        }
    }

    @Override
    public void removeCircle(@NonNull ICircle circle) {
        Circle mCircle = (Circle) circle.getObject();
        try {
            mCircle.a.a();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public void clear() {
        if(this.map == null) return;
        try {
            this.map.a.clear();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public void setBuildingsEnabled(boolean enabled) {
        if(this.map == null) return;
        map.f(enabled);
    }

    @Nullable
    @Override
    public Point projectionToScreenLocation(@NonNull Position position) {
        // No null check on the map here, so it throws when the wrapper holds none.
        Projection projection = null;
        try {
            projection = new Projection(this.map.a.getProjection());
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        LatLng latLng = new LatLng(position.getLatitude(), position.getLongitude());
        try {
            return (Point) ObjectWrapper.t(projection.a.V(latLng));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Nullable
    @Override
    public ICircle changeCircle(@NonNull Position position, double radius, int color, int width, int fillColor, @Nullable ICircle circle) {
        // Returns null without changing anything when no circle is given; otherwise the same
        // circle object is returned after it has been updated in place.
        if(circle == null)
            return null;
        // The circle's object must be a Circle, as created by addCircle.
        Circle circleObj = (Circle) circle.getObject();
        LatLng centerLatLng = new LatLng(position.getLatitude(), position.getLongitude());
        try {
            Preconditions.i(centerLatLng, "center must not be null.");
            circleObj.a.h(centerLatLng);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        circleObj = (Circle) circle.getObject();
        try {
            circleObj.a.a1(radius);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        circleObj = (Circle) circle.getObject();
        try {
            circleObj.a.P1(color);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        circleObj = (Circle) circle.getObject();
        try {
            circleObj.a.B0(width);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        circleObj = (Circle) circle.getObject();
        try {
            circleObj.a.m1(fillColor);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        return circle;
    }

    /**
     * Set custom camera change listener to the map
     */
    @Override
    public void setOnCameraChangeListener(@Nullable Object cameraCallback) {
        if(this.map == null) return;
        // The object must be a GoogleMap.OnCameraChangeListener or null; null clears any listener
        // already on the map.
        GoogleMap.OnCameraChangeListener callback = (GoogleMap.OnCameraChangeListener) cameraCallback;
        try {
            if (callback == null) {
                this.map.a.R0(null);
            } else {
                this.map.a.R0(new zzt(callback));
            }
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Shared by every addMarker overload; the title is used only for logging here, because it is
     * already set on options.
     */
    private IMarker addClusterItem(@NonNull MarkerOptions options, @NonNull Position position, @Nullable String title, boolean cluster) {
        // Clustered markers go to the cluster manager rather than straight onto the map. If no
        // manager has been set, the item is only logged and never shown, but a wrapper is still
        // returned.
        if (cluster) {
            GoogleClusterItem clusterItem = new GoogleClusterItem(new LatLng(position.getLatitude(), position.getLongitude()), options);
            GoogleMapClusterMarkerWrapper marker = new GoogleMapClusterMarkerWrapper(clusterItem);
            if (mClusterManager != null) {
                // Same bracket around the algorithm as in removeMarker: add between c() and b(),
                // release in finally, then redraw.
                mClusterManager.d.c();
                try {
                    mClusterManager.d.h(clusterItem);
                } finally {
                    mClusterManager.d.b();
                }
                mClusterManager.c();
            } else
                Logger.error(CLASS_NAME, "mClusterManager is null");

            Logger.info(CLASS_NAME, "GoogleMapMarkerWrapper title = " + title);
            return marker;
        } else {
            // Non-clustered markers need a non-null map; every public caller has already returned
            // null when the map is null.
            Marker googleMarker = this.map.a(options);
            return new GoogleMapMarkerWrapper(googleMarker);
        }
    }

    public void setClusterManager(@NonNull ClusterManager<GoogleClusterItem> clusterManager) {
        this.mClusterManager = clusterManager;
    }

    //inner use methods
    public GoogleMap getMap() {
        return map;
    }

}
