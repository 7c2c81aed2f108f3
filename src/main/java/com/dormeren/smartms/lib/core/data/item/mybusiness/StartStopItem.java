package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Start/stop sub-field of a composite field (type "startstop"): its subtype from the widget
 * definition and its value, the data JSON holding the start and stop entries under their option
 * uuids (the form model's StartStopItem reads the same JSON).
 */
public class StartStopItem extends BaseMBWidgetItem {

    private String mSubType;
    private String mData;

    public StartStopItem(@NonNull JSONObject jsonData) {
        super(jsonData);
        // Becomes "" when "subType" is absent.
        mSubType = jsonData.optString("subType");
    }

    public StartStopItem(@NonNull Parcel in) {
        super(in);
    }

    @Nullable
    @Override
    public ClassLoader getClassLoader() {
        return Thread.currentThread().getContextClassLoader();
    }

    @Override
    public void parseData(@NonNull String data) {
        mData = data;
    }

    @Override
    public void readFromBundle(@NonNull Bundle in) {
        super.readFromBundle(in);
        mSubType = in.getString("mSubType");
        mData = in.getString("mData");
    }

    public static final Parcelable.Creator<StartStopItem> CREATOR = new Parcelable.Creator<StartStopItem>() {
        @Override
        public StartStopItem createFromParcel(Parcel in) {
            return new StartStopItem(in);
        }

        @Override
        public StartStopItem[] newArray(int size) {
            return new StartStopItem[size];
        }
    };

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Base fields, the subtype and the value travel together in one bundle.
        Bundle bundle = super.writeToParcel(new Bundle());
        bundle.putString("mSubType", mSubType);
        bundle.putString("mData", mData);
        dest.writeBundle(bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
