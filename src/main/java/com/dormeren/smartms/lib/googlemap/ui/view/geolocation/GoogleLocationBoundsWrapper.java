/*
 * Adapts a Maps LatLngBounds to the ILocationBounds interface, exposing its northeast and
 * southwest corner coordinates and the raw bounds object.
 */
package com.dormeren.smartms.lib.googlemap.ui.view.geolocation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLngBounds;
import com.dormeren.smartms.lib.template.map.ILocationBounds;

public class GoogleLocationBoundsWrapper implements ILocationBounds {

    private LatLngBounds latLngBounds;

    public GoogleLocationBoundsWrapper(@NonNull LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }

    @Override
    public double getNortheastLatitude() {
        // A null bounds reports 0, which cannot be told apart from a real corner on the equator or
        // prime meridian.
        return latLngBounds == null ? 0d : latLngBounds.northeast.latitude;
    }

    @Override
    public double getNortheastLongitude() {
        return latLngBounds == null ? 0d : latLngBounds.northeast.longitude;
    }

    @Nullable
    @Override
    public Object getObject() {
        // Hands back the underlying LatLngBounds for callers that need the Maps type.
        return latLngBounds;
    }

    @Override
    public double getSouthwestLatitude() {
        return latLngBounds == null ? 0d : latLngBounds.southwest.latitude;
    }

    @Override
    public double getSouthwestLongitude() {
        return latLngBounds == null ? 0d : latLngBounds.southwest.longitude;
    }

}
