/*
 * Holds one selector choice: a UUID, a label, an optional hint and id, and a selected flag paired
 * with the value it started with. It is built either from a JSON option object or directly from
 * id, label and hint. It is parceled as a single Bundle whose keys writeToParcel and
 * readFromBundle share.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.item.Item;

import org.json.JSONObject;

public class SelectorOptionItem extends Item implements Parcelable {

    private static final String CLASS_NAME = "SelectorOptionItem";

    private String mUuid;
    private String mLabel, mHint;
    private boolean isSelected;
    /**
     * Snapshot of the initial selected value, read only by resetToDefaultValue to undo later
     * setSelected calls.
     */
    private boolean isDefaultSelected;
    private int mId;

    public SelectorOptionItem(@Nullable JSONObject jsonData) {
        // With null JSON the instance keeps Java defaults: null strings, false flags and id 0.
        if (jsonData == null) {
            Logger.w(Pair.create(CLASS_NAME, "SelectorOptionItem"), "MY_BUSINESSWIDGET", "Instance created with json = null.");
            return;
        }
        // optString turns a missing key into an empty string, and optBoolean turns a missing flag
        // into false. Hint and id are not read from JSON.
        mUuid = jsonData.optString("uuid");
        mLabel = jsonData.optString("label");
        isSelected = jsonData.optBoolean("selected");
        isDefaultSelected = isSelected;
    }

    public SelectorOptionItem(Parcel in) {
        // Reads with the thread's context class loader, then copies the Bundle's values into the
        // fields through readFromBundle.
        Bundle bundle = in.readBundle(Thread.currentThread().getContextClassLoader());
        readFromBundle(bundle);
    }

    private void readFromBundle(Bundle bundle) {
        mUuid = bundle.getString("mUuid");
        mLabel = bundle.getString("mLabel");
        mHint = bundle.getString("mHint");
        isSelected = bundle.getBoolean("isSelected");
        isDefaultSelected = bundle.getBoolean("isDefaultSelected");
        mId = bundle.getInt("mId");
    }

    /**
     * Built this way, the UUID stays null and both selected flags start false.
     */
    public SelectorOptionItem(int id, @NonNull String label, @Nullable String hint) {
        this.mId = id;
        mLabel = label;
        mHint = hint;
    }

    @Nullable
    public String getHint() {
        return mHint;
    }

    public int getId() {
        return mId;
    }

    @Nullable
    public String getLabel() {
        return mLabel;
    }

    @NonNull
    public String getUuid() {
        return mUuid;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void resetToDefaultValue() {
        isSelected = isDefaultSelected;
    }

    public void setHint(@Nullable String hint) {
        this.mHint = hint;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public void setLabel(@NonNull String label) {
        mLabel = label;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setUuid(@NonNull String uuid) {
        mUuid = uuid;
    }

    public static final Creator<SelectorOptionItem> CREATOR = new Creator<SelectorOptionItem>() {
        @Override
        public SelectorOptionItem createFromParcel(Parcel in) {
            return new SelectorOptionItem(in);
        }

        @Override
        public SelectorOptionItem[] newArray(int size) {
            return new SelectorOptionItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Writes all six fields under the keys readFromBundle reads; renaming a key on one side
        // only loses that field on the next read.
        Bundle bundle = new Bundle();
        bundle.putString("mUuid", mUuid);
        bundle.putString("mLabel", mLabel);
        bundle.putString("mHint", mHint);
        bundle.putBoolean("isSelected", isSelected);
        bundle.putBoolean("isDefaultSelected", isDefaultSelected);
        bundle.putInt("mId", mId);
        dest.writeBundle(bundle);
    }

}
