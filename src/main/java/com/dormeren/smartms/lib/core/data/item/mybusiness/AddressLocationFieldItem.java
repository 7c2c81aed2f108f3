/*
 * Describes a location widget: the "location" option becomes an InputFieldItem for the address
 * text, while the latitude, longitude, accuracy and image options are kept as raw JSON objects for
 * the caller to read. parseData stores the submitted value as the address string. For parceling,
 * each JSON object is written into a Bundle as a string, with null staying null, and
 * readFromBundle parses those strings back through readJson under the same keys.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/**
 * Location widget pairing an address input with coordinate, accuracy and image settings.
 */
public class AddressLocationFieldItem extends BaseMBWidgetItem {

    /**
     * Address text input built from the nested "location" definition.
     */
    private InputFieldItem mLocationAddressInputFieldItem;

    private JSONObject mLocationLatitudeJSONObject;
    private JSONObject mLocationLongitudeJSONObject;
    private JSONObject mLocationAccuracyJSONObject;
    private JSONObject mLocationImageJSONObject;

    /**
     * Submitted address value, set by parseData or its setter; null until one of them runs.
     */
    private String mValueLocationAddress;

    public AddressLocationFieldItem(@NonNull Parcel in) {
        super(in);
    }

    @Override
    @Nullable
    public ClassLoader getClassLoader() {
        return Thread.currentThread().getContextClassLoader();
    }

    public AddressLocationFieldItem(@NonNull JSONObject definitionItemJson) {
        super(definitionItemJson);

        // Precondition: "options" must be present, since a null here makes the next line throw a
        // NullPointerException.
        JSONObject optionsJSONObject = definitionItemJson.optJSONObject("options");

        // A missing "location" key passes null to the InputFieldItem constructor.
        JSONObject locationJSONObject = optionsJSONObject.optJSONObject("location");
        mLocationAddressInputFieldItem = new InputFieldItem(locationJSONObject);

        mLocationLatitudeJSONObject = optionsJSONObject.optJSONObject("latitude");
        mLocationLongitudeJSONObject = optionsJSONObject.optJSONObject("longitude");
        mLocationAccuracyJSONObject = optionsJSONObject.optJSONObject("accuracy");
        // Each of these four may be null when its key is absent, and is then parceled as null.
        mLocationImageJSONObject = optionsJSONObject.optJSONObject("image");

    }

    @Nullable
    public InputFieldItem getLocationAddressInputFieldItem() {
        return mLocationAddressInputFieldItem;
    }

    @Nullable
    public JSONObject getLocationLatitudeJSONObject() {
        return mLocationLatitudeJSONObject;
    }

    @Nullable
    public JSONObject getLocationLongitudeJSONObject() {
        return mLocationLongitudeJSONObject;
    }

    @Nullable
    public JSONObject getLocationAccuracyJSONObject() {
        return mLocationAccuracyJSONObject;
    }

    @Nullable
    public JSONObject getLocationImageJSONObject() {
        return mLocationImageJSONObject;
    }

    @Nullable
    public String getValueLocationAddress() {
        return mValueLocationAddress;
    }

    public void setLocationAddressInputFieldItem(@NonNull InputFieldItem pLocationAddressInputFieldItem) {
        mLocationAddressInputFieldItem = pLocationAddressInputFieldItem;
    }

    public void setLocationLatitudeJSONObject(@NonNull JSONObject pLocationLatitudeJSONObject) {
        mLocationLatitudeJSONObject = pLocationLatitudeJSONObject;
    }

    public void setLocationLongitudeJSONObject(@NonNull JSONObject pLocationLongitudeJSONObject) {
        mLocationLongitudeJSONObject = pLocationLongitudeJSONObject;
    }

    public void setLocationAccuracyJSONObject(@NonNull JSONObject pLocationAccuracyJSONObject) {
        mLocationAccuracyJSONObject = pLocationAccuracyJSONObject;
    }

    public void setLocationImageJSONObject(@NonNull JSONObject pLocationImageJSONObject) {
        mLocationImageJSONObject = pLocationImageJSONObject;
    }

    public void setValueLocationAddress(@NonNull String pValueLocationAddress) {
        mValueLocationAddress = pValueLocationAddress;
    }

    /**
     * Stores the value as given, with no parsing, for getValueLocationAddress to return.
     */
    @Override
    public void parseData(@NonNull String address) {
        mValueLocationAddress = address;
    }

    public static final Parcelable.Creator<AddressLocationFieldItem> CREATOR = new Parcelable.Creator<AddressLocationFieldItem>() {
        @Override
        public AddressLocationFieldItem createFromParcel(Parcel in) {
            return new AddressLocationFieldItem(in);
        }

        @Override
        public AddressLocationFieldItem[] newArray(int size) {
            return new AddressLocationFieldItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * JSONObject is not Parcelable, so each one is stored as its string form and the input item as
     * a Parcelable.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        Bundle bundle = super.writeToParcel(new Bundle());

        bundle.putParcelable("mLocationAddressInputFieldItem", mLocationAddressInputFieldItem);
        // Objects.toString with a null default keeps an absent object as a null string, which
        // readJson turns back into null instead of the text "null".
        bundle.putString("mLocationLatitudeJSONObject", Objects.toString(mLocationLatitudeJSONObject, null));
        bundle.putString("mLocationLongitudeJSONObject", Objects.toString(mLocationLongitudeJSONObject, null));
        bundle.putString("mLocationAccuracyJSONObject", Objects.toString(mLocationAccuracyJSONObject, null));
        bundle.putString("mLocationImageJSONObject", Objects.toString(mLocationImageJSONObject, null));
        bundle.putString("mValueLocationAddress", mValueLocationAddress);
        dest.writeBundle(bundle);
    }

    @Override
    public void readFromBundle(@NonNull Bundle source) {
        super.readFromBundle(source);
        
        // Key strings here must match those used in writeToParcel exactly.
        mLocationAddressInputFieldItem = source.getParcelable("mLocationAddressInputFieldItem");
        // One try covers all four reads: if one string fails to parse, the fields after it in this
        // block are left unassigned, the error is only printed, and reading carries on.
        try {
            mLocationLatitudeJSONObject = readJson(source, "mLocationLatitudeJSONObject");
            mLocationLongitudeJSONObject = readJson(source, "mLocationLongitudeJSONObject");
            mLocationAccuracyJSONObject = readJson(source, "mLocationAccuracyJSONObject");
            mLocationImageJSONObject = readJson(source, "mLocationImageJSONObject");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Outside the try block, so the address is restored even when a JSON read failed.
        mValueLocationAddress = source.getString("mValueLocationAddress");
    }

    /** The JSON object stored under the key, or null when none was stored. */
    @Nullable
    private static JSONObject readJson(@NonNull Bundle source, @NonNull String key) throws JSONException {
        String json = source.getString(key);
        // new JSONObject throws JSONException on malformed text, which reaches the caller.
        return json != null ? new JSONObject(json) : null;
    }

}
