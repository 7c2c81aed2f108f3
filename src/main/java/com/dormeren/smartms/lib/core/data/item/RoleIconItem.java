/*
 * Holds one role icon: a local id, a role icon id, a name, a picture string, a last-modification
 * date and a picture timestamp. It is filled by Gson from JSON, by the full constructor, by the
 * _set* setters, from a database Cursor or from a Parcel. Gson maps the four annotated fields from
 * the keys RoleIconId, Name, Picture and LastModificationDate. mId and mPictureTimeStamp carry no
 * annotation, so Gson would match them by their field names.
 */
package com.dormeren.smartms.lib.core.data.item;

import com.google.gson.annotations.SerializedName;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.dormeren.smartms.lib.template.item.Item;

public class RoleIconItem extends Item implements Parcelable {

    public static final Parcelable.Creator<RoleIconItem> CREATOR = new RoleIconItemCreator();
    @SerializedName("RoleIconId")
    private int mRoleIconId;

    @SerializedName("Name")
    private String mName;

    @SerializedName("Picture")
    private String mPicture;

    @SerializedName("LastModificationDate")
    private String mLastModificationDate;

    /**
     * Not annotated, and not printed by toString.
     */
    private String mPictureTimeStamp;

    /**
     * Row id read from "_id", kept apart from mRoleIconId, which Gson fills from RoleIconId.
     */
    private int mId;

    /**
     * The arguments map in order: id to mId, roleIconId to mRoleIconId, roleIconName to mName,
     * roleIconPath to mPicture, then the date and the timestamp.
     */
    public RoleIconItem(int id, int roleIconId, String roleIconName, String roleIconPath, String lastModificationDate,
    						String pictureTimeStamp) {
        super();
        this.mId =id;
        this.mRoleIconId =roleIconId;
        this.mName =roleIconName;
        this.mPicture =roleIconPath;
        this.mLastModificationDate =lastModificationDate;
        this.mPictureTimeStamp = pictureTimeStamp;
    }
    
    public void _setId(int id) {
        this.mId =id;
    }
    public void _setRoleIconId(int roleIconId) {
        this.mRoleIconId =roleIconId;
    }
    public void _setName(String mName) {
        this.mName =mName;
    }
    public void _setPicture(String mPicture) {
        this.mPicture =mPicture;
    }
    public void _setLastModificationDate(String mLastModificationDate) {
        this.mLastModificationDate =mLastModificationDate;
    }
    public void _setPictureTimeStamp(String pictureTimeStamp) {
        this.mPictureTimeStamp =pictureTimeStamp;
    }

    public int getId() {
        return mId;
    }

    public String getLastModificationDate() {
        return mLastModificationDate;
    }

    public String getName() {
        return mName;
    }

    public String getPicture() {
        return mPicture;
    }

    public String getPictureTimeStamp() {
        return mPictureTimeStamp;
    }

    public int getRoleIconId() {
        return mRoleIconId;
    }

    @Override
    public String toString() {
        // Lists the id, role icon id, name, picture and modification date.
        StringBuilder builder = new StringBuilder();
        builder.append("RoleIconItem [id=");
        builder.append(mId);
		builder.append(", roleIconId=");
        builder.append(mRoleIconId);
		builder.append(", name=");
        builder.append(mName);
		builder.append(", picture=");
        builder.append(mPicture);
		builder.append(", lastModificationDate=");
        builder.append(mLastModificationDate);
        builder.append("]");
        return (builder.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, role icon id, name, picture, date is the contract with the Parcel
        // constructor.
        dest.writeInt(mId);
        dest.writeInt(mRoleIconId);
        dest.writeString(mName);
        dest.writeString(mPicture);
        dest.writeString(mLastModificationDate);
    }

    /**
     * Reads "_id" as an int here. No column is checked, so each one must be in the cursor's
     * projection.
     */
    public RoleIconItem(Cursor cursor) {
        mId = cursor.getInt(cursor.getColumnIndex("_id"));
        mRoleIconId = cursor.getInt(cursor.getColumnIndex("role_icon_id"));
        mName = cursor.getString(cursor.getColumnIndex("name"));
        mPicture = cursor.getString(cursor.getColumnIndex("picture"));
        mLastModificationDate = cursor.getString(cursor.getColumnIndex("last_modification_date"));
        mPictureTimeStamp = cursor.getString(cursor.getColumnIndex("picture_timestamp"));
    }

    /**
     * Reads the same five fields in the order writeToParcel wrote them.
     */
    public RoleIconItem (Parcel parcel) {
        mId = parcel.readInt();
        mRoleIconId = parcel.readInt();
        mName = parcel.readString();
        mPicture = parcel.readString();
        mLastModificationDate = parcel.readString();
    } 

}
