/*
 * Represents one filter on a process tab: the tab, a FILTER_TYPE_BY_* kind and a data string.
 * ContentValues, the Cursor constructor and the Parcel all carry the same four fields. Equality
 * and hashing use only tab, type and data, so filters that differ only in id count as equal, and a
 * HashSet keeps just one of them.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.dormeren.smartms.lib.template.item.Item;
import com.dormeren.smartms.lib.template.security.SecureString;

public class ProcessFilterItem extends Item implements Parcelable {
    public static final int FILTER_TYPE_BY_OWNER_NAME = 1;
    public static final int FILTER_TYPE_BY_INITIATOR_NAME = 2;
    public static final int FILTER_TYPE_BY_RECEIVER_NAME = 3;
    /**
     * The numbers are not in declaration order: start date is 4 and due date is 5.
     */
    public static final int FILTER_TYPE_BY_DUE_DATE = 5;
    public static final int FILTER_TYPE_BY_START_DATE = 4;
    public static final int FILTER_TYPE_BY_PRIORITY = 6;
    public static final int FILTER_TYPE_BY_CATEGORY = 7;
    public static final Parcelable.Creator<ProcessFilterItem> CREATOR = new ProcessFilterItemCreator();
    private String mId;
    private int mProcessTab;
    /**
     * one of the FILTER_TYPE_BY_* constants
     */
    private int mType;
    private String mData;

    /**
     * Puts the raw mData, not the value getData returns.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("_id", mId);
        cv.put("process_tab", mProcessTab);
        cv.put("type", mType);
        cv.put("data", mData);
        return cv;
    }

    public String getData() {
        return SecureString.createSecureString(mData);
    }

    public String getId() {
        return mId;
    }

    public int getProcessTab() {
        return mProcessTab;
    }

    public int getType() {
        return mType;
    }

    public void setData(String data) {
        mData = data;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setProcessTab(int processTab) {
        mProcessTab = processTab;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * Prints mData raw, not through getData.
     */
    public String toString() {
        return "ProcessFilterItem{"
                + "mId = " + mId + ", "
                + "mProcessTab =" + mProcessTab + ", "
                + "mType =" + mType + ", "
                + "mData =" + mData
                + "}";
    }

    /****************
     * PARCELABLE
     *********************/

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, tab, type, data is the contract with the Parcel constructor.
        dest.writeString(mId);
        dest.writeInt(mProcessTab);
        dest.writeInt(mType);
        dest.writeString(mData);
    }

    public ProcessFilterItem(Cursor cursor) {
        mId = cursor.getString(cursor.getColumnIndex("_id"));
        mProcessTab = cursor.getInt(cursor.getColumnIndex("process_tab"));
        mType = cursor.getInt(cursor.getColumnIndex("type"));
        // A null data column leaves mData null, which equals and hashCode handle as a value of its
        // own.
        int data = cursor.getColumnIndex("data");
        if (!cursor.isNull(data))
            mData = cursor.getString(data);
    }

    public ProcessFilterItem(Parcel parcel) {
        mId = parcel.readString();
        mProcessTab = parcel.readInt();
        mType = parcel.readInt();
        mData = parcel.readString();
    }

    public ProcessFilterItem() {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ProcessFilterItem that = (ProcessFilterItem) o;

        // mId is not compared: filters with tab 1, type 7 and data "x" are equal even with ids "a"
        // and "b".
        if (mProcessTab != that.mProcessTab) return false;
        if (mType != that.mType) return false;
        // Two null data values are equal. A null against a non-null value is unequal in both
        // directions, because mData.equals(null) returns false.
        if (mData == null && that.mData == null|| (mData != null && mData.equals(that.mData))) {
            return true;
        }
        return false;

    }

    /**
     * The hash is taken from tab, type and data, and null data hashes to 0.
     */
    @Override
    public int hashCode() {
        // Example: tab 1, type 2 and null data give 31*1+2=33, then 31*33+0=1023. Equal items
        // always get equal hashes, since both methods use the same three fields.
        int result = mProcessTab;
        result = 31 * result + mType;
        result = 31 * result + (mData != null ? mData.hashCode() : 0);
        return result;
    }
}
