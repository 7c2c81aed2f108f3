package app.messaging2

import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageById
import com.dormeren.smartms.lib.core.data.db.room.dao.getDraftMessage
import android.content.Context
import android.util.Pair
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import account.AccountManager
import com.dormeren.smartms.lib.core.internal_ktx.messaging.factory.AttachmentFactory
import com.dormeren.smartms.lib.core.internal_ktx.messaging.sendDraftMessage
import com.dormeren.smartms.lib.core.internal_ktx.messaging.sendDraftMessageWithAttachment
import app.contact.InternalContactApi
import app.contact.RecipientResolver
import com.dormeren.smartms.lib.core.data.db.room.provider.contacts.ContactDataProviderKt
import app.conversation.ConversationDataProvider
import app.conversation.MessageDataProvider
import app.conversation.deleteOnlyThreadsBulkMode
import app.data.AttachmentRepository
import app.data.entity.AttachmentEntity
import app.media.DateUtil
import app.data.entity.MessageEntity
import app.data.entity.ThreadEntity
import database.DatabaseProvider
import app.di.PreferenceStore
import app.messaging3.MessagingManager
import app.sip.RequestContext
import app.sip.SipManager
import valviro.DradaVoAcknowledgeCallback
import account.response.ResponseResolver
import app.sip.request2.ConversationMuteSipRequest
import app.sip.request2.MessageSipRequest
import app.sip.request2.DeleteMessageSipRequest
import net.gotev.uploadservice.stream.UploadStreamReader
import app.upload.CloudOperationService
import app.attachment.upload.AttachmentUploadService2
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.ErrorListener
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.AttachmentMapper
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CreationConversationCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import app.contacts.LocalDao
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.core.service.MessageNotificationService
import com.dormeren.smartms.lib.logger.Logger
import config.AppResources
import core.SdkEnvironment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

object MessagingRepository2 {

    /**
     * Returns the row id given back by the DAO; every caller in this object treats zero or below
     * as a failed insert, and either stops or leaves the entity's id fields as they were.
     */
    suspend fun saveMessage(context: Context, message: MessageEntity): Long {
        val dao = DatabaseProvider.DatabaseHolder.getInstance(context).messageDao()
        return dao.insertMessage(message, null)
    }

    // The lib's internal_ktx messaging calls these under their short names.

    suspend fun updateMessage(context: Context, message: MessageEntity) =
        DatabaseProvider.DatabaseHolder.getInstance(context).messageDao().updateMessage(context, message)

    /**
     * Stores the SIP result of a sent message (DradaVoAcknowledgeCallback's message mode), the
     * step the old API's MessageRequestCallback takes through SmartMSSender.updateMessageBoxType:
     * on success box type 2 (sent), the server's reception time as server_date (epoch milliseconds
     * as text, only when the server gave one) and group_added_users cleared so the same added users
     * are not handled twice; on error or failure box type 5 (failed).
     */
    suspend fun updateSentMessage(context: Context, message: MessageEntity, serverReceptionTime: String?, success: Boolean) {
        if (success) {
            message.boxType = 2L
            message.status = 2L // sent: the status deleteMessageForEveryOne and requestDeleteMessage read
            if (!serverReceptionTime.isNullOrBlank()) {
                message.serverDate = DateUtil.parseDate(serverReceptionTime).time.toString()
            }
            message.groupAddedUsers = ""
        } else {
            message.boxType = 5L
        }
        updateMessage(context, message)
    }

    /**
     * Builds and inserts a thread row straight from typed recipients and returns it with its new
     * row id, or null when there are no usable recipients or the insert fails; unlike
     * insertConversation it does not look contacts up.
     */
    fun buildConversation(context: Context, recipients: List<STWRecipient>, conversationType: Int, conversationSubType: Int, name: String?, isLocal: Boolean, subject: String?, isModerated: Boolean? = null, isCallOut: Boolean, isHidden: Boolean = false, isLargeGroup: Boolean = false, threadId: String? = null, alerterNumber: String? = null, alertLevel: Long = 0L): ThreadEntity? {
        // Type 1 recipients are cast to groups and type 2 to single numbers, and the set drops
        // repeats, so group ids 7, 7, 9 become "7,9" while numbers are joined with spaces instead
        // of commas.
        val groupId = recipients.map { if (it.type == 1) (it as STWRecipientGroup).groupId else null }.filterNotNull().toSet().joinToString(",")
        val contactIds = recipients.map { if (it.type == 2) (it as STWRecipientSingle).internationalNumber else null }.filterNotNull().toSet().joinToString(" ")
        // With neither a number nor a group id nothing is written and the caller gets null.
        if (contactIds.isEmpty() && groupId.isEmpty()) return null
        val time = System.currentTimeMillis().toString()
        // Types 0 and 1 keep their value and every other type is stored as 2; subtypes 3, 4, 5, 6
        // are shifted to 1, 2, 3, 4, and every other subtype becomes 0, including 1 and 7, which
        // get their own flag arguments further down.
        val conversationTypeValue = when (conversationType) { 0 -> 0L; 1 -> 1L; else -> 2L }
        val conversationSubTypeValue = when (conversationSubType) { 3 -> 1L; 4 -> 2L; 5 -> 3L; 6 -> 4L; else -> 0L }
        // Only subtype 6 sets this column, to 1; every other subtype leaves it null rather than 0.
        val subTypeSixFlag: Long? = if (conversationSubType == 6) 1L else null
        val generatedId = UUID.randomUUID().toString()
        val moderatedValue: Long? = when (isModerated) { true -> 1L; false -> 0L; null -> null }
        // The caller's threadId, or a fresh UUID when it is null, goes into the first argument for
        // type 1 and the eighth for type 2, and the name is kept only for those two types; a type
        // 0 thread gets neither.
        val conversation = ThreadEntity(
            if (conversationType == 1) threadId ?: generatedId else null,
            0L,
            null,
            if (contactIds.isEmpty()) null else contactIds,
            if (groupId.isEmpty()) null else groupId,
            time,
            null,
            if (conversationType == 2) threadId ?: generatedId else null,
            if (conversationType == 1 || conversationType == 2) name else null,
            conversationTypeValue,
            1L,
            alertLevel,
            subTypeSixFlag,
            null,
            null,
            if (isLocal) 1L else 2L,
            if (conversationSubType == 1) 1L else 0L,
            conversationSubTypeValue,
            alerterNumber,
            if (isHidden) 1L else 0L,
            subject,
            if (isLargeGroup) 1L else 0L,
            if (isCallOut) 1L else 0L,
            if (conversationSubType == 7) 1L else 0L,
            moderatedValue
        )
        // A row id of zero or below is read as a failed insert, and no cache eviction happens
        // then.
        val conversationId = DatabaseProvider.DatabaseHolder.getInstance(context).threadDao().insert(conversation)
        if (conversationId <= 0L) { return null }
        conversation.id = conversationId.toInt()
        // The new id is evicted from ThreadDataProvider's cache so the next lookup by that id
        // reads this row instead of any cached copy.
        ThreadDataProvider.getInstance().removeThreadById(conversationId.toString())
        return conversation
    }

    // A conversation bound to a single listen-only group does not allow transmitting
    fun isTransmitAllowed(context: Context, currentThread: ThreadEntity?): Boolean {
        if (currentThread == null) return true
        // Any single-number recipient opens the conversation for sending, whatever groups it also
        // has.
        if (!currentThread.recipientIds.isNullOrEmpty()) return true
        val groupContactIds = currentThread.groupContactIds
        if (!groupContactIds.isNullOrEmpty()) {
            // Example: "12" gives one id, so group 12's row decides; "12,15" gives two ids and
            // sending is allowed without reading either group.
            val contacts = groupContactIds.trim { it <= ' ' }.split(",").toList()
            if (contacts.size > 1) return true
            val group = DatabaseProvider.DatabaseHolder.getInstance(context).contactDao().getGroupContact(contacts[0].toLong())
            // A missing group row counts as allowed; only a found group with a nonzero deny flag
            // blocks sending.
            return !(group != null && group.groupDenyTransmission != 0L)
        }
        return true
    }

    /**
     * Turns a thread's space-separated numbers and comma-separated group ids into contacts; the
     * result is null only when both strings are null or empty, and otherwise lists groups before
     * single contacts, and is empty when no id matches anything.
     */
    suspend fun resolveRecipients(context: Context, contacts: String?, groupIdStr: String?): ArrayList<STWContact>? {
        if (contacts.isNullOrEmpty() && groupIdStr.isNullOrEmpty()) return null
        val participantList = contacts?.split(" ")?.toList()
        val participants = participantList?.let { ContactDataProviderKt.getSuspendedContactByContactIds(context, it) }
        // When only numbers are given this list is null and is handed on as null to the group
        // lookup.
        val groupIdsList = groupIdStr?.split(",")?.toList()
        val groupIds = ContactDataProviderKt.getSuspendedGroupsByGroupIds(context, groupIdsList)
        val recipients = ArrayList<STWContact>()
        if (!groupIds.isNullOrEmpty()) {
            recipients.addAll(groupIds)
        }
        if (!participants.isNullOrEmpty()) {
            recipients.addAll(participants)
        }
        return recipients
    }

    /**
     * Refreshes a draft from a new request: the body is the request text, or the link of a Link
     * attachment when the text is empty, or null. Both dates become the current epoch milliseconds
     * as text, the read-receipt flag follows the argument, and the row is written before the same
     * entity is returned.
     */
    suspend fun updateDraftMessageContent(context: Context, message: MessageEntity, request: MessageRequest, readReceiptRequested: Boolean): MessageEntity {
        val time = System.currentTimeMillis().toString()
        message.body = if (!request.message.isNullOrEmpty()) request.message
            else if (request.attachment != null && request.attachment is Attachment.Link) (request.attachment as Attachment.Link).link
            else null
        message.localDate = time
        message.serverDate = time
        message.requestReadReceipt = if (readReceiptRequested) 1L else 0L
        updateMessage(context, message)
        return message
    }

    /**
     * Dispatches on the payload's request type: any request that is not a MessageSipRequest counts
     * as type 2 and goes straight to SipManager's queue, type 3 is handed to
     * AttachmentUploadService2 first, and any other type is dropped without calling either
     * callback.
     */
    suspend fun sendSipRequest(context: Context, requestContext: RequestContext, uploadListener: CloudOperationService?, callback: CompletionCallback?, progressListener: Function3<Any?, Any?, Any?, Any?>?) {
        val request = requestContext.request
        val requestType = if (request is MessageSipRequest) request.model.requestType else 2
        if (requestType == 2) {
            SipManager.getInstance().addRequest(requestContext)
        } else if (requestType == 3) {
            val payload = (request as MessageSipRequest).model
            // Without both an attachment id and a message id the upload is not prepared and no
            // callback or listener is told.
            val attachmentId = payload.attachmentId ?: return
            val messageId = payload.messageId ?: return
            var reader: geolocation2.GeoCoderManager? = null
            val cipherData = payload.cipherAttachment
            // A reader is built only for a cipher attachment; for a plain attachment null goes to
            // prepareAttachmentUpload.
            if (cipherData != null) {
                Logger.d(Pair.create("MessagingRepository", "sendSipMessageRequest"), "MESSAGING", "instantiate uploadStreamReader to upload cipher attachment [KMS]")
                reader = geolocation2.GeoCoderManager(cipherData, 5)
            }
            val uploadService = AttachmentUploadService2.instance
            // In this branch the SIP request is not queued here; the request context, both
            // listeners, the callback and the message id are handed with the upload to the object
            // passed as its listener.
            uploadService.prepareAttachmentUpload(
                context, attachmentId,
                MessagingRepository(context, attachmentId, uploadListener, progressListener, requestContext, callback, messageId),
                reader
            )
        }
    }

    /**
     * Runs the listener on the main dispatcher and suspends until it returns; a null listener
     * still costs the dispatcher switch.
     */
    suspend fun notifyError(listener: ErrorListener<MessagingError>?, error: MessagingError) {
        withContext(Dispatchers.Main) { listener?.error(error) }
    }

    /**
     * Unlike notifyError this skips the switch when there is no listener; every caller in this
     * object passes the message's local row id, held in retryCount.
     */
    suspend fun notifyCompletion(messageId: Int?, listener: CompletionCallback?) {
        if (listener != null) {
            withContext(Dispatchers.Main) { listener.completion(messageId) }
        }
    }

    /**
     * Sends a composed request into an existing conversation. When the thread has no pending
     * draft, a new outgoing entity is built and passed to performSendMessage; otherwise the stored
     * draft is refreshed by updateDraftMessage and that draft entity is sent in its place.
     */
    suspend fun sendMessage(context: Context, request: MessageRequest) {
        val database = DatabaseProvider.DatabaseHolder.getInstance(context)
        // An empty conversation id skips the lookup, so validateSendPermission receives null and
        // reports CONVERSATION_NOT_FOUND.
        val conversation = if (request.conversationId.length > 0) database.threadDao().findById(request.conversationId.toInt()) else null
        if (!validateSendPermission(context, conversation, request.callback)) return
        val senderName = AccountManager.getUserName(context)
        val messageId = UUID.randomUUID().toString()
        val timeStamp = System.currentTimeMillis().toString()
        // The draft is looked up only when the thread's hasDraft column is exactly 1.
        val draftMessage = if (conversation == null || conversation.hasDraft != 1L) null
            else database.messageDao().getDraftMessage(request.conversationId.toInt())
        if (draftMessage == null) {
            // The read-receipt request comes from the ReadReceiptStatus preference, with
            // AppResources.FOURTH_FLAG as the default when it was never set.
            val isReadReceiptRequested = PreferenceStore.getPreferences(context).getBoolean("ReadReceiptStatus", AppResources.FOURTH_FLAG)
            val content = if (!request.message.isNullOrEmpty()) request.message
                else if (request.attachment != null && request.attachment is Attachment.Link) (request.attachment as Attachment.Link).link
                else null
            // The body follows the same text-or-link rule as updateDraftMessageContent, the uuid
            // and both dates are fresh, and the recipient and group strings are copied from the
            // thread; the entity is not inserted in this method.
            val message = MessageEntity(
                conversation?.id, null, content, 4L, timeStamp, timeStamp, 2L, 0L, messageId, 0L, null, null, 0, null, null,
                if (request.isFromNfc) 1L else 0L, 0L,
                if (request.isRequireAcknowledgement) 1L else 0L,
                if (isReadReceiptRequested) 1L else 0L,
                conversation?.recipientIds, conversation?.groupContactIds, null, 0L, senderName, null, 0L, 0
            )
            performSendMessage(message, context, request)
            return
        }
        updateDraftMessage(context, request, draftMessage) { draft -> performSendMessage(draft, context, request) }
    }

    /**
     * Returns false and sends nothing unless the SynchronizeWithOtherDevices preference, read from
     * the SDK context rather than the given one, is on. Otherwise it builds a delete request for
     * the message's uuid, with the second flag true for every message type other than 1; that
     * request is not a MessageSipRequest, so sendSipRequest queues it on SipManager directly.
     */
    suspend fun synchronizeWithOtherDevices(context: Context, message: MessageEntity): Boolean {
        val syncEnabled = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBoolean("SynchronizeWithOtherDevices", false)
        if (!syncEnabled) return false
        val request = DeleteMessageSipRequest(context, message.uuid, message.messageType != 1L, false, message.refThreadId)
        sendSipRequest(context, RequestContext(request, ResultLogger(23), ResponseResolver(3)), null, null, null)
        return true
    }

    /**
     * Sends an outgoing entity built by sendMessage or taken from a draft. A logged-out user gets
     * USER_NOT_LOGGED_INTO_APP and nothing is stored; otherwise the attachment is prepared and
     * attachmentSendCoroutine2 continues with the entity, the request and the prepared attachment.
     */
    suspend fun performSendMessage(message: MessageEntity, context: Context, request: MessageRequest) {
        if (!AccountManager.isUserAuthenticated(context)) {
            Logger.w(Pair.create("MessagingRepository", "performSendMessage"), "MESSAGING", "Application is not active to send SIP message!")
            notifyError(request.callback, MessagingError(MessagingError.ErrorCode.USER_NOT_LOGGED_INTO_APP, "User is not logged into the app", null))
            return
        }
        val onError: suspend (MessagingError) -> Unit = { error -> notifyError(request.callback, error) }
        // The attachment is fetched again by the message's refAttachmentId when this callback
        // runs, not when it is created, so an id set on the entity in between is the one that is
        // sent.
        val onSent: suspend (Any?) -> Unit = { sendAttachmentMessage(context, message, message.refAttachmentId?.let { AttachmentRepository.getAttachment(it, context) }, null, request.callback, null) }
        // A message that already refers to an attachment row reuses it through
        // AttachmentRepository; otherwise the request's own attachment is stored first.
        prepareAttachmentForUpload(
            context, request, message.refAttachmentId,
            { error -> onError(error) },
            { attachment -> attachmentSendCoroutine2(message, context, request, onSent, false, attachment) }
        )
    }

    /**
     * Inserts an already built message and sends it. The order matters: the local row id must
     * exist before the listener is told and the notifier runs, and only then is the SIP request
     * built with that id.
     */
    suspend fun sendMessageWithAttachment(context: Context, message: MessageEntity, attachment: AttachmentEntity?, listener: CompletionCallback?, progressListener: Function3<Any?, Any?, Any?, Any?>?) {
        if (!AccountManager.isUserAuthenticated(context)) {
            Logger.w(Pair.create("MessagingRepository", "performSendMessage"), "MESSAGING", "Application is not active to send SIP message!")
            if (listener != null) {
                notifyError(listener, MessagingError(MessagingError.ErrorCode.USER_NOT_LOGGED_INTO_APP, "User is not logged into the app", null))
            }
            return
        }
        val msgId = saveMessage(context, message)
        // A failed insert ends the call quietly: the listener gets neither completion nor error.
        if (msgId <= 0L) return
        // retryCount carries the local row id here and in every other send path of this object;
        // deleteMessage and the callbacks read it back from there.
        message.retryCount = msgId.toInt()
        notifyCompletion(message.retryCount, listener)
        val threadId = message.refThreadId
        val localId = message.retryCount
        if (threadId != null && localId != null) {
            // The notifier runs on the main dispatcher with the thread id and local id, and only
            // when both are known.
            withContext(Dispatchers.Main, MessageUpdatedNotifier(threadId, localId, null) as suspend CoroutineScope.() -> Any?)
        }
        // The stored attachment entity is mapped to the SDK attachment model; without one the
        // message goes out as text only.
        val stwAttachment = if (null != attachment) AttachmentMapper.toSTWAttachment(attachment) else null
        sendAttachmentMessage(context, message, stwAttachment, null, listener, progressListener)
    }

    /**
     * Stores and sends an already built message with its (already stored) attachment on the SDK
     * context, as sendMessageWithAttachment does (EmergencyAlertProviderImpl's alert and location
     * messages). True once the message is stored and handed to the send path; false when the user
     * is not logged in or the message could not be stored (later send failures are not seen here).
     */
    suspend fun sendMessage(message: MessageEntity, attachment: AttachmentEntity?): Boolean {
        // The flag is set inside the completion callback, and notifyCompletion runs that callback
        // under withContext before sendMessageWithAttachment continues, so the value is final by
        // the time this method returns.
        var stored = false
        sendMessageWithAttachment(SdkEnvironment.sdkState.context, message, attachment, object : CompletionCallback {
            override fun completion(messageId: Int?) {
                stored = true
            }

            // The logged-out path reports here; the flag stays false.
            override fun error(error: MessagingError) {
            }
        }, null)
        return stored
    }

    /**
     * Builds the message payload from the entity and its attachment and wraps it in a request
     * context, so the result of the send is handled by the acknowledgement callback that holds
     * this same entity.
     */
    suspend fun sendAttachmentMessage(context: Context, message: MessageEntity, attachment: STWBaseAttachment?, uploadListener: CloudOperationService? = null, listener: CompletionCallback? = null, progressListener: Function3<Any?, Any?, Any?, Any?>? = null) {
        val payload = MessageSipRequestBuilder(context, message, attachment, null, null).buildRequest()
        val requestContext = RequestContext(MessageSipRequest(context, payload), DradaVoAcknowledgeCallback(message, context), ResponseResolver(2))
        sendSipRequest(context, requestContext, uploadListener, listener, progressListener)
    }

    /**
     * Removes one stored message and, for a message with status 2, also its notification and any
     * SIP request still waiting for its uuid. A null message is only logged.
     */
    suspend fun deleteMessage(context: Context, message: MessageEntity?) {
        if (null == message) {
            Logger.w(Pair.create(MessagingRepository2::class.java.name, "deleteMessage"), "MESSAGING", "message is null")
            return
        }
        val dao = DatabaseProvider.DatabaseHolder.getInstance(context).messageDao()
        val rowCount = dao.deleteMessage(context, message)
        // When no row was removed the message is left in the data provider's caches as it was.
        if (rowCount <= 0) return
        // Only status 2 messages have a notification to cancel and a queued request to withdraw;
        // drafts and other states skip both.
        if (message.status == 2L) {
            val messageUuid = message.uuid
            MessageNotificationService.getInstance().cancelMessageNotification(context, messageUuid)
            if (null != messageUuid) {
                SipManager.getInstance().removeRequest(messageUuid)
            }
        }
        // The cache key is the local row id kept in retryCount, turned into text.
        com.dormeren.smartms.lib.core.data.provider.MessageDataProvider.getInstance().removeFromCaches(message.retryCount.toString())
    }

    /**
     * Deletes a message on the user's behalf. Errors are reported for a null message (code 33), a
     * missing conversation, or a status other than 2 or 0; otherwise the row is removed and
     * completion reported, and only sent messages go on to the server-side cleanup below.
     */
    suspend fun requestDeleteMessage(context: Context, message: MessageEntity?, listener: CompletionCallback?) {
        if (null == message) {
            val error = MessagingError(33, "Message not found", null)
            return notifyError(listener, error)
        }
        val database = DatabaseProvider.DatabaseHolder.getInstance(context)
        if (null == database.threadDao().findById(message.refThreadId)) {
            val error = MessagingError(MessagingError.ErrorCode.CONVERSATION_NOT_FOUND, "Conversation not found", null)
            return notifyError(listener, error)
        }
        if (message.status != 2L && message.status != 0L) {
            val error = MessagingError(MessagingError.ErrorCode.DELETE_MESSAGE_FAILED, "error !", null)
            return notifyError(listener, error)
        }
        // Completion follows the local delete even when the DAO removed no row.
        deleteMessage(context, message)
        notifyCompletion(message.retryCount, listener)
        // Status 0 messages stop here, with no server request for the message or its attachment.
        if (message.status != 2L) return
        // Its result is ignored: with the sync preference off, the attachment cleanup below still
        // runs.
        synchronizeWithOtherDevices(context, message)
        val attachmentId = message.refAttachmentId
        val attachment = if (attachmentId != null) database.attachmentDao().findAttachmentById(attachmentId) else null
        // Attachments of type 4 or with status 5 are skipped, as is any attachment without a
        // server id.
        if (null != attachment && attachment.type != 4L && attachment.attachmentStatus != 5L) {
            val attachmentURLAsString = attachment.serverId
            if (attachmentURLAsString != null) {
                // A message of type 1 asks the server to delete the attachment; any other type
                // asks it to cancel the transfer instead.
                if (message.messageType == 1L)
                    app.messaging3.MessagingManager.sendDeleteAttachmentRequest(attachmentURLAsString)
                else
                    app.messaging3.MessagingManager.sendCancelAttachmentRequest(context, attachmentURLAsString)
            }
        }
    }

    /**
     * Sends a message that is already stored, after checking the conversation. The listener gets
     * completion and the notifier runs before the login check, so a logged-out user leads to
     * completion followed by USER_NOT_LOGGED_INTO_APP on the same listener.
     */
    suspend fun sendMessageRequest(context: Context, message: MessageEntity, listener: CompletionCallback?, progressListener: Function3<Any?, Any?, Any?, Any?>?) {
        val database = DatabaseProvider.DatabaseHolder.getInstance(context)
        val conversationId = message.refThreadId
        val currentThread = if (conversationId != null) database.threadDao().findById(conversationId) else null
        if (!validateSendPermission(context, currentThread, listener)) return
        val attachmentId = message.refAttachmentId
        // The attachment is read fresh from the database; a dangling refAttachmentId sends the
        // message without one.
        val attachment = if (attachmentId != null) {
            val attachmentEntity = database.attachmentDao().findAttachmentById(attachmentId)
            if (attachmentEntity != null) AttachmentMapper.toSTWAttachment(attachmentEntity) else null
        } else {
            null
        }
        notifyCompletion(message.retryCount, listener)
        val threadId = message.refThreadId
        val localId = message.retryCount
        if (threadId != null && localId != null) {
            withContext(Dispatchers.Main, MessageUpdatedNotifier(threadId, localId, null) as suspend CoroutineScope.() -> Any?)
        }
        if (AccountManager.isUserAuthenticated(context)) {
            sendAttachmentMessage(context, message, attachment, null, listener, progressListener)
            return
        }
        Logger.w(Pair.create("MessagingRepository", "performSendMessage"), "MESSAGING", "Application is not active to send SIP message!")
        notifyError(listener, MessagingError(MessagingError.ErrorCode.USER_NOT_LOGGED_INTO_APP, "User is not logged into the app", null))
    }

    /**
     * Checks run in a fixed order and the first one that fails decides the reported error: missing
     * thread, then inactive or closed, then read-only or admin-only posting for a non-admin, then
     * a single listen-only group.
     */
    suspend fun validateSendPermission(context: Context, currentThread: ThreadEntity?, listener: CompletionCallback?): Boolean {
        if (null == currentThread) {
            val error = MessagingError(MessagingError.ErrorCode.CONVERSATION_NOT_FOUND, "Conversation not found", null)
            notifyError(listener, error)
            return false
        }
        // Example: activeGroup 0 fails here even when isClosed is 0, and still reports
        // CONVERSATION_NOT_FOUND with a longer message.
        if (currentThread.activeGroup == 0L || currentThread.isClosed == 1L) {
            val error = MessagingError(MessagingError.ErrorCode.CONVERSATION_NOT_FOUND, "Conversation not found or it is not active or closed", null)
            notifyError(listener, error)
            return false
        }
        // A read-only thread blocks everyone, while adminOnlyPosting blocks only when isAdmin is
        // 0, so an admin may still post in such a thread.
        if (currentThread.isReadOnly == 1L || (currentThread.adminOnlyPosting == 1L && currentThread.isAdmin == 0L)) {
            val error = MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You are not allowed to edit this conversation", null)
            notifyError(listener, error)
            return false
        }
        if (!isTransmitAllowed(context, currentThread)) {
            val error = MessagingError(MessagingError.ErrorCode.DENY_TRANSMIT_GROUP, "You are not allowed to transmit in this conversation", null)
            notifyError(listener, error)
            return false
        }
        return true
    }

    /**
     * Brings a stored draft in line with a new request, then hands the resulting draft to onDone.
     * A draft whose status is not 2 is passed on unchanged, and an unchanged status 2 draft is
     * also passed on without any write.
     */
    suspend fun updateDraftMessage(context: Context, request: MessageRequest, existingDraftMsg: MessageEntity, onDone: suspend (MessageEntity) -> Unit) {
        if (existingDraftMsg.status == 2L) {
            // Any difference in text, even whitespace only, counts as a change.
            var draftIsChanged = existingDraftMsg.body != request.message
            var needsUpdate = true
            val database = DatabaseProvider.DatabaseHolder.getInstance(context)
            val attachmentId = existingDraftMsg.refAttachmentId
            val attachment = if (attachmentId != null) database.attachmentDao().findAttachmentById(attachmentId) else null
            // An old attachment row that is dropped or replaced is deleted right away; a new
            // attachment only marks the draft as changed and is stored later by
            // prepareAttachmentForUpload.
            if (attachment != null) {
                if (null == request.attachment) {
                    database.attachmentDao().deleteAttachments(listOf(attachment))
                    draftIsChanged = true
                } else if (!Attachment.isEqualToAttachmentEntity(context, request.attachment, attachment)) {
                    database.attachmentDao().deleteAttachments(listOf(attachment))
                    draftIsChanged = true
                }
            } else if (request.attachment != null) {
                draftIsChanged = true
            }

            val draftWillBeSentWithRead = PreferenceStore.getPreferences(context).getBoolean("ReadReceiptStatus", AppResources.FOURTH_FLAG)
            val currentDraftRequestReadReceiptValue = existingDraftMsg.requestReadReceipt == 1L

            // needsUpdate starts true and drops to the content check only when the stored
            // read-receipt flag matches the preference. Example: same text, no attachments, stored
            // flag 0 and preference true gives an update anyway.
            if (currentDraftRequestReadReceiptValue == draftWillBeSentWithRead) {
                needsUpdate = draftIsChanged
            }

            Logger.d(Pair.create("MessagingRepository", "updateDraftMessage"), "MESSAGING", "draft message is the same : ${!needsUpdate}")

            if (needsUpdate) {
                // No attachment id is passed, so the request's attachment, if any, is stored anew;
                // a failed preparation still goes on with sendDraftMessage, without the
                // attachment.
                prepareAttachmentForUpload(
                    context, request, null,
                    { _ -> sendDraftMessage(onDone, context, existingDraftMsg, request, draftWillBeSentWithRead) },
                    { attachment -> sendDraftMessageWithAttachment(attachment, existingDraftMsg, onDone, context, request, draftWillBeSentWithRead) }
                )
                return
            }
        }
        onDone(existingDraftMsg)
    }

    /**
     * Saves, updates or deletes the single draft of a conversation from the request. With no draft
     * yet, a request with content creates one and an empty one is an EMPTY_MESSAGE error; with a
     * draft, an empty request deletes it and one with content updates it.
     */
    suspend fun handleDraftMessage(context: Context, request: MessageRequest) {
        val database = DatabaseProvider.DatabaseHolder.getInstance(context)
        val currentThread = if (request.conversationId.length > 0) database.threadDao().findById(request.conversationId.toInt()) else null
        if (!validateSendPermission(context, currentThread, request.callback)) return
        // Only hasDraft 0 counts as having no draft; every other value takes the update or delete
        // branches below.
        if (null != currentThread && currentThread.hasDraft == 0L) {
            val text = request.message
            // A blank text with no attachment counts as empty; a request with only an attachment
            // is still saved.
            if ((text != null && !text.isBlank()) || request.attachment != null) {
                val device = AccountManager.getUserName(context)
                val messageId = UUID.randomUUID().toString()
                val time = System.currentTimeMillis().toString()
                val draftWillBeSentWithRead = PreferenceStore.getPreferences(context).getBoolean("ReadReceiptStatus", AppResources.FOURTH_FLAG)
                // Unlike sendMessage, the body is the raw request text, even when the only content
                // is a Link attachment, and the recipient and group strings are left null.
                val newEntity = MessageEntity(
                    currentThread.id, null, request.message, 3L, time, time, 2L, 0L, messageId, 0L, null, null, 0, null, null,
                    if (request.isFromNfc) 1L else 0L, 0L,
                    if (request.isRequireAcknowledgement) 1L else 0L,
                    if (draftWillBeSentWithRead) 1L else 0L,
                    null, null, null, 0L, device, null, 0L, 0
                )
                Logger.d(Pair.create("MessagingRepository", "handleDraftMessage"), "MESSAGING", "thread has not a draft -> save new draft")
                prepareAttachmentForUpload(
                    context, request, null,
                    { _ -> saveDraftMessage(context, newEntity, request, null) },
                    { attachment -> saveDraftMessage(context, newEntity, request, attachment) }
                )
                return
            }
            notifyError(request.callback, MessagingError(MessagingError.ErrorCode.EMPTY_MESSAGE, "message and attachment are empty", null))
            return
        }
        // Same emptiness rule as above, so whitespace-only text with no attachment removes the
        // draft through requestDeleteMessage, with its status checks and callbacks.
        if (request.message.isNullOrBlank() && request.attachment == null) {
            Logger.d(Pair.create("MessagingRepository", "handleDraftMessage"), "MESSAGING", "thread already has a draft -> delete draft")
            val draftMessage = database.messageDao().getDraftMessage(request.conversationId.toInt())
            requestDeleteMessage(context, draftMessage, request.callback)
            return
        }
        Logger.d(Pair.create("MessagingRepository", "handleDraftMessage"), "MESSAGING", "thread already has a draft -> update draft")
        val draftMessage = database.messageDao().getDraftMessage(request.conversationId.toInt())
        if (null != draftMessage) {
            // The callback gets the draft's local id once updateDraftMessage is done, whether or
            // not the draft had to change.
            updateDraftMessage(context, request, draftMessage) { notifyCompletion(draftMessage.retryCount, request.callback) }
            return
        }
        // hasDraft is set but no draft row came back.
        notifyError(request.callback, MessagingError(MessagingError.ErrorCode.EMPTY_MESSAGE, "message draft not found", null))
    }

    /**
     * The new-draft steps of handleDraftMessage: the draft row is inserted (linked to the prepared
     * attachment when there is one; a failed preparation saves the draft without it, as
     * updateDraftMessage keeps an existing draft through sendDraftMessage) and the caller gets the
     * draft's local id, as the lib's saveDraftMessage / saveDraftMessageWithAttachment do.
     */
    private suspend fun saveDraftMessage(context: Context, draft: MessageEntity, request: MessageRequest, attachment: STWBaseAttachment?) {
        // The link is set before the insert, so the new row refers to the attachment from the
        // start.
        attachment?.let { draft.refAttachmentId = it.attachmentId }
        val localId = saveMessage(context, draft)
        // A failed insert leaves the entity's id as it was, which the callback then receives.
        if (localId > 0L) draft.retryCount = localId.toInt()
        notifyCompletion(draft.retryCount, request.callback)
    }

    /**
     * Stores the request's attachment and hands the stored copy to onReady, or reports one error
     * through onError; every path calls exactly one of the two. With no attachment on the request,
     * onReady gets null.
     */
    suspend fun prepareAttachmentForUpload(context: Context, request: MessageRequest, associatedAttachmentId: Int?, onError: suspend (MessagingError) -> Unit, onReady: suspend (STWBaseAttachment?) -> Unit) {
        if (null != associatedAttachmentId) {
            // A message that already refers to an attachment reuses the stored row and nothing
            // from the request is stored.
            onReady(AttachmentRepository.getAttachment(associatedAttachmentId, context))
            Logger.d(Pair.create("MessagingRepository", "prepareAttachmentForUpload"), "MESSAGING", "already exit attachmentEntity")
            return
        }
        var savedAttachmentId: Int? = null
        val attachment = request.attachment
        if (attachment != null) {
            if (request.attachmentCallback != null) {
                // The request's attachment callback is notified on the main dispatcher before any
                // size check runs.
                withContext(Dispatchers.Main) { AttachmentCallbackNotifier(request, null, 0).invokeSuspend(Unit) }
            }
            var fileSize: Long
            if (attachment.isTransactionalAttachment()) {
                // The maximum attachment size is stored in megabytes
                val maxAllowedSize = PreferenceStore.getPreferences(context).getLong(0L, "MessageAttachmentMaxSize") * 1024L * 1024L
                fileSize = attachment.getSize(context)
                Logger.d(Pair.create("MessagingRepository", "prepareAttachmentForUpload"), "MESSAGING", "limitSize : $maxAllowedSize, fileSize : $fileSize")
                // A limit below 1, or a size of zero or below, disables the check. Example: a
                // limit of 10 gives 10485760 bytes, so a 12000000-byte file is rejected with code
                // 27.
                if (fileSize > 0L && 1L <= maxAllowedSize && maxAllowedSize < fileSize) {
                    onError(MessagingError(27, "ATTACHMENT_SIZE_LIMIT_REACHED", null))
                    return
                }
            } else {
                fileSize = 0L
            }
            // The size is checked again on the created entity, since its stored size can differ
            // from what the request reported.
            val attachmentEntity = AttachmentFactory.createAttachmentEntity(context, request.attachment, request.deleteCashedFileAfterCompletion)
            if (attachmentEntity != null) {
                if (attachment.isTransactionalAttachment()) {
                    val maxAllowedSize = PreferenceStore.getPreferences(context).getLong(0L, "MessageAttachmentMaxSize") * 1024L * 1024L
                    fileSize = attachmentEntity.attachmentSize
                    Logger.d(Pair.create("MessagingRepository", "prepareAttachmentForUpload"), "MESSAGING", "fileSize : $fileSize")
                    if (fileSize > 0L && 1L <= maxAllowedSize && maxAllowedSize < fileSize) {
                        onError(MessagingError(27, "ATTACHMENT_SIZE_LIMIT_REACHED", null))
                        return
                    }
                    // Only transactional attachments get a fresh request id.
                    attachmentEntity.requestId = UUID.randomUUID().toString()
                }
                // Link attachments are not inserted and keep the entity's own id; other
                // attachments take the inserted row id, and an id below 0 from the insert leaves
                // nothing to send.
                savedAttachmentId = if (attachment !is Attachment.Link) {
                    val insertedId = DatabaseProvider.DatabaseHolder.getInstance(context).attachmentDao().insertAttachment(attachmentEntity)
                    if (insertedId > -1L) insertedId.toInt() else null
                } else {
                    attachmentEntity.id
                }
            }
            Logger.d(Pair.create("MessagingRepository", "prepareAttachmentForUpload"), "MESSAGING",
                "fileSize : $fileSize, isTransactionalAttachment : ${attachment.isTransactionalAttachment()}")
            // A transactional attachment whose size ended at zero is refused even after its row
            // was stored; when no entity was created, the size from the request is the one
            // checked.
            if (fileSize == 0L && attachment.isTransactionalAttachment()) {
                onError(MessagingError(MessagingError.ErrorCode.EMPTY_ATTACHMENT, "EMPTY_ATTACHMENT", null))
                return
            }
        }
        val attachmentId = savedAttachmentId
        // The attachment is read back through AttachmentRepository, so the caller gets the stored
        // form, not the request object.
        val attachmentToSend = if (attachmentId != null) AttachmentRepository.getAttachment(attachmentId, context) else null
        onReady(attachmentToSend)
    }

    /**
     * Sends a meeting room link as an attachment message and returns the new local id. Unlike the
     * callback-based senders, every failure comes back as an ApiResult.Error, and the send itself
     * has no listener.
     */
    suspend fun sendMeetingRoomLink(context: Context, conversationId: Int?, meetingRoom: STWMeetingRoom, fromMeetingRoom: Long?, untilMeetingRoom: Long?): ApiResult<Int> {
        Logger.i(Pair.create("MessagingRepository", "sendMeetingRoomLink"), "MESSAGING", "sending meeting room link")
        if (!AccountManager.isUserAuthenticated(context)) {
            Logger.w(Pair.create("MessagingRepository", "sendMeetingRoomLink"), "MESSAGING", "User is not logged into the app")
            return ApiResult.Error(MessagingError(MessagingError.ErrorCode.USER_NOT_LOGGED_INTO_APP, "User is not logged into the app", null))
        }

        if (!STWCallApi.isMeetingRoomAllowed(context)) {
            Logger.w(Pair.create("MessagingRepository", "sendMeetingRoomLink"), "MESSAGING", "You are not allowed to use meeting rooms feature")
            return ApiResult.Error(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You are not allowed to use meeting rooms feature", null))
        }

        val database = DatabaseProvider.DatabaseHolder.getInstance(context)
        // A null conversation id is passed to findById as is, and the checks below then handle
        // whatever row comes back.
        val currentThread = database.threadDao().findById(conversationId)

        if (null == currentThread) {
            Logger.w(Pair.create("MessagingRepository", "sendMeetingRoomLink"), "MESSAGING", "Conversation not found")
            return ApiResult.Error(MessagingError(MessagingError.ErrorCode.CONVERSATION_NOT_FOUND, "Conversation not found", null))
        } else if (currentThread.activeGroup == 0L || currentThread.isClosed == 1L) {
            Logger.w(Pair.create("MessagingRepository", "sendMeetingRoomLink"), "MESSAGING", "Conversation not found or it is not active or closed")
            return ApiResult.Error(MessagingError(MessagingError.ErrorCode.CONVERSATION_NOT_FOUND, "Conversation not found or it is not active or closed", null))
        } else if (currentThread.isReadOnly == 1L || (currentThread.adminOnlyPosting == 1L && currentThread.isAdmin == 0L)) {
            Logger.w(Pair.create("MessagingRepository", "sendMeetingRoomLink"), "MESSAGING", "You are not allowed to edit this conversation")
            return ApiResult.Error(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You are not allowed to edit this conversation", null))
        } else if (!isTransmitAllowed(context, currentThread)) {
            Logger.w(Pair.create("MessagingRepository", "sendMeetingRoomLink"), "MESSAGING", "You are not allowed to transmit in this conversation")
            return ApiResult.Error(MessagingError(MessagingError.ErrorCode.DENY_TRANSMIT_GROUP, "You are not allowed to transmit in this conversation", null))
        }

        val senderName = AccountManager.getUserName(context)
        val id = UUID.randomUUID().toString()
        val time = System.currentTimeMillis().toString()

        val isReadReceiptRequested = PreferenceStore.getPreferences(context).getBoolean("ReadReceiptStatus", AppResources.FOURTH_FLAG)

        val attachmentToPersist = AttachmentFactory.createMeetingRoomAttachmentEntity(
            context, meetingRoom.link, meetingRoom.label, meetingRoom.type, fromMeetingRoom, untilMeetingRoom
        )

        // The link is also used as the message body only for attachment type 12; for any other
        // type the body stays null.
        val urlToPersist = if (attachmentToPersist?.type == 12L) meetingRoom.link else null

        val message = MessageEntity(
            currentThread.id, null, urlToPersist, 4L, time, time, 2L, 0L, id, 0L, null, null, 0, null, null,
            0L, 0L, 0L, if (isReadReceiptRequested) 1L else 0L,
            currentThread.recipientIds, currentThread.groupContactIds, null, 0L, senderName, null, 0L, 0
        )

        // Without a created and inserted attachment no message row is written; the method ends
        // with the "Attachment is null" error below.
        if (null != attachmentToPersist) {
            attachmentToPersist.requestId = UUID.randomUUID().toString()
            val insertedId = database.attachmentDao().insertAttachment(attachmentToPersist)
            val attachmentId = if (insertedId > -1L) insertedId.toInt() else null
            if (attachmentId != null) {
                val attachmentToSend = database.attachmentDao().findAttachmentById(attachmentId)
                val sttAttachment = if (attachmentToSend != null) AttachmentMapper.toSTWAttachment(attachmentToSend) else null
                message.refAttachmentId = attachmentId
                // Box type 6 (queued) is set only after the attachment row exists, so a queued
                // message here always has an attachment.
                message.boxType = 6L
                val msgId = saveMessage(context, message)
                if (msgId <= 0L) {
                    Logger.w(Pair.create("MessagingRepository", "sendMeetingRoomLink"), "MESSAGING", "Message  is null")
                    return ApiResult.Error(MessagingError(33, "Message invalid!", null))
                }
                message.retryCount = msgId.toInt()
                val threadId = message.refThreadId
                val localId = message.retryCount
                if (threadId != null && localId != null) {
                    withContext(Dispatchers.Main, MessageUpdatedNotifier(threadId, localId, null) as suspend CoroutineScope.() -> Any?)
                }
                // No completion listener is given here; the caller learns the local id from the
                // returned Success.
                sendAttachmentMessage(context, message, sttAttachment, null)
                return ApiResult.Success(msgId.toInt())
            }
        }

        Logger.w(Pair.create("MessagingRepository", "sendMeetingRoomLink"), "MESSAGING", "Attachment is null")
        return ApiResult.Error(MessagingError(33, "Attachment is null", null))
    }

    /**
     * Creates a video conference link for a group conversation and sends it as an attachment
     * message, following the same steps and results as sendMeetingRoomLink, with two extra checks:
     * the feature must be allowed and a base URL must be stored.
     */
    suspend fun createAndSendVideoConferenceLink(context: Context, conversationId: Int?, videoConferenceTitle: String?, videoConferenceDescription: String?, videoConferenceFrom: Long?, videoConferenceUntil: Long?): ApiResult<Int> {
        Logger.i(Pair.create("MessagingRepository", "createAndSendVideoConferenceLink"), "MESSAGING", "try to create a video conference link")

        if (!AccountManager.isUserAuthenticated(context)) {
            Logger.w(Pair.create("MessagingRepository", "createAndSendVideoConferenceLink"), "MESSAGING", "User is not logged into the app")
            return ApiResult.Error(MessagingError(MessagingError.ErrorCode.USER_NOT_LOGGED_INTO_APP, "User is not logged into the app", null))
        }

        if (!STWCallApi.isVideoConferencingAllowed(context)) {
            Logger.w(Pair.create("MessagingRepository", "createAndSendVideoConferenceLink"), "MESSAGING", "You are not allowed to generate a video conference link")
            return ApiResult.Error(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You are not allowed to generate a video conference link", null))
        }

        // The base URL comes from the video_conference_url preference; a missing or empty value is
        // reported before any database read.
        val videoConferenceLink = PreferenceStore.getPreferences(context).getString("video_conference_url", null)

        if (videoConferenceLink.isNullOrEmpty()) {
            Logger.w(Pair.create("MessagingRepository", "createAndSendVideoConferenceLink"), "MESSAGING", "Video conference link is Null")
            return ApiResult.Error(MessagingError(MessagingError.ErrorCode.MISSED_VIDEO_CONFERENCE_LINK, "Video conference link is Null", null))
        }

        val database = DatabaseProvider.DatabaseHolder.getInstance(context)
        val currentThread = database.threadDao().findById(conversationId)

        if (null == currentThread) {
            Logger.w(Pair.create("MessagingRepository", "createAndSendVideoConferenceLink"), "MESSAGING", "Conversation not found")
            return ApiResult.Error(MessagingError(MessagingError.ErrorCode.CONVERSATION_NOT_FOUND, "Conversation not found", null))
        } else if (currentThread.threadType != 2L) {
            Logger.w(Pair.create("MessagingRepository", "createAndSendVideoConferenceLink"), "MESSAGING", "You are not allowed to create a video conference link on a none group conversation")
            return ApiResult.Error(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You are not allowed to create a video conference link on a none group conversation", null))
        } else if (currentThread.activeGroup == 0L || currentThread.isClosed == 1L) {
            Logger.w(Pair.create("MessagingRepository", "createAndSendVideoConferenceLink"), "MESSAGING", "Conversation not found or it is not active or closed")
            return ApiResult.Error(MessagingError(MessagingError.ErrorCode.CONVERSATION_NOT_FOUND, "Conversation not found or it is not active or closed", null))
        } else if (currentThread.isReadOnly == 1L || (currentThread.adminOnlyPosting == 1L && currentThread.isAdmin == 0L)) {
            Logger.w(Pair.create("MessagingRepository", "createAndSendVideoConferenceLink"), "MESSAGING", "You are not allowed to edit this conversation")
            return ApiResult.Error(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You are not allowed to edit this conversation", null))
        } else if (!isTransmitAllowed(context, currentThread)) {
            Logger.w(Pair.create("MessagingRepository", "createAndSendVideoConferenceLink"), "MESSAGING", "You are not allowed to transmit in this conversation")
            return ApiResult.Error(MessagingError(MessagingError.ErrorCode.DENY_TRANSMIT_GROUP, "You are not allowed to transmit in this conversation", null))
        }

        val senderName = AccountManager.getUserName(context)
        val id = UUID.randomUUID().toString()
        val time = System.currentTimeMillis().toString()

        val isReadReceiptRequested = PreferenceStore.getPreferences(context).getBoolean("ReadReceiptStatus", AppResources.FOURTH_FLAG)

        val videoConferenceLinkToSend = StringBuilder(videoConferenceLink).append(currentThread.groupId).toString()

        val attachmentToPersist = AttachmentFactory.createVideoConferenceAttachmentEntity(
            context, videoConferenceLinkToSend, videoConferenceTitle, videoConferenceDescription, videoConferenceFrom, videoConferenceUntil
        )

        // Type 12 stores the link as the body and type 7 stores the description; any other type
        // leaves the body null.
        val urlToPersist = when (attachmentToPersist?.type) {
            12L -> videoConferenceLinkToSend
            7L -> videoConferenceDescription
            else -> null
        }

        val message = MessageEntity(
            currentThread.id, null, urlToPersist, 4L, time, time, 2L, 0L, id, 0L, null, null, 0, null, null,
            0L, 0L, 0L, if (isReadReceiptRequested) 1L else 0L,
            currentThread.recipientIds, currentThread.groupContactIds, null, 0L, senderName, null, 0L, 0
        )

        if (null != attachmentToPersist) {
            attachmentToPersist.requestId = UUID.randomUUID().toString()
            val insertedId = database.attachmentDao().insertAttachment(attachmentToPersist)
            val attachmentId = if (insertedId > -1L) insertedId.toInt() else null
            if (attachmentId != null) {
                // Unlike sendMeetingRoomLink, the attachment is read back through
                // AttachmentRepository rather than mapped here.
                val attachmentToSend = AttachmentRepository.getAttachment(attachmentId, context)
                message.refAttachmentId = attachmentId
                message.boxType = 6L
                val msgId = saveMessage(context, message)
                if (msgId <= 0L) {
                    Logger.w(Pair.create("MessagingRepository", "saveAndSendVideoConferenceAttachment"), "MESSAGING", "Message  is null")
                    return ApiResult.Error(MessagingError(33, "Message invalid!", null))
                }
                message.retryCount = msgId.toInt()
                val threadId = message.refThreadId
                val localId = message.retryCount
                if (threadId != null && localId != null) {
                    withContext(Dispatchers.Main, MessageUpdatedNotifier(threadId, localId, null) as suspend CoroutineScope.() -> Any?)
                }
                sendAttachmentMessage(context, message, attachmentToSend, null)
                return ApiResult.Success(msgId.toInt())
            }
        }

        Logger.w(Pair.create("MessagingRepository", "createAndSendVideoConferenceLink"), "MESSAGING", "Attachment is null")
        return ApiResult.Error(MessagingError(33, "Attachment is null", null))
    }

    /**
     * Forwards the given messages into one conversation. Each message id that still exists becomes
     * a new outgoing row, with a copied attachment when it had one, and is stored and sent through
     * sendMessageWithAttachment; ids with no row are skipped silently.
     */
    suspend fun forwardMessages(context: Context, conversationId: Int?, messagesList: List<Int>, listener: CompletionCallback?, progressListener: Function3<Any?, Any?, Any?, Any?>?) {
        val database = DatabaseProvider.DatabaseHolder.getInstance(context)
        val currentThread = database.threadDao().findById(conversationId)
        if (!validateSendPermission(context, currentThread, listener)) return

        val senderName = AccountManager.getUserName(context)
        // Sender name and read-receipt preference are read once and shared by every forwarded
        // copy.
        val isReadReceiptRequested = PreferenceStore.getPreferences(context).getBoolean("ReadReceiptStatus", AppResources.FOURTH_FLAG)

        for (messageId in messagesList) {
            val message = database.messageDao().getMessageById(messageId)
            val attachmentId = message?.refAttachmentId
            // The attachment copy is made from the original's attachment id;
            // sendMessageWithAttachment then maps and sends that copy.
            val attachmentToForward = if (attachmentId != null) AttachmentFactory.getAttachmentToForwardFromExistingAttachment(context, attachmentId) else null
            val localId = UUID.randomUUID().toString()
            val copyID = System.currentTimeMillis().toString()
            if (null != message) {
                // Each copy gets its own uuid and timestamp in this loop and carries the original
                // body and the target thread's recipient strings.
                val msg = MessageEntity(
                    currentThread?.id, attachmentToForward?.id, message.body, 6L, copyID, copyID, 2L, 1L, localId, 0L, null, null, 0, null, null,
                    0L, 0L, 0L, if (isReadReceiptRequested) 1L else 0L,
                    currentThread?.recipientIds, currentThread?.groupContactIds, null, 0L, senderName, null, 0L, 0
                )
                // Each copy reports completion to the same listener, so it may be called once per
                // forwarded message.
                sendMessageWithAttachment(context, msg, attachmentToForward, listener, progressListener)
            }
        }
    }

    /**
     * The recipients of the chosen contacts, as BaseCallLauncher.toRecipients builds them: a group
     * by its group id and display name, a single contact by its first phone (the subscriber's phone,
     * an external or directory contact's first phone). A contact without a number or group id becomes
     * an empty recipient, which resolveRecipients then rejects through its error callback.
     */
    private fun toRecipients(contacts: List<STWContact>): List<STWRecipient> = contacts.map { contact ->
        if (contact is STWGroup) {
            // A group without an id gets 0 as its group id.
            STWRecipientGroup(contact.groupId ?: 0L, contact.displayName)
        } else {
            val phone = when (contact) {
                is STWSubscriber -> contact.phone
                is STWExternalContact -> contact.phones?.firstOrNull()
                is STWContactDirectory -> contact.phones?.firstOrNull()
                else -> null
            }
            // Without a phone the number becomes an empty string and the fqdn null.
            STWRecipientSingle(phone?.internationalNumber ?: "", phone?.fqdn)
        }
    }

    /**
     * Entry point for contact lists; the contacts are turned into recipients, and the rest,
     * including the null return when a conversation is reused, is createConversationForRecipients.
     */
    suspend fun createConversation(context: Context, name: String?, conversationType: Int, selectedContacts: List<STWContact>, createConversationOnly: Boolean, listener: CreationConversationCallback?, isModerated: Boolean): ThreadEntity? {
        return createConversationForRecipients(context, name, conversationType, toRecipients(selectedContacts), createConversationOnly, listener, isModerated)
    }

    /**
     * [createConversation] for callers that already hold the recipients (the emergency alert's
     * recipient list): resolves them, reuses a matching one-to-one / group conversation (types 0 and 1)
     * or inserts a new one, and reports its id to [listener].
     */
    suspend fun createConversationForRecipients(context: Context, name: String?, conversationType: Int, recipients: List<STWRecipient>, createConversationOnly: Boolean, listener: CreationConversationCallback?, isModerated: Boolean): ThreadEntity? {
        // The resolver returns a pair of strings, or null after reporting NO_RECIPIENT_FOUND
        // through the lambda; the pair is passed in this order to both findExistingConversation
        // and insertConversation.
        val roomHandle = RecipientResolver.resolveRecipients(context, recipients) { reason ->
            notifyError(listener, MessagingError(MessagingError.ErrorCode.NO_RECIPIENT_FOUND, reason))
        } ?: return null
        // Only types 0 and 1 are checked for an existing match; every other type always inserts a
        // new thread.
        val existingConversation = if (conversationType == 0 || conversationType == 1) {
            ConversationDataProvider.findExistingConversation(context, roomHandle.first, roomHandle.second, conversationType, 0, true, createConversationOnly)
        } else {
            null
        }
        // A reused conversation is reported by id only: the method returns null, so callers that
        // need the thread must use the id from the listener.
        if (existingConversation != null) {
            withContext(Dispatchers.Main) { listener?.completion(existingConversation.id) }
            return null
        }
        val conversation = insertConversation(context, roomHandle.first, roomHandle.second, conversationType, name, createConversationOnly, isModerated)
        if (null == conversation) {
            val error = MessagingError(MessagingError.ErrorCode.CREATION_OF_CONVERSATION_FAILED, "Could not create a conversation!", null)
            notifyError(listener, error)
            return null
        }
        val conversationId = conversation.id
        if (conversationId != null) {
            // When any participant is a guest single contact, the whole participant list, not only
            // the guests, is sent to synchronizeGuestContactList.
            val participants = ConversationDataProvider.getContactsForConversation(context, conversationId)
            val guests = participants.filter { it is STWSingleContact && it.isGuest }
            if (guests.isNotEmpty()) {
                Logger.i(Pair.create("MessagingRepository", "createConversation"), "MESSAGING", "Exist Guest In recipient list : need send GuestContactList request")
                InternalContactApi.synchronizeGuestContactList(participants.filterIsInstance<STWContact>())
            }
        }
        if (listener != null) {
            // The listener is called on the main dispatcher with the new thread's row id.
            withContext(Dispatchers.Main) { listener.completion(conversation.id) }
        }
        return conversation
    }

    /**
     * Inserts a new thread from the two resolved recipient strings and returns it with its row id,
     * or null when both strings are empty or the insert fails; the strings go to resolveRecipients
     * as the numbers and the group ids.
     */
    suspend fun insertConversation(context: Context, conversationSnaPath: String?, conversationDiskCryptoKey: String?, conversationType: Int, name: String?, createConversationOnly: Boolean, isModerated: Boolean): ThreadEntity? {
        if (conversationSnaPath.isNullOrEmpty() && conversationDiskCryptoKey.isNullOrEmpty()) return null
        val timeStamp = System.currentTimeMillis().toString()
        // Same type mapping as buildConversation: 0 and 1 kept, every other type stored as 2.
        val subType = when (conversationType) {
            0 -> 0L
            1 -> 1L
            else -> 2L
        }
        val recipients = resolveRecipients(context, conversationSnaPath, conversationDiskCryptoKey)
        val threadUuid = UUID.randomUUID().toString()
        val groupUuid = if (conversationType == 2) UUID.randomUUID().toString() else null
        val groupName = if (conversationType == 1 || conversationType == 2) name else null

        // Any group recipient makes it a group conversation. Without groups, single contacts make
        // it one only when every recipient has type 1, 4 or 5, and an empty or null recipient list
        // never does.
        var isGroupConversation = true
        if (!recipients.isNullOrEmpty()) {
            val groups = recipients.filterIsInstance<STWGroup>()
            if (groups.isEmpty()) {
                val singleContacts = recipients.filterIsInstance<STWSingleContact>()
                if (singleContacts.isNotEmpty()) {
                    val remaining = recipients.filter { !(it.type == 1 || it.type == 4 || it.type == 5) }
                    isGroupConversation = remaining.isEmpty()
                } else {
                    isGroupConversation = false
                }
            }
        } else {
            isGroupConversation = false
        }

        // Display names are joined with CRLF after each one, so two recipients "Ann" and "Bo" give
        // "Ann\r\nBo\r\n", trailing line break included.
        val participantsNames = if (!recipients.isNullOrEmpty()) {
            val builder = StringBuilder()
            for (recipient in recipients) {
                builder.append(recipient.displayName)
                builder.append("\r\n")
            }
            builder.toString()
        } else {
            null
        }
        // The current user is stored as initiator only for a moderated conversation of type 2.
        val adminInitiator = if (isModerated && conversationType == 2) AccountManager.getUserName(context) else null

        // The group UUID is set only for type 2 and the name only for types 1 and 2;
        // createConversationOnly stores 1, otherwise 2.
        val conversation = ThreadEntity(
            null, threadUuid, 0L, null, conversationSnaPath, conversationDiskCryptoKey, timeStamp, null, 0L, 0L, 0L, 0L,
            groupUuid, groupName, subType, 1L, if (isGroupConversation) 1L else 0L, 1L, null, null, 0L, 0L, null,
            participantsNames, null, if (createConversationOnly) 1L else 2L, 0L, null, 0L, null, 0L, adminInitiator,
            null, 0L, 0L, 0L, 0L, null, 0L, 0L, 0L
        )
        // Zero or below is a failed insert; on success the cache eviction matches
        // buildConversation.
        val conversationId = DatabaseProvider.DatabaseHolder.getInstance(context).threadDao().insert(conversation)
        return if (conversationId <= 0L) {
            null
        } else {
            conversation.id = conversationId.toInt()
            ThreadDataProvider.getInstance().removeThreadById(conversationId.toString())
            conversation
        }
    }

    /**
     * Inserts a local thread from raw numbers and group ids and returns it wrapped as an
     * STWConversation, or null when both inputs are empty or the insert fails; the participant
     * names are built as in insertConversation.
     */
    suspend fun createLocalConversation(context: Context, name: String?, subject: String?, contactNumbers: String?, groupIds: String?, description: String?): STWConversation? {
        if (contactNumbers.isNullOrEmpty() && groupIds.isNullOrEmpty()) return null
        val timeStamp = System.currentTimeMillis().toString()
        val recipients = resolveRecipients(context, contactNumbers, groupIds)

        val participantsNames = if (!recipients.isNullOrEmpty()) {
            val builder = StringBuilder()
            for (recipient in recipients) {
                builder.append(recipient.displayName)
                builder.append("\r\n")
            }
            builder.toString()
        } else {
            null
        }

        // The name goes into both the first and eighth arguments, and the same timestamp is used
        // for both dates.
        val conversation = ThreadEntity(
            name, -1L, -1L, contactNumbers, groupIds, timeStamp, timeStamp, name, subject, 2L, 1L, 0L, null,
            participantsNames, description, 2L, 0L, 0L, null, 0L, null, 0L, 0L, 0L, null
        )

        val conversationId = DatabaseProvider.DatabaseHolder.getInstance(context).threadDao().insert(conversation)
        return if (conversationId <= 0L) {
            null
        } else {
            conversation.id = conversationId.toInt()
            ThreadDataProvider.getInstance().removeThreadById(conversationId.toString())
            STWConversation(conversation)
        }
    }

    /**
     * Deletes the given conversations together with the hidden ones, then removes their messages
     * and asks the server to delete or cancel attachments that were not fully transferred. Returns
     * only the threads the bulk delete reports as removed.
     */
    suspend fun deleteConversations(context: Context, conversationIdList: List<Int>): List<ThreadEntity> {
        val database = DatabaseProvider.DatabaseHolder.getInstance(context)
        val conversationList = ArrayList<Int>()
        conversationList.addAll(conversationIdList)
        STWLoggerHelper.LOGGER.d(Pair.create("MessagingRepository", "deleteConversations"), "MESSAGING", "count of conversation List  Ids = ${conversationIdList.size}")
        // Idle VoIP sessions are looked up only for the requested ids, not the hidden ones added
        // later, and any live call found for them is stopped first.
        val voipSessionLocalIds = database.voipSessionDao().getIdleVoipSessionIds(conversationIdList)
        voipSessionLocalIds?.forEach {
            STWLoggerHelper.LOGGER.d(Pair.create("MessagingRepository", "deleteConversations"), "MESSAGING", "voipSession localId = $it")
            val call: STWVCall? = STWCallManager.getInstance().getCallWithID(it.toString())
            if (call != null) {
                STWCallManager.getInstance().stopCall(context, call)
            }
        }

        // Hidden threads are removed together with the requested ones
        val hiddenThreadsQuery = SupportSQLiteQueryBuilder.builder("threads")
            .columns(
                arrayOf(
                    "thread_id", "thread_uuid", "system_thread_id", "last_message_id",
                    "last_mgm_message_id", "recipient_ids", "date", "mgm_date", "failed_type", "has_draft",
                    "thread_type", "is_business", "owner", "unread_count", "unread_mgm_count", "group_name",
                    "group_id", "composed_avatar", "active_group", "group_contact_ids",
                    "server_conversation_id", "has_more_messages", "emergency_alert_level",
                    "emergency_alert_state", "thread_participants_name", "process_template_icon",
                    "available_only_recipient", "call_out", "group_added_users", "alert_type", "alerter_number",
                    "call_in_progress", "audio_conference_in_progress", "admin_initiator", "regular_admins",
                    "is_closed", "hidden", "broadcast_group_call", "broadcast_call_initiator",
                    "large_conversation_group", "favorite", "muted"
                )
            )
            .selection("hidden = 1 AND emergency_alert_state != 3 AND emergency_alert_state != 1", null)
            .orderBy("date DESC")
            .create()
        // Hidden threads with emergency alert state 1 or 3 are left out of the selection and so
        // survive the delete.
        val conversationOfGroupTv = database.threadDao().getThreads(hiddenThreadsQuery)

        if (conversationOfGroupTv != null && conversationOfGroupTv.isNotEmpty()) {
            val ids = ArrayList<Int>()
            conversationOfGroupTv.forEach {
                val id = it.id
                if (id != null) {
                    ids.add(id)
                }
            }
            conversationList.addAll(ids)
        }

        val attResToDelete = ArrayList<BaseAttachment>()
        val attResNotUploadedToDelete = ArrayList<BaseAttachment>()

        val threadNeedDeleteMessages = ArrayList<ThreadEntity>()
        // Attachments not downloaded or not uploaded are gathered per thread before anything is
        // deleted, because the server requests at the end need their server ids.
        conversationList.forEach {
            val attachRes = LocalDao.queryAttachmentNotDownloadedByThreadById(it.toString())
            val attachesResNotUploaded = LocalDao.queryAttachmentNotUploadedByThreadById(it.toString())

            if (attachRes != null) {
                attResToDelete.addAll(attachRes)
            }

            if (attachesResNotUploaded != null) {
                attResNotUploadedToDelete.addAll(attachesResNotUploaded)
            }

            val thread = ConversationDataProvider.getThreadById(context, it)
            if (thread != null) {
                // Type 2 threads qualify only with a group id and type 1 only with a thread uuid;
                // type 0 always qualifies and any other type is not deleted.
                if (thread.threadType == 2L) {
                    if (!thread.groupId.isNullOrEmpty()) {
                        threadNeedDeleteMessages.add(thread)
                    }
                } else if (thread.threadType == 1L) {
                    if (!thread.threadUuid.isNullOrEmpty())
                        threadNeedDeleteMessages.add(thread)
                } else if (thread.threadType == 0L) {
                    threadNeedDeleteMessages.add(thread)
                }
            }
        }

        // Messages are removed only for the threads this call reports as deleted, and each goes
        // through deleteMessage so sent ones also lose their notification, queued request and
        // cache entry.
        val deletedThreads = deleteOnlyThreadsBulkMode(context, threadNeedDeleteMessages)

        if (deletedThreads.isNotEmpty()) {
            STWLoggerHelper.LOGGER.d(Pair.create("MessagingRepository", "deleteConversations"), "MESSAGING", "count of thread List NeedDeleteMessages = ${deletedThreads.size}")
            for (thread in deletedThreads) {
                val messages = MessageDataProvider.getMessagesOfThread(context, thread.id!!)
                messages?.forEach { deleteMessage(context, it) }
            }
        }

        // Attachments that were never downloaded are deleted on the server when they have a
        // non-empty server id.
        if (attResToDelete.isNotEmpty()) {
            STWLoggerHelper.LOGGER.d(Pair.create("MessagingRepository", "deleteConversations"), "MESSAGING", "count of relatedNotDownloadedAttachments = ${attResToDelete.size}")
            attResToDelete.forEach { attachment ->
                val attachmentId = attachment.serverId
                if (!attachmentId.isNullOrEmpty()) {
                    app.messaging3.MessagingManager.sendDeleteAttachmentRequest(attachmentId)
                }
            }
        }

        // Uploads that did not finish are cancelled instead; here a non-null server id is enough,
        // even when empty.
        if (attResNotUploadedToDelete.isNotEmpty()) {
            STWLoggerHelper.LOGGER.d(Pair.create("MessagingRepository", "deleteConversations"), "MESSAGING", "count of relatedNotUploadedAttachments = ${attResNotUploadedToDelete.size}")
            attResNotUploadedToDelete.forEach { attachment ->
                val attachmentIdAsURLString = attachment.serverId
                if (attachmentIdAsURLString != null) {
                    app.messaging3.MessagingManager.sendCancelAttachmentRequest(context, attachmentIdAsURLString)
                }
            }
        }

        return deletedThreads
    }

    /**
     * Mutes or unmutes a conversation on the server and, only after success, stores the new state
     * locally. Unavailable features, unknown threads, subtypes 1 and 3 to 7 and conversation type
     * 1 are refused before any request is sent.
     */
    suspend fun setConversationMuted(context: Context, threadId: Int, mute: Boolean, canMuteConversation: Boolean): ApiResult<Boolean> {
        if (!canMuteConversation) {
            val excp = com.dormeren.smartms.lib.core.api_ktx.Error(MessagingError.ErrorCode.FEATURE_NOT_AVAILABLE, "The feature mute/Unmute conversation isn't available right now. Please contact the admin to activate it")
            return ApiResult.Error(excp)
        }
        val conversation = withContext(Dispatchers.IO) {
            // The thread is read on the IO dispatcher and wrapped in STWConversation, whose
            // subtype and type drive the checks below.
            ConversationDataProvider.getThreadById(context, threadId)?.let { STWConversation(it) }
        }
        conversation ?: run {
            val excp = com.dormeren.smartms.lib.core.api_ktx.Error(MessagingError.ErrorCode.CONVERSATION_NOT_FOUND, "Conversation not found!")
            return ApiResult.Error(excp)
        }
        if (listOf(3, 4, 5, 6, 7, 1).contains(conversation.conversationSubType)) {
            val excp = com.dormeren.smartms.lib.core.api_ktx.Error(MessagingError.ErrorCode.MUTE_UNMUTE_CONVERSATION_FAILED, "This conversation not able to be muted threadId = $threadId")
            return ApiResult.Error(excp)
        }
        if (conversation.conversationType == 1) {
            val excp = com.dormeren.smartms.lib.core.api_ktx.Error(MessagingError.ErrorCode.MUTE_UNMUTE_CONVERSATION_FAILED, "This conversation is not able to be muted threadId = $threadId")
            return ApiResult.Error(excp)
        }
        val muteConversationSipRequest = ConversationMuteSipRequest(context)
        muteConversationSipRequest.conversation = conversation
        muteConversationSipRequest.muted = mute
        // The request waits for the event bus reply with its default timeout; any result other
        // than success or error would make the cast or the when fail.
        return when (val result = app.api.EventBus.requestWithDefaultTimeout(muteConversationSipRequest) as ApiResult<*>) {
            is ApiResult.Success<*> -> {
                // The thread is read again after the reply so the local mute flag is written to
                // the current row.
                ConversationDataProvider.updateMuteConversation(context, ConversationDataProvider.getThreadById(context, threadId), mute)
                Logger.d(Pair.create("MessagingRepository", "sendMuteUnMuteConversation"), "MESSAGING", "Request succeeded = mute/unmute conversation threadId = $threadId")
                ApiResult.Success(true)
            }
            is ApiResult.Error<*> -> {
                Logger.e(Pair.create("MessagingRepository", "sendMuteUnMuteConversation"), "MESSAGING", "request Error =" + result.error)
                // The bus error is only logged; the caller receives a fixed
                // MUTE_UNMUTE_CONVERSATION_FAILED error naming the thread.
                val excp = MessagingError(MessagingError.ErrorCode.MUTE_UNMUTE_CONVERSATION_FAILED, "Request failed mute/unmute conversation threadId = $threadId", null)
                ApiResult.Error(excp)
            }
        }
    }

}
