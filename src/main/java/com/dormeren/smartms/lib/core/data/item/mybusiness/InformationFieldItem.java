/*
 * Builds an information widget from JSON: a default text, a hasValue flag and a list of
 * FileDataItem entries, one for each index of the "infoFiles" array. These three values travel
 * through a Parcel inside a Bundle layered over the base item's Bundle, and readFromBundle
 * restores them under the same keys. parseData is a no-op, so nothing received later alters these
 * fields.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InformationFieldItem extends BaseMBWidgetItem {

    public static final Parcelable.Creator<InformationFieldItem> CREATOR = new Parcelable.Creator<InformationFieldItem>() {
        public InformationFieldItem createFromParcel(Parcel in) {
            return new InformationFieldItem(in);
        }

        public InformationFieldItem[] newArray(int size) {
            return new InformationFieldItem[size];
        }
    };
    private String mDefaultValue;
    /**
     * Set to an empty list by the JSON constructor, so the getter never sees null after JSON parsing.
     */
    private List<FileDataItem> mFileDataItemList;
    private boolean mHasValue;


    public InformationFieldItem(Parcel in) {
        super(in);
    }

    public InformationFieldItem(@NonNull JSONObject json) {
        super(json);
        mDefaultValue = json.optString("defaultValue");
        // optBoolean gives false when "hasValue" is missing or is not a boolean.
        mHasValue = json.optBoolean("hasValue");
        mFileDataItemList = new ArrayList<>();

        JSONArray fileDataJsonArray = json.optJSONArray("infoFiles");
        // A missing or empty "infoFiles" array leaves the list empty; three entries, for example,
        // produce three FileDataItem objects in array order.
        if (fileDataJsonArray != null && fileDataJsonArray.length() > 0) {
            for (int i = 0; i < fileDataJsonArray.length(); i++) {
                JSONObject fileDataItemJson = fileDataJsonArray.optJSONObject(i);
                mFileDataItemList.add(new FileDataItem(fileDataItemJson));
            }
        }
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        // The default value, the flag and the file list go into the Bundle.
        Bundle bundle = super.writeToParcel(new Bundle());
        bundle.putString("mDefaultValue", mDefaultValue);
        bundle.putBoolean("mHasValue", mHasValue);
        // The list is copied into an ArrayList because putParcelableArrayList takes that type, and
        // reading it through the getter turns a null list into an empty one.
        bundle.putParcelableArrayList("mFileDataItemList", new ArrayList<>(getFileDataItemList()));
        out.writeBundle(bundle);
    }
    @Override
    public void readFromBundle(@NonNull Bundle bundle) {
        super.readFromBundle(bundle);
        mDefaultValue = bundle.getString("mDefaultValue");
        mHasValue = bundle.getBoolean("mHasValue");
        ArrayList<FileDataItem> fileDataItems = bundle.getParcelableArrayList("mFileDataItemList");
        // A Bundle lacking the key yields null here, which is replaced with an empty list so the
        // field is never null after restoring.
        mFileDataItemList = fileDataItems != null ? fileDataItems : new ArrayList<>();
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
        // this widget keeps no parsed value
    }

    @Nullable
    public String getDefaultValue() {
        return mDefaultValue;
    }

    public void setDefaultValue(@NonNull String defaultValue) {
        this.mDefaultValue = defaultValue;
    }

    @NonNull
    public List<FileDataItem> getFileDataItemList() {

        // When the field is set, callers get the live list and their changes reach this item; when
        // it is null, they get a fresh empty list and any changes to it are lost.
        return mFileDataItemList != null ? mFileDataItemList : new ArrayList<>();
    }

    public boolean hasValue() {
        return mHasValue;
    }

    public void setHasValue(boolean hasValue) {
        this.mHasValue = hasValue;
    }
}
