/*
 * Turns one received message, given as a map of lowercase protocol headers and a map of
 * capitalized metadata tags, into a flat record of public fields. The constructor reads every
 * value once. Header strings become booleans through Boolean.valueOf, and metadata values are cast
 * directly to the type each field expects. A message is rejected with EmptyProtocolException when
 * its sender number or client id is blank. Subscriber names are kept as a JSON string and parsed
 * into a map only on the first guest check. isGuestPhone and isGuestNumber both reach that map
 * through getSubscribers, which caches it in the subscribers field.
 */
package account.response;

import app.json.JsonSerializer;

import app.media.DateUtil;
import app.media.RecipientUtil;
import app.media.StringUtil;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider;
import com.dormeren.smartms.lib.core.exception.EmptyProtocolException;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The final fields are set only in the constructor. Several mutable fields (content,
 * isAddressType, adminInitiator, regularConversationAdmins) are normalized by the constructor
 * after they are read. Optional tags that are absent leave their field null, false or at its
 * initializer.
 */
public final class MessageReceiveModel {

    public String note;
    public String messageClientId;
    /**
     * This is the number part of the swfrom header as split by RecipientUtil.parseRecipient. The
     * constructor throws if it is blank, so a constructed instance has a non-blank value.
     */
    public final String fromNumber;
    public final String to;
    public final String mediaType;
    public final String attachmentId;
    public final boolean isGroupMessage;
    public final String attachmentSize;
    public final String date;
    /**
     * Holds the messagereceptiontime header converted to epoch milliseconds and written as a
     * decimal string.
     */
    public final String timestamp;
    public String content;
    public final String threadId;
    public final String fileName;
    public final String title;
    public final String locationLat;
    public final String locationLon;
    public final String locationAddress;
    public Boolean isAddressType;
    public final String fromDisplayName;
    public final String groupId;
    public final String groupName;
    public String previousGroupName;
    public final Map groupNames;
    public final String groupUsersList;
    public final String groupAddedUsers;
    public String endDate;
    /**
     * The article, news, link and summary fields read the same tags: Title, Url, PreviewUrl,
     * Detail and PublishingDate. Each group therefore holds the same values under names that fit
     * the media type being shown.
     */
    public final String articleTitle;
    public final String articlePublishingDate;
    public final String articleUrl;
    public final String articlePreviewUrl;
    public final String newsTitle;
    public final String newsSource;
    public final String newsPublishingDate;
    public final String newsDetail;
    public final String newsUrl;
    public final String newsPreviewUrl;
    public final String linkUrl;
    public final String summaryTitle;
    public final String summaryDetail;
    public final String summaryPreviewUrl;
    /**
     * Set from the ConversationSubtype tag: 0 for none or an unknown subtype, 1 for
     * video-conference, 2 for channel-invitation, and 3 for a meeting-room message whose media
     * type is not "event".
     */
    public Integer conversationType;
    public String meetingRoomType;
    public final String mimeType;
    public final String songTitle;
    public final String songArtist;
    public String swFromAlias;
    public String swFromFirstName;
    public String swFromLastName;
    public String reference;
    public boolean isMeetingRoomEvent;
    public boolean isVideoConference;
    public boolean noNotification;
    public boolean isEmergencyCallAlert;// True if this is an emergency call alert
    public boolean isEmergencyAmbientAlert;
    public boolean isHidden;
    public boolean isOutgoing;
    public boolean availableOnlyRecipients;
    public boolean wasMessageRead;
    public boolean wasMessageAcknowledged;
    public boolean wasAudioClipPlayed;
    public String extra;
    /** The offline sync's thumbnail bytes (base64-decoded ThumbnailContent, as ISO-8859-1 text). */
    public String thumbnailContent;
    /** The synced message's server id. */
    public String serverMessageId;
    public String keyId;
    public String keyMgmt;
    public String receiverUriForKmsDecrypt;
    public String emergencyAlertType;
    public boolean locationForEmergencyAlert;
    public String processTemplateIcon;
    public List locationsData;
    public String localizedContent;   // JSON string of the localized content
    public boolean requiresAck;
    public boolean wasAck;
    public String forCallType;
    public String alertType;
    public String attachmentRemovedReason;
    /**
     * Stays 0 unless the ValviRo tag carries a DeviceTiltAngle. When present, that value is cast
     * to Double and truncated, so 45.9 becomes 45.
     */
    public int deviceTiltAngle;
    public boolean requestReadReceipt;
    public String adminInitiator;
    public List<String> regularConversationAdmins; // list of conversation Admins
    public boolean isBroadcastCall;
    public String subscriberNames;  // JSON string of the subscriber names
    public boolean deleteForEveryone;
    public Map subscribers = null;  // subscriber names parsed from subscriberNames, built lazily
    public boolean largeConversationGroup;
    public int duration = -1; // -1 if undefined

    /**
     * A metadata tag of an unexpected type throws ClassCastException out of the constructor. The
     * exceptions are the tags read inside try/catch, which log the error and keep the field's
     * default. An exception is also thrown when the sender number or the client id is blank.
     */
    @SuppressWarnings("unchecked")
    public MessageReceiveModel(Map headers, Map metaDataTags) throws EmptyProtocolException {
        // message headers
        messageClientId = (String) headers.get("messageclientid");
        // A blank or missing header keeps the default false. Otherwise only a case-insensitive
        // "true" gives true, so "TRUE" is true and "yes" is false.
        if (!StringUtil.isBlank((CharSequence) headers.get("wasmessageread"))) {
            wasMessageRead = Boolean.valueOf((String) headers.get("wasmessageread"));
        }
        to = (String) headers.get("swto");
        mediaType = (String) headers.get("mediatype");
        attachmentId = (String) headers.get("attachmentid");
        // With no groupmessage header, Boolean.valueOf(null) returns false.
        isGroupMessage = Boolean.valueOf((String) headers.get("groupmessage"));
        attachmentSize = (String) headers.get("attachmentsize");
        String receptionTime = (String) headers.get("messagereceptiontime");
        String swFrom = (String) headers.get("swfrom");
        if (!StringUtil.isBlank((CharSequence) headers.get("wasmessageacknowledged"))) {
            wasMessageAcknowledged = Boolean.valueOf((String) headers.get("wasmessageacknowledged"));
        }
        if (!StringUtil.isBlank((CharSequence) headers.get("wasaudioclipplayed"))) {
            wasAudioClipPlayed = Boolean.valueOf((String) headers.get("wasaudioclipplayed"));
        }

        //MetaData tags
        content = (String) metaDataTags.get("Content");
        threadId = (String) metaDataTags.get("ThreadId");
        fileName = (String) metaDataTags.get("FileName");
        title = (String) metaDataTags.get("Title");
        locationLat = (String) metaDataTags.get("LocationLat");
        locationLon = (String) metaDataTags.get("LocationLon");
        locationAddress = (String) metaDataTags.get("LocationAddress");
        // May be null at this point; it is replaced with FALSE after the sender check further
        // down.
        isAddressType = (Boolean) metaDataTags.get("isAddressType");
        String fallbackUuid = (String) metaDataTags.get("Fallbackuuid");
        extra = (String) metaDataTags.get("extra");
        groupId = (String) metaDataTags.get("GroupId");
        groupName = (String) metaDataTags.get("GroupName");
        if (metaDataTags.containsKey("PreviousGroupName")) {
            previousGroupName = (String) metaDataTags.get("PreviousGroupName");
        }
        if (metaDataTags.containsKey("IsEmergencyCall")) {
            // the value is only checked to be a Boolean, it is not used further
            boolean isIncoming = (Boolean) metaDataTags.get("IsEmergencyCall");
        }
        groupNames = (Map) metaDataTags.get("GroupNames");
        groupUsersList = (String) metaDataTags.get("GroupUsersList");
        groupAddedUsers = (String) metaDataTags.get("GroupAddedUsers");


        articleTitle = (String) metaDataTags.get("Title");
        articlePublishingDate = (String) metaDataTags.get("PublishingDate");
        articleUrl = (String) metaDataTags.get("Url");
        articlePreviewUrl = (String) metaDataTags.get("PreviewUrl");
        newsTitle = (String) metaDataTags.get("Title");
        newsSource = (String) metaDataTags.get("Source");
        newsPublishingDate = (String) metaDataTags.get("PublishingDate");
        newsDetail = (String) metaDataTags.get("Detail");
        newsUrl = (String) metaDataTags.get("Url");
        newsPreviewUrl = (String) metaDataTags.get("PreviewUrl");
        linkUrl = (String) metaDataTags.get("Url");
        summaryTitle = (String) metaDataTags.get("Title");
        summaryDetail = (String) metaDataTags.get("Detail");
        summaryPreviewUrl = (String) metaDataTags.get("PreviewUrl");

        // Starts at 0 so that messages with no subtype, or an unrecognized one, keep the plain
        // conversation type.
        conversationType = 0;
        if (metaDataTags.containsKey("ConversationSubtype")) {
            Logger.d(Pair.create("MessageReceiveModel", "CONVERSATION_SUBTYPE"), "ATTACHMENT", "Conversation subtype =  " + metaDataTags.get("ConversationSubtype"));

            // The literal is on the left side of equals, so a null subtype value does not throw;
            // it matches no branch.
            if ("video-conference".equals(metaDataTags.get("ConversationSubtype"))) {
                conversationType = 1;
                isVideoConference = true;

            } else if ("channel-invitation".equals(metaDataTags.get("ConversationSubtype"))) {
                conversationType = 2;
            } else if ("meeting-room".equals(metaDataTags.get("ConversationSubtype"))) {
                String type = (String) metaDataTags.get("MeetingRoomType");
                // A meeting-room message whose mediaType is "event" (case-insensitive) is flagged
                // as a meeting-room event and keeps conversationType 0. Any other media type sets
                // conversationType to 3. In both cases meetingRoomType is only overwritten when
                // the tag is present.
                if ("event".equalsIgnoreCase(mediaType)) {
                    this.isMeetingRoomEvent = true;
                    if (type != null) {
                        meetingRoomType = type;
                    }
                    Logger.d(Pair.create("MessageReceiveModel", "handleCalendarAttachment"), "ATTACHMENT", "isMeetingRoomEvent =  " + isMeetingRoomEvent);
                } else {
                    if (type != null) {
                        meetingRoomType = type;
                    }
                    Logger.d(Pair.create("MessageReceiveModel", "handleLinkAttachment"), "ATTACHMENT", "isMeetingRoomEvent =  " + isMeetingRoomEvent);
                    conversationType = 3;
                }
            }
        } else if (metaDataTags.containsKey("IsVideoConference")) {
            // IsVideoConference is read only when no ConversationSubtype tag is present; a
            // video-conference subtype sets the flag itself.
            this.isVideoConference = (Boolean) metaDataTags.get("IsVideoConference");
        }

        if (metaDataTags.containsKey("Reference")) {
            this.reference = (String) metaDataTags.get("Reference");
        }

        date = (String) metaDataTags.get("Date");
        if (metaDataTags.containsKey("EndDate")) {
            endDate = (String) metaDataTags.get("EndDate");
        }
        mimeType = (String) metaDataTags.get("MimeType");
        songTitle = (String) metaDataTags.get("STitle");
        songArtist = (String) metaDataTags.get("SArtist");
        // isHidden becomes false when the tag is absent, and otherwise takes the tag's Boolean
        // value.
        if (metaDataTags.containsKey("IsHidden")) {
            isHidden = (Boolean) metaDataTags.get("IsHidden");
        } else {
            isHidden = false;
        }
        if (metaDataTags.containsKey("key-id")) {
            keyId = (String) metaDataTags.get("key-id");
        }
        if (metaDataTags.containsKey("key-mgmt")) {
            keyMgmt = (String) metaDataTags.get("key-mgmt");
        }
        if (metaDataTags.containsKey("receiverUri-For-KMS-Decrypt")) {
            receiverUriForKmsDecrypt = (String) metaDataTags.get("receiverUri-For-KMS-Decrypt");
        }

        if (headers.containsKey("isoutgoing")) {
            this.isOutgoing = Boolean.valueOf((String) headers.get("isoutgoing"));
        }

        // Splits swfrom into a pair: first is the number and second is the display name. Both
        // final fields are taken from that pair.
        final Pair recipient = RecipientUtil.parseRecipient(swFrom);
        fromNumber = (String) recipient.first;
        fromDisplayName = (String) recipient.second;
        // Rejects the message when either the parsed sender number or the messageclientid header
        // is blank. Nothing after this point runs for such a message.
        if (StringUtil.anyBlank(fromNumber, messageClientId)) {
            throw new EmptyProtocolException();
        }
        Date d = DateUtil.parseDate(receptionTime);
        // The reception time is stored as epoch milliseconds in string form. Callers that need
        // ordering must parse it back to a number.
        timestamp = String.valueOf(d.getTime());
        if (isAddressType == null) {
            isAddressType = Boolean.FALSE;
        }
        // A link message with no text falls back to its Url tag. For example, mediaType "LINK"
        // with blank content makes content equal to linkUrl.
        if (StringUtil.isBlank(content) && "link".equalsIgnoreCase(mediaType)) {
            content = linkUrl;
        }

        if (!StringUtil.isBlank((CharSequence) headers.get("nonotification"))) {
            noNotification = Boolean.valueOf((String) headers.get("nonotification"));
        }

        if (!StringUtil.isBlank((CharSequence) headers.get("iswebchatactive"))) {
            Boolean booleanWebChatIsActive = Boolean.valueOf((String) headers.get("iswebchatactive"));
        }
        if (metaDataTags.containsKey("EmergencyAlertType")) {
            emergencyAlertType = (String) metaDataTags.get("EmergencyAlertType");
        }
        if (metaDataTags.containsKey("LocationForEmergencyAlert")) {
            locationForEmergencyAlert = (Boolean) metaDataTags.get("LocationForEmergencyAlert");
        }
        if (metaDataTags.containsKey("IsEmergencyCallAlert")) {
            isEmergencyCallAlert = (Boolean) metaDataTags.get("IsEmergencyCallAlert");
        }
        if (metaDataTags.containsKey("ProcessTemplateIcon")) {
            processTemplateIcon = (String) metaDataTags.get("ProcessTemplateIcon");
        }

        if (metaDataTags.containsKey("LocationsData")) {
            locationsData = (List) metaDataTags.get("LocationsData");
        }

        if (metaDataTags.containsKey("AvailableOnlyRecipients")) {
            availableOnlyRecipients = (Boolean) metaDataTags.get("AvailableOnlyRecipients");
        }

        // LOCALIZED_CONTENT
        if (metaDataTags.containsKey("LocalizedContent")) {
            // The tag's structured value is serialized back to a JSON string so it can be stored
            // as text.
            localizedContent = new JsonSerializer().toJson(metaDataTags.get("LocalizedContent"));
        }

        if (metaDataTags.containsKey("RequiresAck")) {
            // A RequiresAck value that is not a Boolean is logged and leaves requiresAck false.
            try {
                requiresAck = (Boolean) metaDataTags.get("RequiresAck");
            } catch (ClassCastException e) {
                Logger.d(Pair.create("MessageReceiveModel", "MessageReceiveModel"), "APPLICATION", "Cannot cast to Boolean");
            }
        }

        if (headers.containsKey("wasack")) {
            wasAck = Boolean.valueOf((String) headers.get("wasack"));
        }

        if (metaDataTags.containsKey("ForCallType")) {
            forCallType = (String) metaDataTags.get("ForCallType");
        }

        // ValviRo holds a nested map. Only DeviceTiltAngle is used from it, and only when the map
        // and that entry are non-null.
        if (metaDataTags.containsKey("ValviRo")) {
            final Map valviRoMetadata = (Map) metaDataTags.get("ValviRo");
            if (valviRoMetadata != null) {
                String type = (String) valviRoMetadata.get("Type");
                if (valviRoMetadata.get("DeviceTiltAngle") != null) {
                    deviceTiltAngle = ((Double) valviRoMetadata.get("DeviceTiltAngle")).intValue();
                }
            }
        }

        if (metaDataTags.containsKey("AlertType")) {
            alertType = (String) metaDataTags.get("AlertType");
        }
        if (headers.containsKey("attachmentremovedreason")) {
            attachmentRemovedReason = (String) headers.get("attachmentremovedreason");
        }

        if (metaDataTags.containsKey("Duration")) {
            // Duration must arrive as a Double and is truncated, so 12.7 becomes 12. Without the
            // tag, duration keeps -1.
            this.duration = ((Double) metaDataTags.get("Duration")).intValue();
        }

        // REQUEST READ RECEIPT
        if (metaDataTags.containsKey("RequestReadReceipt")) {
            try {
                requestReadReceipt = (Boolean) metaDataTags.get("RequestReadReceipt");
            } catch (ClassCastException e) {
                Logger.d(Pair.create("MessageReceiveModel", "MessageReceiveModel"), "APPLICATION", "Cannot cast to Boolean");
            }
        }

        // ADMIN INITIATOR
        if (metaDataTags.containsKey("AdminInitiator")) {
            adminInitiator = (String) metaDataTags.get("AdminInitiator");
            if (adminInitiator != null) {
                // Removes every "+" sign, so "+123" becomes "123". This matches the form used for
                // regularConversationAdmins.
                adminInitiator = adminInitiator.replace("+", "");
            }
        }

        // REGULAR CONVERSATION ADMINS
        if (metaDataTags.containsKey("RegularConversationAdmins")) {
            try {
                // The list is rebuilt through a TreeSet after stripping "+". That removes
                // duplicates and sorts the entries, so ["+2", "1", "2"] becomes ["1", "2"]. A null
                // tag value produces an empty list.
                regularConversationAdmins = (List<String>) metaDataTags.get("RegularConversationAdmins");
                TreeSet<String> regularConversationAdminsSet = new TreeSet<>();
                if (regularConversationAdmins != null) {
                    for (String admin : regularConversationAdmins) {
                        admin = admin.replace("+", "");
                        regularConversationAdminsSet.add(admin);
                    }
                }
                regularConversationAdmins = new ArrayList<>(regularConversationAdminsSet);

            } catch (Exception ex) {
                Logger.e(Pair.create("MessageReceiveModel", "MessageReceiveModel"), ex, "APPLICATION", "regular admin cannot cast to list");
            }
        }

        // IS BROADCAST CALL
        if (metaDataTags.containsKey("IsBroadcastCall")) {
            try {
                isBroadcastCall = (Boolean) metaDataTags.get("IsBroadcastCall");
            } catch (Exception ex) {
                Logger.e(Pair.create("MessageReceiveModel", "MessageReceiveModel"), ex, "APPLICATION", "isBroadcastCall cannot cast to boolean");
            }
        }

        if (metaDataTags.containsKey("SubscriberNames")) {
            // Stored as a JSON string. It is parsed into the subscribers map only when a guest
            // check first needs it.
            subscriberNames = new JsonSerializer().toJson(metaDataTags.get("SubscriberNames"));
        }

        if (metaDataTags.containsKey("IsEmergencyAmbientAlert")) {
            isEmergencyAmbientAlert = (Boolean) metaDataTags.get("IsEmergencyAmbientAlert");
        }

        if (metaDataTags.containsKey("LargeConversationGroup")) {
            try {
                largeConversationGroup = (Boolean) metaDataTags.get("LargeConversationGroup");
            } catch (Exception ex) {
                Logger.e(Pair.create("MessageReceiveModel", "MessageReceiveModel"), ex, "APPLICATION", "LARGE_CONVERSATION_GROUP cannot cast to boolean");
            }
        }

        // deleteForEveryone
        if (metaDataTags.containsKey("DeleteForEveryone")) {
            try {
                deleteForEveryone = (Boolean) metaDataTags.get("DeleteForEveryone");
            } catch (Exception ex) {
                Logger.e(Pair.create("MessageReceiveModel", "MessageReceiveModel"), ex, "APPLICATION", "WAS_DELETED_FOR_EVERYONE cannot cast to boolean");
            }
        }

        // The cast is wrapped so that a non-string alias is logged and swFromAlias stays null. The
        // first-name and last-name headers below follow the same pattern.
        if (headers.containsKey("swfromalias")) {
            try {
                swFromAlias = (String) headers.get("swfromalias");
            } catch (Exception ex) {
                Logger.e(Pair.create("MessageReceiveModel", "MessageReceiveModel"), ex, "APPLICATION", "SW_FROM_ALIAS cannot cast to string");
            }
        }

        if (headers.containsKey("swfromfirstname")) {
            try {
                swFromFirstName = (String) headers.get("swfromfirstname");
            } catch (Exception ex) {
                Logger.e(Pair.create("MessageReceiveModel", "MessageReceiveModel"), ex, "APPLICATION", "SW_FROM_FIRST_NAME cannot cast to string");
            }
        }

        if (headers.containsKey("swfromlastname")) {
            try {
                swFromLastName = (String) headers.get("swfromlastname");
            } catch (Exception ex) {
                Logger.e(Pair.create("MessageReceiveModel", "MessageReceiveModel"), ex, "APPLICATION", "SW_FROM_LAST_NAME cannot cast to string");
            }
        }
    }


    /**
     * Uses the message's subscriber data when it exists, keyed by the phone's international
     * number. Otherwise it falls back to the local contact found by the phone's system contact id.
     * When subscriber data exists but the phone has no international number, the result is false
     * and the contact store is not consulted.
     */
    @SuppressWarnings("unchecked")
    public final boolean isGuestPhone(final Context context, final PhoneItem phoneItem) {
        final Map subscribers = getSubscribers();
        boolean isRecipientGuest = false;
        if (subscribers != null) {
            final String phoneInternationalNumber = phoneItem.getInternationalNumber();
            if (phoneInternationalNumber != null) {
                isRecipientGuest = isGuestNumber(phoneInternationalNumber);
            }
        } else {
            final ContactItem contactItem = ContactDataProvider.getInstance().getContactBySystemContactId(context, phoneItem.getSystemContactId());
            if (contactItem != null) {
                isRecipientGuest = contactItem.isGuest();
            }
        }
        return isRecipientGuest;
    }


    /**
     * Requires an exact key match on the number string. IsGuest may be a Boolean, a String (every
     * value except "0" counts as guest, so "0" is false and "1" is true) or an Integer (non-zero
     * is guest). Any other type, a missing entry or missing subscriber data gives false.
     */
    @SuppressWarnings("unchecked")
    public final boolean isGuestNumber(final String number) {
        final Map subscribers = getSubscribers();
        boolean isRecipientGuest = false;
        if (subscribers != null && !subscribers.isEmpty() && subscribers.containsKey(number)) {
            final Map subscriber = (Map) subscribers.get(number);
            if (subscriber != null && subscriber.containsKey("IsGuest")) {
                final Object isRecipientGuestObject = subscriber.get("IsGuest");
                if (isRecipientGuestObject != null) {
                    if (isRecipientGuestObject instanceof Boolean) {
                        isRecipientGuest = (boolean) isRecipientGuestObject;
                    } else if (isRecipientGuestObject instanceof String) {
                        isRecipientGuest = !isRecipientGuestObject.equals("0");
                    } else if (isRecipientGuestObject instanceof Integer) {
                        isRecipientGuest = (Integer) isRecipientGuestObject != 0;
                    }
                }
            }
        }
        return isRecipientGuest;
    }


    @SuppressWarnings("unchecked")
    private Map getSubscribers() {
        // The map is parsed at most once per successful parse and then reused by both guest
        // checks. While subscriberNames is blank, or if parsing yields null, the field stays null
        // and each later call tries again.
        if (subscribers == null) {
            if (subscriberNames == null || StringUtil.isBlank(subscriberNames)) {
                Logger.d(Pair.create("MessageReceiveModel", "handleReceivedSubscribers"), "MY_BUSINESS", "SubscriberNames is null or empty");
            } else {
                // Parses the stored JSON into a Map whose values are expected to be per-subscriber
                // maps keyed by number, as isGuestNumber reads them.
                subscribers = (Map) new JsonSerializer().fromJson(Map.class, subscriberNames);
            }
        }
        return subscribers;
    }
}
