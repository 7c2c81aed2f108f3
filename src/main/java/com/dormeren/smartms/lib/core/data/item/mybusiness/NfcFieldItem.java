/*
 * Stores the value received by an NFC widget, which comes only from parseData or setValue because
 * the JSON constructor adds nothing beyond the base item. The value crosses a Parcel in a Bundle
 * under "mValue", on top of the base item's Bundle.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public class NfcFieldItem extends BaseMBWidgetItem {

    public static final Parcelable.Creator<NfcFieldItem> CREATOR = new Parcelable.Creator<NfcFieldItem>() {
        public NfcFieldItem createFromParcel(Parcel in) {
            return new NfcFieldItem(in);
        }

        public NfcFieldItem[] newArray(int size) {
            return new NfcFieldItem[size];
        }
    };
    private String mValue;


    public NfcFieldItem(Parcel in) {
        super(in);
    }

    public NfcFieldItem(@NonNull JSONObject json) {
        super(json);
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        // The base class fills the Bundle first, then the value is added under the key that
        // readFromBundle expects.
        Bundle bundle = super.writeToParcel(new Bundle());
        bundle.putString("mValue", mValue);
        out.writeBundle(bundle);
    }
    @Override
    public void readFromBundle(@NonNull Bundle bundle) {
        super.readFromBundle(bundle);
        mValue = bundle.getString("mValue");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    @Override
    public ClassLoader getClassLoader() {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        return classLoader;
    }


    @Override
    public void parseData(@NonNull String data) {
        // Received data is kept unchanged.
        mValue = data;
    }


    @Nullable
    public String getValue() {
        return mValue;
    }

    public void setValue(@NonNull String value) {
        this.mValue = value;
    }
}
