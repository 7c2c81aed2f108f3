/*
 * Holds the metadata of one video attachment, adding a title, duration, view count, publishing
 * time and thumbnail URL to what ExternalBaseAttachment stores. getContentValues packs these five
 * values into one JSON string in the "extra" column. The Cursor constructor parses that column
 * back using the same keys, so the two must stay in step. Path and type are kept only in memory
 * here and are set through setters.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.media.StringUtil;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeVideo extends ExternalBaseAttachment implements Serializable {
    private static final long serialVersionUID = 4689852760440869005L;

    public static final int TOP_VIDEO = 0;
    public static final int RECENTLY_USED = 1;

    /**
     * These keys are the field names inside the stored JSON; changing any spelling, pubishingDate
     * included, leaves rows that are already saved unreadable by the Cursor constructor.
     */
    private static final String TITLE = "title";
    private static final String DURATION = "duration";
    private static final String NUMBER_OF_VIEWS = "numberOfViews";
    private static final String PUBISHING_DATE = "pubishingDate";
    private static final String THUMBNAIL = "thumbnail";

    private String mTitle;
    private String mDuration;
    private String mNumberOfViews;
    private String mPublishedAt;
    private String mThumbnailUrl;
    private int mType;
    private String mPath;


    /**
     * Leaves every string field null and type 0 until the setters fill them.
     */
    public YoutubeVideo(){

    }

    public YoutubeVideo(Cursor cursor) {
        super(cursor);
        // Video metadata is kept as a JSON object in the "extra" column
        String data = cursor.getString(cursor.getColumnIndex("extra"));
        // Each getString throws JSONException when its key is absent, and the empty catch then
        // leaves that field and every later one null while keeping those read earlier.
        try {
            JSONObject item = new JSONObject(data);
            mTitle = item.getString(TITLE);
            mDuration = item.getString(DURATION);
            mNumberOfViews = item.getString(NUMBER_OF_VIEWS);
            mPublishedAt = item.getString(PUBISHING_DATE);
            mThumbnailUrl = item.getString(THUMBNAIL);
        } catch (JSONException e) {}
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base class values so the row keeps its common columns, and adds only the
        // extra column here.
        ContentValues values = super.getContentValues();

        JsonBuilder builder = new JsonBuilder();
        builder.put(TITLE, mTitle);
        builder.put(DURATION, mDuration);
        builder.put(NUMBER_OF_VIEWS, mNumberOfViews);
        builder.put(PUBISHING_DATE, mPublishedAt);
        builder.put(THUMBNAIL, mThumbnailUrl);
        values.put("extra", builder.toString());

        return values;
    }

    public String getDuration() {
        return mDuration;
    }

    @Override
    public String getId() {
        return mId;
    }

    public String getPath() {
        return mPath;
    }

    public String getPublishedAt() {
        return mPublishedAt;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }

    public String getViews() {
        return mNumberOfViews;
    }

    /**
     * Duration and views are not required here; an instance read from a row whose JSON lacked the
     * title, thumbnail or publishing date fails this check.
     */
    public boolean isValid() {
        return !StringUtil.anyBlank(mId, mTitle, mThumbnailUrl, mPublishedAt);
    }

    public void setDuration(String duration) {
        this.mDuration = duration;
    }

    @Override
    public void setId(String id) {
        this.mId = id;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public void setPublishedAt(String publishedAt) {
        this.mPublishedAt = publishedAt;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.mThumbnailUrl = thumbnailUrl;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setViews(String views) {
        this.mNumberOfViews = views;
    }
}
