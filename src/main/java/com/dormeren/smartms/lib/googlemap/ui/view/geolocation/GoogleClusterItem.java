/*
 * Holds one map location for the clustering library: a position, the MarkerOptions that supply its
 * title, snippet, z-index, icon and rotation, and a free tag. The position is stored apart from
 * the options, so setPosition leaves the MarkerOptions unchanged. GoogleMapMarkerRenderer copies
 * icon, title, anchor and snippet from getMarkerOptions when it draws the item.
 */
package com.dormeren.smartms.lib.googlemap.ui.view.geolocation;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;

/**
 * <p>This class is required to add a new map location.</p>
 * A location must be mandatory contains an item implements {@link ClusterItem}
 */
public class GoogleClusterItem implements ClusterItem {

    private LatLng mPosition;
    private Object mTag;
    /**
     * The constructor keeps the caller's object, not a copy. The setters change it in place and
     * the getters read it, so a null options object makes them throw.
     */
    private MarkerOptions mMarkerOptions;

    public GoogleClusterItem(LatLng latLng, MarkerOptions markerOptions) {
        mPosition = latLng;
        mMarkerOptions = markerOptions;
    }

    public MarkerOptions getMarkerOptions() {
        return mMarkerOptions;
    }

    @Override
    public String getSnippet() {
        return mMarkerOptions.getSnippet();
    }

    @Override
    public String getTitle() {
        return mMarkerOptions.getTitle();
    }

    /**
     * Returns the options' z-index boxed as a Float.
     */
    public Float getZIndex() {
        return mMarkerOptions.getZIndex();
    }

    public void setIcon(BitmapDescriptor icon) {
        mMarkerOptions.icon(icon);
    }

    public void setRotation(float rotationDegrees) {
        mMarkerOptions.rotation(rotationDegrees);
    }

    public void setTitle(String title) {
        mMarkerOptions.title(title);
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

    public void setTag(Object object) {
        mTag = object;
    }

}
