package com.dormeren.smartms.lib.googlemap.ui.view.geolocation;

import android.graphics.Bitmap;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.dormeren.smartms.lib.template.map.IMarker;
import com.dormeren.smartms.lib.template.map.Position;

/**
 * Marker view of a Google Maps Marker; a null marker turns every setter into a no-op and every
 * getter into null.
 */
public class GoogleMapMarkerWrapper implements IMarker {

    private Marker marker;

    public GoogleMapMarkerWrapper(@NonNull Marker marker) {
        this.marker = marker;
    }

    @NonNull
    @Override
    public Object getObject() {
        return marker;
    }

    @Nullable
    @Override
    public Position getPosition() {

        if (marker == null) {
            return null;
        }

        return new Position(marker.getPosition().latitude, marker.getPosition().longitude);
    }

    @Nullable
    @Override
    public Object getTag() {

        if (marker == null) {
            return null;
        }

        // Reads the tag through the marker's remote delegate
        try {
            // Unwraps the tag object held by the delegate; a RemoteException is rethrown unchecked
            // to match the interface, which declares none.
            return ObjectWrapper.t(marker.a.R());
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Nullable
    @Override
    public String getTitle() {

        if (marker == null) {
            return null;
        }

        return marker.c();
    }

    @Override
    public void setIcon(@Nullable Bitmap icon) {
        if (marker == null) {
            return;
        }

        // Skips null or recycled bitmaps, which BitmapDescriptorFactory cannot turn into an icon.
        if (!isValidBitmap(icon)) {
            return;
        }

        marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
    }

    @Override
    public void setIcon(int drawableRes) {
        if (marker == null) {
            return;
        }

        // Resource ids are positive, so zero or negative values are ignored rather than passed to
        // fromResource.
        if (drawableRes <= 0) {
            return;
        }

        marker.setIcon(BitmapDescriptorFactory.fromResource(drawableRes));
    }

    @Override
    public void setPosition(@Nullable Position position) {

        if (marker == null) {
            return;
        }

        // A null position leaves the marker where it is.
        if (position == null) {
            return;
        }

        marker.setPosition(new LatLng(position.getLatitude(), position.getLongitude()));
    }

    @Override
    public void setRotation(float rotation) {
        if (marker == null) {
            return;
        }

        // Sets the rotation through the marker's remote delegate
        try {
            marker.a.Y0(rotation);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public void setTag(@Nullable Object tag) {

        if (marker == null) {
            return;
        }

        // Sets the tag through the marker's remote delegate
        try {
            // The tag is wrapped in ObjectWrapper so the delegate can hold any object, including
            // null.
            marker.a.D1(new ObjectWrapper<>(tag));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public void setTitle(@Nullable String title) {
        if (marker == null) {
            return;
        }

        marker.f(title);
    }

    private static boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

}
