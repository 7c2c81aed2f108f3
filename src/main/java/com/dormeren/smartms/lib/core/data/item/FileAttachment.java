/*
 * Attachment of type 9 for generic files. It is built empty, from a database cursor whose extra
 * JSON supplies the file name, or from a parcel whose bundle the inherited readFromBundle
 * restores. It adds no bundle keys of its own.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import app.media.StringUtil;

public class FileAttachment extends BaseAttachment {
    public static final Parcelable.Creator<FileAttachment> CREATOR = new FileAttachmentCreator();

    private static final String CLASS_NAME = "FileAttachment";

    public FileAttachment() {
        super();
        setAttachmentType(9);
    }

    public FileAttachment(Cursor cursor) {
        super(cursor);

        try {
            // A blank extra skips parsing. optString gives an empty string when fileName is
            // missing.
            if (!StringUtil.isBlank(extra)) {
                JSONObject jsonObject = new JSONObject(extra);
                setFileName(jsonObject.optString("fileName"));
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and leaves the file name unset, and the read does not fail.
            Logger.e(Pair.create(CLASS_NAME, "FileAttachment"), e, "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                    "error to retrieve file name");
        }
    }

    public FileAttachment(Parcel source) {
        // Without a context class loader the class's own loader is used to read the bundle.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null) {
            classLoader = FileAttachment.class.getClassLoader();
        }
        if (classLoader != null) {
            Bundle bundle = source.readBundle(classLoader);
            // A null bundle leaves every field at its default.
            if (bundle != null) {
                readFromBundle(bundle);
            }
        }
    }

    @Override
    public int attachmentType() {
        return 9;
    }

    @Override
    public BaseAttachment createCopy() {
        // Returns a fresh FileAttachment of type 9; none of this instance's values are set on it
        // here.
        return new FileAttachment();
    }

    @Override
    public String defaultExtension() {
        return "temp";
    }

    @Override
    public String defaultMimeType() {
        // No MIME type is given, so callers must handle null.
        return null;
    }


    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void writeBundleToParcel(Bundle bundle) {
    }
}
