/*
 * Attachment of type 10 for animated GIFs. It adds a low-resolution frame path, original and
 * thumbnail URLs and a GIF identifier to BaseAttachment. A database row supplies only the frame
 * path and the file name, from its extra JSON. A parcel bundle round-trips all four GIF fields
 * through writeBundleToParcel and readFromBundle.
 */
package com.dormeren.smartms.lib.core.data.item;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import app.media.StringUtil;

public class GifAttachment extends BaseAttachment {

    public static final Parcelable.Creator<GifAttachment> CREATOR = new GifAttachmentCreator();
    /**
     * Key for the frame path inside the extra JSON. The bundle uses the separate key
     * lowGifFramePath, so the two formats do not share a name.
     */
    public static final String LOW_GIF_FRAME_PATH = "lowGifFrameFile";
    private static final String ORIGINAL_URL = "originalUrl";
    private static final String THUMBNAIL_URL = "thumbnailUrl";
    private static final String GIF_IDENTIFIER_KEY = "gifIdentifier";

    private String gifIdentifier;
    private String lowGifFramePath;
    private String originalUrl;
    private String thumbnailUrl;

    public GifAttachment() {
        super();
        setAttachmentType(10);
    }

    public GifAttachment(Cursor cursor) {
        super(cursor);

        // optString turns a missing key into an empty string, so a row without a frame path gets
        // "" rather than null. The URLs and the identifier are not read from the row.
        if (!StringUtil.isBlank(extra)) {
            try {
                JSONObject jsonObject = new JSONObject(extra);
                setLowGifFramePath(jsonObject.optString(LOW_GIF_FRAME_PATH));
                setFileName(jsonObject.optString("fileName"));
            } catch (JSONException e) {
                // fail in silence
            }
        }
    }

    /**
     * Without a context class loader the class's own loader is used; without a bundle, every
     * field stays unset.
     */
    public GifAttachment(Parcel source) {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null) {
            classLoader = GifAttachment.class.getClassLoader();
        }
        if (classLoader != null) {
            Bundle bundle = source.readBundle(classLoader);
            if (null != bundle) {
                readFromBundle(bundle);
            }
        }
    }

    @Override
    public int attachmentType() {
        return 10;
    }

    @Override
    public BaseAttachment createCopy() {
        // Copies only the four GIF fields. Values held by BaseAttachment, such as the file name,
        // are not set on the copy here.
        GifAttachment copy = new GifAttachment();
        copy.setLowGifFramePath(lowGifFramePath);
        copy.setOriginalUrl(originalUrl);
        copy.setThumbnailUrl(thumbnailUrl);
        copy.setGifIdentifier(gifIdentifier);
        return copy;
    }

    @Override
    public String defaultExtension() {
        return "gif";
    }

    @Override
    public String defaultMimeType() {
        return "image/gif";
    }

    public String getGifIdentifier() {
        return gifIdentifier;
    }

    public String getLowGifFramePath() {
        return lowGifFramePath;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    public void readFromBundle(Bundle bundle) {
        // The parent reads its own keys first. The four reads below must use the same keys as
        // writeBundleToParcel.
        super.readFromBundle(bundle);
        lowGifFramePath = bundle.getString("lowGifFramePath");
        originalUrl = bundle.getString(ORIGINAL_URL);
        thumbnailUrl = bundle.getString(THUMBNAIL_URL);
        gifIdentifier = bundle.getString(GIF_IDENTIFIER_KEY);
    }

    public void setGifIdentifier(String gifIdentifier) {
        this.gifIdentifier = gifIdentifier;
    }

    public void setLowGifFramePath(String lowGifFramePath) {
        this.lowGifFramePath = lowGifFramePath;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public void writeBundleToParcel(Bundle bundle) {
        // These keys must match readFromBundle, or the values come back null after parcelling.
        bundle.putString("lowGifFramePath", lowGifFramePath);
        bundle.putString(ORIGINAL_URL, originalUrl);
        bundle.putString(THUMBNAIL_URL, thumbnailUrl);
        bundle.putString(GIF_IDENTIFIER_KEY, gifIdentifier);
    }
}
