/*
 * Holds a QR code widget's line count from JSON and the value it receives through parseData or
 * setValue, which may be null. Both values cross a Parcel inside a Bundle layered on the base
 * item's Bundle.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public class QRCodeItem extends BaseMBWidgetItem {

    public static final Parcelable.Creator<QRCodeItem> CREATOR = new Parcelable.Creator<QRCodeItem>() {
        public QRCodeItem createFromParcel(Parcel in) {
            return new QRCodeItem(in);
        }

        public QRCodeItem[] newArray(int size) {
            return new QRCodeItem[size];
        }
    };
    private String mValue;
    private int mLines;


    public QRCodeItem(@NonNull Parcel in) {
        super(in);
    }

    public QRCodeItem(@NonNull JSONObject json) {
        super(json);
        // optInt yields 0 when "lines" is missing or is not a number.
        mLines = json.optInt("lines");
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        // The keys written here must match those that readFromBundle reads.
        Bundle bundle = super.writeToParcel(new Bundle());
        bundle.putString("mValue", mValue);
        bundle.putInt("mLines", mLines);
        out.writeBundle(bundle);
    }
    @Override
    public void readFromBundle(@NonNull Bundle bundle) {
        super.readFromBundle(bundle);
        mValue = bundle.getString("mValue");
        mLines = bundle.getInt("mLines");
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    @Override
    public ClassLoader getClassLoader() {
        // Returns the calling thread's context class loader, which may be null.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        return classLoader;
    }



    @Override
    public void parseData(@Nullable String data) {
        // Data is stored as given, null included.
        mValue = data;
    }

    @Nullable
    public String getValue() {
        return mValue;
    }

    public void setValue(@Nullable String value) {
        this.mValue = value;
    }

    public int getLines() {
        return mLines;
    }

    public void setLines(int lines) {
        this.mLines = lines;
    }
}
