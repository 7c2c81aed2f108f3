/*
 * Turns one outgoing message into a SIP request model: a header map, a JSON body, an optional
 * multipart body with a thumbnail, and a numeric request type. buildRequest loads the thread's
 * phones, contacts and groups into fields, sets messageClientId, and only then calls
 * buildBodyParams. buildBodyParams calls encryptContent, which chooses a key repository from the
 * thread type and the KMS preferences. The body step writes thumbnailBytes and encryptionRefused,
 * and buildRequest reads both afterwards to choose the multipart content and the request type. The
 * same fields can also hold the views of a layout binding, returned through getRoot.
 */
package app.messaging2

import android.content.Context
import android.util.Pair
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.viewbinding.ViewBinding
import app.util6.toSingleContact
import app.conversation.ConversationDataProvider
import app.crypto.EncryptModel
import app.data.entity.MessageEntity
import app.data.entity.PhonesEntity
import app.data.entity.ThreadEntity
import app.di.PreferenceStore
import app.kms.KmsManager
import app.media.DateUtil
import app.media.FileUtils
import app.media.MimeTypes
import app.media.RecipientUtil
import multipart.MultipartContent
import multipart.MultipartPart
import app.sip.FallbackServerManager
import app.storage.SecureFileStorage
import account.AccountManager
import core.SdkEnvironment
import database.DatabaseProvider
import kms.RepositoryFactory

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
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.SessionType

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Hashtable
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import gov.nist.javax.sip.header.ContentType

// Builds the SIP request (headers and JSON body) of an outgoing message.
// The same class also serves as a layout binding, in which case the fields hold views.
class MessageSipRequestBuilder : ViewBinding {
    /**
     * Built with 0 by the message constructor and with bindingType by the binding constructor;
     * getRoot picks the cast of the root view from it.
     */
    val rootViewType: Int
    /**
     * In binding mode this and the fields below hold views. In message mode they hold the
     * constructor arguments and are cast back to their types wherever they are used.
     */
    val context: Any?
    val message: Any?
    val attachment: Any?
    val phones: Any?
    val contacts: Any?
    var multipartBody: Any? = null
    /**
     * Cached ThreadEntity of the message's thread, loaded on first need by buildRequest or
     * buildBodyParams.
     */
    var conversation: Any? = null
    /**
     * List of STWContact for the thread from getContactsAndGroups. Group entries feed SWTo,
     * GroupUsersList and GroupNames, and single contacts feed SubscriberNames.
     */
    var groups: Any? = null
    /**
     * PhonesEntity list of the thread, loaded by buildRequest inside a database transaction. Its
     * first entry is the one-to-one encryption target.
     */
    var recipients: Any? = null
    /**
     * Set by buildRequest from the message uuid. buildBodyParams throws if it is still null, so it
     * must run after buildRequest has set this field.
     */
    var messageClientId: Any? = null
    /**
     * Overwritten by buildBodyParams with the cipherAttachment of the encryption result, which may
     * be null. buildRequest then reads it to decide whether the thumbnail part is left out.
     */
    var thumbnailBytes: Any? = null
    // Set when content that the KMS settings ask to encrypt could not be encrypted: the request then takes type 0, which sendSipRequest does not send
    var encryptionRefused = false

    // Layout binding: [root] is the root view, [bindingType] tells its layout class
    constructor(root: View?, view1: View?, view2: View?, view3: View?, view4: View?, view5: View?, view6: View?, view7: View?, view8: View?, view9: View?, view10: View?, bindingType: Int) {
        rootViewType = bindingType
        context = root
        message = view1
        attachment = view2
        phones = view3
        contacts = view4
        multipartBody = view5
        conversation = view6
        groups = view7
        recipients = view8
        messageClientId = view9
        thumbnailBytes = view10
    }

    /**
     * Message mode: the thread-derived fields start null and are filled by buildRequest and
     * buildBodyParams.
     */
    constructor(context: Context, message: MessageEntity, attachment: STWBaseAttachment?, phones: List<STWPhone>?, contacts: List<STWContact>?) {
        rootViewType = 0
        this.context = context
        this.message = message
        this.attachment = attachment
        this.phones = phones
        this.contacts = contacts
    }

    /**
     * Resolves the thread data, builds the headers, gets the JSON body from buildBodyParams,
     * optionally wraps it in a multipart body with a thumbnail, and packs everything into a
     * MsgSipRequestModel. It must be the entry point, because buildBodyParams relies on
     * messageClientId being set here first.
     */
    suspend fun buildRequest(): MsgSipRequestModel {
        val context = this.context as Context
        val message = this.message as MessageEntity
        val attachment = this.attachment as STWBaseAttachment?
        val threadId = message.refThreadId
        // With no thread id, recipients and groups keep whatever they held before, and SWTo is
        // left out further down.
        if (threadId != null) {
            val myDao = DatabaseProvider.getInstance(context).threadDao()
            val database = myDao.db
            // The phone lookup runs inside an explicit transaction on the thread DAO's database.
            // endTransaction in finally closes it even when loading throws.
            database.beginTransaction()
            val phones = try {
                val loadPhones = ConversationDataProvider.getThreadPhones(threadId, context)
                database.setTransactionSuccessful()
                loadPhones
            } finally {
                database.endTransaction()
            }
            recipients = phones
            groups = ConversationDataProvider.getContactsAndGroups(threadId, context)
        }
        // When the message has no uuid, a random one is used for this request only; it is not
        // stored back on the message.
        this.messageClientId = message.uuid ?: UUID.randomUUID().toString()
        val headerTable: MutableMap<String?, String?> = LinkedHashMap<String?, String?>()

        // Decides the MediaType header. For example, an STWLocationAttachment with a non-empty
        // locationsList gives "locations", and a link whose linkStatus is not 1 is sent as "text".
        val type = when (attachment) {
            null -> when (message.messageSubtype) {
                3L -> "valviro"
                2L -> "emergencyalert"
                4L -> "ambientlistening"
                else -> "text"
            }
            is STWImageAttachment, is STWGifAttachment -> "image"
            is STWVideoAttachment -> "video"
            is STWLocationAttachment -> if (attachment.locationsList.isNullOrEmpty()) "location" else "locations"
            is STWAudioAttachment -> "audio"
            is STWFileAttachment -> "file"
            is STWCalendarAttachment -> "event"
            is STWContactAttachment -> "contact"
            is STWLinkAttachment -> if (attachment.linkStatus == 1) "link" else "text"
            is STWAudioClipAttachment, is STWVoiceMailAttachment -> "clipaudio"
            is STWSettingAttachment -> "settings"
            else -> "text"
        }

        // Reuses a conversation that buildBodyParams or an earlier call already loaded; otherwise
        // it looks up the thread by id.
        if (this.conversation == null) {
            this.conversation = threadId?.let { DatabaseProvider.getInstance(context).threadDao().findById(it) }
        }
        // GroupMessage is "true" whenever the thread has a groupId, including when the thread
        // could not be found and the value stays null.
        val groupMessage: String = if ((this.conversation as ThreadEntity?)?.groupId != null) {
            "true"
        } else {
            "false"
        }

        val recipientsDisplay: String?
        if (threadId == null) {
            recipientsDisplay = null
        } else {
            // Only STWGroup entries count here; single contacts in the same list are ignored.
            val groupList = (this.groups as ArrayList<STWContact>?)?.filterIsInstance<STWGroup>()
            val displayGroups = groupList?.joinToString(",") { it2 -> "group:" + it2.groupId }

            val userPhone = AccountManager.getUserName(context)
            val threadEntity = DatabaseProvider.getInstance(context).threadDao().findById(threadId)
            // The thread is read again here. A missing thread counts as not one-to-one, so the own
            // number is dropped in that case as well.
            val displayPhones = (this.recipients as ArrayList<PhonesEntity>?)?.filter {
                // the own number is kept only in a one-to-one conversation
                if (it.internationalNumber == userPhone && (threadEntity == null || threadEntity.threadType != 0L)) {
                    false
                } else {
                    true
                }
            }?.joinToString(",") { it2 ->
                it2.internationalNumber
            }
            // Groups come first. For example, group 7 with phones +331 and +332 gives
            // "group:7,+331,+332"; with no phones it gives "group:7"; with neither it gives "".
            recipientsDisplay = if (!displayPhones.isNullOrEmpty()) {
                if (!groupList.isNullOrEmpty() && !displayGroups.isNullOrEmpty()) {
                    "$displayGroups,$displayPhones"
                } else {
                    displayPhones
                }
            } else {
                if (displayGroups == null) {
                    ""
                } else {
                    displayGroups
                }
            }
        }
        val groupAdded = message.groupAddedUsers
        var usersList: String? = recipientsDisplay
        // Users added to the group are appended after a comma to whatever recipientsDisplay
        // produced.
        if (!groupAdded.isNullOrEmpty()) {
            usersList = "$recipientsDisplay,$groupAdded"
        }

        // The serverId stored in the attachment table takes precedence, and the value on the
        // passed attachment is only the fallback. The AttachmentId header is written only when the
        // result is non-empty.
        var attachmentServerId: String? = attachment?.serverId
        if (attachment != null) {
            val attachmentId = attachment.attachmentId
            val attachmentEntity = attachmentId?.let { DatabaseProvider.getInstance(context).attachmentDao().findAttachmentById(it) }
            attachmentServerId = attachmentEntity?.serverId ?: attachmentServerId
        }
        headerTable["MessageType"] = "DISPLAY"
        if (usersList != null) {
            headerTable["SWTo"] = usersList
        }
        // messageClientId was assigned at the start of this method, so the elvis branch is not
        // reached from here.
        val messageUuid = messageClientId as String?
                ?: throw UninitializedPropertyAccessException("lateinit property messageClientId has not been initialized")
        headerTable["MessageClientId"] = messageUuid
        headerTable["MediaType"] = type
        headerTable["GroupMessage"] = groupMessage
        if (!attachmentServerId.isNullOrEmpty()) {
            headerTable["AttachmentId"] = attachmentServerId
        }
        // AttachmentSize is written only when the attachment reports a size.
        attachment?.size?.let { headerTable["AttachmentSize"] = it.toString() }
        // Must run before the thumbnail decision below, because it sets thumbnailBytes, and before
        // the return, because it may set encryptionRefused.
        val bodyParams: JSONObject = buildBodyParams()
        // Only image, gif, link and video attachments can carry a thumbnail. Every other type
        // keeps the plain JSON body and no Content-Type.
        val hasThumbnail = when (attachment) {
            is STWImageAttachment -> attachment.thumbnailUri != null
            is STWGifAttachment -> attachment.thumbnailUri != null
            is STWLinkAttachment -> attachment.thumbnailUri != null
            is STWVideoAttachment -> attachment.thumbnailUri != null
            else -> false
        }
        var contentType: ContentType? = null
        if (attachment != null && hasThumbnail) {
            // The JSON body is always the first part. The thumbnail, when added, is the second.
            if (multipartBody == null) {
                val multipartParts: MutableList<MultipartPart> = ArrayList<MultipartPart>()
                val jsonHeaders = Hashtable<String, Array<String>>()
                jsonHeaders["Content-Type"] = arrayOf("application/json")
                multipartParts.add(MultipartPart(bodyParams.toString().toByteArray(Charsets.UTF_8), jsonHeaders))
                val repo = RepositoryFactory.getGlobalRepository()
                val globalContext = repo.target as Context
                // With KMS allowed, any messaging encryption preference on, and an encrypted
                // attachment returned by buildBodyParams, no thumbnail part is added. The
                // multipart then holds only the JSON.
                if (KmsManager.isKmsFeatureAllowed(globalContext) && (PreferenceStore.getPreferences(globalContext).getBoolean("EnabledOneToOneMessage", false) || PreferenceStore.getPreferences(globalContext).getBoolean("EnabledPrearrangedMessage", false) || PreferenceStore.getPreferences(globalContext).getBoolean("EnabledAdhocMessage", false)) && thumbnailBytes != null) {
                    Logger.d(Pair.create("MessageSipRequest", "hasThumbnailForMultipart"), "MESSAGING", "Do not add thumbnail for multipart as KMS for messaging is enabled")
                    multipartBody = MultipartContent(ArrayList(multipartParts))
                } else {
                    val thumbnailHeaders = Hashtable<String, Array<String>>()
                    // Gif attachments label their thumbnail image/gif; all other kinds use
                    // image/jpg.
                    thumbnailHeaders["Content-Type"] = if (attachment is STWGifAttachment) arrayOf("image/gif") else arrayOf("image/jpg")
                    // The attachment is read again from the database to get its stored
                    // thumbnailPath.
                    val attachmentThumbnail = DatabaseProvider.getInstance(context).attachmentDao().findAttachmentById(attachment.attachmentId)
                    var thumbnailBytesForPart: ByteArray? = null
                    if (attachmentThumbnail != null) {
                        try {
                            val thumbnailPath = attachmentThumbnail.thumbnailPath
                            val thumbnailStream = if (thumbnailPath != null) {
                                // The thumbnail is opened with the SDK's global context, not with
                                // the builder's context.
                                SecureFileStorage().openInputStream(SdkEnvironment.sdkState.context, thumbnailPath)
                            } else {
                                null
                            }
                            thumbnailStream?.use {
                                val output = ByteArrayOutputStream()
                                FileUtils.copyStream(it, output)
                                thumbnailBytesForPart = output.toByteArray()
                            }
                        } catch (e2: Exception) {
                            // A failed read is only logged: the request is still built, just
                            // without a thumbnail part.
                            Logger.e(Pair.create("MessageSipRequest", "getMultipartPart"), e2, "MESSAGING", "Can't create thumbnail")
                        }
                    }
                    // When the entity, the path or the read is missing, the multipart still goes
                    // out with the JSON part alone.
                    if (thumbnailBytesForPart != null) {
                        multipartParts.add(MultipartPart(thumbnailBytesForPart, thumbnailHeaders))
                    }
                    multipartBody = MultipartContent(ArrayList(multipartParts))
                }
            }
            // The header is multipart/mixed with the boundary of the stored MultipartContent. It
            // is set even when that content was built on an earlier call.
            contentType = ContentType()
            contentType.setContentType("multipart")
            contentType.setContentSubType("mixed")
            (multipartBody as MultipartContent?)?.let { contentType.setParameter("boundary", it.boundary) }
        }

        // Request type: 2 by default, 3 when there is a file-like attachment. Location and link
        // attachments keep 2.
        var attachementType: Int = 2
        val messageAttachmentId = message.refAttachmentId
        if (attachment != null || messageAttachmentId != null) {
            //va chercher l'id de l'attachment depuis le message, puis l'attachment entity depuis la db, puis converti en attachment
            val attachmentForType = attachment ?: DatabaseProvider.getInstance(context).attachmentDao().findAttachmentById(messageAttachmentId)?.let { AttachmentMapper.toSTWAttachment(it) }
            if (attachmentForType != null && attachmentForType !is STWLocationAttachment && attachmentForType !is STWLinkAttachment) {
                attachementType = 3
            }
        }
        val messageId = message.systemMessageId
        Logger.d(Pair.create("MessageSipRequest", "constructHeaderAndBody"), "MESSAGING", "construct MsgSipRequestModel for message to send : messageId = $messageId - messageUUID = $messageUuid - attachmentId = ${attachment?.attachmentId}")
        // A refused encryption turns the type into 0 whatever the attachment. The message id falls
        // back to retryCount when systemMessageId is null.
        return MsgSipRequestModel(headerTable as LinkedHashMap<String, String>, bodyParams, contentType, if (encryptionRefused) 0 else attachementType, multipartBody as MultipartContent?, attachment?.attachmentId, message.systemMessageId ?: message.retryCount, messageUuid, thumbnailBytes as ByteArray?)
    }

    /**
     * Builds the JSON body field by field: encrypted content, hidden-call markers, attachment
     * metadata, alert data, locations, group data, subscriber names and thread flags. It has side
     * effects on conversation, thumbnailBytes and encryptionRefused, and it needs messageClientId
     * to be set already.
     */
    suspend fun buildBodyParams(): JSONObject {
        val jSONObject = JSONObject()
        val message = this.message as MessageEntity
        val context = this.context as Context
        val attachment = this.attachment as STWBaseAttachment?
        val content = message.body
        val requiresAck = message.requiresAck == 1L

        // Shares the conversation cache with buildRequest, so at most one of the two loads the
        // thread.
        if (conversation == null) {
            conversation = message.refThreadId?.let { DatabaseProvider.getInstance(context).threadDao().findById(it) }
        }
        val conversationEntity = conversation as ThreadEntity?

        val groupId: String?
        val groupName: String?
        val threadUuid: String?
        if (conversationEntity != null) {
            groupId = conversationEntity.groupId
            groupName = conversationEntity.groupName
            threadUuid = conversationEntity.threadUuid
            val processTemplateIcon = conversationEntity.processTemplateIcon
            // ProcessTemplateIcon and AvailableOnlyRecipients are written only when the thread is
            // known.
            if (processTemplateIcon != null && processTemplateIcon.isNotEmpty()) {
                jSONObject.put("ProcessTemplateIcon", processTemplateIcon)
            }
            // AvailableOnlyRecipients is true only when availableOnlyRecipient equals 1.
            jSONObject.put("AvailableOnlyRecipients", conversationEntity.availableOnlyRecipient == 1L)
        } else {
            groupId = null
            groupName = null
            threadUuid = null
        }

        val attEntity = attachment?.attachmentId?.let { DatabaseProvider.getInstance(context).attachmentDao().findAttachmentById(it) }
        // Encryption runs only when there is body text or a stored original file. A message with
        // neither gets no Content key and keeps encryptionRefused false.
        if (!content.isNullOrEmpty() || attEntity?.originalPath != null) {
            var attachmentBytes: ByteArray? = null
            try {
                val originalPath = attEntity?.originalPath
                val attFile: InputStream? = if (originalPath != null) {
                    // The whole original file is read into memory so it can be encrypted together
                    // with the text.
                    SecureFileStorage().read(originalPath)
                } else {
                    null
                }

                attFile?.use {
                    val output = ByteArrayOutputStream()
                    FileUtils.copyStream(it, output)
                    attachmentBytes = output.toByteArray()
                }
            } catch (e: Exception) {
                // A read failure leaves attachmentBytes null, so only the text, if any, goes to
                // encryption.
                Logger.e(Pair.create("MessageSipRequest", "fillBodyParam"), e, "MESSAGING", "Can't read attachment file")
            }
            val clientId = messageClientId as String?
                    ?: throw UninitializedPropertyAccessException("lateinit property messageClientId has not been initialized")
            val encryptModel = encryptContent(content, attachmentBytes, clientId, conversationEntity)

            // Set on every pass through this branch, so a plaintext result clears any earlier
            // value to null.
            thumbnailBytes = encryptModel?.cipherAttachment

            if (encryptModel == null) {
                Logger.w(Pair.create("MessageSipRequest", "fillBodyParam"), "MESSAGING", "Error to encrypt message content : content will not be sent !")
                // True only when there was something to encrypt. encryptContent also returns null
                // when both inputs are null, and that case does not count as refused.
                encryptionRefused = content != null || attachmentBytes != null
            } else {
                // Content holds the ciphertext, or the plain text when encryptContent decided no
                // encryption applies.
                jSONObject.put("Content", encryptModel.cipherText)
                // key-mgmt and key-id are sent only when the encryption result carries them;
                // plaintext results use an empty iMessage and add neither.
                if (encryptModel.iMessage.isNotEmpty()) {
                    jSONObject.put("key-mgmt", encryptModel.iMessage)
                }
                if (!encryptModel.keyId.isNullOrEmpty()) {
                    jSONObject.put("key-id", encryptModel.keyId)
                }
            }
        }
        jSONObject.put("RequiresAck", requiresAck)
        // Hidden messages are tagged with the call type they belong to. Hide reasons other than 4,
        // 1 and 3 add no ForCallType.
        if (message.hidden == 1L) {
            when (message.hideReason) {
                4L -> {
                    jSONObject.put("ForCallType", SessionType.AMBIENT_LISTENING.toString())
                    message.callSessionId?.let {
                        if (it.isNotEmpty()) {
                            // CallSessionId is added only when it is non-empty.
                            jSONObject.put("CallSessionId", message.callSessionId)
                        }
                    }
                }
                1L -> {
                    jSONObject.put("ForCallType", SessionType.WALKIETALKIE.toString())
                    message.callSessionId?.let {
                        if (it.isNotEmpty()) {
                            jSONObject.put("CallSessionId", message.callSessionId)
                        }
                    }
                }
                3L -> {
                    jSONObject.put("ForCallType", SessionType.CONFERENCE.toString())
                    message.callSessionId?.let {
                        if (it.isNotEmpty()) {
                            jSONObject.put("CallSessionId", message.callSessionId)
                        }
                    }
                }
            }
        }
        // IsHidden is true only when hidden equals 1.
        jSONObject.put("IsHidden", message.hidden == 1L)
        if (attachment != null) {
            // MimeType is written for every attachment kind, as long as the value is non-empty.
            if (!attachment.mimeType.isNullOrEmpty()) {
                jSONObject.put("MimeType", attachment.mimeType)
            }
            when (attachment) {
                is STWAudioAttachment -> {
                    jSONObject.put("STitle", attachment.title)
                    jSONObject.put("SArtist", attachment.artist)
                }
                is STWFileAttachment -> {
                    jSONObject.put("FileName", attachment.fileName)
                }
                is STWImageAttachment -> {
                    jSONObject.put("FileName", attachment.fileName)
                }
                is STWGifAttachment -> {
                    jSONObject.put("FileName", attachment.fileName)
                }
                is STWVideoAttachment -> {
                    // Unlike file, image and gif, a video only gets FileName when the name is
                    // non-empty.
                    if (!attachment.fileName.isNullOrEmpty()) {
                        jSONObject.put("FileName", attachment.fileName)
                    }
                }
                is STWCalendarAttachment -> {
                    jSONObject.put("Title", attachment.title)
                    // The calendar start is sent as an ISO 8601 UTC string built from the epoch
                    // milliseconds of startDatetimeStamp.
                    jSONObject.put("Date", DateUtil.formatIso8601Utc(Date(attachment.startDatetimeStamp)))
                    if (attachment.isVideoConference) {
                        jSONObject.put("IsVideoConference", true)
                        jSONObject.put("ConversationSubtype", "video-conference")
                        jSONObject.put("EndDate", DateUtil.formatIso8601Utc(Date(attachment.endDateTimeStamp)))
                    }
                    Logger.d(Pair.create("MessageSipRequest", "retrieveAttachment"), "MESSAGING", "isMeetingRoom = ${attachment.isMeetingRoom}")
                    // When both flags are set, meeting-room replaces video-conference as
                    // ConversationSubtype, and EndDate is written twice with the same value.
                    if (attachment.isMeetingRoom) {
                        jSONObject.put("ConversationSubtype", "meeting-room")
                        jSONObject.put("MeetingRoomType", attachment.meetingRoomType)
                        jSONObject.put("EndDate", DateUtil.formatIso8601Utc(Date(attachment.endDateTimeStamp)))
                    }
                    jSONObject.put("Url", attachment.location)
                    if (!attachment.mimeType.isNullOrEmpty()) {
                        // FileName is added only when the mime type maps to an extension. For
                        // example, a title of "Review" with extension ics gives "Review.ics".
                        val extForMime = MimeTypes.getExtension(attachment.mimeType)
                        if (extForMime != null) {
                            if (!attachment.title.isNullOrEmpty()) {
                                jSONObject.put("FileName", "${attachment.title}.$extForMime")
                            } else {
                                // Without a title, the message's local date in the format
                                // "yyyy-MM-dd HH:mm:ss" becomes the file name stem.
                                val date = Date()
                                date.time = message.localDate.toLong()
                                val title = DateUtil.formatDate("yyyy-MM-dd HH:mm:ss", date)
                                jSONObject.put("FileName", "$title.$extForMime")
                            }
                        }
                    }
                }
                is STWContactAttachment -> {
                    jSONObject.put("Title", attachment.name)
                }
                is STWAudioClipAttachment -> {
                    jSONObject.put("Duration", attachment.duration)
                }
                is STWSettingAttachment -> {
                    jSONObject.put("FileName", attachment.fileName)
                    jSONObject.put("Title", attachment.title)
                }
                is STWLinkAttachment -> {
                    // Links with any other status add no link fields, matching the "text" media
                    // type chosen in buildRequest.
                    if (attachment.linkStatus == 1) {

                        jSONObject.put("Url", attachment.link)
                        if (!attachment.description.isNullOrEmpty())
                            jSONObject.put("Detail", attachment.description)
                        else
                            jSONObject.put("Detail", " ")
                        jSONObject.put("Title", attachment.title)
                        when (attachment.linkType) {
                            1 -> {
                                jSONObject.put("ConversationSubtype", "video-conference")
                                jSONObject.put("IsVideoConference", true)
                                if (attachment.title.isNullOrEmpty()) {
                                    // For this link type, a missing title is replaced with a
                                    // single space, overwriting the Title written just above.
                                    jSONObject.put("Title", " ")
                                }
                            }
                            2 -> {
                                jSONObject.put("ConversationSubtype", "channel-invitation")
                                jSONObject.put("Reference", attachment.reference)
                            }
                            3 -> {
                                jSONObject.put("ConversationSubtype", "meeting-room")
                                jSONObject.put("MeetingRoomType", attachment.meetingRoomType)
                            }
                            else -> {
                                // Any link type other than 1, 2 or 3 is treated as a plain link
                                // and gets its preview URL.
                                jSONObject.put("PreviewUrl", attachment.extraThumbnailUrl)
                            }
                        }

                        // a body that is only the link is not sent as content
                        if (!content.isNullOrEmpty()) {
                            val link = attachment.link
                            if (link != null && content == link) {
                                // This removes whatever Content holds, including ciphertext,
                                // because the comparison uses the plain body.
                                jSONObject.remove("Content")
                            }
                        }
                    }

                }
            }
        }
        val subtype = message.messageSubtype
        // messageType 2 with subtype 1 is the emergency-call alert. A location attachment
        // additionally marks it as a location for that alert.
        if (message.messageType == 2L && subtype == 1L) {
            jSONObject.put("EmergencyAlertType", getEmergencyLevel())
            if (attachment is STWLocationAttachment) {
                jSONObject.put("IsEmergencyCallAlert", true)
                jSONObject.put("LocationForEmergencyAlert", true)
                jSONObject.put("AlertType", "emergencyalert")
            }
        } else if (subtype == 2L || subtype == 3L) {
            // Subtype 3 carries a nested ValviRo object and does not send EmergencyAlertType,
            // while subtype 2 does.
            if (subtype == 3L) {
                val jSONObject2 = JSONObject()
                jSONObject2.put("Type", "dradavo")
                // DeviceTiltAngle is added only when the message has one.
                message.deviceTiltAngle?.let {
                    jSONObject2.put("DeviceTiltAngle", it)
                }
                jSONObject.put("ValviRo", jSONObject2)
                if (attachment is STWLocationAttachment) {
                    jSONObject.put("AlertType", "dradavo")
                    jSONObject.put("LocationForEmergencyAlert", true)
                }
            } else {
                jSONObject.put("EmergencyAlertType", getEmergencyLevel())
                if (attachment is STWLocationAttachment) {
                    jSONObject.put("LocationForEmergencyAlert", true)
                    jSONObject.put("AlertType", "emergencyalert")
                }
            }
            // Subtypes 2 and 3 also send the local date as a UTC timestamp in the form
            // "yyyy-MM-ddTHH:mm:ssZ", with literal T and Z, for example 2024-01-01T10:00:00Z.
            val l2 = message.localDate.toLong()
            val utcFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            utcFormat.timeZone = TimeZone.getTimeZone("UTC")
            jSONObject.put("Date", utcFormat.format(Date(l2)))
        } else if (subtype == 4L) {
            // Subtype 4 sends the alert level. With a location attachment it also marks the
            // location as belonging to an ambient alert.
            jSONObject.put("EmergencyAlertType", getEmergencyLevel())
            if (attachment is STWLocationAttachment) {
                jSONObject.put("IsEmergencyAmbientAlert", true)
                jSONObject.put("LocationForEmergencyAlert", true)
                jSONObject.put("AlertType", "ambientlistening")
            }
        }
        // The single position is always sent for a location attachment. The list of extra
        // positions follows only when there is one.
        if (attachment is STWLocationAttachment) {
            jSONObject.put("LocationLat", attachment.latitude)
            jSONObject.put("LocationLon", attachment.longitude)
            jSONObject.put("LocationAddress", attachment.address)
            jSONObject.put("isAddressType", attachment.isAddressType)
            if (!attachment.locationsList.isNullOrEmpty()) {
                val jsonArray = JSONArray()
                // Each entry becomes its own object with coordinates, address, info, color and
                // icon.
                for (sTWLocationItem2 in attachment.locationsList!!) {
                    val jSONObject3 = JSONObject()
                    jSONObject3.put("LocationLat", sTWLocationItem2.latitude)
                    jSONObject3.put("LocationLon", sTWLocationItem2.longitude)
                    jSONObject3.put("LocationAddress", sTWLocationItem2.address)
                    jSONObject3.put("LocationInfo", sTWLocationItem2.info)
                    jSONObject3.put("LocationColor", sTWLocationItem2.color)
                    jSONObject3.put("LocationIcon", sTWLocationItem2.icon)
                    jsonArray.put(jSONObject3)
                }
                if (jsonArray.length() != 0) {
                    jSONObject.put("LocationsData", jsonArray)
                }
            }
        }

        // All group keys are skipped when the thread has no groupId or an empty one.
        if (groupId != null && groupId.isNotEmpty()) {
            jSONObject.put("GroupId", groupId)
            jSONObject.put("GroupName", groupName)
            // GroupUsersList is the SIP-style address list built by getRecipientsParam, not the
            // display list used for SWTo.
            jSONObject.put("GroupUsersList", getRecipientsParam())
            val groupAdded = message.groupAddedUsers
            if (groupAdded != null && groupAdded.isNotEmpty()) {
                jSONObject.put("GroupAddedUsers", message.groupAddedUsers)
            }
            val regularAdmins = (conversation as ThreadEntity?)?.regularAdmins
            // Admins are stored space-separated. For example, "a b" becomes the array ["a","b"];
            // an empty or missing value adds no key.
            val adminList = if (!regularAdmins.isNullOrEmpty()) regularAdmins.split(" ") else null
            if (!adminList.isNullOrEmpty()) {
                val jsonArray2 = JSONArray()
                for (admin in adminList) {
                    jsonArray2.put(admin)
                }
                jSONObject.put("RegularConversationAdmins", jsonArray2)
            }

            var jSONObject5: JSONObject? = null
            try {
                // Group names come from the thread's groups first and then from the constructor
                // contacts. An id found in both keeps the contacts' display name.
                val gl = (groups as ArrayList<STWContact>?)?.filterIsInstance<STWGroup>()
                if (!gl.isNullOrEmpty()) {
                    for (stwGroup in gl) {
                        if (jSONObject5 == null) {
                            jSONObject5 = JSONObject()
                        }
                        jSONObject5.put(stwGroup.groupId.toString(), stwGroup.displayName)
                    }
                }
                val aMapTo = (contacts as List<*>?)?.filterIsInstance<STWGroup>()
                if (!aMapTo.isNullOrEmpty()) {
                    for (stwGroup2 in aMapTo) {
                        if (jSONObject5 == null) {
                            jSONObject5 = JSONObject()
                        }
                        jSONObject5.put(stwGroup2.groupId.toString(), stwGroup2.displayName)
                    }
                }
            } catch (ignored: JSONException) {
            }
            if (jSONObject5 != null && jSONObject5.length() != 0) {
                jSONObject.put("GroupNames", jSONObject5)
            }
        }

        // Subscriber names are sent unless the login_use_company_id preference is explicitly
        // false, since it defaults to true.
        if (PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBoolean("login_use_company_id", true)) {
            var hashMap: HashMap<String?, Any?>? = null

            val groupsList = groups as ArrayList<STWContact>?
            val recipientsList = recipients as ArrayList<PhonesEntity>?
            if (!groupsList.isNullOrEmpty() && !recipientsList.isNullOrEmpty()) {
                for (stwPhone in recipientsList) {
                    // Each thread phone takes the first single contact in the groups list whose
                    // systemContactID matches its systemContactId.
                    val matching = groupsList.filter {
                        it is STWSingleContact && it.systemContactID == stwPhone.systemContactId
                    }
                    if (matching.isNotEmpty()) {
                        val stwSingleContact = matching[0] as STWSingleContact
                        val hashMap2 = HashMap<String?, Any?>()
                        hashMap2["FN"] = stwSingleContact.firstName
                        hashMap2["LN"] = stwSingleContact.lastName
                        hashMap2["IsGuest"] = stwSingleContact.isGuest
                        // Alias is added only for subscribers whose alias RecipientUtil reports as
                        // visible.
                        if (stwSingleContact is STWSubscriber) {
                            if (RecipientUtil.isSubscriberAliasVisible(stwSingleContact)) {
                                val alias = stwSingleContact.alias
                                if (alias != null) {
                                    hashMap2["Alias"] = alias
                                }
                            }
                        }
                        if (hashMap == null) {
                            hashMap = HashMap()
                        }
                        hashMap[stwPhone.internationalNumber] = hashMap2
                    }
                }
            }
            val phones = this.phones as List<STWPhone>?
            if (phones != null) {
                // Each phone passed to the constructor is looked up by number in the contact
                // table. Its entry overwrites one from the thread loop for the same number.
                for (stwPhone2 in phones) {
                    val phoneWithContact = DatabaseProvider.getInstance(context).contactDao().findByNumber(stwPhone2.internationalNumber)
                    if (phoneWithContact != null) {
                        val stwSingleContactResolved = phoneWithContact.toSingleContact(context)
                        val stwSingleContactResolvedHashmap = HashMap<String?, Any?>()
                        stwSingleContactResolvedHashmap["FN"] = stwSingleContactResolved.firstName
                        stwSingleContactResolvedHashmap["LN"] = stwSingleContactResolved.lastName
                        // IsGuest and Alias are read only for contacts of type 1, which are cast
                        // to STWSubscriber.
                        if (stwSingleContactResolved.type == 1) {
                            val subscriber: STWSubscriber = stwSingleContactResolved as STWSubscriber
                            stwSingleContactResolvedHashmap["IsGuest"] = subscriber.isGuest
                            if (RecipientUtil.isSubscriberAliasVisible(subscriber)) {
                                val alias = subscriber.alias
                                if (alias != null) {
                                    stwSingleContactResolvedHashmap["Alias"] = alias
                                }
                            }
                        }
                        if (hashMap == null) {
                            hashMap = HashMap()
                        }
                        hashMap[stwPhone2.internationalNumber] = stwSingleContactResolvedHashmap
                    }
                }
            }
            // When no name was found, a null is put, and org.json then removes any SubscriberNames
            // key.
            jSONObject.put("SubscriberNames", if (hashMap == null) null else JSONObject(hashMap))
        }

        if (conversationEntity != null) {
            // ThreadId is sent only for threads of type 1.
            if (conversationEntity.threadType == 1L) {
                jSONObject.put("ThreadId", threadUuid)
            }
            // AdminInitiator is sent only for a type 2 thread with no process icon, no alert type,
            // no call-out and no broadcast group call.
            val current = conversation as ThreadEntity?
            if (current != null &&
                    current.threadType == 2L &&
                    current.processTemplateIcon.isNullOrEmpty() &&
                    current.alertType == 0L &&
                    current.callOut == 0L &&
                    current.broadcastGroupCall == 0L &&
                    !current.adminInitiator.isNullOrEmpty()
            ) {
                jSONObject.put("AdminInitiator", current.adminInitiator)
            }

        }

        val l = message.bearer
        // Bearer is sent only when bearer equals 1.
        if (l != null && l == 1L) {
            jSONObject.put("Bearer", "NFC")
        }

        // RequestReadReceipt is true only when requestReadReceipt equals 1.
        jSONObject.put("RequestReadReceipt", message.requestReadReceipt == 1L)

        return jSONObject
    }

    /**
     * Returns null when there is nothing to encrypt, when the thread is missing, when a one-to-one
     * thread has no recipients, or when the chosen repository is missing or fails. Returns a
     * plaintext model when KMS is not allowed or the matching preference is off. Otherwise it
     * returns the encryption from the one-to-one, prearranged or ad hoc repository.
     */
    suspend fun encryptContent(content: String?, attachmentBytes: ByteArray?, clientId: String?, conversation: ThreadEntity?): EncryptModel? {
        if (content == null && attachmentBytes == null) {
            return null
        }
        // Every message that reaches encryption carries its client id (the message uuid).
        val clientId: String = requireNotNull(clientId)
        // With KMS not allowed, a null content with file bytes still yields a model, with an empty
        // cipher text.
        if (!KmsManager.isKmsFeatureAllowed(RepositoryFactory.getGlobalRepository().target as Context)) {
            Logger.d(Pair.create("MessageSipRequest", "encryptMessage"), "MESSAGING", "Feature not allowed : no need to encrypt message !")
            return EncryptModel(cipherText = content ?: "", uuid = clientId, iMessage = "")
        } else if (conversation == null) {
            Logger.w(Pair.create("MessageSipRequest", "encryptMessage"), "MESSAGING", "Conversation not exist !")
            return null
        } else {
            var recipient: EncryptModel? = null
            // Type 0 threads encrypt for the first recipient only, addressed as number@fqdn. For
            // example, +331 with an empty fqdn gives "+331@" followed by the current fallback
            // FQDN.
            if (conversation.threadType == 0L) {
                val recipients = this.recipients as ArrayList<PhonesEntity>?
                if (recipients.isNullOrEmpty()) {
                    Logger.d(Pair.create("MessageSipRequest", "encryptMessage"), "MESSAGING", "Single recipient not exist !")
                    return null
                }
                val stwPhone = recipients[0]
                val rawFqdn = stwPhone.fqdn
                val fqdn = if (rawFqdn.isNullOrEmpty()) {
                    FallbackServerManager.getCurrentFQDN()
                } else {
                    rawFqdn
                }
                val stwSingleContactUri = "${stwPhone.internationalNumber}@$fqdn"
                if (PreferenceStore.getPreferences(RepositoryFactory.getGlobalRepository().target as Context).getBoolean("EnabledOneToOneMessage", false)) {
                    val repo = RepositoryFactory.getSingleRepository(stwSingleContactUri)
                    // A missing repository for that address leaves recipient null, which the
                    // caller treats as a refused encryption.
                    recipient = repo?.encrypt(content, attachmentBytes, clientId)
                } else {
                    // Messaging encryption is off for this use case: the content goes out as it is
                    return EncryptModel(cipherText = content, uuid = clientId, iMessage = "")
                }
                Logger.d(Pair.create("MessageSipRequest", "encryptMessage"), "MESSAGING", "Content encrypted [1to1 use case] successfully : ${recipient != null}")
            } else {
                // a conversation with a single prearranged group and no other recipients uses the group key
                val recipientIds = conversation.recipientIds
                val groupContactIds = conversation.groupContactIds
                // For example, recipientIds empty and groupContactIds "12" selects group 12, while
                // "12,13" or any listed recipient falls through to the ad hoc key.
                val groupIdValue: String? = if (recipientIds.isNullOrEmpty() && !groupContactIds.isNullOrEmpty() && !groupContactIds.contains(",", false)) {
                    groupContactIds
                } else {
                    null
                }
                val group = if (groupIdValue != null) {
                    // The group row decides membership. A prearranged group the user is not a
                    // member of falls through to the ad hoc key.
                    DatabaseProvider.getInstance(context as Context).contactDao().getGroupContact(groupIdValue.toLong())
                } else {
                    null
                }
                if (groupIdValue != null && group != null && group.isMember == 1L) {
                    val prearrangedGroupId = groupIdValue.toInt()
                    if (PreferenceStore.getPreferences(RepositoryFactory.getGlobalRepository().target as Context).getBoolean("EnabledPrearrangedMessage", false)) {
                        recipient = RepositoryFactory.getPrearrangedRepository(prearrangedGroupId)?.encrypt(content, attachmentBytes, clientId)
                    } else {
                        return EncryptModel(cipherText = content, uuid = clientId, iMessage = "")
                    }
                    Logger.d(Pair.create("MessageSipRequest", "encryptMessage"), "MESSAGING", "Content encrypted [Group Prearranged use case] successfully : ${recipient != null}")
                } else {
                    if (PreferenceStore.getPreferences(RepositoryFactory.getGlobalRepository().target as Context).getBoolean("EnabledAdhocMessage", false)) {
                        recipient = RepositoryFactory.getAdHocRepository()?.encrypt(content, attachmentBytes, clientId)
                    } else {
                        return EncryptModel(cipherText = content, uuid = clientId, iMessage = "")
                    }
                    Logger.d(Pair.create("MessageSipRequest", "encryptMessage"), "MESSAGING", "Content encrypted [Group Adhoc use case] successfully : ${recipient != null}")
                }
            }
            return recipient
        }
    }

    /**
     * Builds the recipient address list for group messages. For example, other member +331, own
     * number +330, fqdn x and no groups give "331@x,330@x", and group 7 in front gives "7,331@x".
     */
    fun getRecipientsParam(): String {
        val context = this.context as Context
        val accountPhoneNumber = AccountManager.getUserName(context)
        val fqdn = FallbackServerManager.getCurrentFQDN()
        // The own number is removed here and re-added below only when no listed group has the user
        // as member, so it appears at most once.
        val arrayList = (recipients as ArrayList<PhonesEntity>?)?.filter { accountPhoneNumber != it.internationalNumber }
        var join = if (arrayList != null) {
            arrayList.joinToString(",") {
                // Only a leading plus is stripped from other members, while the own number loses
                // every plus.
                it.internationalNumber.replace("^\\+".toRegex(), "") + "@" + fqdn
            }
        } else {
            ""
        }
        val groupsList = (groups as ArrayList<STWContact>?)?.filterIsInstance<STWGroup>()
        // the own address is added unless the user is a member of one of the groups
        if (groupsList.isNullOrEmpty() || groupsList.none { it.isMember }) {
            if (accountPhoneNumber.isNotEmpty()) {
                if (join.isNotEmpty()) {
                    join = "$join,"
                }
                join = join + accountPhoneNumber.replace("+", "") + "@" + fqdn
            }
        }
        var groupAddresses = ""
        if (groupsList != null) {
            groupAddresses = groupsList.joinToString(",") { it.groupId.toString() }
        }
        // Group ids come before the phone addresses. With no addresses left, the result is the
        // group ids alone, or "" if there are none.
        val recipients = if (join.isEmpty()) {
            groupAddresses
        } else if (!groupsList.isNullOrEmpty() && groupAddresses.isNotEmpty()) {
            "$groupAddresses,$join"
        } else {
            join
        }

        val groupAdded = (message as MessageEntity).groupAddedUsers
        // Users added to the group are appended after a comma.
        return if (!groupAdded.isNullOrEmpty()) "$recipients,$groupAdded" else recipients
    }

    /**
     * Maps emergencyAlertLevel 1 to 4 to its label. Any other value gives null, and putting that
     * null leaves EmergencyAlertType out of the body.
     */
    fun getEmergencyLevel(): String? {
        return when ((message as MessageEntity).emergencyAlertLevel) {
            1L -> "critical"
            2L -> "severe"
            3L -> "urgent"
            4L -> "custom"
            else -> null
        }
    }

    /**
     * Returns the root view stored by the binding constructor, cast according to bindingType. The
     * !! throws when that view is null.
     */
    override fun getRoot(): View {
        return when (rootViewType) {
            1 -> context as FrameLayout?
            2 -> context as View?
            3 -> context as LinearLayout?
            4 -> context as LinearLayout?
            5 -> context as RelativeLayout?
            6 -> context as ScrollView?
            7 -> context as ScrollView?
            else -> context as RelativeLayout?
        }!!
    }
}
