/*
 * Stores a process category as an id with a box type and a tab. It converts the category to
 * ContentValues for the database, builds it from a Cursor row, and writes it to and reads it from
 * a Parcel. All three forms carry the same three fields, with the id under the "_id" column.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.dormeren.smartms.lib.template.item.Item;

public class ProcessCategoryItem extends Item implements Parcelable {

    /**
     * Builds items through the Parcel constructor; newArray only allocates, leaving every slot
     * null.
     */
    public static final Parcelable.Creator<ProcessCategoryItem> CREATOR = new Parcelable.Creator<ProcessCategoryItem>() {
        @Override
        public ProcessCategoryItem createFromParcel(Parcel source) {
            return new ProcessCategoryItem(source);
        }

        @Override
        public ProcessCategoryItem[] newArray(int size) {
            return new ProcessCategoryItem[size];
        }
    };
    private String mId;

    private int mBoxType;

    private int mTab;

    public ProcessCategoryItem(String id, int boxType, int tab) {
        mId = id;
        mBoxType = boxType;
        mTab = tab;
    }

    public int getBoxType() {
        return mBoxType;
    }

    /**
     * Puts the id under "_id", so writing these values sets the row key as well.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("_id", getId());
        cv.put("box_type", mBoxType);
        cv.put("tab", mTab);
        return cv;
    }

    public String getId() {
        return mId;
    }

    public int getTab() {
        return mTab;
    }

    public void setBoxType(int boxType) {
        mBoxType = boxType;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setTab(int tab) {
        mTab = tab;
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
        // The order id, box type, tab must match the reads in the Parcel constructor.
        dest.writeString(mId);
        dest.writeInt(mBoxType);
        dest.writeInt(mTab);
    }

    /**
     * None of the three columns is null-checked, and each must be in the cursor's projection.
     */
    public ProcessCategoryItem(Cursor cursor) {
        mId = cursor.getString(cursor.getColumnIndex("_id"));
        mBoxType = cursor.getInt(cursor.getColumnIndex("box_type"));
        mTab = cursor.getInt(cursor.getColumnIndex("tab"));
    }

    public ProcessCategoryItem(Parcel parcel) {
        mId = parcel.readString();
        mBoxType = parcel.readInt();
        mTab = parcel.readInt();
    }
}
