/*
 * Builds one outgoing SIP request for a chat message, turning the message, its thread, its
 * attachment and the chosen groups and recipients into headers, a JSON body and, for some
 * attachments, a multipart body. The caller sets the public fields first. The base request then
 * calls the overrides. fillHeaderParam and fillBodyParam each start with retrieveAttachment, which
 * copies the stored attachment onto the message so the type switches see the typed object. getBody
 * and getContentType share the lazily built multipart field, so the boundary in the content type
 * matches the composed body. Thread data comes from ThreadDataProvider in several places, and each
 * lookup is separate.
 */
package app.sip.request;

import app.media.CommonUtil;
import app.media.DateUtil;
import app.media.FileUtils;
import app.media.RecipientUtil;
import app.media.StringUtil;
import app.sip.FallbackServerManager;
import app.storage.SecureFileStorage;
import app.voip3.BeaconIdFormatter;
import account.AccountManager;
import multipart.MultipartContent;
import multipart.MultipartPart;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.AudioAttachment;
import com.dormeren.smartms.lib.core.data.item.AudioClipAttachment;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.lib.core.data.item.CalendarAttachment;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.FileAttachment;
import com.dormeren.smartms.lib.core.data.item.GifAttachment;
import com.dormeren.smartms.lib.core.data.item.ImageAttachment;
import com.dormeren.smartms.lib.core.data.item.LinkAttachment;
import com.dormeren.smartms.lib.core.data.item.LocationAttachment;
import com.dormeren.smartms.lib.core.data.item.LocationDataModel;
import com.dormeren.smartms.lib.core.data.item.MgmMessage;
import com.dormeren.smartms.lib.core.data.item.NewsAttachment;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.SettingAttachment;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.data.item.VCardAttachment;
import com.dormeren.smartms.lib.core.data.item.VideoAttachment;
import com.dormeren.smartms.lib.core.data.item.YoutubeAttachment;
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider;
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider;
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;
import com.dormeren.smartms.lib.core.network.sip.multipart.MultipartParseException;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.voip.SessionType;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import gov.nist.javax.sip.header.ContentType;

/**
 * Request whose public fields are set by the caller before the base request asks it for headers,
 * body, content type and protocol version.
 */
public final class MessageRequest2 extends BaseRequest {
    /**
     * Built on the first getBody or getContentType call for a thumbnailed image, GIF or video
     * attachment, then reused by both so they agree on one boundary; it stays null for other
     * messages and while buildMultipartBody returns null.
     */
    public MultipartContent multipart;

    /**
     * The message being sent; the header, body, content-type and protocol-version overrides all
     * read it, so it must be set before the request is used.
     */
    public MgmMessage message;
    /**
     * Group contacts targeted by the message; null is treated like an empty list by the size
     * checks below.
     */
    public ArrayList<ContactItem> groups;
    /**
     * Individual recipients; may be null. fillHeaderParam filters a local variable and never
     * reassigns this field.
     */
    public ArrayList<PhoneItem> recipients;

    public MessageRequest2(Context context) {
        super(context);
    }

    /**
     * Writes the JSON body. Most keys are added only when they carry a value. RequiresAck,
     * IsHidden and RequestReadReceipt are written on every run that gets that far. A JSONException
     * is logged and abandons the remaining puts, so the body may be left partly filled.
     */
    @Override
    public final void fillBodyParam(JSONObject jsonBody) {
        // Loads the stored attachment under the message's attachment id before the attachment
        // switch below reads it; a blank id or a miss keeps whatever attachment the message
        // already held.
        retrieveAttachment();

        String content = message.getBody();
        boolean isAck = message.isRequiresAck();
        String threadId = message.getThreadId();

        String groupId = null;
        String groupName = null;
        String threadUuid = null;

        try {
            // The thread may be missing. In that case groupId and threadUuid stay null, so the
            // group block and the ThreadId and AdminInitiator checks near the end write nothing.
            ThreadItem threadItem = ThreadDataProvider.getInstance().getThreadById(threadId);

            if (threadItem != null) {
                groupId = threadItem.getGroupId();
                groupName = threadItem.getGroupName();
                threadUuid = threadItem.getThreadUuid();
                if (!StringUtil.isBlank(threadItem.getProcessTemplateIcon())) {
                    jsonBody.put("ProcessTemplateIcon", threadItem.getProcessTemplateIcon());
                }
                // Written whenever the thread exists, whether true or false.
                jsonBody.put("AvailableOnlyRecipients", threadItem.isOnlyAvailableRecipient());
            }

            // A blank body is left out entirely; the link case below may still remove a non-blank
            // Content.
            if (!StringUtil.isBlank(content)) {
                jsonBody.put("Content", content);
            }

            jsonBody.put("RequiresAck", isAck);

            boolean isHidden = message.isHidden();

            // A hidden message tied to a call records which call type it belongs to. Hide reason 1
            // writes walkie-talkie, 3 writes conference and 4 writes ambient listening. Any other
            // reason writes no call fields, though IsHidden below is still true. CallSessionId
            // goes in only when non-blank.
            if (isHidden) {
                switch (message.getHideReason()) {
                    case 1:
                        jsonBody.put("ForCallType", SessionType.WALKIETALKIE.toString());
                        if (!StringUtil.isBlank(message.getCallSessionId())) {
                            jsonBody.put("CallSessionId", message.getCallSessionId());
                        }
                        break;
                    case 3:
                        jsonBody.put("ForCallType", SessionType.CONFERENCE.toString());
                        if (!StringUtil.isBlank(message.getCallSessionId())) {
                            jsonBody.put("CallSessionId", message.getCallSessionId());
                        }
                        break;
                    case 4:
                        jsonBody.put("ForCallType", SessionType.AMBIENT_LISTENING.toString());
                        if (!StringUtil.isBlank(message.getCallSessionId())) {
                            jsonBody.put("CallSessionId", message.getCallSessionId());
                        }
                        break;
                    default:
                        break;
                }
            }

            jsonBody.put("IsHidden", message.isHidden());

            // With no attachment the whole per-type block is skipped, and only the message-type
            // and location sections below can still add fields.
            BaseAttachment attachment = message.getAttachment();

            if (attachment != null) {
                if (!StringUtil.isBlank(message.getAttachment().getMimeType())) {
                    jsonBody.put("MimeType", message.getAttachment().getMimeType());
                }

                // Each case casts to the attachment class tied to that type number. A
                // ClassCastException is not a JSONException, so it would leave this method instead
                // of being logged.
                switch (message.getAttachment().getAttachmentType()) {
                    case 1:
                        ImageAttachment imgAtt = (ImageAttachment) message.getAttachment();
                        Logger.d(Pair.create("MessageRequest", "fillBodyParam"), "ATTACHMENT", "fileName = " + imgAtt.getFileName());
                        // Put even when the name is blank. A null name leaves no key, since
                        // org.json's put removes the mapping for a null value.
                        jsonBody.put("FileName", imgAtt.getFileName());
                        break;
                    case 2:
                        VideoAttachment videoAtt = (VideoAttachment) message.getAttachment();
                        Logger.d(Pair.create("MessageRequest", "fillBodyParam"), "ATTACHMENT", "fileName = " + videoAtt.getFileName());
                        if (!StringUtil.isBlank(videoAtt.getFileName())) {
                            jsonBody.put("FileName", videoAtt.getFileName());
                        }
                        break;
                    case 3:
                        AudioAttachment audioAtt = (AudioAttachment) message.getAttachment();
                    // Title and artist go under the S-prefixed keys only for audio attachments;
                    // the other types use Title.
                    jsonBody.put("STitle", audioAtt.getTitle());
                    jsonBody.put("SArtist", audioAtt.getArtist());
                        break;
                    case 5:
                        VCardAttachment vCardAtt = (VCardAttachment) message.getAttachment();
                        jsonBody.put("Title", vCardAtt.getContactName());
                        break;
                    case 9:
                        FileAttachment fileAtt = (FileAttachment) message.getAttachment();
                        jsonBody.put("FileName", fileAtt.getFileName());
                        break;
                    case 11:
                        // Title, date and preview are put as returned; only Url is guarded against
                        // blank.
                        YoutubeAttachment ytAtt = (YoutubeAttachment) message.getAttachment();
                        String url = ytAtt.getUrl();
                        jsonBody.put("Title", ytAtt.getTitle());
                        jsonBody.put("PublishingDate", ytAtt.getPublishedAt());
                        if (!StringUtil.isBlank(url)) {
                            jsonBody.put("Url", url);
                        }
                        jsonBody.put("PreviewUrl", ytAtt.getThumbnailUrl());

                        break;

                    case 13:
                        // Every news field is put unguarded, so null values simply produce no key.
                        NewsAttachment newsAttachment = (NewsAttachment) message.getAttachment();
                        jsonBody.put("Title", newsAttachment.getTitle());
                        jsonBody.put("Source", newsAttachment.getSource());
                        jsonBody.put("PublishingDate", newsAttachment.getDate());
                        jsonBody.put("Detail", newsAttachment.getDescription());
                        jsonBody.put("Url", newsAttachment.getUrl());
                        jsonBody.put("PreviewUrl", newsAttachment.getPreviewUrl());
                        break;

                    case 12:
                        LinkAttachment linkAttachment = (LinkAttachment) message.getAttachment();
                        // Only a link with status 1 contributes link fields. Any other status
                        // writes nothing here, and fillHeaderParam then labels the message as
                        // text.
                        if (linkAttachment.getStatus() == 1) {
                            jsonBody.put("Url", linkAttachment.getLink());
                            if (StringUtil.isBlank(linkAttachment.getDescription())) {
                                // if description is empty, we use a blank string
                                jsonBody.put("Detail", " ");
                            } else {
                                jsonBody.put("Detail", linkAttachment.getDescription());
                            }
                            jsonBody.put("PreviewUrl", linkAttachment.getThumbnailUrl());
                            jsonBody.put("Title", linkAttachment.getTitle());
                            // Link type 2 marks a channel invitation carrying a Reference, and
                            // type 3 marks a meeting room carrying its room type. Other link types
                            // send only the plain link fields.
                            if (linkAttachment.getLinkType() == 2) {
                                jsonBody.put("ConversationSubtype", "channel-invitation");
                                jsonBody.put("Reference", linkAttachment.getReference());
                            }
                            if (linkAttachment.getLinkType() == 3) {
                                jsonBody.put("ConversationSubtype", "meeting-room");
                                jsonBody.put("MeetingRoomType", linkAttachment.getMeetingRoomType());
                            }
                            // A link message's body usually repeats the link itself, so "Content"
                            // is dropped when it equals the link and the link card alone carries
                            // the text.
                            if (!StringUtil.isBlank(content) && content.equals(linkAttachment.getLink())) {
                                jsonBody.remove("Content");
                            }
                        }
                        break;

                    case 7:
                        CalendarAttachment calendarAttachment = (CalendarAttachment) message.getAttachment();
                        // Meeting-room events reuse the same ConversationSubtype value as
                        // meeting-room links, so the receiver sees one subtype for both.
                        if(calendarAttachment.getCalendarEventItem().isMeetingRoom()){
                            jsonBody.put("ConversationSubtype","meeting-room");
                            jsonBody.put("MeetingRoomType",calendarAttachment.getCalendarEventItem().getMeetingRoomType());
                        }
                        jsonBody.put("Title", calendarAttachment.getCalendarEventItem().getTitle());
                        jsonBody.put("Url", calendarAttachment.getCalendarEventItem().getLocation());
                        // The start timestamp is treated as epoch milliseconds, which is what
                        // java.util.Date expects, and is then printed in ISO 8601 UTC.
                        Date date = new Date(calendarAttachment.getCalendarEventItem().getStartDatetimeStamp());
                        jsonBody.put("Date", DateUtil.formatIso8601Utc(date));
                        break;
                    case 16:
                        SettingAttachment settingAttachment = (SettingAttachment) message.getAttachment();
                        jsonBody.put("FileName", settingAttachment.getFileName());
                        jsonBody.put("Title", settingAttachment.getTitle());
                        break;

                    case 15:
                        AudioClipAttachment audioclip = (AudioClipAttachment) message.getAttachment();
                        // Only the duration is sent for a clip; its bytes travel by attachment id
                        // in the headers.
                        jsonBody.put("Duration", audioclip.getDuration());
                        break;
                    case 10:
                        GifAttachment gifAtt = (GifAttachment) message.getAttachment();
                        Logger.d(Pair.create("MessageRequest", "fillBodyParam"), "ATTACHMENT", "fileName = " + gifAtt.getFileName());
                        jsonBody.put("FileName", gifAtt.getFileName());
                        break;

                    default:
                        break;
                }

            }

            // Message type 2 with subtype 1 takes this branch. Every other combination falls to
            // the subtype checks below, so subtypes 2, 3 and 4 apply whatever the message type is.
            // Attachment type 4 is the location attachment, as getLocationData shows, and only a
            // location adds the alert flags.
            if (message.getMessageType() == 2 && message.getMessageSubType() == 1) {
                jsonBody.put("EmergencyAlertType", MgmMessage.retrieveCorrespondingEmergencyAlertType(message.getEmergencyAlertLevel()));
                BaseAttachment messageAttachment = message.getAttachment();
                if (messageAttachment != null && messageAttachment.getAttachmentType() == 4) {
                    jsonBody.put("IsEmergencyCallAlert", true);
                    jsonBody.put("LocationForEmergencyAlert", true);
                    jsonBody.put("AlertType", "emergencyalert");
                }
            } else {
                if (message.getMessageSubType() == 2 || message.getMessageSubType() == 3) {
                    if (message.getMessageSubType() == 3) {
                        // Subtype 3 sends a nested object holding the strings shown plus the
                        // device tilt angle, instead of an EmergencyAlertType.
                        JSONObject valviRoJson = new JSONObject();
                        valviRoJson.put("Type", "dradavo");
                        valviRoJson.put("DeviceTiltAngle", message.getDeviceTiltAngle());
                        jsonBody.put("ValviRo", valviRoJson);

                        BaseAttachment messageAttachment = message.getAttachment();
                        if (messageAttachment != null && messageAttachment.getAttachmentType() == 4) {
                            jsonBody.put("AlertType", "dradavo");
                        }
                    } else {
                        // Subtype 2 sends the same EmergencyAlertType as the first branch, but
                        // without IsEmergencyCallAlert.
                        jsonBody.put("EmergencyAlertType", MgmMessage.retrieveCorrespondingEmergencyAlertType(message.getEmergencyAlertLevel()));
                        BaseAttachment messageAttachment = message.getAttachment();
                        if (messageAttachment != null && messageAttachment.getAttachmentType() == 4) {
                            jsonBody.put("LocationForEmergencyAlert", true);
                            jsonBody.put("AlertType", "emergencyalert");
                        }
                    }
                    // Shared by subtypes 2 and 3. The stored date is parsed as epoch milliseconds,
                    // for example "0" prints 1970-01-01T00:00:00Z. A non-numeric value throws
                    // NumberFormatException, which this catch does not handle.
                    if (!StringUtil.isBlank(message.getEmergencyMessageDate())) {
                        long messageDate = Long.parseLong(message.getEmergencyMessageDate());
                        Locale enLocale = DateUtil.ENGLISH_LOCALE;
                        // Printed in UTC with a literal 'Z' and English digits. Example: an instant
                        // of 12:00 UTC prints "12:00:00Z" whatever the device zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", enLocale);
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        jsonBody.put("Date", sdf.format(new Date(messageDate)));
                    }
                } else if (message.getMessageSubType() == 4) {
                    // Subtype 4 marks an ambient-listening alert; with a location attachment it
                    // also sets AlertType, which fillHeaderParam mirrors only when there is no
                    // attachment.
                    jsonBody.put("EmergencyAlertType", MgmMessage.retrieveCorrespondingEmergencyAlertType(message.getEmergencyAlertLevel()));
                    BaseAttachment messageAttachment = message.getAttachment();
                    if (messageAttachment != null && messageAttachment.getAttachmentType() == 4) {
                        jsonBody.put("IsEmergencyAmbientAlert", true);
                        jsonBody.put("AlertType", "ambientlistening");
                    }
                }
            }

            // The array is non-null only for a location attachment. Slots 0 to 3 are always put.
            // Slot 4, the optional list of extra locations, becomes LocationsData only when it
            // holds at least one entry.
            Object[] locationData = getLocationData();
            if (locationData != null) {
                jsonBody.put("LocationLat", locationData[0]);
                jsonBody.put("LocationLon", locationData[1]);
                jsonBody.put("LocationAddress", locationData[2]);
                jsonBody.put("isAddressType", locationData[3]);
                if (locationData[4] != null) {
                    // Unchecked cast that relies on slot 4 being built from getLocationsList in
                    // getLocationData.
                    List<LocationDataModel> locationsList = (List<LocationDataModel>) locationData[4];
                    JSONArray locationsListJson = new JSONArray();
                    for (LocationDataModel locationItem : locationsList) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("LocationLat", locationItem.getLocationLatitude());
                        jsonObject.put("LocationLon", locationItem.getLocationLongitude());
                        jsonObject.put("LocationAddress", locationItem.getLocationAddress());
                        jsonObject.put("LocationInfo", locationItem.getLocationInfo());
                        jsonObject.put("LocationColor", locationItem.getLocationColor());
                        jsonObject.put("LocationIcon", locationItem.getLocationIcon());
                        locationsListJson.put(jsonObject);
                    }
                    if (locationsListJson.length() != 0) {
                        jsonBody.put("LocationsData", locationsListJson);
                    }
                }
            }

            // Group fields depend on the thread's group id, not on the groups field. A missing or
            // non-group thread omits them even when groups is non-empty.
            if (!StringUtil.isBlank(groupId)) {
                jsonBody.put("GroupId", groupId);
                jsonBody.put("GroupName", groupName);
                // Comma-separated group ids plus member addresses, built by getGroupUsersList.
                jsonBody.put("GroupUsersList", getGroupUsersList());
                String groupAddedUsers = getGroupAddedUsers();
                if (!StringUtil.isBlank(groupAddedUsers)) {
                    jsonBody.put("GroupAddedUsers", groupAddedUsers);
                }
                // Null unless the thread qualifies as a plain group conversation; see
                // getRegularAdmins.
                ArrayList<String> regularAdmins = getRegularAdmins();
                if (regularAdmins != null) {
                    JSONArray regularAdminsJson = new JSONArray();
                    for (String regularAdmin : regularAdmins) {
                        regularAdminsJson.put(regularAdmin);
                    }
                    jsonBody.put("RegularConversationAdmins", regularAdminsJson);
                }
                // GroupNames needs a non-empty groups list; an object that ends up empty is left
                // out.
                if (groups != null && groups.size() != 0) {
                    JSONObject groupNamesJson = getGroupNames();
                    if (groupNamesJson.length() != 0) {
                        jsonBody.put("GroupNames", groupNamesJson);
                    }
                }
            }
            // Add subscribers names
            if (recipients != null) {
                // Uses the full recipients field, including the local user if present, unlike the
                // SWTo header which may drop it.
                HashMap<String, HashMap<String, Object>> subscribersNames = RecipientUtil.getSubscriberNames((Context) context, recipients);
                if (subscribersNames != null) {
                    jsonBody.put("SubscriberNames", new JSONObject(subscribersNames));
                }
            }
            if (threadItem != null) {
                // Thread type 1 sends the thread's UUID so the server can match the conversation,
                // and only when the UUID is non-blank.
                if (threadItem.getThreadType() == 1 && !StringUtil.isBlank(threadUuid)) {
                    jsonBody.put("ThreadId", threadUuid);
                }
                // Uses the same eligibility test as getRegularAdmins and additionally needs a
                // non-blank initiator.
                if (threadItem.getThreadType() == 2 && StringUtil.isBlank(threadItem.getProcessTemplateIcon()) &&
                        threadItem.getAlertType() == 0 && threadItem.getThreadCallType() == 0
                        && !StringUtil.isBlank(threadItem.getAdminInitiator())) {
                    jsonBody.put("AdminInitiator", threadItem.getAdminInitiator());
                }
            }
            String fallbackuuid = message.getFallbackUuid();
            if (!StringUtil.isBlank(fallbackuuid)) {
                jsonBody.put("Fallbackuuid", fallbackuuid);
            }

            // Bearer 1 is sent as "NFC". Every other bearer value writes no Bearer key.
            if (message.getBearer() == 1) {
                jsonBody.put("Bearer", "NFC");
            }
            jsonBody.put("RequestReadReceipt", message.isRequestReadReceipt());
        } catch (JSONException e) {
            Logger.e(Pair.create("MessageRequest", "fillBodyParam"), e, "SIP|SIP_REQUEST", "Error!");
        }
    }

    /**
     * Fills the SIP headers. SWTo addresses groups and recipients, MediaType classifies the
     * content, and AttachmentId carries the server-side id. MediaType, AttachmentId and
     * AttachmentSize are put as null when there is nothing to report.
     */
    @Override
    public final void fillHeaderParam(Map<String, String> headerMap) {
        // Repeated here because the base request may call either fill method first; each call
        // reloads from the provider.
        retrieveAttachment();
        String mediaType = null;
        if (message != null) {
            BaseAttachment attachment = message.getAttachment();
            // With no attachment, subtypes 3, 2 and 4 give their alert media types and everything
            // else is plain text. The mapping does not check the message type, matching the body's
            // subtype branches.
            if (attachment == null) {
                if (message.getMessageSubType() == 3) {
                    mediaType = "valviro";
                } else if (message.getMessageSubType() == 2) {
                    mediaType = "emergencyalert";
                } else if (message.getMessageSubType() == 4) {
                    mediaType = "ambientlistening";
                } else {
                    mediaType = "text";
                }
            } else {
                // Any attachment type not listed here leaves mediaType null. GIF (10) is reported
                // as image, the same grouping getBody uses for thumbnails.
                switch (attachment.getAttachmentType()) {
                    case 1:
                    case 10:
                        mediaType = "image";
                        break;
                    case 2:
                        mediaType = "video";
                        break;
                    case 3:
                        mediaType = "audio";
                        break;
                    case 4:
                        // A location that carries a non-empty list of extra places becomes
                        // "locations", and a single place becomes "location", matching whether the
                        // body got LocationsData.
                        LocationAttachment locationAttachment = (LocationAttachment) attachment;
                        List<LocationDataModel> locationsList = locationAttachment.getLocationsList();
                        if (locationsList != null && !locationsList.isEmpty()) {
                            mediaType = "locations";
                            break;
                        } else {
                            mediaType = "location";
                            break;
                        }
                    case 5:
                        mediaType = "contact";
                        break;
                    case 9:
                        mediaType = "file";
                        break;
                    case 11:
                        mediaType = "youtube";
                        break;
                    case 12:
                        LinkAttachment linkAttachment = (LinkAttachment) attachment;
                        if (linkAttachment.getStatus() == 1) {
                            mediaType = "link";
                        } else {
                            mediaType = "text";
                        }
                        break;
                    case 7:
                        mediaType = "event";
                        break;
                    case 13:
                        mediaType = "news";
                        break;
                    case 15:
                        mediaType = "clipaudio";
                        break;
                    case 16:
                        mediaType = "settings";
                        break;
                }
            }
        }

        // A second, independent thread lookup. A null thread means not a group and no
        // self-filtering.
        String threadId = message.getThreadId();
        ThreadItem threadItem = ThreadDataProvider.getInstance().getThreadById(threadId);
        String isInGroup = "false";
        if (threadItem != null && threadItem.getGroupId() != null) {
            isInGroup = "true";
        }
        List<PhoneItem> recipients = this.recipients;
        // For any thread type other than 0, the local user's number is removed from the list used
        // for SWTo. Only the local variable is replaced, so the recipients field and the body's
        // SubscriberNames still include it.
        if (threadItem != null && threadItem.getThreadType() != 0 && recipients != null) {
            AccountManager accountManager = AccountManager.INSTANCE;
            Context context = (Context) this.context;
            String localUserName = accountManager.getUserName(context);
            recipients = RecipientUtil.removePhoneItemsByNumber(localUserName, recipients);
        }
        // SWTo is the group ids followed by the recipients, joined with "," through
        // BeaconIdFormatter when both exist. With recipients but no usable group ids it is the
        // recipients alone, and with no recipients it stays the group id string.
        String groupIds = CommonUtil.getGroupBusinessIds(groups);
        String recipientsStr = RecipientUtil.getPhoneNumbersWithFqdnSeparated(recipients);
        if (!StringUtil.isBlank(recipientsStr)) {
            if (groups != null && groups.size() > 0 && !StringUtil.isBlank(groupIds)) {
                groupIds = BeaconIdFormatter.join(groupIds, ",", recipientsStr);
            } else {
                groupIds = recipientsStr;
            }
        }
        String uuid = message.getUuid();
        // The message stores a local attachment id. The header needs the stored item's server id,
        // and it becomes null when the item is missing.
        String attachmentSid = message.getAttachmentId();
        if (attachmentSid != null) {
            AttachmentDataProvider attDataProvider = AttachmentDataProvider.getInstance();
            BaseAttachment item = attDataProvider.getAttachmentById(attachmentSid);
            attachmentSid = item != null ? item.getServerId() : null;
        }
        String fileSize = null;
        BaseAttachment attachment = message.getAttachment();
        if (attachment != null) {
            // The size is sent as a decimal string and only when an attachment is present;
            // otherwise the header value is null.
            fileSize = String.valueOf(attachment.getAttachmentSize());
        }
        headerMap.put("MessageType", "DISPLAY");
        headerMap.put("SWTo", groupIds);
        headerMap.put("MessageClientId", uuid);
        headerMap.put("MediaType", mediaType);
        headerMap.put("GroupMessage", isInGroup);
        headerMap.put("AttachmentId", attachmentSid);
        headerMap.put("AttachmentSize", fileSize);
    }

    /**
     * Returns CommonUtil.copyList of the groups field rather than the field itself.
     */
    public final ArrayList<ContactItem> getGroupsList() {
        return CommonUtil.copyList(groups);
    }

    /**
     * Returns CommonUtil.copyList of the recipients field rather than the field itself.
     */
    public final ArrayList<PhoneItem> getRecipients() {
        return CommonUtil.copyList(recipients);
    }

    /**
     * Replaces the message's attachment with the one stored under its attachment id. A blank id or
     * a failed lookup leaves the message untouched. It runs once per fill method, so it can run
     * twice per send.
     */
    public final void retrieveAttachment() {
        AttachmentDataProvider attDataProvider = null;
        String attachmentId;
        attachmentId = message.getAttachmentId();
        if (!StringUtil.isBlank(attachmentId)) {
            attDataProvider = AttachmentDataProvider.getInstance();
            BaseAttachment attachment = attDataProvider.getAttachmentById(attachmentId);
            if (attachment != null) {
                Logger.d(Pair.create("MessageRequest", "retrieveAttachment"), "ATTACHMENT", "fileName = " + attachment.getFileName());
                message._setAttachment(attachment);
            }
        }
    }

    public final String getGroupAddedUsers() {
        String addedUsers = message.getAddedUsers();
        // Normalises blank to "" so the caller's single isBlank check decides whether
        // GroupAddedUsers is sent.
        return StringUtil.isBlank(addedUsers) ? "" : addedUsers;
    }

    /**
     * Packs the location fields into a fixed five-slot array in the order latitude, longitude,
     * address, address flag and extra-locations list, which fillBodyParam reads by index. Any
     * non-location attachment returns null.
     */
    public final Object[] getLocationData() {
        BaseAttachment attachment = message.getAttachment();
        if (attachment != null && attachment.getAttachmentType() == 4) {
            LocationAttachment locationAttachment = (LocationAttachment) attachment;
            return new Object[]{
                    locationAttachment.getLatitude(),
                    locationAttachment.getLongitude(),
                    locationAttachment.getAddress(),
                    locationAttachment.isAddressType(),
                    locationAttachment.getLocationsList()
            };
        }
        return null;
    }

    /**
     * Builds the comma-separated GroupUsersList: recipients as number@fqdn, plus the local user
     * when not already among them, then prefixed by the group ids. For example, recipients "a@x"
     * with no groups, a local user "me" not listed, an existing thread and active FQDN "f" give
     * "a@x,me@f".
     */
    public final String getGroupUsersList() {
        AccountManager accountManager = AccountManager.INSTANCE;
        Context context = (Context) this.context;
        String localUserName = accountManager.getUserName(context);
        // The local user's phone item, used only to test whether the user is already among the
        // recipients.
        PhoneItem localPhone = PhoneDataProvider.getInstance().getOrCreatePhone(context, localUserName, null, false, false);
        List<PhoneItem> newRecipients = recipients;
        List<ContactItem> newGroups = groups;

        String usersGroupList = RecipientUtil.getPhoneNumbersWithFqdnSeparated(recipients);

        boolean isInRecipients = RecipientUtil.containsPhoneItem(newRecipients, localPhone);

        if (!isInRecipients) {
            // The local address uses whichever FQDN FallbackServerManager currently reports as
            // active.
            String localFqdn = FallbackServerManager.getInstance().getActiveFqdn();
            if (newGroups != null && newGroups.size() > 0) {
                // With groups present, the local user is added only when
                // CommonUtil.isAnyContactInGroup reports false for them.
                if (!CommonUtil.isAnyContactInGroup(newGroups)) {
                    // A comma is inserted only when something precedes it, so an empty list
                    // becomes "me@f" alone.
                    if (!StringUtil.isBlank(usersGroupList)) {
                        usersGroupList += ",";
                    }
                    usersGroupList += localUserName + "@" + localFqdn;
                }
            } else {
                ThreadItem threadItem = ThreadDataProvider.getInstance().getThreadById(message.getThreadId());
                if (threadItem != null) {
                    // Without groups, the local user is appended only when the thread exists and
                    // the recipient list already produced a non-blank string, so a lone
                    // self-address is never sent.
                    if (newRecipients != null && newRecipients.size() > 0 && !StringUtil.isBlank(usersGroupList)) {
                        usersGroupList += "," + localUserName + "@" + localFqdn;

                    }
                }
            }
        }
        String groupsString = CommonUtil.getGroupBusinessIds(newGroups);
        // An empty member list falls back to the group ids alone; otherwise the ids are joined in
        // front only when there are groups with non-blank ids.
        if (StringUtil.isBlank(usersGroupList)) {
            usersGroupList = groupsString;
        } else {
            if (newGroups != null && newGroups.size() > 0 && !StringUtil.isBlank(groupsString)) {
                usersGroupList = BeaconIdFormatter.join(groupsString, ",", usersGroupList);
            }
        }
        return usersGroupList;
    }

    public final ArrayList<String> getRegularAdmins() {
        String threadId = message.getThreadId();
        ThreadItem threadItem = ThreadDataProvider.getInstance().getThreadById(threadId);
        if (threadItem == null) {
            return null;
        }
        // Only a thread of type 2 with no process-template icon, alert type 0 and call type 0
        // qualifies. Any other thread, or a missing one, returns null, and the caller then omits
        // the admins key.
        if (threadItem.getThreadType() == 2 && StringUtil.isBlank(threadItem.getProcessTemplateIcon()) &&
                threadItem.getAlertType() == 0 && threadItem.getThreadCallType() == 0) {
            String regularAdmins = threadItem.getRegularAdmin();
            if (!StringUtil.isBlank(regularAdmins)) {
                // The stored admins are one string separated by single spaces; the result is
                // placed in a fresh list, which stays empty if splitting returns null.
                ArrayList<String> regularAdminsList = StringUtil.splitToList(regularAdmins, " ");
                ArrayList<String> regularArrayList = new ArrayList<>();
                if (regularAdminsList != null) {
                    regularArrayList.addAll(regularAdminsList);
                }
                return regularArrayList;
            }
        }
        return null;
    }

    public final JSONObject getGroupNames() {
        JSONObject groupNames = new JSONObject();
        try {
            // Keys are group ids as strings. Two contacts with the same id overwrite each other,
            // and the later one wins. The caller ensures groups is non-null and non-empty.
            for (ContactItem contactItem : groups) {
                groupNames.put(String.valueOf(contactItem.getGroupId()), contactItem.getGroupName());
            }
        } catch (JSONException e) {
            // A failing put is only printed; the names added before it are still returned.
            e.printStackTrace();
        }
        return groupNames;
    }

    /**
     * Image (1), GIF (10) or video (2) attachments with a non-blank thumbnail path are sent as
     * multipart bytes holding the JSON and the thumbnail; all other messages use the base body. A
     * compose failure is logged and yields a null body.
     */
    @Override
    public final Object getBody() {
        BaseAttachment attach = message.getAttachment();
        if (attach == null) {
            return super.getBody();
        }
        if ((attach.getAttachmentType() == 1 || attach.getAttachmentType() == 10 || attach.getAttachmentType() == 2) && !StringUtil.isBlank(attach.getThumbnailPath())) {

            // Built once and cached, so getContentType, which checks the same condition,
            // advertises the boundary of this same body.
            if (multipart == null) {
                multipart = buildMultipartBody(attach);
            }

            try {
                return multipart != null ? multipart.composeBytes((Context) context) : null;
            } catch (MultipartParseException e) {
                STWLoggerHelper.LOGGER.e(Pair.create("MessageRequest", "getBody"), e, "MESSAGING", "an error occurred ");
                return null;
            }

        }
        return super.getBody();
    }

    @Override
    public final int getRequestCode() {
        return 17;
    }

    /** The thumbnail's bytes from secure storage, or null when there is no stream; the stream is closed. */
    private static byte[] readThumbnail(String thumbnailPath) throws java.io.IOException {
        // try-with-resources skips close on a null resource, so returning null on a missing stream
        // needs no extra handling.
        try (InputStream stream = new SecureFileStorage().read(thumbnailPath)) {
            if (stream == null) {
                return null;
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The whole thumbnail is copied into memory because a multipart part is built from a
            // byte array.
            FileUtils.copyStream(stream, outputStream);
            return outputStream.toByteArray();
        }
    }

    /**
     * Returns two parts in a fixed order: the base body's text as application/json, then the
     * thumbnail with its image content type. It returns null when the base body is null, and
     * callers treat a null result as no multipart. A failed thumbnail read is logged and leaves
     * content null.
     */
    public final MultipartContent buildMultipartBody(BaseAttachment attach) {
        byte[] content = null;
        Object originalContent = super.getBody();
        if (originalContent == null) {
            return null;
        }

        // The default JPEG type covers every case but GIF, which switches to image/gif.
        String contentType = "image/jpg";
        switch (attach.getAttachmentType()) {
            case 1:
                ImageAttachment imgAtt = (ImageAttachment) attach;
                try {
                    content = readThumbnail(imgAtt.getThumbnailPath());
                } catch (Exception e) {
                    Logger.e(Pair.create("MessageRequest", "getMultipartPart"), e, "SIP|SIP_REQUEST", "Can't create image thumbnail");
                    content = null;
                }
                contentType = "image/jpg";
                break;
            case 9:
                FileAttachment fileAtt = (FileAttachment) attach;
                try {
                    content = readThumbnail(fileAtt.getThumbnailPath());
                } catch (Exception e) {
                    Logger.e(Pair.create("MessageRequest", "getMultipartPart"), e, "SIP|SIP_REQUEST", "Can't create file thumbnail");
                    content = null;
                }
                contentType = "image/jpg";
                break;
            case 2:
                VideoAttachment videoAtt = (VideoAttachment) attach;
                try {
                    content = readThumbnail(videoAtt.getThumbnailPath());
                } catch (Exception e) {
                    Logger.e(Pair.create("MessageRequest", "getMultipartPart"), e, "SIP|SIP_REQUEST", "Can't create video thumbnail");
                    content = null;
                }
                contentType = "image/jpg";
                break;
            case 7:
                CalendarAttachment calenderAttachment = (CalendarAttachment) attach;
                try {
                    content = readThumbnail(calenderAttachment.getThumbnailPath());
                } catch (Exception e) {
                    Logger.e(Pair.create("MessageRequest", "getMultipartPart"), e, "SIP|SIP_REQUEST", "Can't create file thumbnail");
                    content = null;
                }
                contentType = "image/jpg";
                break;
            case 10:
                GifAttachment gifAtt = (GifAttachment) attach;
                try {
                    content = readThumbnail(gifAtt.getThumbnailPath());
                } catch (Exception e) {
                    Logger.e(Pair.create("MessageRequest", "getMultipartPart"), e, "SIP|SIP_REQUEST", "Can't create image thumbnail");
                    content = null;
                }
                contentType = "image/gif";
                break;
        }

        ArrayList<MultipartPart> multipartContent = new ArrayList<>();

        Hashtable<String, String[]> headersJSONPart = new Hashtable<>();
        headersJSONPart.put("Content-Type", new String[]{"application/json"});
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        MultipartPart jsonPart = new MultipartPart(originalContent.toString().getBytes(), headersJSONPart);
        multipartContent.add(jsonPart);

        Hashtable<String, String[]> thumbnailRequestHeaders = new Hashtable<>();
        thumbnailRequestHeaders.put("Content-Type", new String[]{contentType});
        MultipartPart thumbnailPart = new MultipartPart(content, thumbnailRequestHeaders);
        multipartContent.add(thumbnailPart);

        return new MultipartContent(multipartContent);
    }

    /**
     * Mirrors getBody's condition exactly, returning multipart/mixed with the cached boundary
     * whenever the body is multipart. If building failed, the type carries no boundary parameter.
     */
    @Override
    public final ContentType getContentType() throws ParseException {

        BaseAttachment attach = message.getAttachment();

        if (attach == null) {
            return super.getContentType();
        }

        if ((attach.getAttachmentType() == 1 || attach.getAttachmentType() == 10 || attach.getAttachmentType() == 2) && !StringUtil.isBlank(attach.getThumbnailPath())) {

            if (multipart == null) {
                multipart = buildMultipartBody(attach);
            }

            ContentType multipartContentType = new ContentType();
            multipartContentType.setContentType("multipart");
            multipartContentType.setContentSubType("mixed");
            if (multipart != null) {
                multipartContentType.setParameter("boundary", multipart.boundary);
            }

            return multipartContentType;
        }

        return super.getContentType();
    }

    /**
     * Looks up the attachment itself when the message holds none, but does not store it as
     * retrieveAttachment does. Text-only messages, unresolved ids, locations (4), links (12),
     * YouTube (11) and news (13) use version 2, and every other attachment type uses 3.
     */
    @Override
    public final int getProtocolVersion() {
        BaseAttachment attach = message.getAttachment();
        if (attach == null) {
            if (StringUtil.isBlank(message.getAttachmentId())) {
                //Text message only
                return 2;
            }
            // Retrieve the attachment
            AttachmentDataProvider attDataProvider = AttachmentDataProvider.getInstance();
            attach = attDataProvider.getAttachmentById(message.getAttachmentId());
        }

        if (attach == null) {
            return 2;
        } else {
            if (attach.getAttachmentType() == 4
                    || attach.getAttachmentType() == 12) {
                return 2;
            } else if (attach.getAttachmentType() == 11
                    || attach.getAttachmentType() == 13) {
                return 2;
            }
            return 3;
        }

    }

    @Override
    public final String getChannel() {
        // Every request of this class goes out on the MESSAGE channel, whatever the message
        // carries.
        return "MESSAGE";
    }

}
