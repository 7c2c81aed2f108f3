package com.dormeren.smartms.lib.core.data.item;

import com.dormeren.smartms.lib.template.item.Item;

/**
 * JSON shape of a link attachment's extra column. Field names and getters define the mapping that
 * LinkAttachment reads.
 */
public class LinkMetadataModel extends Item {

    /**
     * Values for status; they mirror the constants in LinkAttachment.
     */
    public static final int STATUS_DOWNLOAD_NOT_STARTED = 0;
    public static final int STATUS_DOWNLOAD_FINISHED = 1;
    /**
     * Web Link
     */
    private String link;
    /**
     * Description of the web link
     */
    private String description;
    /**
     * Thumbnail of the web link
     */
    private String thumbnailPath;
    /**
     * Download status of the web link
     */
    private int status;

    /**
     * Title of the web link
     */
    private String title;

    /**
     * The type of the web link (1 for a video conference)
     */
    private int linkType;
    /**
     * Type of the meeting room
     */
    private String meetingRoomType;

    /**
     * Reference associated with the web link
     */
    private String reference;

    // //////////////////////////////////////////////////////////////////////////////

    public String getDescription() {
        return description;
    }

    /**
     * True only when linkType is 1.
     */
    public Boolean getIsVideoConference() {
        return this.linkType == 1;
    }

    public String getLink() {
        return link;
    }

    public int getLinkType() {
        return linkType;
    }

    public String getMeetingRoomType() {
        return meetingRoomType;
    }

    public String getReference() {
        return reference;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns thumbnailPath; LinkAttachment stores it as its thumbnail URL.
     */
    public String getThumbnail() {
        return thumbnailPath;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public void setMeetingRoomType(String meetingRoomType) {
        this.meetingRoomType = meetingRoomType;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThumbnail(String Thumbnail) {
        this.thumbnailPath = Thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
