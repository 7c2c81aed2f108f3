/*
 * Holds one news search result as an external attachment that can be stored in and loaded from a
 * database row. The cursor constructor parses title, link, source, date and thumbnail data from
 * the JSON text in the extra column, and getContentValues writes them back into that column on top
 * of the base class values. Type, total result and description live only in memory and are set
 * through setters. The class is Serializable, so its stored form is tied to serialVersionUID.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import com.dormeren.smartms.lib.core.data.item.JsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsSearchItem extends ExternalBaseAttachment implements Serializable {

    //key for extra
    private final static String TITLE = "title";
    private final static String SOURCE = "source";
    private final static String DATE = "date";
    private final static String THUMBNAIL_PATH = "thumbnailPath";
    private final static String THUMBNAIL_URL = "thumbnailUrl";
    private final static String TYPE = "type";
    private final static String URL = "url";


    /**
     * Fixed version id; changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -4931953170827404962L;
    /**
     * Public type constants; nothing in this class reads them or checks the argument of setType
     * against them.
     */
    public static final int TOP_NEWS = 0;
    public static final int RECENTLY_USED_TYPE = 1;

    private String mTotalResult;
    private int mType;
    private String mTitle;
    private String mUrl;
    private String mDescription;
    private String mSource;
    private String mDate;
    private String mThumbnailPath;
    private String mThumbnailUrl;

    /**
     * JSONObject.getString throws when a key is missing, and the fields are assigned one after
     * another, so a missing key leaves that field and every later one null. For example, if date
     * is absent, title, link and source are set, but date and both thumbnail fields stay null.
     * Description is never read from extra.
     */
    public NewsSearchItem(Cursor c) {
        super(c);
        String extra = c.getString(c.getColumnIndex("extra"));
        try {
            JSONObject jsonObject = new JSONObject(extra);
            mTitle = jsonObject.getString(TITLE);
            mUrl = jsonObject.getString(URL);
            mSource = jsonObject.getString(SOURCE);
            mDate = jsonObject.getString(DATE);
            mThumbnailUrl = jsonObject.getString(THUMBNAIL_URL);
            mThumbnailPath = jsonObject.getString(THUMBNAIL_PATH);
        } catch (JSONException e) {
            /* Do nothing */
        }
    }

    public NewsSearchItem() {

    }

    /**
     * Adds the news fields to the base class values as a single JSON string under extra, the
     * column the cursor constructor parses; description and total result are not written.
     */
    @Override
    public ContentValues getContentValues() {
        final ContentValues values = super.getContentValues();
        final JsonBuilder obj = new JsonBuilder();
        obj.put(TITLE, mTitle);
        obj.put(URL, mUrl);
        obj.put(THUMBNAIL_PATH, mThumbnailPath);
        obj.put(THUMBNAIL_URL, mThumbnailUrl);
        obj.put(TYPE, mThumbnailUrl);
        obj.put(DATE, mDate);
        obj.put(SOURCE, mSource);
        values.put("extra", obj.toString());
        return values;

    }

    public String getDate() {
        return mDate;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getSource() {
        return mSource;
    }

    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTotalResult() {
        return mTotalResult;
    }

    public int getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setSource(String mSource) {
        this.mSource = mSource;
    }

    public void setThumbnailPath(String mThumbnailPath) {
        this.mThumbnailPath = mThumbnailPath;
    }

    public void setThumbnailUrl(String mThumbnailUrl) {
        this.mThumbnailUrl = mThumbnailUrl;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setTotalResult(String mTotalResult) {
        this.mTotalResult = mTotalResult;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("NewsSearchItem [mTotalResult=");
        builder.append(mTotalResult);
        builder.append(", mTitle=");
        builder.append(mTitle);
        builder.append(", mUrl=");
        builder.append(mUrl);
        builder.append(", mSource=");
        builder.append(mSource);
        builder.append(", mDescription=");
        builder.append(mDescription);
        builder.append(", mDate=");
        builder.append(mDate);
        builder.append(", mThumbnailPath=");
        builder.append(mThumbnailPath);
        builder.append(", mThumbnailUrl=");
        builder.append(mThumbnailUrl);
        builder.append("]");
        return builder.toString();
    }

}
