/*
 * Holds one template's metadata as a mutable bean that is filled from a database Cursor row, from
 * an Android Parcel, or through setters. Parcelling is positional, so writeToParcel and the Parcel
 * constructor must write and read the fields in exactly the same order and types. Identity in
 * equals and hashCode rests on the template UUID alone. The class is also its own Comparator,
 * ordering items by last usage with the most recent first.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.item.Item;
import com.dormeren.smartms.lib.template.security.SecureString;

import java.util.Comparator;

import app.media.StringUtil;

/**
 * Because the item is its own Comparator, any instance, even a blank one from the no-argument
 * constructor, can be handed to a sort; compare never reads the instance's own fields.
 */
public class TemplateItem extends Item implements Parcelable, Cloneable, Comparator<TemplateItem> {
    public static final String COLUMN_LAST_USAGE_DATE = "last_usage_date";
    private static final String CLASS_NAME = "TemplateItem";
    /**
     * Android looks up this static CREATOR field to rebuild instances; createFromParcel delegates
     * to the Parcel constructor, so that constructor's read order governs.
     */
    public static final Creator<TemplateItem> CREATOR = new Creator<TemplateItem>() {
		@Override
		public TemplateItem createFromParcel(Parcel source) {
			return new TemplateItem(source);
		}

		@Override
		public TemplateItem[] newArray(int size) {
			return new TemplateItem[size];
		}

	};
    private String mId;
    /**
     * Sole basis of equals and hashCode; outside the class it is reachable only through
     * getTemplateUUID, which passes it through SecureString.createSecureString.
     */
    private String mTemplateUUID;
    private String mLabel;
    private String mDescription;
    /**
     * Stays 0 when the row's version column is NULL, because the Cursor constructor skips the read
     * in that case.
     */
    private int mVersion;
    private String mIcon;
    private boolean mCanRepeat;
    private boolean mFavoriteSet;
    private long mFavoriteRank;
    private int mDownloadedVersion;
    private String mSystemCreationDate;
    private String mSystemModificationDate;
    /**
     * Stored as text but compared as a decimal long in compare; a blank value counts as 0 and
     * sorts last.
     */
    private String mLastUsageDate;
    private String mCategoryName;
    private String mCategoryUUID;

    public TemplateItem() {
        super();
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. The category UUID comes before
     * the category name in both, unlike the field declaration order. Booleans travel as single
     * bytes, and any non-zero byte reads as true.
     */
    public TemplateItem(final Parcel source) {
        super();
        mId = source.readString();
        mTemplateUUID = source.readString();
        mLabel = source.readString();
        mDescription = source.readString();
        mVersion = source.readInt();
        mIcon = source.readString();
        mCanRepeat = source.readByte() != 0;
        mFavoriteSet = source.readByte() != 0;
        mFavoriteRank = source.readLong();
        mDownloadedVersion = source.readInt();
        mSystemCreationDate = source.readString();
        mSystemModificationDate = source.readString();
        mLastUsageDate = source.readString();
        mCategoryUUID = source.readString();
        mCategoryName = source.readString();
    }

    /**
     * Reads the current row by column name, so the cursor must already be on a row. Every named
     * column, including ref_category_uuid and category_name, must be in the projection, and the
     * columns may come in any order.
     */
    public TemplateItem(final Cursor cursor) {
        mId = cursor.getString(cursor.getColumnIndex("_id"));
        mTemplateUUID = cursor.getString(cursor.getColumnIndex("template_uuid"));
        mLabel = cursor.getString(cursor.getColumnIndex("label"));
        mDescription = cursor.getString(cursor.getColumnIndex("description"));
        mCategoryUUID = cursor.getString(cursor.getColumnIndex("ref_category_uuid"));
        mCategoryName = cursor.getString(cursor.getColumnIndex("category_name"));
        final int idxVersion = cursor.getColumnIndex("version");
        // The isNull guard keeps mVersion at its default 0 for a NULL column instead of depending
        // on what getInt returns for NULL.
        if (!cursor.isNull(idxVersion)) mVersion = cursor.getInt(idxVersion);
        mIcon = cursor.getString(cursor.getColumnIndex("icon"));
        // Only an exact value of 1 counts as true; 0 or any other number gives false.
        mCanRepeat = 1 == cursor.getInt(cursor.getColumnIndex("can_repeat"));
        mFavoriteSet = 1 == cursor.getInt(cursor.getColumnIndex("favorite_set"));
        mFavoriteRank = cursor.getLong(cursor.getColumnIndex("favorite_rank"));
        mDownloadedVersion = cursor.getInt(cursor.getColumnIndex("downloaded_version"));
        mSystemCreationDate = cursor.getString(cursor.getColumnIndex("system_creation_date"));
        mSystemModificationDate = cursor.getString(cursor.getColumnIndex("system_modification_date"));
        mLastUsageDate = cursor.getString(cursor.getColumnIndex("last_usage_date"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public TemplateItem clone() {
        TemplateItem template = null;
        try {
            template = (TemplateItem) super.clone();
        } catch (final CloneNotSupportedException e) {
            Logger.e(Pair.create(CLASS_NAME, "clone"), e, "MY_BUSINESS_TEMPLATE", "Error!");
        }
        return template;
    }

    @Override
    public int compare(final TemplateItem lhs, final TemplateItem rhs) {
        final long date1 = StringUtil.isBlank(lhs.getLastUsageDate()) ? 0 : Long.parseLong(lhs.getLastUsageDate()) ;
        final long date2 = StringUtil.isBlank(rhs.getLastUsageDate()) ? 0 : Long.parseLong(rhs.getLastUsageDate());
        return Long.compare(date2, date1);
    }

    @Override
    public boolean equals(final Object object) {
        if (object == null) return false;
        if (getClass() != object.getClass()) return false;

        final TemplateItem template = (TemplateItem) object;
        return template.getTemplateUUID().equals(mTemplateUUID);
    }

    public boolean getCanRepeat() {
        return mCanRepeat;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public String getCategoryUUID() {
        return mCategoryUUID;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getDownloadedVersion() {
        return mDownloadedVersion;
    }

    public long getFavoriteRank() {
        return mFavoriteRank;
    }

    public boolean getFavoriteSet() {
        return mFavoriteSet;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getLastUsageDate() {
        return mLastUsageDate;
    }

    public String getSystemCreationDate() {
        return mSystemCreationDate;
    }

    public String getSystemModificationDate() {
        return mSystemModificationDate;
    }

    /**
     * Returns the UUID through SecureString.createSecureString rather than as the raw field.
     * equals and toString take this path, while hashCode and writeToParcel use mTemplateUUID
     * directly.
     */
    public String getTemplateUUID() {
        return SecureString.createSecureString(mTemplateUUID);
    }
    public int getVersion() {
        return mVersion;
    }

    @Override
    public int hashCode() {
        // Hashes only the raw UUID, with 0 for null, matching the UUID-only equals.
        return mTemplateUUID != null ? mTemplateUUID.hashCode() : 0;
    }

    public void setCanRepeat(final boolean canRepeat) {
        mCanRepeat = canRepeat;
    }

    public void setCategoryName(final String categoryName) {
        mCategoryName = categoryName;
    }

    public void setCategoryUUID(final String categoryUUID) {
        mCategoryUUID = categoryUUID;
    }

    public void setDescription(final String description) {
        mDescription = description;
    }

    public void setDownloadedVersion(final int downloadedVersion) {
        mDownloadedVersion = downloadedVersion;
    }

    public void setFavoriteRank(final long favoriteRank) {
        mFavoriteRank = favoriteRank;
    }

    public void setFavoriteSet(final boolean favoriteSet) {
        mFavoriteSet = favoriteSet;
    }

    public void setIcon(final String icon) {
        mIcon = icon;
    }

    public void setId(final String id) {
        mId = id;
    }

    public void setLabel(final String label) {
        mLabel = label;
    }

    public void setLastUsageDate(final String lastUsageDate) {
        mLastUsageDate = lastUsageDate;
    }

    public void setSystemCreationDate(final String systemCreationDate) {
        mSystemCreationDate = systemCreationDate;
    }

    public void setSystemModificationDate(final String systemModificationDate) {
        mSystemModificationDate = systemModificationDate;
    }

    public void setTemplateUUID(final String templateUUID) {
        mTemplateUUID = templateUUID;
    }

    public void setVersion(final int version) {
        mVersion = version;
    }

    @Override
    public String toString() {
        return "TemplateItem{" +
                "mId='" + mId + '\'' +
                ", mTemplateUUID='" + getTemplateUUID() + '\'' +
                ", mLabel='" + mLabel + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mVersion=" + mVersion +
                ", mIcon='" + mIcon + '\'' +
                ", mCanRepeat=" + mCanRepeat +
                ", mFavoriteSet=" + mFavoriteSet +
                ", mFavoriteRank=" + mFavoriteRank +
                ", mDownloadedVersion=" + mDownloadedVersion +
                ", mSystemCreationDate='" + mSystemCreationDate + '\'' +
                ", mSystemModificationDate='" + mSystemModificationDate + '\'' +
                ", mLastUsageDate='" + mLastUsageDate + '\'' +
                ", mCategoryUUID='" + mCategoryUUID + '\'' +
                ", mCategoryName='" + mCategoryName + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mId);
        dest.writeString(mTemplateUUID);
        dest.writeString(mLabel);
        dest.writeString(mDescription);
        dest.writeInt(mVersion);
        dest.writeString(mIcon);
        dest.writeByte((byte) (mCanRepeat ? 1 : 0));
        dest.writeByte((byte) (mFavoriteSet ? 1 : 0));
        dest.writeLong(mFavoriteRank);
        dest.writeInt(mDownloadedVersion);
        dest.writeString(mSystemCreationDate);
        dest.writeString(mSystemModificationDate);
        dest.writeString(mLastUsageDate);
        dest.writeString(mCategoryUUID);
        dest.writeString(mCategoryName);
    }
}
