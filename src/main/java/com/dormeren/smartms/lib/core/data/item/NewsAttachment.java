/*
 * Represents a news attachment, with title, source, description, date, link and preview link, on
 * top of BaseAttachment. Instances come from a cursor row, where the news fields are parsed from
 * the inherited extra JSON text; from a Parcel, where they come from a Bundle through
 * readFromBundle; or from the no-argument constructor followed by setters. writeBundleToParcel and
 * readFromBundle share the same six Bundle keys, and the constructor and attachmentType both use
 * type 13.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.media.StringUtil;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.dormeren.smartms.lib.template.security.SecureString;

import org.json.JSONException;
import org.json.JSONObject;


public class NewsAttachment extends BaseAttachment {

    public static final Parcelable.Creator<NewsAttachment> CREATOR = new NewsAttachmentCreator();
    public static final String TITLE = "title";
    public static final String SOURCE = "source";
    public static final String DESCRIPTION = "description";
    public static final String DATE = "date";
    /**
     * The JSON keys for the link and preview link are the literal strings mUrl and mPreviewUrl,
     * the same text as the Bundle keys and unlike the lowercase keys above; stored extra JSON must
     * use these spellings.
     */
    public static final String URL = "mUrl";
    public static final String PREVIEW_URL = "mPreviewUrl";

    private String mTitle;
    private String mSource;
    private String mDescription;
    private String mDate;
    private String mUrl;
    private String mPreviewUrl;

    public NewsAttachment() {
        setAttachmentType(13);
    }

    /**
     * The news fields stay null when extra is blank. optString returns an empty string for a
     * missing key, so a valid object without a title gives an empty title rather than null. Only
     * the JSONObject constructor can throw here, and since the setters run after all the reads,
     * malformed JSON leaves every news field null.
     */
    public NewsAttachment(Cursor c) {
        super(c);
        if (!StringUtil.isBlank(extra)) {
            final JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(extra);
                final String title = jsonObject.optString(TITLE);
                final String source = jsonObject.optString(SOURCE);
                final String description = jsonObject.optString(DESCRIPTION);
                final String date = jsonObject.optString(DATE);
                final String url = jsonObject.optString(URL);
                final String previewUrl = jsonObject.optString(PREVIEW_URL);
                setTitle(title);
                setSource(source);
                setDescription(description);
                setDate(date);
                setUrl(url);
                setPreviewUrl(previewUrl);
            } catch (JSONException e) {
                return;
            }
        }
    }

    /**
     * Without a context class loader the class's own loader is used. Nothing is read when there is
     * no bundle, and the fields then stay null.
     */
    public NewsAttachment(Parcel in) {
        Bundle bundleFromParcel;
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null) {
            classLoader = NewsAttachment.class.getClassLoader();
        }
        if (classLoader != null && (bundleFromParcel = in.readBundle(classLoader)) != null)
            readFromBundle(bundleFromParcel);
    }

    /**
     * Builds a fresh instance, which the no-argument constructor gives type 13, and copies the six
     * news fields into it; this method copies no other base-class state.
     */
    @Override
    public BaseAttachment createCopy() {
        NewsAttachment newsAttachment = new NewsAttachment();
        newsAttachment.setTitle(mTitle);
        newsAttachment.setSource(mSource);
        newsAttachment.setDescription(mDescription);
        newsAttachment.setDate(mDate);
        newsAttachment.setUrl(mUrl);
        newsAttachment.setPreviewUrl(mPreviewUrl);
        return newsAttachment;
    }

    /**
     * This attachment type has no default extension or MIME type, so both methods return null.
     */
    @Override
    public String defaultExtension() {
        return null;
    }

    @Override
    public String defaultMimeType() {
        return null;
    }

    @Override
    public int attachmentType() {
        return 13;
    }

    public String getDate() {
        return mDate;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPreviewUrl() {
        return mPreviewUrl;
    }

    public String getSource() {
        return mSource;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Unlike the other getters, the stored link is passed through SecureString.createSecureString
     * before it is returned.
     */
    public String getUrl() {
        return SecureString.createSecureString(mUrl);
    }

    @Override
    public void readFromBundle(Bundle bundle) {
        super.readFromBundle(bundle);
        mTitle = bundle.getString("mTitle");
        mSource = bundle.getString("mSource");
        mDescription = bundle.getString("mDescription");
        mDate = bundle.getString("mDate");
        mUrl = bundle.getString("mUrl");
        mPreviewUrl = bundle.getString("mPreviewUrl");
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setPreviewUrl(String mPreviewUrl) {
        this.mPreviewUrl = mPreviewUrl;
    }

    public void setSource(String mSource) {
        this.mSource = mSource;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    @Override
    public void writeBundleToParcel(Bundle bundle) {
        bundle.putString("mTitle", mTitle);
        bundle.putString("mSource", mSource);
        bundle.putString("mDescription", mDescription);
        bundle.putString("mDate", mDate);
        bundle.putString("mUrl", mUrl);
        bundle.putString("mPreviewUrl", mPreviewUrl);
    }
}
