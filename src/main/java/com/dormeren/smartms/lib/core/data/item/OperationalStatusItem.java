/*
 * Models an operational status with server id, code, label, description, color and two int flags,
 * built from a cursor row, an argument list or a Parcel. Identity rests on the server id alone:
 * equals, hashCode and compare use only that value, so lists can be sorted and deduplicated by it.
 * Fields change through underscore-prefixed setters, and writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.dormeren.smartms.lib.template.item.Item;

import java.util.Comparator;

@Deprecated
public class OperationalStatusItem extends Item implements Comparator<OperationalStatusItem>, Parcelable {

    public static final Parcelable.Creator<OperationalStatusItem> CREATOR = new OperationalStatusItemCreator();

    /**
     * Row id from the _id column; unlike mServerId, it plays no part in equality or ordering.
     */
    private int mId;
    private int mServerId;
    private String mCode;
    private String mLabel;
    private String mDescription;
    private String mColor;
    /**
     * Both flags are kept as ints, not booleans, and getDefaultFiler and isAllowed return them
     * unchanged.
     */
    private int mIsDefaultFilter;
    private int mAllowed;

    public OperationalStatusItem() {
        super();
    }

    /**
     * Reads the cursor's current row; the label column is spelled Label with a capital L here,
     * unlike the other lowercase column names.
     */
    public OperationalStatusItem(Cursor os) {
        mId = os.getInt(os.getColumnIndex("_id"));
        mServerId = os.getInt(os.getColumnIndex("server_id"));
        mCode = os.getString(os.getColumnIndex("code"));
        mLabel = os.getString(os.getColumnIndex("Label"));
        mDescription = os.getString(os.getColumnIndex("description"));
        mColor = os.getString(os.getColumnIndex("color"));
        mIsDefaultFilter = os.getInt(os.getColumnIndex("default_filter"));
        mAllowed = os.getInt(os.getColumnIndex("allowed"));

    }

    public OperationalStatusItem(int id, int serverId, String code, String label, String description, String color, int isDefaultFilter, int isAllwoed) {
        super();
        mId = id;
        mServerId = serverId;
        mCode = code;
        mLabel = label;
        mDescription = description;
        mColor = color;
        mIsDefaultFilter = isDefaultFilter;
        mAllowed = isAllwoed;
    }

    /**
     * Reads in the order writeToParcel writes: two ints, four strings, then two ints.
     */
    public OperationalStatusItem(Parcel source) {
        mId = source.readInt();
        mServerId = source.readInt();
        mCode = source.readString();
        mLabel = source.readString();
        mDescription = source.readString();
        mColor = source.readString();
        mIsDefaultFilter = source.readInt();
        mAllowed = source.readInt();
    }

    /**
     * Orders ascending by server id through subtraction; for example, ids 3 and 7 give -4, so 3
     * sorts first, and equal ids give 0, in line with equals.
     */
    @Override
    public int compare(OperationalStatusItem arg0, OperationalStatusItem arg1) {
        return (int) ((long) arg0.getServerId() - (long) arg1.getServerId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void _setAllowed(int allowed) {
        mAllowed = allowed;
    }

    public void _setCode(String code) {
        mCode = code;
    }

    public void _setColor(String color) {
        mColor = color;
    }

    public void _setDefaultFiler(int defaultFiler) {
        mIsDefaultFilter = defaultFiler;
    }

    public void _setDescription(String description) {
        mDescription = description;
    }

    public void _setId(int id) {
        mId = id;
    }

    public void _setLabel(String label) {
        mLabel = label;
    }

    public void _setServerId(int serverId) {
        mServerId = serverId;
    }

    /**
     * Two items are equal when they have exactly the same class and share a server id, whatever
     * their labels or colors; for example, two items with server id 5 and different codes are
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        try {
            OperationalStatusItem p = (OperationalStatusItem) obj;
            if (mServerId == p.getServerId()) {
                return true;
            } else {
                return false;
            }
        } catch (ClassCastException e) {
            return false;
        }
    }

    public String getCode() {
        return mCode;
    }

    public String getColor() {
        return mColor;
    }

    public int getDefaultFiler() {
        return mIsDefaultFilter;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getServerId() {
        return mServerId;
    }

    @Override
    public int hashCode() {
        // consistent with equals(), which compares server ids only
        return mServerId;
    }

    /**
     * Returns the raw int flag rather than a boolean.
     */
    public int isAllowed() {
        return mAllowed;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("OperationalStatusItem [id=");
        builder.append(mId);
        builder.append(", serverId=");
        builder.append(mServerId);
        builder.append(", code=");
        builder.append(mCode);
        builder.append(", label=");
        builder.append(mLabel);
        builder.append(", description=");
        builder.append(mDescription);
        builder.append(", color=");
        builder.append(mColor);
        builder.append(", IsDefaultFilter= ");
        builder.append(mIsDefaultFilter);
        builder.append(", Allowed= ");
        builder.append(mAllowed);
        builder.append("]");
        return builder.toString();
    }

    /**
     * The field order here defines the Parcel layout that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeInt(mServerId);
        dest.writeString(mCode);
        dest.writeString(mLabel);
        dest.writeString(mDescription);
        dest.writeString(mColor);
        dest.writeInt(mIsDefaultFilter);
        dest.writeInt(mAllowed);
    }
}
