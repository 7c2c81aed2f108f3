/*
 * Holds a drawing widget's background attachment, read as defaults from the widget JSON, and the
 * attachment the user supplied, which parseData fills. Both the default and the current attachment
 * consist of a file reference, a file name and a MIME type. Parceling packs all six strings into
 * the Bundle produced by the base writeToParcel, and readFromBundle restores them under the same
 * keys.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DoodleItem extends BaseMBWidgetItem {

    private static final String CLASS_NAME = "DoodleItem";

    /**
     * Defaults come from the optional background object; without it they stay null.
     */
    private String mDefaultAttachmentFile;
    private String mDefaultFileName;
    private String mDefaultMimeType;
    /**
     * The current attachment fields are set only by parseData, the setters or a restored Bundle.
     */
    private String mAttachmentFile;
    private String mFileName;
    private String mMimeType;

    public DoodleItem(Parcel in) {
        super(in);
    }

    public DoodleItem(@NonNull JSONObject widgetJSON) {
        super(widgetJSON);
        JSONObject backgroundJSON = widgetJSON.optJSONObject("background");
        // With no background object none of the three defaults is assigned.
        if (backgroundJSON != null) {
            mDefaultAttachmentFile = backgroundJSON.optString("attachmentFile");
            mDefaultFileName = backgroundJSON.optString("fileName");
            mDefaultMimeType = backgroundJSON.optString("mimeType");
        }
    }

    @Override
    public void readFromBundle(@NonNull Bundle bFrom) {
        // Keys match those written in writeToParcel; a key absent from the Bundle yields null.
        super.readFromBundle(bFrom);
        mDefaultAttachmentFile = bFrom.getString("mDefaultAttachmentFile");
        mDefaultFileName = bFrom.getString("mDefaultFileName");
        mDefaultMimeType = bFrom.getString("mDefaultMimeType");
        mAttachmentFile = bFrom.getString("mAttachmentFile");
        mFileName = bFrom.getString("mFileName");
        mMimeType = bFrom.getString("mMimeType");
    }

    @Nullable
    @Override
    public ClassLoader getClassLoader() {
        return Thread.currentThread().getContextClassLoader();
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        // The base fields go into the Bundle first; these six keys are added on top before the
        // Bundle is written.
        Bundle bundle = super.writeToParcel(new Bundle());

        bundle.putString("mDefaultAttachmentFile", mDefaultAttachmentFile);
        bundle.putString("mDefaultFileName", mDefaultFileName);
        bundle.putString("mDefaultMimeType", mDefaultMimeType);
        bundle.putString("mAttachmentFile", mAttachmentFile);
        bundle.putString("mFileName", mFileName);
        bundle.putString("mMimeType", mMimeType);

        parcel.writeBundle(bundle);
    }

    @NonNull
    public String getDefaultAttachmentFile() {
        return mDefaultAttachmentFile;
    }

    @NonNull
    public String getDefaultFileName() {
        return mDefaultFileName;
    }

    @NonNull
    public String getDefaultMimeType() {
        return mDefaultMimeType;
    }

    @NonNull
    public String getAttachmentFile() {
        return mAttachmentFile;
    }

    public void setAttachmentFile(@NonNull String attachmentFile) {
        mAttachmentFile = attachmentFile;
    }

    public void setDefaultAttachmentFile(@NonNull String defaultAttachmentFile) {
        mDefaultAttachmentFile = defaultAttachmentFile;
    }

    public void setDefaultFileName(@NonNull String defaultFileName) {
        mDefaultFileName = defaultFileName;
    }

    public void setDefaultMimeType(@NonNull String defaultMimeType) {
        mDefaultMimeType = defaultMimeType;
    }

    @NonNull
    public String getFileName() {
        return mFileName;
    }

    public void setFileName(@NonNull String fileName) {
        mFileName = fileName;
    }

    @NonNull
    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(@NonNull String mimeType) {
        mMimeType = mimeType;
    }

    @Override
    public void parseData(@NonNull String widgetData) {
        Logger.d(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESS", "parse widget data");
        try {
            // getString throws when a key is missing, and the fields are assigned one at a time.
            // Data without fileName therefore updates mAttachmentFile but leaves mFileName and
            // mMimeType at their earlier values.
            JSONObject jsonObject = new JSONObject(widgetData);
            mAttachmentFile = jsonObject.getString("attachmentFile");
            mFileName = jsonObject.getString("fileName");
            mMimeType = jsonObject.getString("mimeType");
        } catch (JSONException e) {
            // The failure is only logged, and the caller gets no signal that parsing stopped
            // early.
            Logger.w(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESSWIDGET",
                "An error occurred when parsing data json");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DoodleItem> CREATOR = new Parcelable.Creator<DoodleItem>() {

        @Override
        public DoodleItem createFromParcel(Parcel source) {
            // Rebuilds the item through the Parcel constructor, which hands the source to the base
            // class.
            return new DoodleItem(source);
        }

        @Override
        public DoodleItem[] newArray(int size) {
            return new DoodleItem[size];
        }
    };
}
