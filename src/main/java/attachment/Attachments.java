package attachment;

import account.response.MessageReceiveModel;
import app.media.DateUtil;
import app.media.FileUtils;
import app.media.StringUtil;

import android.util.Pair;

import com.dormeren.smartms.lib.core.data.item.AudioAttachment;
import com.dormeren.smartms.lib.core.data.item.AudioClipAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.CalendarAttachment;
import com.dormeren.smartms.lib.core.data.item.CalendarEventModel;
import com.dormeren.smartms.lib.core.data.item.FileAttachment;
import com.dormeren.smartms.lib.core.data.item.GifAttachment;
import com.dormeren.smartms.lib.core.data.item.ImageAttachment;
import com.dormeren.smartms.lib.core.data.item.LinkAttachment;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;
import com.dormeren.smartms.lib.core.data.item.LocationDataModel;
import com.dormeren.smartms.lib.core.data.item.NewsAttachment;
import com.dormeren.smartms.lib.core.data.item.SettingAttachment;
import com.dormeren.smartms.lib.core.data.item.VCardAttachment;
import com.dormeren.smartms.lib.core.data.item.VideoAttachment;
import com.dormeren.smartms.lib.core.data.item.YoutubeAttachment;
import com.dormeren.smartms.lib.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The attachment of a received message (MessageReceiveModel), built from the model's media type and
 * attachment fields. It is the receive-side reading of what the sender writes
 * (app.sip.request.MessageRequest2: fillHeaderParam gives the media type of each attachment type,
 * fillBodyParam the body keys of each type), so each media type maps back to the attachment class
 * of that type, filled from the same keys. A message with no attachment (plain text, or an alert
 * without a location) gives null.
 */
public final class Attachments {

    private final MessageReceiveModel model;

    public Attachments(MessageReceiveModel model) {
        this.model = model;
    }

    /**
     * @param isOutgoing true for an attachment this device still has to upload (transfer type
     *                   upload), false for one the server holds and this device downloads
     *                   (transfer type download), as every received message's attachment is.
     * @return the attachment, or null when the message carries none.
     */
    public BaseAttachment build(boolean isOutgoing) {
        String mediaType = model.mediaType == null ? "" : model.mediaType.toLowerCase(java.util.Locale.ROOT);
        BaseAttachment attachment;
        switch (mediaType) {
            case "image":
                // Images and GIFs share the "image" media type; the MIME type tells them apart.
                if ("image/gif".equalsIgnoreCase(model.mimeType)) {
                    attachment = new GifAttachment();
                } else {
                    attachment = new ImageAttachment();
                }
                break;
            case "video":
                attachment = new VideoAttachment();
                break;
            case "audio":
                AudioAttachment audioAttachment = new AudioAttachment();
                audioAttachment.setTitle(model.songTitle);
                audioAttachment.setArtist(model.songArtist);
                attachment = audioAttachment;
                break;
            case "contact":
                VCardAttachment vCardAttachment = new VCardAttachment();
                vCardAttachment.setContactName(model.title);
                attachment = vCardAttachment;
                break;
            case "file":
                attachment = new FileAttachment();
                break;
            case "youtube":
                YoutubeAttachment youtubeAttachment = new YoutubeAttachment();
                youtubeAttachment.setTitle(model.articleTitle);
                youtubeAttachment.setPublishedAt(model.articlePublishingDate);
                youtubeAttachment.setUrl(model.articleUrl);
                youtubeAttachment.setThumbnailUrl(model.articlePreviewUrl);
                attachment = youtubeAttachment;
                break;
            case "link":
                attachment = buildLink();
                break;
            case "news":
                NewsAttachment newsAttachment = new NewsAttachment();
                newsAttachment.setTitle(model.newsTitle);
                newsAttachment.setSource(model.newsSource);
                newsAttachment.setDate(model.newsPublishingDate);
                newsAttachment.setDescription(model.newsDetail);
                newsAttachment.setUrl(model.newsUrl);
                newsAttachment.setPreviewUrl(model.newsPreviewUrl);
                attachment = newsAttachment;
                break;
            case "event":
                attachment = buildCalendar();
                break;
            case "clipaudio":
                AudioClipAttachment audioClipAttachment = new AudioClipAttachment();
                // The sender omits "Duration" when unknown; the model keeps -1 then.
                if (model.duration >= 0) {
                    audioClipAttachment.setDuration(model.duration);
                }
                audioClipAttachment.setWasPlayed(model.wasAudioClipPlayed);
                attachment = audioClipAttachment;
                break;
            case "settings":
                SettingAttachment settingAttachment = new SettingAttachment();
                settingAttachment.setTitle(model.title);
                attachment = settingAttachment;
                break;
            case "location":
            case "locations":
                attachment = buildLocation();
                break;
            default:
                // Text and alert messages carry a location attachment only when the sender put
                // location data in the body (fillBodyParam writes it for any location attachment).
                attachment = hasLocation() ? buildLocation() : null;
                break;
        }
        if (attachment == null) {
            return null;
        }

        // The header's AttachmentId is the server id of the attachment (fillHeaderParam sends the
        // stored server id); the local id is given when the message is stored.
        attachment.setServerId(model.attachmentId);
        if (!StringUtil.isBlank(model.fileName)) {
            attachment.setFileName(model.fileName);
        }
        if (!StringUtil.isBlank(model.mimeType)) {
            attachment.setMimeType(model.mimeType);
        }
        attachment.setAttachmentSize(parseLong(model.attachmentSize));
        attachment.setTransferType(isOutgoing ? BaseAttachment.TRANSFER_TYPE_UPLOAD : BaseAttachment.TRANSFER_TYPE_DOWNLOAD);
        attachment.setAttachmentStatus(BaseAttachment.STATUS_INITIAL);
        // The id of its transfer (download) request, as the sender's side gives its upload one.
        attachment.setRequestId(java.util.UUID.randomUUID().toString());
        attachment.setAttachmentRemovedReason((int) parseLong(model.attachmentRemovedReason));
        saveThumbnail(attachment);
        Logger.d(Pair.create("Attachments", "build"), "ATTACHMENT",
                "mediaType = " + model.mediaType + ", type = " + attachment.getAttachmentType());
        return attachment;
    }

    /**
     * A link card (fillBodyParam case 12 sends only links of status 1, so a received link is one);
     * the conversation subtype tells a channel invitation (link type 2, with its reference) and a
     * meeting room (link type 3, with its room type) from a plain link.
     */
    private BaseAttachment buildLink() {
        LinkAttachment linkAttachment = new LinkAttachment();
        linkAttachment.setLink(model.linkUrl);
        linkAttachment.setTitle(model.summaryTitle);
        linkAttachment.setDescription(model.summaryDetail);
        linkAttachment.setThumbnailUrl(model.summaryPreviewUrl);
        linkAttachment.setStatus(1);
        Integer conversationType = model.conversationType;
        if (conversationType != null && conversationType == 2) {
            linkAttachment.setLinkType(2);
            linkAttachment.setReference(model.reference);
        } else if (conversationType != null && conversationType == 3) {
            linkAttachment.setLinkType(3);
            linkAttachment.setMeetingRoomType(model.meetingRoomType);
        }
        return linkAttachment;
    }

    /**
     * A calendar event: "Title", "Url" (the event location) and "Date" (the start, ISO 8601), plus
     * the meeting-room flag and type the model read from the conversation subtype.
     */
    private BaseAttachment buildCalendar() {
        CalendarEventModel event = new CalendarEventModel();
        event.setTitle(model.title);
        event.setLocation(model.articleUrl);
        if (!StringUtil.isBlank(model.date)) {
            event.setStartDatetimeStamp(DateUtil.parseDate(model.date).getTime());
        }
        if (!StringUtil.isBlank(model.endDate)) {
            event.setEndDateTimeStamp(DateUtil.parseDate(model.endDate).getTime());
        }
        if (model.isMeetingRoomEvent) {
            event.setMeetingRoom(true);
            event.setMeetingRoomType(model.meetingRoomType);
        }
        event.setVideoConference(model.isVideoConference);
        CalendarAttachment calendarAttachment = new CalendarAttachment();
        calendarAttachment.setCalendarEventItem(event);
        return calendarAttachment;
    }

    private boolean hasLocation() {
        return !StringUtil.isBlank(model.locationLat) && !StringUtil.isBlank(model.locationLon);
    }

    /** One point (LocationLat / LocationLon / LocationAddress / isAddressType) and the optional list. */
    @SuppressWarnings("unchecked")
    private BaseAttachment buildLocation() {
        LocationAttachment locationAttachment = new LocationAttachment();
        locationAttachment.setLatitude(model.locationLat);
        locationAttachment.setLongitude(model.locationLon);
        locationAttachment.setAddress(model.locationAddress);
        locationAttachment.setAddressType(Boolean.TRUE.equals(model.isAddressType));
        if (model.locationsData != null && !model.locationsData.isEmpty()) {
            List<LocationDataModel> locations = new ArrayList<>();
            for (Object item : model.locationsData) {
                if (!(item instanceof Map)) {
                    continue;
                }
                Map<String, Object> location = (Map<String, Object>) item;
                LocationDataModel locationData = new LocationDataModel();
                locationData.setLocationLatitude(asString(location.get("LocationLat")));
                locationData.setLocationLongitude(asString(location.get("LocationLon")));
                locationData.setLocationAddress(asString(location.get("LocationAddress")));
                locationData.setLocationInfo(asString(location.get("LocationInfo")));
                locationData.setLocationColor(asString(location.get("LocationColor")));
                locationData.setLocationIcon(asString(location.get("LocationIcon")));
                locations.add(locationData);
            }
            locationAttachment.setLocationsList(locations);
        }
        return locationAttachment;
    }

    /**
     * The thumbnail the message carries (decoded bytes kept as an ISO-8859-1 string) goes to the
     * thumbnail file of the attachment's server id (FileUtils.getThumbnailFile), which then is its
     * thumbnail path.
     */
    private void saveThumbnail(BaseAttachment attachment) {
        if (StringUtil.isBlank(model.thumbnailContent) || StringUtil.isBlank(model.attachmentId)) {
            return;
        }
        File thumbnailFile = FileUtils.getThumbnailFile(model.attachmentId);
        if (thumbnailFile == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(thumbnailFile)) {
            out.write(model.thumbnailContent.getBytes(StandardCharsets.ISO_8859_1));
            attachment.setThumbnailPath(thumbnailFile.getAbsolutePath());
        } catch (Exception e) {
            Logger.e(Pair.create("Attachments", "saveThumbnail"), e, "ATTACHMENT", "thumbnail not saved");
        }
    }

    private static String asString(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /** A missing or malformed number counts as 0. */
    private static long parseLong(String value) {
        if (StringUtil.isBlank(value)) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
