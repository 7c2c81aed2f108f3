/*
 * Builds an outgoing SIP MESSAGE request for one stored chat message, producing its JSON body, its
 * custom header parameters and, for attachments with a thumbnail, a multipart/mixed body. The
 * constructor only stores the message, the optional attachment, extra phones and group contacts.
 * loadRelations fills the members and contacts fields from the conversation id, so it must run
 * before fillBody and fillHeaderParam; otherwise both stay null and the group recipient lists come
 * out empty or missing. Both fill methods load the conversation record lazily into a shared field,
 * so either may run first. getBody and getContentType share one cached multipart body and fall
 * back to the superclass body and content type when there is no thumbnail or the multipart content
 * is invalid.
 */
package com.dormeren.smartms.lib.core.network.sip.request_ktx.out

import ac.ConversationParticipant
import app.data.entity.MessageEntity
import ac.ThreadRecord
import androidx.activity.f_2
import cd.ConnectivityChecker
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.AttachmentMapper
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWAudioAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWAudioClipAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWCalendarAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWContactAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWFileAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWGifAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWImageAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLinkAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLocationAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWSettingAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWVideoAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWVoiceMailAttachment
import com.dormeren.smartms.lib.core.data.db.room.provider.messaging.getConversationContacts
import com.dormeren.smartms.lib.core.network.sip.multipart.MultipartBody
import com.dormeren.smartms.lib.core.network.sip.multipart.MultipartInvalidContentException
import com.dormeren.smartms.lib.core.network.sip.multipart.MultipartPart
import com.dormeren.smartms.lib.core.util.StreamUtils
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.SessionType
import ef.DomainConfig
import mg.DateParser
import app.media.MimeTypes
import k0.Auth
import mc.FileStorage
import database.DatabaseProvider
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import qf.SipMessage
import gov.nist.javax.sip.header.ContentType
import javax.sip.header.ContentTypeHeader
import android.content.Context
import android.util.Pair
import java.text.ParseException
import java.util.Date
import java.util.HashMap
import java.util.Hashtable
import java.util.UUID

/**
 * Request for a single message entity; the superclass supplies mContext plus the default body and
 * content type that this class falls back to whenever no multipart body applies.
 */
class MessageSipRequest : SipMessage {

    /**
     * Message entity whose flag fields are stored as Long values, where only exactly 1 counts as
     * set; it drives both body and headers.
     */
    private val message: MessageEntity
    /**
     * Optional attachment whose concrete subtype selects the body fields, the MediaType header and
     * whether a multipart body is built.
     */
    private val attachment: STWBaseAttachment?
    private var conversation: ThreadRecord? = null
    /**
     * Built once by whichever of getBody or getContentType runs first, so both use the same
     * instance and therefore the same boundary.
     */
    private var multipartBody: MultipartBody? = null
    /**
     * Conversation contacts, set only by loadRelations; the groups among them supply group ids,
     * group names and recipient entries.
     */
    private var contacts: List<STWContact>? = null
    /**
     * Conversation participants, set only by loadRelations; their number@domain pairs form the
     * recipient lists, and their numbers key SubscriberNames.
     */
    private var members: List<ConversationParticipant>? = null

    /**
     * Extra phones whose international numbers are looked up in the contact table to add
     * SubscriberNames entries beyond the conversation participants.
     */
    private val phones: List<STWPhone>?
    private val groupContacts: List<STWContact>?


    constructor(context: Context, message: MessageEntity, attachment: STWBaseAttachment?,
                phones: List<STWPhone>? = null, groupContacts: List<STWContact>? = null) : super(context) {
        // Only stores the arguments; nothing is read from the database until loadRelations or one
        // of the fill methods runs.
        this.message = message
        this.attachment = attachment
        this.phones = phones
        this.groupContacts = groupContacts
    }


    override fun getMessageType(): Int {
        return 41
    }

    override fun getMethod(): String { return "MESSAGE" }

    /**
     * Keys are written in a fixed order, and some later steps overwrite or remove earlier ones.
     * With org.json, putting a null value removes the key instead of storing null, which affects
     * EmergencyAlertType, GroupName and SubscriberNames below.
     */
    override fun fillBody(bodyMap: JSONObject) {
        val deliveryReport = message.requiresAck == 1L
        // Loads the conversation lazily, the same way fillHeaderParam does; a null conversationId
        // leaves it null, and every conversation-based key is then skipped.
        if (conversation == null) {
            conversation = message.conversationId?.let {
                DatabaseProvider.getDatabase(mContext).participantDao().findConversation(it.toInt())
            }
        }
        val groupId = conversation?.groupId
        val groupName = conversation?.groupName
        val threadId = conversation?.threadId

        // ProcessTemplateIcon is sent only when non-empty, but AvailableOnlyRecipients is always
        // sent as a boolean once a conversation exists.
        if (conversation != null) {
            if (!conversation!!.processTemplateIcon.isNullOrEmpty()) {
                bodyMap.put("ProcessTemplateIcon", conversation!!.processTemplateIcon)
            }
            val available = conversation!!.availableOnlyRecipients == 1L
            bodyMap.put("AvailableOnlyRecipients", available)
        }
        // Content is omitted for a null or empty body; the link branch below may remove it again.
        val content = message.body
        if (!content.isNullOrEmpty()) {
            bodyMap.put("Content", content)
        }
        bodyMap.put("RequiresAck", deliveryReport)

        // Only hidden messages (messageType 1) carry a call type. Call types 1, 3 and 4 map to
        // session type names; any other value adds nothing. CallSessionId is added only together
        // with ForCallType.
        if (message.messageType == 1L) {
            when (message.callType) {
                1L -> {
                    bodyMap.put("ForCallType", SessionType.WALKIETALKIE.toString())
                    if (!message.callSessionId.isNullOrEmpty()) {
                        bodyMap.put("CallSessionId", message.callSessionId)
                    }
                }
                3L -> {
                    bodyMap.put("ForCallType", SessionType.CONFERENCE.toString())
                    if (!message.callSessionId.isNullOrEmpty()) {
                        bodyMap.put("CallSessionId", message.callSessionId)
                    }
                }
                4L -> {
                    bodyMap.put("ForCallType", SessionType.AMBIENT_LISTENING.toString())
                    if (!message.callSessionId.isNullOrEmpty()) {
                        bodyMap.put("CallSessionId", message.callSessionId)
                    }
                }
            }
        }
        // IsHidden is true exactly when messageType is 1, whatever the call type.
        bodyMap.put("IsHidden", message.messageType == 1L)
        val attachment = this.attachment
        if(attachment != null) {
            // MimeType is added for every attachment subtype that has a non-empty mime type,
            // before the subtype-specific fields.
            if (!attachment.mimeType.isNullOrEmpty()) {
                bodyMap.put("MimeType", attachment.mimeType)
            }
            when (attachment) {
                is STWAudioAttachment -> {
                    bodyMap.put("STitle", attachment.title)
                    bodyMap.put("SArtist", attachment.artist)
                }
                is STWFileAttachment -> bodyMap.put("FileName", attachment.fileName)
                is STWImageAttachment -> bodyMap.put("FileName", attachment.fileName)
                is STWGifAttachment -> bodyMap.put("FileName", attachment.fileName)
                is STWVideoAttachment -> {
                    if (!attachment.fileName.isNullOrEmpty()) {
                        bodyMap.put("FileName", attachment.fileName)
                    }
                }
                is STWCalendarAttachment -> {
                    bodyMap.put("Title", attachment.title)
                    // The start stamp is passed to Date as epoch milliseconds and sent as an
                    // ISO-8601 UTC string.
                    val mDate = Date(attachment.startDatetimeStamp)
                    val date = DateParser.toIso8601Utc(mDate)
                    bodyMap.put("Date", date)
                    if (!attachment.mimeType.isNullOrEmpty()) {
                        // FileName is the title plus the extension for the mime type, for example
                        // title Meeting and extension ics give Meeting.ics; without a known
                        // extension, no FileName is sent.
                        val filenameExt = MimeTypes.extensionOf(attachment.mimeType)
                        if (filenameExt != null) {
                            bodyMap.put("FileName", attachment.title + "." + filenameExt)
                        }
                    }
                }
                is STWContactAttachment -> bodyMap.put("Title", attachment.name)
                is STWAudioClipAttachment -> bodyMap.put("Duration", attachment.duration)
                is STWSettingAttachment -> {
                    bodyMap.put("FileName", attachment.fileName)
                    bodyMap.put("Title", attachment.title)
                }
                is STWLinkAttachment -> {
                    // Link fields are written only when linkStatus is 1; otherwise a link
                    // attachment contributes just MimeType, and the header reports MediaType text.
                    if (attachment.linkStatus == 1) {
                        bodyMap.put("Url", attachment.link)
                        if (attachment.description.isNullOrEmpty()) {
                            // A single space is sent instead of leaving Detail out when there is
                            // no description.
                            bodyMap.put("Detail", " ")
                        } else {
                            bodyMap.put("Detail", attachment.description)
                        }
                        bodyMap.put("PreviewUrl", attachment.extraThumbnailUrl)
                        bodyMap.put("Title", attachment.title)
                        // When the message text is exactly the link URL, Content is dropped so the
                        // URL travels only as Url.
                        if (!content.isNullOrEmpty() && content == attachment.link)
                            bodyMap.remove("Content")
                    }
                }
            }
        }
        // Branch order matters: emergencyType 2 with alert type 1 is checked first, then alert
        // type 4, then alert types 2 and 3. For example, emergencyType 2 with alert type 1 gets
        // the emergency call flags and no Date, while alert type 2 with any emergencyType falls
        // into the last branch and gets a Date.
        val emergencyType = message.emergencyAlertType
        if (message.emergencyType == 2L &&
                emergencyType == 1L) {
            checkEmergencyType()
            // Putting null here removes any EmergencyAlertType key rather than sending one.
            bodyMap.put("EmergencyAlertType", null)
            // The alert flags are added only when the attachment is a location; the coordinates
            // themselves are added by the location block further down.
            if (attachment is STWLocationAttachment){
                bodyMap.put("IsEmergencyCallAlert", true)
                bodyMap.put("LocationForEmergencyAlert", true)
                bodyMap.put("AlertType", "emergencyalert")
            }
        } else if (emergencyType == 4L) {
            checkEmergencyType()
            bodyMap.put("EmergencyAlertType", null)
            if (attachment is STWLocationAttachment){
                bodyMap.put("IsEmergencyAmbientAlert", true)
                bodyMap.put("LocationForEmergencyAlert", true)
                bodyMap.put("AlertType", "ambientlistening")
            }
        } else if (emergencyType == 3L ||
                emergencyType == 2L) {
            // Type 3 adds a ValviRo "dradavo" object, and DeviceTiltAngle is added only when a
            // tilt angle is known. Only alert types 2 and 3 get the Date field below.
            when (emergencyType) {
                2L -> {
                    checkEmergencyType()
                    bodyMap.put("EmergencyAlertType", null)
                    if (attachment is STWLocationAttachment){
                        bodyMap.put("LocationForEmergencyAlert", true)
                        bodyMap.put("AlertType", "emergencyalert")
                    }
                }
                else -> {
                    val lwObject = JSONObject()
                    lwObject.put("Type", "dradavo")
                    val angle = message.deviceTiltAngle
                    if (angle != null) {
                        lwObject.put("DeviceTiltAngle", angle)
                    }
                    bodyMap.put("ValviRo", lwObject)
                    if (attachment is STWLocationAttachment){
                        bodyMap.put("AlertType", "dradavo")
                        bodyMap.put("LocationForEmergencyAlert", true)
                    }
                }
            }
            bodyMap.put("Date", DateParser.formatTimestamp(message.timestamp.toLong()))
        }

        // Location fields are added for any location attachment, emergency or not. Each entry of
        // the optional list becomes an object with six keys, and LocationsData is sent only when
        // at least one entry exists.
        if (attachment is STWLocationAttachment) {
            bodyMap.put("LocationLat", attachment.latitude)
            bodyMap.put("LocationLon", attachment.longitude)
            bodyMap.put("LocationAddress", attachment.address)
            bodyMap.put("isAddressType", attachment.isAddressType)
            val locationsList = (attachment as STWLocationAttachment).locationsList
            if (!locationsList.isNullOrEmpty()) {
                val locationsArray = JSONArray()
                for (item in locationsList) {
                    val locItem = JSONObject()
                    locItem.put("LocationLat", item.latitude)
                    locItem.put("LocationLon", item.longitude)
                    locItem.put("LocationAddress", item.address)
                    locItem.put("LocationInfo", item.info)
                    locItem.put("LocationColor", item.color)
                    locItem.put("LocationIcon", item.icon)
                    locationsArray.put(locItem)
                }
                if (locationsArray.length() != 0) {
                    bodyMap.put("LocationsData", locationsArray)
                }
            }
        }
        // The group block runs only when the conversation has a non-empty groupId; a null
        // groupName removes the GroupName key.
        if (!groupId.isNullOrEmpty()) {
            bodyMap.put("GroupId", groupId)
            bodyMap.put("GroupName", groupName)

            // Each participant becomes number@domain, using the current FQDN when the domain is
            // empty. For example, members 100 (no domain) and 200 on domain x, with FQDN f, give
            // "100@f,200@x"; null members give "".
            val mgmTo = if (members == null) "" else members!!.joinToString(",") {
                "${it.number}@${if (it.domain.isNullOrEmpty()) DomainConfig.getInstance().currentFQDN else it.domain}"
            }
            var commaSeparatedMaps = mgmTo
            // Finds type 1 single contacts for which isMe is true; when none is found, the local
            // SIP user may be appended below.
            val me = contacts?.filterIsInstance<STWSingleContact>()?.filter { c-> c.type == 1 && (c as STWSubscriber).isMe(mContext) }
            var groups = contacts?.filterIsInstance<STWGroup>()
            if (me.isNullOrEmpty()){
                val currentFQDN = DomainConfig.getInstance().currentFQDN
                // When the conversation has groups and the local user is a member of at least one,
                // the local SIP user is appended without '+' at the current FQDN. For example,
                // "100@f" with user "+300" becomes "100@f,300@f".
                if (!groups.isNullOrEmpty()) {
                    if (groups.filter { it.isMember }.isNotEmpty()){
                        if (mgmTo.isNotEmpty()){
                            commaSeparatedMaps = "$mgmTo,"
                        }
                        val sipUser = ConnectivityChecker.sessionHolder.getSipUser(mContext)
                        if (!sipUser.isNullOrEmpty()) {
                            commaSeparatedMaps += sipUser.replace("+", "") + "@" + currentFQDN
                        }
                    }
                } else if (mgmTo.isNullOrEmpty()){
                    if (mgmTo.isNotEmpty()){
                        commaSeparatedMaps = "$mgmTo,"
                    }
                    val sipUser = ConnectivityChecker.sessionHolder.getSipUser(mContext)
                    if (!sipUser.isNullOrEmpty()) {
                        commaSeparatedMaps += sipUser.replace("+", "") + "@" + currentFQDN
                    }
                }
            }
            groups = contacts?.filterIsInstance<STWGroup>()
            // Group entries "group:<id>" go before the user entries. For example, groups 7 and 9
            // with users "100@f" give "group:7,group:9,100@f"; with no users, the group list alone
            // is used.
            val businessGroupTo = groups?.joinToString(","){ "group:${it.groupId}" }?: ""
            if (commaSeparatedMaps.isEmpty()){
                commaSeparatedMaps = businessGroupTo
            } else {
                if (!groups.isNullOrEmpty() && businessGroupTo.isNotEmpty()){
                    commaSeparatedMaps = "$businessGroupTo,$commaSeparatedMaps"
                }
            }
            val addedUsers = message.groupAddedUsers
            // groupAddedUsers is appended as-is after a comma, and it is also sent on its own as
            // GroupAddedUsers when non-empty.
            bodyMap.put("GroupUsersList", if (!addedUsers.isNullOrEmpty()) "$commaSeparatedMaps,${addedUsers}" else commaSeparatedMaps)
            val addedUsersList = if(!addedUsers.isNullOrEmpty()) addedUsers else null
            if (!addedUsersList.isNullOrEmpty())  {
                bodyMap.put("GroupAddedUsers", addedUsersList)
            }
            // Admins are stored as one string separated by single spaces and are sent as a JSON
            // array; a null or empty string adds nothing.
            val admins = conversation?.admins?.takeIf { it.isNotEmpty() }?.split(" ")
            if (!admins.isNullOrEmpty()) {
                val regularConversationAdmins = JSONArray()
                for (admin in admins) {
                    regularConversationAdmins.put(admin)
                }
                bodyMap.put("RegularConversationAdmins", regularConversationAdmins)
            }
            // GroupNames maps each group id string to its display name, from the conversation
            // contacts and then from groupContacts, so a repeated id keeps the later name. The
            // object is created lazily, so an empty one is never sent.
            var groupNames: JSONObject? = null
            try {
                if (!contacts.isNullOrEmpty()) {
                    val groupsList = contacts!!.filterIsInstance<STWGroup>()
                    if (groupsList.isNotEmpty()) {
                        for (group in groupsList) {
                            if (groupNames == null) groupNames = JSONObject()
                            groupNames.put("${group.groupId}", group.displayName)
                        }
                    }

                }
                if (!groupContacts.isNullOrEmpty()) {
                    val groupsList = groupContacts.filterIsInstance<STWGroup>()
                    if (groupsList.isNotEmpty()) {
                        for (group in groupsList) {
                            if (groupNames == null) groupNames = JSONObject()
                            groupNames.put("${group.groupId}", group.displayName)
                        }
                    }
                }
            } catch (e: JSONException) {
                // names gathered before the failure are still sent
            }
            if (groupNames != null && groupNames.length() != 0) {
                bodyMap.put("GroupNames", groupNames)
            }
        }

        // SubscriberNames is built only when this check on login_use_company_id returns true.
        if (f_2.a("login_use_company_id", true)) {
            val allMembers = contacts
            val groupMembers = members
            var subscribersNames: HashMap<String, Any?>? = null
            if (!allMembers.isNullOrEmpty() && !groupMembers.isNullOrEmpty()) {
                // For each participant, the first single contact with a matching systemContactID
                // gives FN, LN and IsGuest, plus Alias for subscribers, keyed by the participant
                // number; participants with no matching contact are skipped.
                for (member in groupMembers) {
                    val participants = allMembers.filter { it is  STWSingleContact && it.systemContactID == member.contactId }
                    if (participants.isNotEmpty()) {
                        val contact = participants[0] as STWSingleContact
                        val part = HashMap<String, Any?>()
                        part["FN"] = contact.firstName
                        part["LN"] = contact.lastName
                        part["IsGuest"] = contact.isGuest
                        if (contact is STWSubscriber && contact.alias != null) {
                            part["Alias"] = contact.alias
                        }

                        if (subscribersNames == null) {
                            subscribersNames = HashMap()
                        }
                        subscribersNames[member.number] = part
                    }
                }
            }

            // Each extra phone found in the contact table adds an entry keyed by its international
            // number, which overwrites a participant entry with the same key. IsGuest and Alias
            // are added only for type 1 contacts.
            if (phones != null) {
                for (phone in phones) {
                    val contact = DatabaseProvider.getDatabase(mContext).contactDao()
                        .findContact(phone.internationalNumber)
                    if (contact != null) {

                        val stwContact = Auth.toSTWContact(contact, mContext)

                        val part = HashMap<String, Any?>()
                        part["FN"] = stwContact.firstName
                        part["LN"] = stwContact.lastName
                        if (stwContact.type == 1) {
                            val subscriber = stwContact as STWSubscriber
                            part["IsGuest"] = subscriber.isGuest
                            if (subscriber.alias != null) {
                                part["Alias"] = subscriber.alias
                            }
                        }

                        if (subscribersNames == null) {
                            subscribersNames = HashMap()
                        }
                        subscribersNames[phone.internationalNumber] = part
                    }
                }
            }

            // With no entries, null is put, which removes SubscriberNames from the body.
            val namesObject = if (subscribersNames == null) null else JSONObject(subscribersNames as Map<*, *>?)
            bodyMap.put("SubscriberNames", namesObject)
        }
        // ThreadId is sent only for type 1 conversations. AdminInitiator is sent only for type 2
        // conversations with no template icon, zero invite, leave and remove counts, and a
        // non-empty initiator.
        if (conversation != null){
            if (conversation!!.type == 1L) bodyMap.put("ThreadId", threadId)
            val adminInitiator = conversation?.adminInitiator
            if ( conversation!!.type == 2L && conversation?.processTemplateIcon.isNullOrEmpty() &&
                    conversation?.inviteCount == 0L && conversation?.leaveCount == 0L &&
                    conversation?.removeCount == 0L && !adminInitiator.isNullOrEmpty()) {
                bodyMap.put("AdminInitiator", adminInitiator)
            }
        }
        // Bearer is sent only as NFC when bearer is 1; RequestReadReceipt is always sent as a
        // boolean.
        if (message.bearer == 1L)
            bodyMap.put("Bearer", "NFC")
        bodyMap.put("RequestReadReceipt", message.readReceipt == 1L)
    }

    /**
     * MediaType starts as text. Without an attachment, it comes from emergencyAlertType 3, 2 or 4,
     * and any other value keeps text. With an attachment, it comes from the attachment subtype.
     */
    override fun fillHeaderParam(headerMap: MutableMap<String, String>) {
        var media = "text"
        if (attachment == null) {
            when (message.emergencyAlertType) {
                3L -> media = "valviro"
                2L -> media = "emergencyalert"
                4L -> media = "ambientlistening"
            }
        } else when (attachment) {
            is STWImageAttachment,
            is STWGifAttachment -> media = "image"
            is STWVideoAttachment -> media = "video"
            is STWLocationAttachment ->
                media = if ((attachment as STWLocationAttachment).locationsList.isNullOrEmpty()) {
                    "location"
                } else {
                    "locations"
                }
            is STWAudioAttachment -> media = "audio"
            is STWFileAttachment -> media = "file"
            is STWCalendarAttachment -> media = "event"
            is STWContactAttachment -> media = "contact"
            is STWLinkAttachment -> if ((this.attachment as STWLinkAttachment).linkStatus == 1) {
                // A link whose status is not 1 is sent as plain text, matching fillBody, which
                // then writes no link fields.
                media = "link"
            } else {
                media = "text"
            }
            is STWAudioClipAttachment,
            is STWVoiceMailAttachment -> media = "clipaudio"
            is STWSettingAttachment -> media = "settings"
        }
        // Same lazy load as in fillBody, so the header and the body see the same conversation
        // whichever runs first.
        if (conversation == null){
            conversation = message.conversationId?.let { DatabaseProvider.getDatabase(mContext).participantDao().findConversation(it.toInt()) }
        }
        val groupId = conversation?.groupId
        // GroupMessage is true whenever a groupId exists, even an empty one, while fillBody's
        // group block needs a non-empty id.
        val isGroup = if (groupId != null) "true" else "false"
        val sequence = contacts?.filterIsInstance<STWGroup>()
        var businessGroupTo = sequence?.joinToString(","){ "group:${it.groupId}" }
        val sipUser = ConnectivityChecker.sessionHolder.getSipUser(mContext)
        // Drops the local SIP user from the participants unless a conversation exists with type 0.
        // For example, in a type 1 conversation, members 100 and 300 with SIP user 300 leave only
        // 100.
        val ms = members?.filter { !(it.number == sipUser && (conversation == null || conversation?.type != 0L)) }

        val swTo = ms?.joinToString(","){
                "${it.number}@${if (it.domain.isNullOrEmpty()) DomainConfig.getInstance().currentFQDN else it.domain}"
            }
        // User entries are appended after the group entries, or replace them when there are no
        // groups. For example, "group:7" and "100@f" give "group:7,100@f".
        if (!swTo.isNullOrEmpty()) {
            if (sequence?.isNotEmpty() == true && !businessGroupTo.isNullOrEmpty()) {
                businessGroupTo = "${businessGroupTo},${swTo}"
            } else {
                businessGroupTo = swTo
            }
        }

        val addedUsers = message.groupAddedUsers
        // groupAddedUsers is appended as-is after a comma.
        if (!addedUsers.isNullOrEmpty()) {
            businessGroupTo = "${businessGroupTo},${addedUsers}"
        }
        // Without a stored clientId, a new random UUID is made on every call, so repeated header
        // builds would carry different ids.
        val clientId = message.clientId ?: UUID.randomUUID().toString()
        var attachmentId = attachment?.serverId
        // When the attachment has no server id, the stored attachment row found by its local id
        // supplies one; if that is still empty, the AttachmentId header is omitted.
        if (attachmentId.isNullOrEmpty()){
            attachmentId = when(val attachmentLocalId = attachment?.attachmentId){
                null -> null
                else -> DatabaseProvider.getDatabase(mContext).attachmentDao().findAttachmentById(attachmentLocalId.toInt())
                    ?.let { AttachmentMapper.toSTWAttachment(it) }?.serverId
            }
        }
        headerMap.put("MessageType", "DISPLAY")
        if (businessGroupTo != null) {
            headerMap.put("SWTo", businessGroupTo)
        }
        headerMap.put("MessageClientId", clientId)
        headerMap.put("MediaType", media)
        headerMap.put("GroupMessage", isGroup)
        if (!attachmentId.isNullOrEmpty()) {
            headerMap.put("AttachmentId", attachmentId)
        }
        // AttachmentSize is sent as the decimal string of the size whenever a size is present.
        if(attachment != null && attachment?.size != null){
            headerMap.put("AttachmentSize",attachment?.size.toString())
        }
    }

    /**
     * Returns the superclass body unless an attachment with a thumbnail exists. Otherwise it
     * returns the cached multipart body, or logs the error and falls back to the plain body when
     * the multipart content is invalid.
     */
    override fun getBody(): Any? {
        if (attachment == null) {
            return super.getBody()
        }

        if (!hasThumbnail()) {
            return super.getBody()
        }

        if (multipartBody == null) {
            multipartBody = buildMultipartBody()
        }

        return try {
            // Yields null when buildMultipartBody returned null, which happens when the superclass
            // body is null.
            multipartBody?.toBody(mContext)
        } catch (exc: MultipartInvalidContentException) {
            Logger.e(Pair.create("MessageSipRequest", "getBody"), exc, "SIP_REQUEST", "invalid multipart content")
            super.getBody()
        }
    }

    /**
     * Calls toBody only to validate the content, so that a fallback in getBody is matched here by
     * the plain content type. Otherwise it returns multipart/mixed with the cached body's
     * boundary.
     */
    @Throws(ParseException::class)
    override fun getContentType(): ContentTypeHeader {
        if (!hasThumbnail()) {
            return super.getContentType()
        }

        if (multipartBody == null) {
            multipartBody = buildMultipartBody()
        }

        try {
            multipartBody?.toBody(mContext)
        } catch (exc: MultipartInvalidContentException) {
            return super.getContentType()
        }

        // content type for multipart message
        val contentType = ContentType()
        contentType.setContentType("multipart")
        contentType.setContentSubType("mixed")
        if (multipartBody != null) {
            contentType.setParameter("boundary", multipartBody?.boundary)
        }

        return contentType
    }

    /**
     * Uses the attachment passed to the constructor, or else loads one through the message's
     * attachmentId. It returns 2 for no attachment, a location or a link, and 3 for every other
     * attachment.
     */
    override fun getMediaKind(): Int {
        var attachment = this.attachment
        if (attachment == null) {
            val attachmentId = message.attachmentId
            if (attachmentId != null) {
                val attachmentEntity = DatabaseProvider.getDatabase(mContext).attachmentDao().findAttachmentById(attachmentId.toInt())
                attachment = attachmentEntity?.let { AttachmentMapper.toSTWAttachment(it) }
            }
        }

        return if (attachment == null || attachment is STWLocationAttachment || attachment is STWLinkAttachment) {
            2
        } else {
            3
        }
    }

    /**
     * Without a conversationId, members and contacts stay null; the superclass hook runs after
     * they are set.
     */
    override fun loadRelations() {
        val conversationId = message.conversationId?.toInt()
        if (conversationId != null) {
            val participantDao = DatabaseProvider.getDatabase(mContext).participantDao()
            members = participantDao.getParticipants(mContext, conversationId)
            contacts = getConversationContacts(mContext, conversationId)
        }
        super.loadRelations()
    }

    /**
     * Local attachment id narrowed to Int; null when there is no attachment or no id.
     */
    fun getAttachmentId(): Int? {
        return attachment?.attachmentId?.toInt()
    }

    fun getMessageIndex(): Int? {
        return message.messageIndex
    }

    val messageClientId: String?
        get() = message.clientId

    /**
     * The first part is the superclass JSON body as UTF-8 bytes. The second is the thumbnail,
     * typed image/gif for GIFs and image/jpg for every other attachment. Returns null when there
     * is no superclass body or no attachment.
     */
    fun buildMultipartBody(): MultipartBody? {
        val partBody = super.getBody() ?: return null
        if (attachment == null) return null

        val parts = ArrayList<MultipartPart>()

        var headers = Hashtable<String, Array<String>>()
        headers["Content-Type"] = arrayOf<String>("application/json")
        parts.add(
            MultipartPart(
                partBody.toString().toByteArray(Charsets.UTF_8),
                headers
            )
        )

        headers = Hashtable<String, Array<String>>()
        if (attachment is STWGifAttachment) {
            headers["Content-Type"] = arrayOf<String>("image/gif")
        } else {
            headers["Content-Type"] = arrayOf<String>("image/jpg")
        }
        var thumbnail: ByteArray? = null

        // The bytes come from the stored attachment's localPath, not from thumbnailUri; a missing
        // row or path leaves the thumbnail null.
        val attachmentEntity = DatabaseProvider.getDatabase(mContext).attachmentDao()
            .findAttachment(attachment?.attachmentId?.toInt())
        try {
            thumbnail = attachmentEntity?.localPath?.let {
                FileStorage.getInstance().read(it)?.use(StreamUtils::readBytes)
            }
        } catch (exc: Exception) {
            // A read failure is only logged, and the body is then sent with the JSON part alone.
            Logger.e(Pair.create("MessageSipRequest", "getMultipartPart"), exc, "SIP_REQUEST", "Can't create thumbnail")
        }
        if (thumbnail != null) {
            parts.add(MultipartPart(thumbnail, headers))
        }

        return MultipartBody(parts)
    }

    /**
     * True only for image, GIF, video and link attachments with a non-null thumbnailUri; every
     * other subtype, and no attachment, gives false.
     */
    fun hasThumbnail(): Boolean {
        val attachment = this.attachment ?: return false
        return when (attachment) {
            is STWImageAttachment -> (attachment as STWImageAttachment).thumbnailUri != null
            is STWGifAttachment -> (attachment as STWGifAttachment).thumbnailUri != null
            is STWVideoAttachment -> (attachment as STWVideoAttachment).thumbnailUri != null
            is STWLinkAttachment -> (attachment as STWLinkAttachment).thumbnailUri != null
            else -> false
        }
    }

    /**
     * Returns null in every case; the three callers ignore the result.
     */
    private fun checkEmergencyType() : String? {
        // the alert level is read, but no label is derived from it
        message.emergencyCheck
        return null
    }
}
