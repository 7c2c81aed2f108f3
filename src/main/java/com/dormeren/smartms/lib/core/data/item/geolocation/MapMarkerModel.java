/*
 * Pairs a located item with the map marker drawn for it and an int type such as TYPE_PHONE or
 * TYPE_PIN. All three values can be replaced through setters, and equality and hashing are keyed
 * on the located object.
 */
package com.dormeren.smartms.lib.core.data.item.geolocation;

import com.dormeren.smartms.lib.template.item.Item;
import com.dormeren.smartms.lib.template.map.IMarker;

public class MapMarkerModel extends Item {

    public static final int TYPE_PHONE = 1;
    public static final int TYPE_PIN = 2;

    private Item mLocatedObject;
    private IMarker mMarker;
    private int mType;

    public MapMarkerModel(Item locatedObject, IMarker marker, int type) {
        mLocatedObject = locatedObject;
        mMarker = marker;
        mType = type;
    }

    public Item getLocatedObject() {
        return mLocatedObject;
    }

    public void setLocatedObject(Item locatedObject) {
        mLocatedObject = locatedObject;
    }

    public IMarker getMarker() {
        return mMarker;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(getClass() == obj.getClass())) {
            return false;
        }

        MapMarkerModel otherMapMarkerModel = (MapMarkerModel) obj;

        if (mType != otherMapMarkerModel.getType()) {
            return false;
        }

        if (mLocatedObject == null) {
            return otherMapMarkerModel.getLocatedObject() == null;
        } else {
            return mLocatedObject.equals(otherMapMarkerModel.getLocatedObject());
        }
    }

    @Override
    public int hashCode() {
        return mLocatedObject == null ? 0 : mLocatedObject.hashCode();
    }

}
