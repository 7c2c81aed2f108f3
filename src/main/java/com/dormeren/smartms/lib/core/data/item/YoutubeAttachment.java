/*
 * Represents a YouTube video attachment with type code 11. Its metadata can come from a
 * YoutubeVideo, from a parcelled Bundle, or from the inherited extra JSON text after the base
 * Cursor constructor runs. The keys that writeBundleToParcel writes are read back by
 * readFromBundle, so the two must use the same key names. The playable URL is not taken from the
 * stored mUrl. getUrl builds it on each call from the video id, through the link object that
 * ExternalLinkHelper provides.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.media.StringUtil;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.dormeren.smartms.lib.core.api.environment.link.ExternalLinkHelper;
import com.dormeren.smartms.lib.template.link.IExternalLink;
import com.dormeren.smartms.lib.template.security.SecureString;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeAttachment extends BaseAttachment {

    public static final String VIDEO_ID = "videoId";
    public static final String PUBLISHED_AT = "publishedAt";
    public static final String TITLE = "title";
    public static final String THUMBNAIL_URL = "thumbnailUrl";
    public static final String NUMBER_OF_VIEWS = "numberOfViews";
    public static final String DURATION = "duration";
    /**
     * Parcelable creator that Android uses to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<YoutubeAttachment> CREATOR = new YoutubeAttachmentCreator();
    private String mVideoId;
    private String mPublishedAt;
    private String mTitle;
    private String mThumbnailUrl;
    private String mDuration;
    private String mViews;
    private String mUrl;

    /**
     * Sets type code 11, matching attachmentType.
     */
    public YoutubeAttachment() {
        setAttachmentType(11);
    }


    /**
     * Copies the video's fields and path. When youtubeVideo is null, every field stays unset, but
     * the type code is still set to 11.
     */
    public YoutubeAttachment(YoutubeVideo youtubeVideo) {
        this();

        if (youtubeVideo == null) {
            new YoutubeAttachment();
        }
        // Only values that YoutubeVideo exposes through getters are copied, so mUrl stays unset.
        if (youtubeVideo != null) {
            this.mVideoId = youtubeVideo.getIdentifier();
            this.mPublishedAt = youtubeVideo.getPublishedAt();
            this.mTitle = youtubeVideo.getTitle();
            this.mThumbnailUrl = youtubeVideo.getThumbnailUrl();
            this.mDuration = youtubeVideo.getDuration();
            this.mViews = youtubeVideo.getViews();
            setAttachmentPath(youtubeVideo.getPath());
        }

    }

    /**
     * The bundle is read with the context class loader of the current thread. If that loader is
     * null, the class's own loader is used.
     */
    public YoutubeAttachment(Parcel in) {
        ClassLoader parcelClassLoader = Thread.currentThread().getContextClassLoader();
        if (parcelClassLoader == null) {
            parcelClassLoader = YoutubeAttachment.class.getClassLoader();
        }
        if (parcelClassLoader != null) {
            // This constructor does not call this(), so the fields come only from readFromBundle;
            // a null bundle leaves all of them unset.
            Bundle bundle = in.readBundle(parcelClassLoader);
            if (bundle != null) {
                readFromBundle(bundle);
            }
        }
    }

    /**
     * The inherited extra text is parsed as one JSON object; a blank extra skips parsing and
     * leaves the video fields null.
     */
    public YoutubeAttachment(final Cursor cursor) {
        super(cursor);
        if (!StringUtil.isBlank(this.extra)) {
            try {
                JSONObject jObject = new JSONObject(this.extra);

                // optString returns an empty string for a missing key, so valid JSON without a
                // title key sets mTitle to "" rather than null.
                final String title = jObject.optString(TITLE);
                final String duration = jObject.optString(DURATION);
                final String views = jObject.optString(NUMBER_OF_VIEWS);
                final String publishedAt = jObject.optString(PUBLISHED_AT);
                final String videoId = jObject.optString(VIDEO_ID);
                final String thumbnailUrl = jObject.optString(THUMBNAIL_URL);

                setVideoId(videoId);
                setTitle(title);
                setDuration(duration);
                setViews(views);
                setPublishedAt(publishedAt);
                setThumbnailUrl(thumbnailUrl);

            } catch (JSONException e) {
                // malformed extra: the video fields stay unset
            }
        }
    }

    /**
     * A new default instance with type 11 receives the seven fields declared in this class; state
     * held by the base class is not passed on here.
     */
    @Override
    public BaseAttachment createCopy() {
        final YoutubeAttachment copy = new YoutubeAttachment();
        copy.setVideoId(mVideoId);
        copy.setPublishedAt(mPublishedAt);
        copy.setTitle(mTitle);
        copy.setThumbnailUrl(mThumbnailUrl);
        copy.setDuration(mDuration);
        copy.setViews(mViews);
        copy.setUrl(mUrl);
        return copy;
    }


    public String getDuration() {
        return mDuration;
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

    /**
     * Ignores mUrl and uses the raw mVideoId rather than the getVideoId wrapper; returns null when
     * ExternalLinkHelper has no link object.
     */
    public String getUrl() {
        IExternalLink iExternalLink = ExternalLinkHelper.getExternalLink();
        return iExternalLink != null ? iExternalLink.constructYoutubeUrlVideo(mVideoId) : null;
    }

    public String getVideoId() {
        return SecureString.createSecureString(mVideoId);
    }

    public String getViews() {
        return mViews;
    }

    public void setDuration(String duration) {
        mDuration = duration;
    }

    public void setPublishedAt(String publishedAt) {
        this.mPublishedAt = publishedAt;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.mThumbnailUrl = thumbnailUrl;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public void setVideoId(String videoId) {
        mVideoId = videoId;
    }

    public void setViews(String views) {
        mViews = views;
    }

    /**
     * No MIME type or extension is given for this attachment type; both defaults return null.
     */
    @Override
    public String defaultMimeType() {
        return null;
    }

    @Override
    public String defaultExtension() {
        return null;
    }

    /**
     * Restores the base fields first, then the seven string keys written by writeBundleToParcel; a
     * missing key reads as null.
     */
    @Override
    public void readFromBundle(Bundle bundle) {
        super.readFromBundle(bundle);
        mVideoId = bundle.getString("mVideoId");
        mPublishedAt = bundle.getString("mPublishedAt");
        mTitle = bundle.getString("mTitle");
        mThumbnailUrl = bundle.getString("mThumbnailUrl");
        mDuration = bundle.getString("mDuration");
        mViews = bundle.getString("mViews");
        mUrl = bundle.getString("mUrl");
    }

    /**
     * Key names must match readFromBundle exactly, since a renamed key reads back as null.
     */
    @Override
    public void writeBundleToParcel(Bundle bundle) {
        bundle.putString("mVideoId", mVideoId);
        bundle.putString("mPublishedAt", mPublishedAt);
        bundle.putString("mTitle", mTitle);
        bundle.putString("mThumbnailUrl", mThumbnailUrl);
        bundle.putString("mDuration", mDuration);
        bundle.putString("mViews", mViews);
        bundle.putString("mUrl", mUrl);

    }

    /**
     * Fixed at 11, the same code the default constructor sets.
     */
    @Override
    public int attachmentType() {
        return 11;
    }

}
