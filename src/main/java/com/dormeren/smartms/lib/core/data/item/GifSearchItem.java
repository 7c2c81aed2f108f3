/*
 * Describes one GIF search result as an external attachment with an original URL and two
 * fixed-width URLs. The public constants hold JSON key names such as data, meta and pagination,
 * and none of them is used in this class. A row is read through the Cursor constructor and written
 * through getContentValues, and the URLs travel inside a single extra JSON column.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONObject;

import com.dormeren.smartms.lib.core.data.item.JsonBuilder;

public class GifSearchItem extends ExternalBaseAttachment implements Serializable {

    public static final int RECENTLY_USED = 1;
    public static final String ORIGINAL_TAG = "original";
    public static final String FIXED_WIDTH_DOWNSAMPLED_TAG = "fixed_width_downsampled";
    public static final String FIXED_WIDTH_STILL_TAG = "fixed_width_still";
    public static final String DATA_TAG = "data";
    public static final String META_TAG = "meta";
    public static final String STATUS_TAG = "status";
    public static final String PAGINATION_TAG = "pagination";
    public static final String COUNT_TAG = "count";
    public static final String OFFSET_TAG = "offset";
    public static final String TOTAL_COUNT_TAG = "total_count";
    public static final String IMAGES_TAG = "images";
    public static final String URL_TAG = "url";
    public static final String ID_TAG = "id";
    private static final String ORIGINAL_URL = "original_url";
    private static final String THUMBNAIL_URL = "thumbnail_url";
    private static final long serialVersionUID = -2037075100098935127L;
    private int type;
    private String gifOriginalUrl;
    private String fixedWidthStillUrl;
    private String fixedWidthDownUrl;

    public GifSearchItem() {
        super();
    }

    public GifSearchItem(Cursor cursor) {
        super(cursor);
        // The URLs come from the extra column, which getContentValues fills with original_url and
        // thumbnail_url.
        String extra = cursor.getString(cursor.getColumnIndex("extra"));
        try {
            JSONObject jsonObject = new JSONObject(extra);
            // getString throws on a missing key, and the catch leaves any later fields null. For
            // example, if thumbnail_url is absent, gifOriginalUrl is set but both fixed-width URLs
            // stay null.
            gifOriginalUrl = jsonObject.getString(ORIGINAL_URL);
            fixedWidthDownUrl = jsonObject.getString(THUMBNAIL_URL);
            // Both fixed-width URLs come from the same thumbnail_url value, because only one
            // thumbnail URL is stored.
            fixedWidthStillUrl = jsonObject.getString(THUMBNAIL_URL);
        } catch (Exception e) {
            // fail silently
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.put(ORIGINAL_URL, gifOriginalUrl);
        // Only fixedWidthDownUrl is saved as the thumbnail; fixedWidthStillUrl and type are not
        // stored. A reloaded item therefore gets the down URL for both fixed-width fields.
        jsonBuilder.put(THUMBNAIL_URL, fixedWidthDownUrl);
        values.put("extra", jsonBuilder.toString());
        return values;
    }

    public String getFixedWidthDownUrl() {
        return fixedWidthDownUrl;
    }

    public String getFixedWidthStillUrl() {
        return fixedWidthStillUrl;
    }

    public String getGifOriginalUrl() {
        return gifOriginalUrl;
    }

    public int getType() {
        return type;
    }

    public void setFixedWidthDownUrl(String fixedWidthDownUrl) {
        this.fixedWidthDownUrl = fixedWidthDownUrl;
    }

    public void setFixedWidthStillUrl(String fixedWidthStillUrl) {
        this.fixedWidthStillUrl = fixedWidthStillUrl;
    }

    public void setGifOriginalUrl(String gifOriginalUrl) {
        this.gifOriginalUrl = gifOriginalUrl;
    }

    public void setType(int type) {
        this.type = type;
    }
}
