/*
 * Holds one string value for a widget. The value comes in as raw data through parseData or is
 * restored by readFromBundle, and writeToParcel packs the base fields plus this value into one
 * Bundle.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public class BarcodeItem extends BaseMBWidgetItem {

    private String mValue;

    @NonNull
    public static final Parcelable.Creator<BarcodeItem> CREATOR = new Parcelable.Creator<BarcodeItem>() {
        @NonNull
        @Override
        public BarcodeItem createFromParcel(@NonNull Parcel in) {
            return new BarcodeItem(in);
        }

        @NonNull
        @Override
        public BarcodeItem[] newArray(int size) {
            return new BarcodeItem[size];
        }
    };

    public BarcodeItem(@NonNull Parcel in) {
        super(in);
    }

    public BarcodeItem(@NonNull JSONObject jsonObject) {
        super(jsonObject);
    }

    @Nullable
    @Override
    public ClassLoader getClassLoader() {
        return Thread.currentThread().getContextClassLoader();
    }

    @Nullable
    public String getValue() {
        return mValue;
    }

    public void setValue(@Nullable String value) {
        mValue = value;
    }

    // region BaseMBWidgetItem
    @Override
    public void parseData(@Nullable String data) {
        // The raw data string is stored as it is, with no parsing, so null or empty data simply
        // replaces the current value.
        mValue = data;
    }

    @Override
    public void readFromBundle(@NonNull Bundle bundle) {
        super.readFromBundle(bundle);

        // The key must match the one used in writeToParcel; if the key is absent, getString yields
        // null.
        mValue = bundle.getString("mValue");
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The base class fills a fresh Bundle first, this class adds its own key, and the whole
        // Bundle goes into the parcel as one unit.
        Bundle outBundle = super.writeToParcel(new Bundle());
        outBundle.putString("mValue", mValue);
        dest.writeBundle(outBundle);
    }
    // endregion BaseMBWidgetItem

    @Override
    public int describeContents() {
        return 0;
    }
}
