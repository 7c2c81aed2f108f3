/*
 * Carries a location entry as plain getters and setters on top of Item. It holds a title, content,
 * coordinates, an address-type flag, an address, an accuracy and a list of LocationDataModel
 * points.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.util.ListUtils;

import com.dormeren.smartms.lib.template.item.Item;

import java.util.List;

public class LocationItem extends Item {

    private String mTitle;

    private String mContent;

    private String mLatitude;

    private String mLongitude;

    /**
     * Defaults to false until setAddressType(true) is called.
     */
    private boolean isAddressType;

    /**
     * Address and accuracy start as empty strings, unlike the other string fields, which start as
     * null. Callers can still set them to null.
     */
    private String mAddress = "";

    private String mAccuracy = "";

    private List<LocationDataModel> mLocationsList;

    public String getAccuracy() {
        return mAccuracy;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getContent() {
        return mContent;
    }

    public String getLatitude() {
        return mLatitude;
    }

    /**
     * This getter and setLocationsList both pass the list through ListUtils.copyList rather than
     * handing the field over directly. Keep that pairing if the field's handling changes.
     */
    public List<LocationDataModel> getLocationsList() {
        return ListUtils.copyList(mLocationsList);
    }

    public String getLongitude() {
        return mLongitude;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isAddressType() {
        return isAddressType;
    }

    public void setAccuracy(String accuracy) {
        this.mAccuracy = accuracy;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public void setAddressType(boolean isAddressType) {
        this.isAddressType = isAddressType;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setLatitude(String latitude) {
        this.mLatitude = latitude;
    }

    public void setLocationsList(List<LocationDataModel> mLocationsList) {
        this.mLocationsList = ListUtils.copyList(mLocationsList);
    }

    public void setLongitude(String longitude) {
        this.mLongitude = longitude;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }
}
