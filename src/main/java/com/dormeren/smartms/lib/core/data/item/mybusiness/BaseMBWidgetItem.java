/*
 * Base for form widgets built either from a JSON definition or from a Parcel that holds a Bundle.
 * The JSON constructor fills the identity, grid, conditional display, conditional duplication and
 * display position fields, with defaults for absent keys. writeToParcel(Bundle) and readFromBundle
 * mirror each other key by key, so a widget keeps its state across parcelling. Subclasses supply
 * parseData and the class loader used to read the Bundle. Conditional display calls are passed on
 * to the ConditionalDisplayItem, some only when it reports itself enabled, and a widget without
 * one counts as having valid conditions.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import app.media.StringUtil;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.dormeren.smartms.lib.core.data.item.mybusiness.conditionaldisplay.ConditionalDisplayItem;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.item.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseMBWidgetItem extends Item implements Parcelable {
    private static final String CLASS_NAME = "BaseMBWidgetItem";

    protected String mDisplayPositionUUID;
    /**
     * Never read from JSON, so it stays 0 until setBlockRange is called, although it is still
     * written to and read from the Bundle.
     */
    protected int mBlockRange;
    protected String mUuid;
    protected String mType;
    protected String mLabel;
    protected String mHelp;
    protected boolean mRequired;
    protected boolean mMaskEmpty;
    protected int mStartColumn;
    protected int mColumnSpan;
    protected int mRowNumber;
    protected ConditionalDisplayItem mConditionalDisplay;
    /**
     * Set before either constructor body runs, so it stays false unless the JSON or the Bundle
     * sets it.
     */
    protected boolean mConditionalDuplicationEnabled = false;
    /**
     * Stays null, not empty, when the JSON holds no non-blank blacklisted UUID.
     */
    protected ArrayList<String> mBlacklistedWidgets;
    protected boolean mUseInProcessLabel;
    protected boolean mVisible;
    protected String mBottomWidgetType;

    public BaseMBWidgetItem(JSONObject json) {
        if (json != null) {
            mUuid = json.optString("uuid");
            mType = json.optString("type");
            mLabel = json.optString("label");
            mHelp = json.optString("help");
            // Absent keys fall back to false for the booleans and to the empty string for the
            // optString fields.
            mRequired = json.optBoolean("required", false);
            mMaskEmpty = json.optBoolean("maskEmpty");

            if (!json.isNull("gridLocation")) {
                JSONObject locationJSONObject = json.optJSONObject("gridLocation");
                mStartColumn = locationJSONObject.optInt("startColumn");
                mColumnSpan = locationJSONObject.optInt("columnSpan");
                mRowNumber = locationJSONObject.optInt("rowNumber");
            }

            if (!json.isNull("conditionalDisplay")) {
                JSONObject conditionalDisplayJSONObject = json.optJSONObject("conditionalDisplay");
                mConditionalDisplay = new ConditionalDisplayItem(conditionalDisplayJSONObject);

            }

            if (!json.isNull("conditionalDuplication")) {
                JSONObject conditionalDuplicationJSONObject = json.optJSONObject("conditionalDuplication");
                mConditionalDuplicationEnabled = conditionalDuplicationJSONObject.optBoolean("enabled");
                JSONArray blacklistedWidgetsJSONArray = conditionalDuplicationJSONObject.optJSONArray("blacklistedWidgets");
                if (blacklistedWidgetsJSONArray != null) {
                    for (int i = 0; i < blacklistedWidgetsJSONArray.length(); ++i) {
                        String blacklistedWidgetUUID = blacklistedWidgetsJSONArray.optString(i);
                        // Blank entries are skipped, so ["a", "", "b"] yields [a, b], and the list
                        // is created only when the first UUID is kept.
                        if (!StringUtil.isBlank(blacklistedWidgetUUID)) {
                            if (mBlacklistedWidgets == null) {
                                mBlacklistedWidgets = new ArrayList<>();
                            }
                            mBlacklistedWidgets.add(blacklistedWidgetUUID);
                        }
                    }
                }
            }

            mUseInProcessLabel = json.optBoolean("useInProcessLabel", false);
            // A JSON widget defaults to visible, while a Bundle missing this key restores false.
            mVisible = json.optBoolean("visible", true);

            if (!json.isNull("displayPosition")) {
                JSONObject displayPositionJsonObject = json.optJSONObject("displayPosition");
                if (displayPositionJsonObject != null) {
                    mBottomWidgetType = displayPositionJsonObject.optString("bottomWidgetType");
                    // The position's widgetUuid key is what fills mDisplayPositionUUID.
                    mDisplayPositionUUID = displayPositionJsonObject.optString("widgetUuid");
                }
            }

        } else {
            Logger.w(Pair.create(CLASS_NAME, "BaseMBWidgetItem"), "MY_BUSINESSWIDGET", "Instance created with json = null.");
        }
    }

    public BaseMBWidgetItem(Parcel in) {
        // getClassLoader runs here before any subclass field initializer or constructor body, so
        // it must not depend on subclass fields; the loader lets the Bundle rebuild the parcelled
        // ConditionalDisplayItem.
        final Bundle b = in.readBundle(getClassLoader());
        // A null Bundle leaves every field at its Java default, including mVisible as false.
        if (b != null)
            readFromBundle(b);
    }

    // Stores the widget state in a Bundle.
    public Bundle writeToParcel(Bundle b) {
        // Every key written here must be read back in readFromBundle with the same name.
        b.putInt("mBlockRange", mBlockRange);
        b.putString("mUuid", mUuid);
        b.putString("mType", mType);
        b.putString("mLabel", mLabel);
        b.putString("mHelp", mHelp);
        b.putBoolean("mRequired", mRequired);
        b.putBoolean("mMaskEmpty", mMaskEmpty);
        // Grid fields are restored in readFromBundle.
        b.putInt("mStartColumn", mStartColumn);
        b.putInt("mColumnSpan", mColumnSpan);
        b.putInt("mRowNumber", mRowNumber);
        b.putParcelable("mConditionalDisplay", mConditionalDisplay);
        b.putBoolean("mConditionalDuplicationEnabled", mConditionalDuplicationEnabled);
        b.putStringArrayList("mBlacklistedWidgets", mBlacklistedWidgets);
        b.putBoolean("mUseInProcessLabel", mUseInProcessLabel);
        b.putBoolean("mVisible", mVisible);
        b.putString("mBottomWidgetType", mBottomWidgetType);
        b.putString("mDisplayPositionUUID", mDisplayPositionUUID);
        return b;
    }

    // Restores the widget state written by writeToParcel(Bundle).
    public void readFromBundle(Bundle b) {
        // Any key missing from the Bundle yields 0, false or null instead of the JSON defaults.
        mBlockRange = b.getInt("mBlockRange");
        mUuid = b.getString("mUuid");
        mType = b.getString("mType");
        mLabel = b.getString("mLabel");
        mHelp = b.getString("mHelp");
        mRequired = b.getBoolean("mRequired");
        mMaskEmpty = b.getBoolean("mMaskEmpty");
        mStartColumn = b.getInt("mStartColumn");
        mColumnSpan = b.getInt("mColumnSpan");
        mRowNumber = b.getInt("mRowNumber");
        mConditionalDuplicationEnabled = b.getBoolean("mConditionalDuplicationEnabled");
        mConditionalDisplay = b.getParcelable("mConditionalDisplay");
        mBlacklistedWidgets = b.getStringArrayList("mBlacklistedWidgets");
        mUseInProcessLabel = b.getBoolean("mUseInProcessLabel");
        mVisible = b.getBoolean("mVisible");
        mDisplayPositionUUID = b.getString("mDisplayPositionUUID");
        mBottomWidgetType = b.getString("mBottomWidgetType");
    }

    public abstract void parseData(String data);

    public int getBlockRange() {
        return mBlockRange;
    }

    public String getType() {
        return mType;
    }

    public String getUuid() {
        return mUuid;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getHelp() {
        return mHelp;
    }

    public void setBlockRange(int blockRange) {
        mBlockRange = blockRange;
    }

    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setHelp(String help) {
        mHelp = help;
    }

    public void setRequired(boolean required) {
        mRequired = required;
    }

    public boolean getMaskEmpty() {
        return mMaskEmpty;
    }

    public void setMaskEmpty(boolean maskEmpty) {
        mMaskEmpty = maskEmpty;
    }

    public abstract ClassLoader getClassLoader();

    public int getStartColumn() {
        return mStartColumn;
    }

    public int getColumnSpan() {
        // Returns 2 for every widget; mColumnSpan is parsed and parcelled but not read here.
        return 2;
    }

    public int getRowNumber() {
        return mRowNumber;
    }

    public boolean isUsedInProcessLabel() {
        return mUseInProcessLabel;
    }

    public void setUsedInProcessLabel(boolean useInProcessLabel) {
        mUseInProcessLabel = useInProcessLabel;
    }

    public ConditionalDisplayItem getConditionalDisplay() {
        return mConditionalDisplay;
    }

    public void setConditionalDisplay(ConditionalDisplayItem conditionalDisplay) {
        mConditionalDisplay = conditionalDisplay;
    }

    /**
     * Passes the call on whenever a conditional display exists, even a disabled one, unlike the
     * data and visibility calls below.
     */
    public void setConditionalDisplayType(String widgetUUID, String type) {
        if (mConditionalDisplay != null) {
            mConditionalDisplay.setType(widgetUUID, type);
        }
    }


    public void setConditionalData(String subUUID, String subWidgetUUID, Object data) {
        if (mConditionalDisplay != null && mConditionalDisplay.isConditionalDisplayEnabled()) {
            mConditionalDisplay.setData(subUUID, subWidgetUUID, data);
        }
    }

    /**
     * A widget with no conditional display, or with a disabled one, counts as valid.
     */
    public boolean isConditionsValid() {
        if (mConditionalDisplay == null || !mConditionalDisplay.isConditionalDisplayEnabled()) {
            return true;
        }
        return mConditionalDisplay.isConditionsValid();
    }

    /**
     * Ignored unless a conditional display is present and enabled.
     */
    public void setParentVisibility(String parentUUID, boolean visible) {
        if (mConditionalDisplay != null && mConditionalDisplay.isConditionalDisplayEnabled()) {
            mConditionalDisplay.notifyConditionalDisplaySubscribers(parentUUID, visible);
        }
    }

    /**
     * May return null, and returns the stored list itself, so changes made by the caller also
     * change this widget and what it writes to the Bundle.
     */
    public List<String> getBlacklistedWidgets() {
        return mBlacklistedWidgets;
    }

    /**
     * Returns null when the widget has no conditional display.
     */
    public List<String> getConditionalDisplayUUIDs() {
        if (mConditionalDisplay == null) {
            return null;
        }
        return mConditionalDisplay.getConditionalDisplayUUIDs();
    }

    public void sortSubWidgetItemList(ArrayList<Pair<String, BaseMBWidgetItem>> subWidgetItems) {
        if (subWidgetItems != null && !subWidgetItems.isEmpty()) {
            // Sorts the caller's list in place with AbiMatcher; a null or empty list only logs a
            // warning.
            Collections.sort(subWidgetItems, new AbiMatcher());
        } else {
            Logger.w(Pair.create(CLASS_NAME, "sortSubWidgetItemList"), "MY_BUSINESS", "subWidgetsItemList is empty");
        }
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        this.mVisible = visible;
    }

    public boolean isConditionalDuplicationEnabled() {
        return mConditionalDuplicationEnabled;
    }

    public String getBottomWidgetType() {
        return mBottomWidgetType;
    }

    public String getDisplayPositionUUID() {
        return mDisplayPositionUUID;
    }
}
