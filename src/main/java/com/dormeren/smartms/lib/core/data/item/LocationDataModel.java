/*
 * Holds one map location as six nullable strings (latitude, longitude, address, info, colour,
 * icon) and lets Android pass it between components as a Parcelable. writeToParcel flattens the
 * fields in a fixed order, and the Parcel constructor reads them back in that same order. CREATOR
 * is the static hook Android looks up to rebuild instances.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationDataModel implements Parcelable {

    public static final String LOCATION_LAT = "LocationLat";

    public static final String LOCATION_LON = "LocationLon";

    public static final String LOCATION_ADDRESS = "LocationAddress";

    public static final String LOCATION_INFO = "LocationInfo";

    public static final String LOCATION_COLOR = "LocationColor";

    public static final String LOCATION_ICON = "LocationIcon";

    /**
     * Coordinates are kept as strings, so no parsing or range check happens in this class.
     */
    private String mLocationLatitude;

    private String mLocationLongitude;

    private String mLocationAddress;

    private String mLocationInfo;

    private String mLocationColor;

    private String mLocationIcon;

    public LocationDataModel() {
    }

    public String getLocationAddress() {
        return mLocationAddress;
    }

    public String getLocationColor() {
        return mLocationColor;
    }

    public String getLocationIcon() {
        return mLocationIcon;
    }

    public String getLocationInfo() {
        return mLocationInfo;
    }

    public String getLocationLatitude() {
        return mLocationLatitude;
    }

    public String getLocationLongitude() {
        return mLocationLongitude;
    }

    public void setLocationAddress(String mLocationAddress) {
        this.mLocationAddress = mLocationAddress;
    }

    public void setLocationColor(String mLocationColor) {
        this.mLocationColor = mLocationColor;
    }

    public void setLocationIcon(String mLocationIcon) {
        this.mLocationIcon = mLocationIcon;
    }

    public void setLocationInfo(String mLocationInfo) {
        this.mLocationInfo = mLocationInfo;
    }

    public void setLocationLatitude(String mLocationLatitude) {
        this.mLocationLatitude = mLocationLatitude;
    }

    public void setLocationLongitude(String mLocationLongitude) {
        this.mLocationLongitude = mLocationLongitude;
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String toString() {
        // A null field prints as the text null inside the quotes, e.g. mLocationLatitude='null'.
        final StringBuilder sb = new StringBuilder("LocationDataModel{");
        sb.append("mLocationLatitude='").append(mLocationLatitude).append('\'');
        sb.append(", mLocationLongitude='").append(mLocationLongitude).append('\'');
        sb.append(", mLocationAddress='").append(mLocationAddress).append('\'');
        sb.append(", mLocationInfo='").append(mLocationInfo).append('\'');
        sb.append(", mLocationColor='").append(mLocationColor).append('\'');
        sb.append(", mLocationIcon='").append(mLocationIcon).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        // Zero means the flattened content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // The write order is a contract with the Parcel constructor below. Swapping two lines here
        // without the same swap there would, for example, put the address into the info field on
        // the other side. writeString accepts null, so unset fields come back as null.
        parcel.writeString(mLocationLatitude);
        parcel.writeString(mLocationLongitude);
        parcel.writeString(mLocationAddress);
        parcel.writeString(mLocationInfo);
        parcel.writeString(mLocationColor);
        parcel.writeString(mLocationIcon);

    }

    /**
     * Android needs a public static CREATOR field on every Parcelable, so renaming or removing it
     * stops instances from being rebuilt from a parcel.
     */
    public static final Parcelable.Creator<LocationDataModel> CREATOR = new LocationDataModelCreator();

    /**
     * Must read exactly six strings in the write order. Reading more or fewer shifts every later
     * value in the parcel.
     */
    public LocationDataModel(Parcel parcel) {
        mLocationLatitude = parcel.readString();
        mLocationLongitude = parcel.readString();
        mLocationAddress = parcel.readString();
        mLocationInfo = parcel.readString();
        mLocationColor = parcel.readString();
        mLocationIcon = parcel.readString();

    }
}
