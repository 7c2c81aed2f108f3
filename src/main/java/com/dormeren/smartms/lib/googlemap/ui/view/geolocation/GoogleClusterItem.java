package com.dormeren.smartms.lib.googlemap.ui.view.geolocation;

import X9.b_2;

import c8.g_2;

import com.google.android.gms.maps.model.LatLng;

/**
 * <p>This class is required to add a new map location.</p>
 * A location must be mandatory contains an item implements {@link b_2}
 */
public class GoogleClusterItem implements b_2 {

    private LatLng mPosition;
    private Object mTag;
    private g_2 mMarkerOptions;

    /**
     * Title, snippet, z-index, icon and rotation are read from and written to this options object,
     * so a null markerOptions makes those accessors throw.
     */
    public GoogleClusterItem(LatLng latLng, g_2 markerOptions) {
        mPosition = latLng;
        mMarkerOptions = markerOptions;
    }

    public g_2 getMarkerOptions() {
        return mMarkerOptions;
    }

    @Override
    public String getSnippet() {
        return mMarkerOptions.c;
    }

    @Override
    public String getTitle() {
        return mMarkerOptions.b;
    }

    @Override
    public Float getZIndex() {
        return mMarkerOptions.n;
    }

    public void setIcon(c8.b_2 icon) {
        mMarkerOptions.d = icon;
    }

    public void setRotation(float rotationDegrees) {
        mMarkerOptions.j = rotationDegrees;
    }

    public void setTitle(String title) {
        mMarkerOptions.b = title;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    public Object getTag() {
        return mTag;
    }

    public void setPosition(LatLng latLng) {
        mPosition = latLng;
    }

    /**
     * The tag is stored only on the item and is never copied to the rendered marker.
     */
    public void setTag(Object object) {
        mTag = object;
    }

}
