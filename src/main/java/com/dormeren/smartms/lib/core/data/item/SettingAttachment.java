/*
 * Represents a settings attachment whose only field of its own is a title, stored as JSON with
 * extension json and MIME type text/json. It is tagged with attachment type 16 both in the no-arg
 * constructor and by attachmentType. The title comes from the title key of the base class's extra
 * JSON when the object is built from a cursor. It travels through parcels under the mTitle key,
 * next to the base class's own bundle data.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.media.StringUtil;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingAttachment extends BaseAttachment {
    public static final String TITLE = "title";
    public static final String EXPORT_SETTINGS_ATTACHMENT_TITLE_PREFIX = "Settings";

    public static final Parcelable.Creator<SettingAttachment> CREATOR = new SettingAttachmentCreator();
    private String mTitle;

    public SettingAttachment() {
        super();
        setAttachmentType(16);
    }

    /**
     * Builds the copy through the no-arg constructor, so the copy gets type 16, then carries over
     * the title.
     */
    @Override
    public BaseAttachment createCopy() {
        SettingAttachment copy = new SettingAttachment();
        copy.setTitle(this.mTitle);
        return copy;
    }

    @Override
    public String defaultExtension() {
        return "json";
    }

    @Override
    public String defaultMimeType() {
        return "text/json";
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public void readFromBundle(Bundle data) {
        super.readFromBundle(data);
        this.mTitle = data.getString("mTitle");
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    @Override
    public String toString() {
        return "SettingAttachment [" + super.toString() + ", mTitle ="
                + mTitle + "]";
    }

    @Override
    public int attachmentType() {
        return 16;
    }

    @Override
    public void writeBundleToParcel(Bundle data) {
        data.putString("mTitle", this.mTitle);
    }

    /**
     * If extra is blank, the title stays null; if extra is JSON without a title key, optString
     * sets the title to an empty string.
     */
    public SettingAttachment(Cursor cursor) {
        super(cursor);

        try {
            if (!StringUtil.isBlank(extra)) {
                JSONObject jsonObject = new JSONObject(extra);
                this.setTitle(jsonObject.optString(TITLE));
            }

        } catch (JSONException ignored) {
            // We are trying to parse the extra json field here, so if it cannot be parsed, we ignore.
        }

    }

    public SettingAttachment(Parcel source) {
        Bundle data = source.readBundle(Thread.currentThread().getContextClassLoader());
        if (data != null) {
            readFromBundle(data);
        }
    }

}
