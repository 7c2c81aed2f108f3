/*
 * Holds one template category, made of an id, a name, a default flag and a UUID. It is loaded from
 * a database row, rebuilt from a parcel, or set field by field. The name is read back through
 * SecureString.createSecureString, including in toString, while writeToParcel writes the stored
 * value. Parcel writing and reading rely on a fixed field order rather than on keys.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.item.Item;
import com.dormeren.smartms.lib.template.security.SecureString;

public class TemplateCategoryItem extends Item implements Parcelable, Cloneable {

    private static final String CLASS_NAME = "TemplateCategoryItem";
    public static final Creator<TemplateCategoryItem> CREATOR = new TemplateCategoryItemCreator();

    private String mId;
    private String mCategoryName;
    private boolean mIsDefault;
    private String mCategoryUUID;

    public TemplateCategoryItem() {
        super();
    }

    public String getCategoryName() {
        return SecureString.createSecureString(mCategoryName);
    }

    public String getCategoryUUID() {
        return mCategoryUUID;
    }

    public String getId() {
        return mId;
    }

    public boolean isIsDefault() {
        return mIsDefault;
    }

    public void setCategoryName(String mCategoryName) {
        this.mCategoryName = mCategoryName;
    }

    public void setCategoryUUID(String mCategoryUUID) {
        this.mCategoryUUID = mCategoryUUID;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public void setIsDefault(boolean mIsDefault) {
        this.mIsDefault = mIsDefault;
    }

    @Override
    public String toString() {
        return "TemplateCategoryItem{" +
                "mId='" + mId + '\'' +
                ", mCategoryName='" + getCategoryName() + '\'' +
                ", mIsDefault=" + mIsDefault +
                ", mCategoryUUID='" + mCategoryUUID + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the id, the name, the default flag as one byte (1 or 0) and the UUID, in that order.
     * The parcel constructor must read them in exactly the same order, or every field after the
     * mismatch is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mCategoryName);
        dest.writeByte(mIsDefault ? (byte) 1 : 0);
        dest.writeString(mCategoryUUID);
    }

    public TemplateCategoryItem(Cursor c) {
        this.mId = c.getString(c.getColumnIndex("_id"));
        this.mCategoryName = c.getString(c.getColumnIndex("category_name"));
        // Only the value 1 counts as default; 0 or any other number gives false.
        this.mIsDefault = c.getInt(c.getColumnIndex("is_default")) == 1;
        this.mCategoryUUID = c.getString(c.getColumnIndex("category_uuid"));
    }

    /**
     * Logs and returns null rather than throwing when super.clone raises
     * CloneNotSupportedException, so callers must check the result.
     */
    @Override
    public TemplateCategoryItem clone() {
        TemplateCategoryItem copy = null;
        try {
            copy = (TemplateCategoryItem) super.clone();
        } catch (CloneNotSupportedException e) {
            Logger.e(Pair.create(CLASS_NAME, "clone"), e, "MY_BUSINESS_TEMPLATE", "Error!");
        }
        return copy;
    }

    public TemplateCategoryItem(Parcel source) {
        this.mId = source.readString();
        this.mCategoryName = source.readString();
        // Any non-zero byte reads as true, which matches the 1 that writeToParcel writes.
        this.mIsDefault = source.readByte() != 0;
        this.mCategoryUUID = source.readString();
    }
}
