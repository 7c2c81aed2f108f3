/*
 * Models a web link attachment of type 12 carrying link, title, description, thumbnail URL,
 * download status, link type, meeting room type and reference. From a database cursor,
 * JsonSerializer deserializes the extra column into a LinkMetadataModel and each field is copied
 * across. From a Parcel, the fields come out of a Bundle through readFromBundle, which mirrors
 * writeBundleToParcel key for key. A link type of 1 marks a video conference, reported by
 * getIsVideoConference, and no default extension or MIME type applies.
 */
package com.dormeren.smartms.lib.core.data.item;

import app.media.StringUtil;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.json.JsonSerializer;

public class LinkAttachment extends BaseAttachment {
    /**
     * Values for mStatus; a fresh instance starts at 0, not started, because int fields default to
     * zero.
     */
    public static final int STATUS_DOWNLOAD_NOT_STARTED = 0;
    public static final int STATUS_DOWNLOAD_FINISHED = 1;
    /**
     * Android finds a Parcelable's creator through this field by name; rebuilding is delegated to
     * LinkAttachmentCreator.
     */
    public static final Parcelable.Creator<LinkAttachment> CREATOR = new LinkAttachmentCreator();
    /**
     * Web Link
     */
    private String mLink;
    /**
     * Description of the web link
     */
    private String mDescription;
    /**
     * Thumbnail of the web link
     */
    private String mThumbnailUrl;
    /**
     * Download status of the web link
     */
    private int mStatus;

    /**
     * Title of the web link
     */
    private String mTitle;

    /**
     * Reference associated with the web link
     */
    private String mReference;
    /**
     * The type of the web link (1 for a video conference)
     */
    private int mLinkType;
    /**
     * Type of the meeting room
     */
    private String mMeetingRoomType;
    // //////////////////////////////////////////////////////////////////////////////

    public LinkAttachment() {
        super();
        // Type 12 matches what attachmentType returns.
        this.setAttachmentType(12);
    }

    public LinkAttachment(final Cursor cursor) {
        super(cursor);
        // A blank extra column leaves every link field at its default: null strings, and zero for
        // status and link type.
        if (!StringUtil.isBlank(this.extra)) {

            final JsonSerializer jsonSerializer = new JsonSerializer();
            // The JSON is mapped onto LinkMetadataModel, whose getThumbnail supplies the thumbnail
            // URL set below.
            final LinkMetadataModel linkMetadataModel = jsonSerializer
                    .fromJson(LinkMetadataModel.class, this.extra);

            this.setLink(linkMetadataModel.getLink());
            this.setDescription(linkMetadataModel.getDescription());
            this.setStatus(linkMetadataModel.getStatus());
            this.setTitle(linkMetadataModel.getTitle());
            this.setLinkType(linkMetadataModel.getLinkType());
            this.setMeetingRoomType(linkMetadataModel.getMeetingRoomType());
            this.setReference(linkMetadataModel.getReference());
            this.setThumbnailUrl(linkMetadataModel.getThumbnail());
        }
    }

    public LinkAttachment(Parcel source) {
        super();

        // Without a context class loader the class's own loader is used to read the bundle.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null) {
            classLoader = LinkAttachment.class.getClassLoader();
        }
        // With no class loader found, no bundle is read and the instance keeps its defaults.
        if (classLoader != null) {
            final Bundle bundle = source.readBundle(classLoader);
            if (bundle != null) {
                this.readFromBundle(bundle);
            }
        }
    }


    // //////////////////////////////////////////////////////////////////////////////

    @Override
    public int attachmentType() {
        return 12;
    }

    @Override
    public BaseAttachment createCopy() {
        // The copy carries all eight link fields onto a fresh instance that already has type 12.
        final LinkAttachment copy = new LinkAttachment();
        copy.setLink(this.mLink);
        copy.setThumbnailUrl(this.mThumbnailUrl);
        copy.setDescription(this.mDescription);
        copy.setTitle(this.mTitle);
        copy.setStatus(this.mStatus);
        copy.setLinkType(this.mLinkType);
        copy.setMeetingRoomType(this.mMeetingRoomType);
        copy.setReference(this.mReference);
        return copy;
    }

    @Override
    public String defaultExtension() {
        // Returns null because no default extension applies to a link; defaultMimeType likewise
        // returns null.
        return null;
    }

    @Override
    public String defaultMimeType() {
        return null;
    }

    // //////////////////////////////////////////////////////////////////////////////

    public String getDescription() {
        return mDescription;
    }

    public Boolean getIsVideoConference() {
        // True only for link type 1; getLinkType still exposes the raw value.
        return this.mLinkType == 1;
    }

    public String getLink() {
        return mLink;
    }

    public int getLinkType() {
        return mLinkType;
    }

    public String getMeetingRoomType() {
        return mMeetingRoomType;
    }

    public String getReference() {
        return mReference;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public void readFromBundle(Bundle bundle) {
        super.readFromBundle(bundle);
        this.mLink = bundle.getString("mLink");
        this.mThumbnailUrl = bundle.getString("mThumbnailUrl");
        this.mDescription = bundle.getString("mDescription");
        this.mTitle = bundle.getString("mTitle");
        // getInt yields 0 for a missing key, so an absent status reads as
        // STATUS_DOWNLOAD_NOT_STARTED and an absent link type as not a video conference.
        this.mStatus = bundle.getInt("mStatus");
        this.mLinkType = bundle.getInt("mLinkType");
        // The meeting room type uses the key MeetingRoomType, without the m prefix the other keys
        // carry; writeBundleToParcel writes the same key.
        this.mMeetingRoomType = bundle.getString("MeetingRoomType");
        this.mReference = bundle.getString("mReference");
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setLink(String link) {
        this.mLink = link;
    }

    public void setLinkType(int linkType) {
        this.mLinkType = linkType;
    }

    public void setMeetingRoomType(String meetingRoomType) {
        this.mMeetingRoomType = meetingRoomType;
    }

    public void setReference(String mReference) {
        this.mReference = mReference;
    }


    public void setStatus(int status) {
        this.mStatus = status;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.mThumbnailUrl = thumbnailUrl;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    @Override
    public void writeBundleToParcel(Bundle bundle) {
        // Each key written here is read back by readFromBundle, and renaming one side alone loses
        // that field after a Parcel round trip.
        bundle.putString("mLink", this.mLink);
        bundle.putString("mThumbnailUrl", this.mThumbnailUrl);
        bundle.putString("mDescription", this.mDescription);
        bundle.putString("mTitle", this.mTitle);
        bundle.putInt("mStatus", this.mStatus);
        bundle.putInt("mLinkType", this.mLinkType);
        bundle.putString("MeetingRoomType", this.mMeetingRoomType);
        bundle.putString("mReference", this.mReference);
    }
}
