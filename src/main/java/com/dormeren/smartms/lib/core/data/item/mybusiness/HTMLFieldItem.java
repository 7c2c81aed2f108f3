/*
 * Holds an HTML widget's default text from JSON and a value that is set only through setValue.
 * Both fields cross a Parcel inside a Bundle layered on top of the base item's Bundle. parseData
 * ignores incoming data, so the value changes only through the setter or readFromBundle.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public class HTMLFieldItem extends BaseMBWidgetItem {

    /**
     * Parcelable factory that routes each parcel to the Parcel constructor, which hands it to the
     * base class.
     */
    public static final Parcelable.Creator<HTMLFieldItem> CREATOR = new Parcelable.Creator<HTMLFieldItem>() {
        public HTMLFieldItem createFromParcel(Parcel in) {
            return new HTMLFieldItem(in);
        }

        public HTMLFieldItem[] newArray(int size) {
            return new HTMLFieldItem[size];
        }
    };
    private String mDefaultValue;
    private String mValue;


    public HTMLFieldItem(@NonNull Parcel in) {
        super(in);
    }

    public HTMLFieldItem(@Nullable JSONObject json) {
        super(json);
        // optString yields "" rather than null when the key is missing, so a JSON-built item has a
        // non-null default.
        mDefaultValue = json.optString("defaultValue");
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        // The base class fills the Bundle first, and the keys added here must match those read in
        // readFromBundle.
        Bundle bundle = super.writeToParcel(new Bundle());
        bundle.putString("mDefaultValue", mDefaultValue);
        bundle.putString("mValue", mValue);
        out.writeBundle(bundle);
    }
    @Override
    public void readFromBundle(@NonNull Bundle bundle) {
        super.readFromBundle(bundle);
        mDefaultValue = bundle.getString("mDefaultValue");
        mValue = bundle.getString("mValue");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    @Override
    public ClassLoader getClassLoader() {
        // Returns the calling thread's context class loader, which can be null.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        return classLoader;
    }



    @Override
    public void parseData(@NonNull String data) {
        // this widget keeps no parsed value
    }

    @Nullable
    public String getDefaultValue() {
        return mDefaultValue;
    }

    public void setDefaultValue(@NonNull String defaultValue) {
        this.mDefaultValue = defaultValue;
    }

    @Nullable
    public String getValue() {
        return mValue;
    }

    public void setValue(@NonNull String value) {
        this.mValue = value;
    }
}
