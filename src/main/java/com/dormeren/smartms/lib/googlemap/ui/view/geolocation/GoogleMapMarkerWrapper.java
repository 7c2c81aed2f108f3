/*
 * Adapts a Maps Marker to the IMarker interface, translating between the app's Position and Bitmap
 * or resource-id icons and the Maps LatLng and BitmapDescriptor types. Getters return null and
 * setters do nothing when no marker is held, and invalid icons and null positions are dropped
 * rather than passed on.
 */
package com.dormeren.smartms.lib.googlemap.ui.view.geolocation;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dormeren.smartms.lib.template.map.IMarker;
import com.dormeren.smartms.lib.template.map.Position;

public class GoogleMapMarkerWrapper implements IMarker {

    private Marker marker;

    public GoogleMapMarkerWrapper(@NonNull Marker marker) {
        this.marker = marker;
    }

    @NonNull
    @Override
    public Object getObject() {
        // Exposes the raw Marker for callers that need Maps-specific calls.
        return marker;
    }

    @Nullable
    @Override
    public Position getPosition() {

        if (marker == null) {
            return null;
        }

        // Copies the coordinates into a new Position, so edits to the result never move the
        // marker.
        return new Position(marker.getPosition().latitude, marker.getPosition().longitude);
    }

    @Nullable
    @Override
    public Object getTag() {

        if (marker == null) {
            return null;
        }

        // Reads the tag through the marker's remote delegate
        return marker.getTag();
    }

    @Nullable
    @Override
    public String getTitle() {

        if (marker == null) {
            return null;
        }

        return marker.getTitle();
    }

    @Override
    public void setIcon(@Nullable Bitmap icon) {
        if (marker == null) {
            return;
        }

        // Skips null or recycled bitmaps, which leaves the marker's previous icon in place.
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

        // Zero or negative ids cannot be valid resources, so the icon is left unchanged.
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

        if (position == null) {
            return;
        }

        // Converts the Position field by field into a LatLng.
        marker.setPosition(new LatLng(position.getLatitude(), position.getLongitude()));
    }

    @Override
    public void setRotation(float rotation) {
        if (marker == null) {
            return;
        }

        // Sets the rotation through the marker's remote delegate
        marker.setRotation(rotation);
    }

    @Override
    public void setTag(@Nullable Object tag) {

        if (marker == null) {
            return;
        }

        // Sets the tag through the marker's remote delegate
        marker.setTag(tag);
    }

    @Override
    public void setTitle(@Nullable String title) {
        if (marker == null) {
            return;
        }

        // A null title is passed through as is, unlike null icons and positions, which are
        // dropped.
        marker.setTitle(title);
    }

    private static boolean isValidBitmap(Bitmap bitmap) {
        // A recycled bitmap has no pixel data left to build a descriptor from.
        return bitmap != null && !bitmap.isRecycled();
    }

}
