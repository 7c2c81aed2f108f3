/*
 * Adapts a GoogleClusterItem to the IMarker interface, so code written against IMarker can read
 * and change a clustered item like a plain marker. Each setter forwards to the item after checks,
 * converting Position to LatLng and a Bitmap or resource id to a BitmapDescriptor, and each getter
 * converts back. Every method returns early when the wrapped item is null, so calls on an empty
 * wrapper do nothing or return null.
 */
package com.dormeren.smartms.lib.googlemap.ui.view.geolocation;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.dormeren.smartms.lib.template.map.IMarker;
import com.dormeren.smartms.lib.template.map.Position;

public class GoogleMapClusterMarkerWrapper implements IMarker {

    private GoogleClusterItem mGoogleClusterItem;

    public GoogleMapClusterMarkerWrapper(@NonNull GoogleClusterItem googleClusterItem) {
        this.mGoogleClusterItem = googleClusterItem;
    }

    @NonNull
    @Override
    public Object getObject() {
        // Returns the cluster item itself, not a map Marker, so callers casting the result must
        // expect GoogleClusterItem.
        return mGoogleClusterItem;
    }

    @Nullable
    @Override
    public Position getPosition() {

        if (mGoogleClusterItem == null) {
            return null;
        }

        // A fresh Position is built on each call, so changing it does not move the item;
        // setPosition is the way to do that.
        return new Position(
                mGoogleClusterItem.getPosition().latitude,
                mGoogleClusterItem.getPosition().longitude);
    }

    @Nullable
    @Override
    public Object getTag() {
        if (mGoogleClusterItem == null) {
            return null;
        }

        return mGoogleClusterItem.getTag();
    }

    @Nullable
    @Override
    public String getTitle() {

        if (mGoogleClusterItem == null) {
            return null;
        }

        return mGoogleClusterItem.getTitle();
    }

    @Override
    public void setIcon(@Nullable Bitmap icon) {
        if (mGoogleClusterItem == null) {
            return;
        }

        // A null or recycled bitmap is ignored and the current icon stays.
        if (!isValidBitmap(icon)) {
            return;
        }

        mGoogleClusterItem.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
    }

    @Override
    public void setIcon(int drawableRes) {
        if (mGoogleClusterItem == null) {
            return;
        }

        // Android resource ids are positive, so 0 or a negative value is treated as no icon and
        // leaves the current one.
        if (drawableRes <= 0) {
            return;
        }

        mGoogleClusterItem.setIcon(BitmapDescriptorFactory.fromResource(drawableRes));
    }

    @Override
    public void setPosition(@Nullable Position position) {

        if (mGoogleClusterItem == null) {
            return;
        }

        if (position == null) {
            return;
        }

        mGoogleClusterItem.setPosition(new LatLng(position.getLatitude(), position.getLongitude()));
    }

    @Override
    public void setRotation(float rotation) {
        if (mGoogleClusterItem == null) {
            return;
        }

        mGoogleClusterItem.setRotation(rotation);
    }

    @Override
    public void setTag(@Nullable Object tag) {

        if (mGoogleClusterItem == null) {
            return;
        }

        mGoogleClusterItem.setTag(tag);
    }

    @Override
    public void setTitle(@Nullable String title) {
        if (mGoogleClusterItem == null) {
            return;
        }

        mGoogleClusterItem.setTitle(title);
    }

    private static boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

}
