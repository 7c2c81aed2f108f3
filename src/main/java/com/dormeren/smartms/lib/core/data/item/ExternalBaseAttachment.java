/*
 * Serializable base for attachments held outside the message, with an id, an identifier and a
 * provider. Subclasses read a row through the Cursor constructor and build database values with
 * getContentValues, adding their own columns to it.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public abstract class ExternalBaseAttachment implements Serializable {
    private static final long serialVersionUID = -9053895993915606145L;

    protected String mId;
    protected String mIdentifier;
    protected String mProvider;

    public ExternalBaseAttachment() {
    }

    /**
     * The cursor must sit on a row that has the attachment_id, attachment_provider and identifier
     * columns.
     */
    public ExternalBaseAttachment(final Cursor cursor) {
        mId = cursor.getString(cursor.getColumnIndex("attachment_id"));
        mProvider = cursor.getString(cursor.getColumnIndex("attachment_provider"));
        mIdentifier = cursor.getString(cursor.getColumnIndex("identifier"));
    }

    public ContentValues getContentValues() {
        // mId is not put into the values; only the provider and the identifier are written here.
        ContentValues values = new ContentValues();
        values.put("attachment_provider", mProvider);
        values.put("identifier", mIdentifier);
        return values;
    }

    public String getId() {
        return mId;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getProvider() {
        return mProvider;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    public void setProvider(String provider) {
        mProvider = provider;
    }
}
