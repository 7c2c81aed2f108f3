/*
 * Models a selector widget whose options come from a JSON "options" array and whose current
 * selection arrives later, through parseData, as a JSON array of option UUIDs. Each
 * SelectorOptionItem carries its own selected flag and a default flag set when it is built.
 * Lookups such as getSelectedItem and isSelectedOption scan the option list, and
 * resetToDefaultValue restores those defaults. For parceling, the subtype and options are added to
 * the Bundle built by the base class, and readFromBundle reads them back under the same keys.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.logger.Logger;

import app.util.ListUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectorFieldItem extends BaseMBWidgetItem {

    private static final String CLASS_NAME = "SelectorFieldItem";

    private String mSubType;
    /**
     * Option order follows the JSON array, and every lookup below returns the first match in this
     * order.
     */
    private ArrayList<SelectorOptionItem> mOptions;

    public SelectorFieldItem(@NonNull JSONObject jsonData) {
        super(jsonData);
        this.mSubType = jsonData.optString("subType");
        JSONArray optionsJSONArray = jsonData.optJSONArray("options");

        mOptions = new ArrayList<>();
        // A missing or non-array "options" value leaves the list empty rather than null. An entry
        // that is not an object still adds an option, built from a null JSONObject with its fields
        // unset.
        for (int i = 0; optionsJSONArray != null && i < optionsJSONArray.length(); i++) {
            JSONObject optionJson = optionsJSONArray.optJSONObject(i);
            SelectorOptionItem selectorOptionItem = new SelectorOptionItem(optionJson);
            mOptions.add(selectorOptionItem);
        }
    }

    @Nullable
    @Override
    public ClassLoader getClassLoader() {
        // Returns the current thread's context class loader, the same loader SelectorOptionItem
        // uses when reading its own parceled Bundle.
        return Thread.currentThread().getContextClassLoader();
    }

    @Nullable
    public SelectorOptionItem getOptionItemByUUID(@Nullable String optionUUID) {
        // Null or empty UUIDs return null without scanning; if UUIDs repeat, the first option in
        // list order wins.
        if (StringUtils.isNullOrEmpty(optionUUID)) {
            return null;
        }
        if (mOptions != null && !mOptions.isEmpty()) {
            for (SelectorOptionItem option : mOptions) {
                if (optionUUID.equals(option.getUuid())) {
                    return option;
                }
            }
        }
        return null;
    }

    @Nullable
    public List<SelectorOptionItem> getOptions() {
        return ListUtils.copyList(mOptions);
    }

    @Nullable
    public SelectorOptionItem getSelectedItem() {
        // Returns only the first selected option in list order. After parseData more than one
        // option can be selected, and the others are not reported here.
        if (mOptions != null && !mOptions.isEmpty()) {
            for (SelectorOptionItem option : mOptions) {
                if (option.isSelected()) {
                    return option;
                }
            }
        }
        return null;
    }

    @Nullable
    public String getSubType() {
        return mSubType;
    }

    public boolean isSelectedOption(@Nullable String optionUUID) {
        // Reports the flag of the first option whose UUID matches; an unknown, null or empty UUID
        // gives false.
        if (StringUtils.isNullOrEmpty(optionUUID)) {
            return false;
        }
        if (mOptions != null && !mOptions.isEmpty()) {
            for (SelectorOptionItem option : mOptions) {
                if (optionUUID.equals(option.getUuid())) {
                    return option.isSelected();
                }
            }
        }
        return false;
    }

    @Override
    public void parseData(@NonNull String dataJson) {
        // Replaces the whole selection: every flag is cleared first, then each listed UUID marks
        // its option. For options a, b and c with data ["a","c"], a and c end up selected and b
        // cleared; UUIDs with no matching option are only logged.
        try {
            for (SelectorOptionItem selectorOptionItem : mOptions) {
                selectorOptionItem.setSelected(false);
            }
            // If the data is not a JSON array, the exception is thrown here, after the clearing
            // loop, so all options stay deselected.
            JSONArray selectedOptions = new JSONArray(dataJson);
            for (int i = 0; i < selectedOptions.length(); i++) {
                // An element that getString cannot read ends the loop through the catch, and
                // selections already made for earlier elements are kept.
                String selectedOptionUUID = selectedOptions.getString(i);
                Logger.i(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESS", "selected option uuid : " + selectedOptionUUID);
                for (SelectorOptionItem selectorOptionItem : mOptions) {
                    if (selectedOptionUUID.equals(selectorOptionItem.getUuid())) {
                        selectorOptionItem.setSelected(true);
                        // Stops at the first option with this UUID, so a repeated UUID selects
                        // only the first option that carries it.
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            // malformed data is ignored
        }
    }

    public SelectorFieldItem(Parcel in) {
        super(in);
    }

    @Override
    public void readFromBundle(@NonNull Bundle in) {
        super.readFromBundle(in);
        // Keys mirror writeToParcel; a missing key yields null for either field.
        mSubType = in.getString("mSubType");
        mOptions = in.getParcelableArrayList("mOptions");
    }

    public static final Parcelable.Creator<SelectorFieldItem> CREATOR = new Parcelable.Creator<SelectorFieldItem>() {
        @Override
        public SelectorFieldItem createFromParcel(Parcel in) {
            return new SelectorFieldItem(in);
        }

        @Override
        public SelectorFieldItem[] newArray(int size) {
            return new SelectorFieldItem[size];
        }
    };

    public void resetToDefaultValue() {
        // Puts each option's selected flag back to the value it had when the option was built,
        // which for JSON options is their "selected" field.
        if (mOptions != null && !mOptions.isEmpty()) {
            for (SelectorOptionItem selectorOptionItem : mOptions) {
                selectorOptionItem.resetToDefaultValue();
            }
        }
    }

    public void setOptions(@NonNull List<SelectorOptionItem> options) {
        mOptions = ListUtils.toArrayList(options);
    }

    public void setSubType(@NonNull String subType) {
        this.mSubType = subType;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The base class fills the Bundle with its own state first; the subclass keys are added
        // after, and the whole Bundle is written as one parcel entry, so readFromBundle must use
        // the same keys.
        Bundle in = super.writeToParcel(new Bundle());
        in.putString("mSubType", mSubType);
        in.putParcelableArrayList("mOptions", mOptions);
        dest.writeBundle(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
