/*
 * Represents a separator widget whose only state of its own is a subtype read from the JSON
 * "subType" key. It takes no data, and parceling adds the subtype to the base class's Bundle.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public class SeparatorItem extends BaseMBWidgetItem {

    private String mSubType;

    public SeparatorItem(@NonNull JSONObject jsonData) {
        super(jsonData);
        // optString yields an empty string when "subType" is absent.
        mSubType = jsonData.optString("subType");
    }

    @Nullable
    @Override
    public ClassLoader getClassLoader() {
        return Thread.currentThread().getContextClassLoader();
    }

    @Nullable
    public String getSubType() {
        return mSubType;
    }

    public SeparatorItem(@NonNull Parcel in) {
        super(in);
    }

    /**
     * Separators carry no data, so the data string is ignored.
     */
    @Override
    public void parseData(@NonNull String dataJson) {
    }

    @Override
    public void readFromBundle(@NonNull Bundle in) {
        super.readFromBundle(in);
        // Reads the key that writeToParcel writes; if the key is absent, the subtype becomes null.
        mSubType = in.getString("mSubType");
    }

    public static final Parcelable.Creator<SeparatorItem> CREATOR = new Parcelable.Creator<SeparatorItem>() {
        @Override
        public SeparatorItem createFromParcel(Parcel in) {
            return new SeparatorItem(in);
        }

        @Override
        public SeparatorItem[] newArray(int size) {
            return new SeparatorItem[size];
        }
    };

    public void setSubType(@NonNull String subType) {
        this.mSubType = subType;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Base state goes into the Bundle first, then the subtype, and the Bundle is written as
        // one parcel entry.
        Bundle in = super.writeToParcel(new Bundle());
        in.putString("mSubType", mSubType);
        dest.writeBundle(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
