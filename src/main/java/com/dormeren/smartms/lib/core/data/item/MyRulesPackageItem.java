/*
 * Holds one rules package as a mutable data item that can be filled from a database cursor row, by
 * Gson through the SerializedName keys, or from a Parcel, and can be written back to a Parcel. The
 * cursor and Parcel constructors set all ten fields, while the eight annotated fields carry the
 * JSON key names. getLocalizedLabel picks a label for the device locale from a JSON map kept as a
 * string, and falls back to the plain label. writeToParcel and the Parcel constructor must list
 * the fields in the same order.
 */
package com.dormeren.smartms.lib.core.data.item;

import com.google.gson.annotations.SerializedName;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.template.item.Item;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRulesPackageItem extends Item implements Parcelable {

    /**
     * Parcelable creator that the platform uses to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<MyRulesPackageItem> CREATOR = new MyRulesPackageItemCreator();

    /**
     * The JSON keys differ from the field names, and MobileUri maps to mUserUri, so a JSON payload
     * must use these exact keys for Gson to fill the fields.
     */
    @SerializedName("Type")
    private String mType;
    @SerializedName("Label")
    private String mLabel;
    @SerializedName("Description")
    private String mDescription;
    @SerializedName("MobileUri")
    private String mUserUri;
    @SerializedName("PackageUuid")
    private String mPackageUuid;
    /**
     * A JSON object kept as raw text that maps locale strings to labels; getLocalizedLabel parses
     * it again on every call.
     */
    @SerializedName("TranslatedLabels")
    private String mTranslatedLabels;
    @SerializedName("LastModificationDate")
    private String mLastModificationDate;
    @SerializedName("IconTimestamp")
    private String mIconTimestamp;

    /**
     * These two fields carry no SerializedName key and are set by the cursor and Parcel
     * constructors or by the setters.
     */
    private int mId;
    private boolean mIsFavorite;

    /**
     * Reads the cursor's current row, so the caller must move the cursor to the wanted row first.
     * is_favorite is stored as an int and only the value 1 counts as favorite, so 2 or -1 read as
     * false.
     */
    public MyRulesPackageItem(Cursor rulesPackageUserItem) {
        mId = rulesPackageUserItem.getInt(rulesPackageUserItem.getColumnIndex("_id"));
        mPackageUuid = rulesPackageUserItem.getString(rulesPackageUserItem.getColumnIndex("package_uuid"));
        mType = rulesPackageUserItem.getString(rulesPackageUserItem.getColumnIndex("type"));
        mLabel = rulesPackageUserItem.getString(rulesPackageUserItem.getColumnIndex("label"));
        mDescription = rulesPackageUserItem.getString(rulesPackageUserItem.getColumnIndex("description"));
        mUserUri = rulesPackageUserItem.getString(rulesPackageUserItem.getColumnIndex("user_uri"));
        mTranslatedLabels = rulesPackageUserItem.getString(rulesPackageUserItem.getColumnIndex("translated_labels"));
        mLastModificationDate = rulesPackageUserItem.getString(rulesPackageUserItem.getColumnIndex("last_modification_date"));
        mIconTimestamp = rulesPackageUserItem.getString(rulesPackageUserItem.getColumnIndex("icon_timestamp"));
        mIsFavorite = rulesPackageUserItem.getInt(rulesPackageUserItem.getColumnIndex("is_favorite")) == 1;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getIconTimestamp() {
        return mIconTimestamp;
    }

    public int getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getLastModificationDate() {
        return mLastModificationDate;
    }

    /**
     * Returns the translated label for the current locale if there is one, otherwise mLabel. The
     * key is the locale's toString form: with translated labels {"fr_FR":"Règles"} and locale
     * fr_FR it returns Règles, while locale en_US finds no key, optString yields the empty default
     * and mLabel is returned. Null or empty translated labels skip parsing entirely.
     */
    public String getLocalizedLabel(Context context) {
        if (!TextUtils.isEmpty(mTranslatedLabels)) {
            try {
                JSONObject jsonObject = new JSONObject(mTranslatedLabels);
                String label;
                // Reads the locale from a copy of the resource configuration, so the configuration
                // held by the resources is not changed.
                Configuration configuration = new Configuration(context.getResources().getConfiguration());
                label = jsonObject.optString(configuration.locale.toString(), "");
                if (!TextUtils.isEmpty(label)) {
                    return label;
                }
            } catch (JSONException e) {
                // Malformed JSON is logged, and the method then falls through to the plain label
                // instead of failing.
                STWLoggerHelper.LOGGER.e(
                        Pair.create("MyRulesPackageItem", "getLocalizedLabel"),
                        e,
                        "MY RULES",
                        "an error occurred ");
            }
        }

        return mLabel;
    }

    public String getPackageUuid() {
        return mPackageUuid;
    }

    public String getTranslatedLabels() {
        return mTranslatedLabels;
    }

    public String getType() {
        return mType;
    }

    public String getUserUri() {
        return mUserUri;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setFavorite(boolean isFavorite) {
        mIsFavorite = isFavorite;
    }

    public void setIconTimestamp(String iconTimestamp) {
        mIconTimestamp = iconTimestamp;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setLastModificationDate(String lastModificationDate) {
        mLastModificationDate = lastModificationDate;
    }

    public void setPackageUuid(String packageUuid) {
        mPackageUuid = packageUuid;
    }

    public void setTranslatedLabels(String translatedLabels) {
        mTranslatedLabels = translatedLabels;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setUserUri(String userUri) {
        mUserUri = userUri;
    }

    @Override
    public String toString() {
        return "MyRulesPackageItem [id = " + mId + ", mPackageUuid = "
                + mPackageUuid + ", mType = " + mType + ", mLabel = " + mLabel
                + ", mDescription = " + mDescription + ", mUserUri = " + mUserUri
                + ", mTranslatedLabels = " + mTranslatedLabels
                + ", lastModificationDate = " + mLastModificationDate
                + ", mIconTimestamp = " + mIconTimestamp
                + ", mIsFavorite = " + mIsFavorite + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mPackageUuid);
        dest.writeString(mType);
        dest.writeString(mLabel);
        dest.writeString(mDescription);
        dest.writeString(mUserUri);
        dest.writeString(mTranslatedLabels);
        dest.writeString(mLastModificationDate);
        dest.writeString(mIconTimestamp);
        // The boolean travels as 1 or 0; the reader treats any nonzero int as true.
        dest.writeInt(mIsFavorite ? 1 : 0);
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    public MyRulesPackageItem(Parcel source) {
        mId = source.readInt();
        mPackageUuid = source.readString();
        mType = source.readString();
        mLabel = source.readString();
        mDescription = source.readString();
        mUserUri = source.readString();
        mTranslatedLabels = source.readString();
        mLastModificationDate = source.readString();
        mIconTimestamp = source.readString();
        mIsFavorite = source.readInt() != 0;
    }

}
