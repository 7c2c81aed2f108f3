/*
 * Holds the result of a signature field: an attachment reference, a file name and a MIME type. The
 * JSON definition sets only base-class state; these three values come later, through parseData,
 * the setters or the parcel. Parceling writes them, alongside the base state, into one Bundle that
 * readFromBundle reads back.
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

public class SignatureFieldItem extends BaseMBWidgetItem {

    private static final String CLASS_NAME = "SignatureFieldItem";

    private String mSignatureAttachmentFile;
    private String mFileName;
    private String mMimeType;

    public SignatureFieldItem(@NonNull JSONObject jsonData) {
        super(jsonData);
    }

    @Nullable
    @Override
    public ClassLoader getClassLoader() {
        return Thread.currentThread().getContextClassLoader();
    }

    @Nullable
    public String getFileName() {
        return mFileName;
    }

    @Nullable
    public String getMimeType() {
        return mMimeType;
    }

    @Nullable
    public String getSignatureAttachmentFile() {
        return mSignatureAttachmentFile;
    }

    @Override
    public void parseData(@NonNull String dataJson) {
        // getString throws on a missing key, so assignment stops at the first missing one. Data
        // with "attachmentFile" and "fileName" but no "mimeType" updates the first two, keeps the
        // old MIME type and logs a warning. Malformed JSON changes nothing.
        try {
            JSONObject json = new JSONObject(dataJson);
            this.mSignatureAttachmentFile = json.getString("attachmentFile");
            this.mFileName = json.getString("fileName");
            this.mMimeType = json.getString("mimeType");
        } catch (JSONException e) {
            Logger.w(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESSWIDGET", "An error occurred when parsing data json");
        }
    }

    public SignatureFieldItem(Parcel in) {
        super(in);
    }

    @Override
    public void readFromBundle(@NonNull Bundle in) {
        super.readFromBundle(in);
        // Keys match writeToParcel; a missing key gives null.
        mSignatureAttachmentFile = in.getString("mSignatureAttachmentFile");
        mFileName = in.getString("mFileName");
        mMimeType = in.getString("mMimeType");
    }

    public static final Parcelable.Creator<SignatureFieldItem> CREATOR = new Parcelable.Creator<SignatureFieldItem>() {
        @Override
        public SignatureFieldItem createFromParcel(Parcel in) {
            return new SignatureFieldItem(in);
        }

        @Override
        public SignatureFieldItem[] newArray(int size) {
            return new SignatureFieldItem[size];
        }
    };

    public void setFileName(@NonNull String fileName) {
        this.mFileName = fileName;
    }

    public void setMimeType(@NonNull String mimeType) {
        this.mMimeType = mimeType;
    }

    public void setSignatureAttachmentFile(@NonNull String signatureAttachmentFile) {
        this.mSignatureAttachmentFile = signatureAttachmentFile;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The base class fills the Bundle first, the three strings follow, and the Bundle is
        // written as one parcel entry.
        Bundle in = super.writeToParcel(new Bundle());
        in.putString("mSignatureAttachmentFile", mSignatureAttachmentFile);
        in.putString("mFileName", mFileName);
        in.putString("mMimeType", mMimeType);
        dest.writeBundle(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
