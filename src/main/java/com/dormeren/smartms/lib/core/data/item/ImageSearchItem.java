/*
 * Represents an image search result stored as an external attachment, with original and thumbnail
 * URLs kept in the row's extra column as a JSON object. getContentValues builds that JSON onto the
 * superclass values, and the cursor constructor parses it back with the same two key constants, so
 * the keys must stay in step. mType marks the item's kind, such as recently used.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.dormeren.smartms.lib.core.data.item.JsonBuilder;

public class ImageSearchItem extends ExternalBaseAttachment implements Serializable
{

    /**
     * Value for mType that marks a recently used item.
     */
    public static final int RECENTLY_USED = 1;
    private static final String ORIGINAL_URL = "originalUrl";
    private static final String THUMBNAIL_URL = "thumbnailUrl";
    private static final long serialVersionUID = 1L;

    private String originalUrl;
    private String thumbnailUrl;

    /**
     * Type of the item, such as {@link #RECENTLY_USED}
     */
    private int mType;

    public ImageSearchItem()
    {
    }

    @Override
    public ContentValues getContentValues()
    {
        final ContentValues cv = super.getContentValues();
        final JsonBuilder builder = new JsonBuilder();

        builder.put(ORIGINAL_URL, originalUrl);
        builder.put(THUMBNAIL_URL, thumbnailUrl);
        // The JSON goes into the extra column, which the cursor constructor reads back.
        cv.put("extra", builder.toString());

        return cv;
    }

    public String getOriginalUrl()
    {
        return originalUrl;
    }

    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    public int getType()
    {
        return mType;
    }

    public void setOriginalUrl(String originalUrl)
    {
        this.originalUrl = originalUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl)
    {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setType(int type)
    {
        this.mType = type;
    }

    public ImageSearchItem(Cursor cursor)
    {
        super(cursor);
        // Reads the extra column that getContentValues writes.
        final String mExtraString = cursor.getString(cursor.getColumnIndex("extra"));
        // Get all the values
        JSONObject mExtraJSON;
        // A missing key leaves only that URL null; a parse failure leaves both URLs null and is
        // logged.
        try
        {
            mExtraJSON = new JSONObject(mExtraString);
            originalUrl = mExtraJSON.optString(ORIGINAL_URL, null);
            thumbnailUrl = mExtraJSON.optString(THUMBNAIL_URL, null);
        }
        catch (JSONException e)
        {
            Log.w("ImageSearchItem", "Could not parse extra JSON", e);
        }
    }

}
