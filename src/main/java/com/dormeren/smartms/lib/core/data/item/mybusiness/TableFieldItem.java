/*
 * Models a table widget whose layout comes from JSON: a first column with optional numbering and
 * fixed row labels, column and optional footer definitions kept as raw JSON arrays, a subtype and
 * a row limit. Cell data arrives separately through parseData as a JSON array that is stored
 * unparsed. For parceling, the three JSON arrays are turned into strings and rebuilt by
 * readFromBundle, with an empty string marking an array that was unset.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableFieldItem extends BaseMBWidgetItem {

    private static final String CLASS_NAME = "TableFieldItem";

    /**
     * Taken from "number" inside the "firstColumn" object.
     */
    private boolean mNumber;
    /**
     * Labels of the fixed rows, taken from "rows" inside "firstColumn", in JSON order.
     */
    private ArrayList<String> mRows;
    private int mMaxRows;
    private String mSubType;
    private JSONArray mColumns;
    private JSONArray mFooter;
    private JSONArray mDataJSONArray;

    public TableFieldItem(@Nullable JSONObject jsonData) {
        super(jsonData);
        // A null definition leaves every field unset: null arrays and lists, false and 0.
        if (jsonData == null) {
            Logger.w(Pair.create(CLASS_NAME, "TableFieldItem"), "MY_BUSINESSWIDGET", "Instance created with json = null.");
            return;
        }
        JSONObject leftColumnData = jsonData.optJSONObject("firstColumn");
        this.mNumber = leftColumnData.optBoolean("number");
        JSONArray rowsJSONArray = leftColumnData.optJSONArray("rows");
        mRows = new ArrayList<>();
        for (int i = 0; i < rowsJSONArray.length(); i++) {
            // Every index is converted through optString and added, so the label count equals the
            // JSON array length.
            String rowLabel = rowsJSONArray.optString(i);
            mRows.add(rowLabel);
        }
        this.mSubType = jsonData.optString("subType");
        // optInt gives 0 when "maxRows" is missing or not numeric.
        this.mMaxRows = jsonData.optInt("maxRows");
        this.mColumns = jsonData.optJSONArray("columns");
        // Without a "footer" key mFooter stays null, which writeToParcel stores as an empty
        // string.
        if (jsonData.has("footer")) {
            this.mFooter = jsonData.optJSONArray("footer");
        }

    }

    public TableFieldItem(Parcel in) {
        super(in);
    }

    @Nullable
    @Override
    public ClassLoader getClassLoader() {
        return Thread.currentThread().getContextClassLoader();
    }

    @NonNull
    public JSONArray getColumns() {
        // Returns the stored JSONArray itself, so changes made to it change this item.
        return mColumns;
    }

    @Nullable
    public JSONArray getDataJSONArray() {
        return mDataJSONArray;
    }

    @Nullable
    public JSONArray getFooter() {
        return mFooter;
    }

    public int getMaxRows() {
        return mMaxRows;
    }

    @NonNull
    public ArrayList<String> getRows() {
        return ListUtils.toArrayList(mRows);
    }

    @NonNull
    public String getSubType() {
        return mSubType;
    }

    public boolean isNumber() {
        return mNumber;
    }

    @Override
    public void parseData(@NonNull String dataJson) {
        try {
            // Keeps the data as a raw JSONArray. If the text is not a valid array, the previous
            // data stays and a warning is logged.
            mDataJSONArray = new JSONArray(dataJson);

        } catch (JSONException e) {
            Logger.w(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESSWIDGET", "An error occurred when creating new JsonArray from data");
        }
    }

    @Override
    public void readFromBundle(@NonNull Bundle in) {
        super.readFromBundle(in);
        mNumber = in.getBoolean("mNumber");
        mRows = in.getStringArrayList("mRows");
        mSubType = in.getString("mSubType");
        mMaxRows = in.getInt("mMaxRows");
        // One try covers all three arrays: if the columns fail to parse, footer and data are not
        // read at all. An empty or missing string leaves that field as it was.
        try {
            String columns = in.getString("mColumns");
            if (!StringUtils.isNullOrEmpty(columns)) {
                mColumns = new JSONArray(columns);
            }
            String footer = in.getString("mFooter");
            if (!StringUtils.isNullOrEmpty(footer)) {
                mFooter = new JSONArray(footer);
            }
            String data = in.getString("mDataJSONArray");
            if (!StringUtils.isNullOrEmpty(data)) {
                mDataJSONArray = new JSONArray(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static final Parcelable.Creator<TableFieldItem> CREATOR = new Parcelable.Creator<TableFieldItem>() {
        @Override
        public TableFieldItem createFromParcel(Parcel in) {
            return new TableFieldItem(in);
        }

        @Override
        public TableFieldItem[] newArray(int size) {
            return new TableFieldItem[size];
        }
    };

    public void setColumns(@NonNull JSONArray columns) {
        this.mColumns = columns;
    }

    public void setMaxRows(int maxRows) {
        this.mMaxRows = maxRows;
    }

    public void setNumber(boolean number) {
        this.mNumber = number;
    }

    public void setRows(@NonNull ArrayList<String> rows) {
        this.mRows = ListUtils.toArrayList(rows);
    }

    public void setSubType(@NonNull String subType) {
        this.mSubType = subType;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The base class fills the Bundle first, then the table fields are added and the Bundle is
        // written as one parcel entry.
        Bundle in = super.writeToParcel(new Bundle());
        in.putBoolean("mNumber", mNumber);
        in.putStringArrayList("mRows", mRows);
        in.putString("mSubType", mSubType);
        in.putInt("mMaxRows", mMaxRows);
        // Null arrays are written as empty strings, which readFromBundle skips, so a null field
        // stays null after the round trip.
        in.putString("mColumns", mColumns == null ? "" : mColumns.toString());
        in.putString("mFooter", mFooter == null ? "" : mFooter.toString());
        in.putString("mDataJSONArray", mDataJSONArray == null ? "" : mDataJSONArray.toString());
        dest.writeBundle(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
