/*
 * Validates conversation actions against the locally stored conversation (ThreadItem) and its
 * admin fields, then hands sending, leaving, admin removal, history loading and attachment cancel
 * or delete work to executor tasks or the request path. It also fans incoming conversation events
 * out to observers. Most public methods first resolve the conversation through getThreadItem. The
 * admin helpers build on each other: isAdminManagedGroup gates getRegularAdmins, which feeds
 * isCurrentUserAdmin, getGroupMembersExcludingAdmin and getUserAdminLevel. Rejected calls report a
 * numeric code through OperationErrors or CompletionErrors and return before any task or request
 * is queued. Notify methods reach the single global listener before the observer sets kept per
 * conversation id, and forwardMessages walks a list of message ids recursively through the same
 * send methods.
 */
package app.messaging3

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Pair
import app.beacon.SipResponseCallback
import app.di.PreferenceStore
import app.json.JsonSerializer
import app.media.CommonUtil
import app.media.DateUtil
import app.media.RecipientUtil
import app.media.StringUtil
import app.messaging.read.GroupUpdateTask
import app.messaging.read.LeaveGroupTask
import app.messaging.read.SendMessageTask
import app.prefs.PreferenceStoreFactory
import app.sip.RequestContext
import app.sip.SipManager
import app.sip.request.CancelAttachmentRequest
import app.sip.request.ConversationRequest
import app.sip.request.DeleteAttachmentRequest
import app.task.AppTaskRunnable
import app.timer.ExecutorHolder
import app.timer.TaskExecutor
import com.dormeren.smartms.lib.core.data.provider.RequestsProvider
import app.webchat.DrmHelper
import app.contact4.ContactManager
import account.AccountManager
import account.response.ResponseResolver
import config.AppResources
import core.SdkEnvironment
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.messaging.CompletionCallback
import com.dormeren.smartms.lib.core.api.messaging.CompletionErrors
import com.dormeren.smartms.lib.core.api.messaging.IConversationObservable
import com.dormeren.smartms.lib.core.api.messaging.ILoadMessages
import com.dormeren.smartms.lib.core.api.messaging.OperationErrors
import com.dormeren.smartms.lib.core.api.messaging.item.DeliveryReport
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import com.dormeren.smartms.lib.core.data.item.BaseMessage
import com.dormeren.smartms.lib.core.data.item.ContactItem
import com.dormeren.smartms.lib.core.data.item.MgmMessage
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.item.ThreadItem
import com.dormeren.smartms.lib.core.data.item.ThreadItemSearch
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.core.data.provider.CachedItemsCursor
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.core.data.provider.VoipSessionProvider
import com.dormeren.smartms.lib.core.service.SearchContactManager
import com.dormeren.smartms.lib.core.service.SmartMSSender
import com.dormeren.smartms.lib.logger.Logger
import java.util.Locale
import java.util.concurrent.ConcurrentSkipListMap

object MessagingManager {

    /**
     * Single global observer. Every notify method calls it before the per-conversation observers.
     * notifyMessageListReceived and notifyDeliveryReport call it only when their ids are
     * non-blank; the other notify methods return early instead.
     */
    @JvmField
    var listener : IConversationObservable? = null
    /**
     * Observer sets keyed by conversation id. Nothing in this object adds entries: the notify
     * methods only read the map and remove a key whose set is null or empty. The skip-list map
     * allows concurrent reads and removals, but each Set value is iterated as stored, without a
     * copy.
     */
    @JvmField
    val observersByConversation = ConcurrentSkipListMap<String, Set<IConversationObservable>>()
    // The registered IMessagingSettingsListeners (STWMessagingManager adds and removes them,
    // MessagingSettingsNotifier tells them of a settings change).
    @JvmField
    val pendingRequests: ArrayList<Any?> = ArrayList<Any?>()

    /**
     * Returns the object itself, so callers written against a getInstance accessor can use this
     * Kotlin object unchanged.
     */
    fun getInstance(): MessagingManager {
        return this
    }

    /**
     * Decides whether a message may go out. The only refusal case is a single contact group that
     * denies transmission and no phone recipients. Callers checking an existing conversation pass
     * its id and null lists; callers with fresh recipients pass a null id and their own lists.
     */
    @JvmStatic fun isTransmitAllowed(
        serverConversationId: String?, phoneItems: List<*>?,
        contactItems: List<*>?
    ): Boolean {
        // The parameters are copied into vars so a non-blank conversation id can replace them with
        // the stored data below.
        var phoneItems: List<*>? = phoneItems
        var contactItems: List<*>? = contactItems
        // verification emergency call : contains only one group which have transmit denied
        if (!StringUtil.isBlank(serverConversationId)) {
            // With a conversation id, both passed lists are ignored and replaced by the
            // conversation's stored group contacts and recipient phones.
            contactItems =
                ThreadDataProvider.getInstance().getGroupContactItems(core.SdkEnvironment.sdkState.context, serverConversationId)
            phoneItems =
                ThreadDataProvider.getInstance().getRecipientPhones(serverConversationId)
        }
        // Refusal needs all three conditions: no phones, exactly one contact item, and that item's
        // group denies transmission. Example: phones empty with contacts [G], G denying, gives
        // false. Contacts [G, H], or one phone plus [G], give true.
        return if ((phoneItems == null || phoneItems.isEmpty())
            && contactItems != null && contactItems.size == 1
        ) {
            // A null element counts as allowed, because the negation then sees false.
            val contactItem = contactItems.get(0) as ContactItem?
            !(contactItem != null && contactItem.isGroupDenyTransmission())
        } else {
            true
        }
    }


    /**
     * Returns 1 for the admin initiator, 2 for a regular admin, 0 for a member outside both admin
     * roles, and -1 otherwise. The -1 cases are blank ids, a missing or non-admin-managed
     * conversation, and a user not found in any list. Because the initiator is checked first, a
     * user who is also listed in regularAdmin still gets 1.
     */
    @JvmStatic fun getUserAdminLevel(context: Context?, userName: String?, threadServerId: String?): Int {
        if (StringUtil.anyBlank(userName, threadServerId)) {
            return -1
        }
        val threadItem = this.getThreadItem(threadServerId)
        if (threadItem == null) {
            return -1
        }
        if (isAdminManagedGroup(threadServerId).not()) {
            return -1
        }
        // admin initiator: level 1
        if (StringUtil.equalsTrimmed(threadItem.adminInitiator, userName)) {
            return 1
        }
        // Regular admins are checked before plain members. getGroupMembersExcludingAdmin already
        // removes admins and the initiator, so the member check only sees the remaining
        // recipients.
        if (RecipientUtil.isPhoneInList(userName, getRegularAdmins(context, threadServerId))) {
            return 2
        }
        return if (RecipientUtil.isPhoneInList(
                userName,
                getGroupMembersExcludingAdmin(context, threadServerId)
            )
        ) {
            0
        } else {
            -1
        }
    }

    /**
     * Moves the cursor to its first row and reads transactionBase.item once per row, advancing
     * after each read; null items are skipped. Unlike toMessageList and toThreadItemSearchList,
     * this returns an empty list rather than null when nothing is found. The cursor is left open
     * and past its last row; closing it is up to the caller.
     */
    @JvmStatic fun toThreadItemList(transactionBase: CachedItemsCursor): java.util.ArrayList<ThreadItem>? {
        val cursor = transactionBase.cursor
        cursor.moveToFirst()

        val list = java.util.ArrayList<ThreadItem>()

        val threadCount = cursor.count
        for (i in 0 until threadCount) {
            val threadItem = transactionBase.item as ThreadItem?
            if (threadItem != null) {
                list.add(threadItem)
            }
            cursor.moveToNext()
        }
        return list
    }

    /**
     * Groups message ids by the thread of their stored message. Example: ids [a, b, c] with a and
     * c in T1 and b in T2 give {T1: [a, c], T2: [b]}. Ids with no stored message or a blank thread
     * are dropped, and duplicate ids stay duplicated in their thread list. Returns null, not an
     * empty map, when the input is null or empty or no id resolves. Each id costs one message
     * lookup.
     */
    fun groupMessageIdsByThread(messageIds: ArrayList<String?>?): HashMap<String?, ArrayList<String?>?>? {
        var messageIdsByThread: HashMap<String?, ArrayList<String?>?>? = null
        if (messageIds != null && !messageIds.isEmpty()) {
            for (messageId in messageIds) {
                val message = MessageDataProvider.getInstance().getMessageById(messageId)
                if (message == null) {
                    continue
                }
                val threadId = message.threadId
                if (StringUtil.isBlank(threadId)) {
                    continue
                }
                if (messageIdsByThread == null) {
                    messageIdsByThread = HashMap<String?, ArrayList<String?>?>()
                }
                // A new list is created for a thread's first id. Putting the list back on every
                // pass stores it in that case and is harmless for a list already in the map.
                var threadMessageIds = messageIdsByThread[threadId]
                if (threadMessageIds == null) {
                    threadMessageIds = ArrayList()
                }
                threadMessageIds.add(messageId)
                messageIdsByThread[threadId] = threadMessageIds
            }
        }
        return messageIdsByThread
    }

    /**
     * Checks run in this order: blank id (3), unknown conversation (3), process-related
     * conversation (26), not leavable (26), admin hand-over still needed (26). Only when all pass
     * is LeaveGroupTask queued on the shared executor. Errors are reported only when a callback
     * was given, and success is not reported here; the callback is handed to the task.
     */
    @JvmStatic fun leaveConversation(context: Context?, conversationId: String?, operationCallback: STWOperationCallback<*>?) {
        if(StringUtil.isBlank(conversationId)) {
            operationCallback?.let { OperationErrors.notifyError(3, "Conversation id is empty", it) }
            return
        }
        val threadItem = getThreadItem(conversationId)
        if(threadItem == null) {
            operationCallback?.let { OperationErrors.notifyError(3, "Conversation not found", it) }
            return
        }
        // A non-blank processTemplateIcon makes the conversation refuse leaving with code 26
        // before any group checks run.
        if(StringUtil.isBlank(threadItem.processTemplateIcon).not()) {
            operationCallback?.let { OperationErrors.notifyError(26, "this conversation is related to a process", it) }
            return
        }
        // Leaving needs all of the following: threadType 2, an active group, transmission allowed
        // for the conversation id, and no broadcast group call.
        val groupAndMembers = threadItem.threadType == 2
                && threadItem.isActiveGroup
                && isTransmitAllowed(threadItem.id, null, null)
                && !threadItem.isBroadcastGroupCall
        val canLeaveGroup = if(!groupAndMembers) false else {
            // With no groupContactIds the user may leave. Otherwise leaving is allowed only when
            // isAnyContactInGroup finds none of the group's contacts. The id null check turns a
            // blank id into a null contact list before that test.
            if (StringUtil.isBlank(threadItem.groupContactIds)) true else {
                val conversationServerId =
                    if (StringUtil.isBlank(threadItem.id)) null else threadItem.id
                val groupContacts =
                    if (conversationServerId == null) null else ThreadDataProvider.getInstance()
                        .getGroupContactItems(
                            context,
                            conversationServerId
                        )

                !CommonUtil.isAnyContactInGroup(groupContacts as List<ContactItem?>?)
            }
        }
        if(canLeaveGroup.not()) {
            operationCallback?.let { OperationErrors.notifyError(26, "cannot leave the conversation", it) }
            return
        }
        // An admin of an admin-managed group must leave an admin behind. With a blank
        // adminInitiator, at least 2 regular admins are needed: a count of 1 is refused and 2
        // passes. With an initiator set, 0 is refused and 1 passes. A null admin list counts as 0.
        if(isAdminManagedGroup(conversationId) && isCurrentUserAdmin(context, conversationId)) {
            val regularAdmins = getRegularAdmins(context, conversationId);
            val regularAdminsCount = regularAdmins?.size ?: 0
            if((StringUtil.isBlank(threadItem.adminInitiator) && regularAdminsCount < 2) || (!StringUtil.isBlank(threadItem.adminInitiator) && regularAdminsCount < 1)) {
                operationCallback?.let { OperationErrors.notifyError(26, "You cannot leave the conversation before defining an administrator", it) }
                return
            }
        }
        // LeaveGroupTask receives the conversation, null as its third argument, and the caller's
        // callback.
        ExecutorHolder.executor.execute(LeaveGroupTask(context, threadItem, null,  operationCallback))
    }

    /**
     * Returns the regular admins of an admin-managed conversation as PhoneItems. The regularAdmin
     * field is split on spaces and resolved through getOrCreatePhonesByNumbers; example: "A B"
     * gives a lookup for two numbers. Returns null for a blank id, an unknown or non-admin-managed
     * conversation, or an empty admin field.
     */
    @JvmStatic fun getRegularAdmins(context: Context?, conversationId: String?): ArrayList<PhoneItem?>? {
        if (StringUtil.isBlank(conversationId)) {
            return null
        }

        val conversation =
            if (conversationId == null) null else ThreadDataProvider.getInstance()
                .getThreadById(conversationId)

        if (conversation == null) {
            return null
        }

        // This gate is why every admin helper here yields null, false or -1 for conversations that
        // fail isAdminManagedGroup.
        if (isAdminManagedGroup(conversationId).not()) {
            return null
        }

        // The split result may be null or empty for a blank field; both cases return null below,
        // so no phone lookup is made.
        val adminPhoneNumbers =
            StringUtil.splitToList(
                conversation.regularAdmin, " "
            )

        if (adminPhoneNumbers == null || adminPhoneNumbers.size == 0) {
            return null
        }

        return PhoneDataProvider.getInstance().getOrCreatePhonesByNumbers(context, adminPhoneNumbers)
    }

    /**
     * context must be non-null, because it is dereferenced with !! before any other check. The
     * user is admin when they are the initiator or are listed in regularAdmin. A group-contact
     * fallback applies when no admin is recorded at all.
     */
    @JvmStatic
    fun isCurrentUserAdmin(context: Context?, conversationId: String?): Boolean {
        val userName = AccountManager.getUserName(context!!)

        if (StringUtil.isBlank(conversationId)) {
            return false
        }

        val conversation =
            if (conversationId == null) null else ThreadDataProvider.getInstance()
                .getThreadById(conversationId)

        if (conversation == null) {
            return false
        }

        if (isAdminManagedGroup(conversationId).not()) {
            return false
        }
        // An initiator match returns at once, before the regular admin list is built.
        val admin = StringUtil.equalsTrimmed(conversation.adminInitiator, userName)
        if (admin == true) {
            return true
        }

        // The regular admin list is also reused below, where its emptiness decides whether the
        // group-contact fallback applies.
        val regularAdminsList = getRegularAdmins(context, conversationId)
        val regularAdmin = RecipientUtil.isPhoneInList(userName, regularAdminsList)
        if (regularAdmin == true) {
            return true
        }
        // No regular admin, no admin initiator and no recipients but group contacts:
        // the user is admin when one of the group contacts is found.
        if ((CommonUtil.isNotEmpty(regularAdminsList).not())
            && StringUtil.isBlank(conversation.adminInitiator)
            && StringUtil.isBlank(conversation.recipientIds)
            && StringUtil.isBlank(conversation.groupContactIds).not()
        ) {
            // The fallback is reached only when the admin list is empty, adminInitiator and
            // recipientIds are blank, and groupContactIds is set. The group contacts are then
            // loaded with the SDK context rather than the passed context.
            return CommonUtil.isAnyContactInGroup(
                ThreadDataProvider.getInstance().getGroupContactItems(
                    core.SdkEnvironment.sdkState.context,
                    conversation.id
                ) as List<ContactItem?>?
            )
        } else {
            return false
        }
    }

    /**
     * Queues a CancelAttachmentRequest for one server attachment id through SipManager.addRequest.
     * Ids starting with "webchat:" are never sent. sendDeleteAttachmentRequest, by contrast, sends
     * directly through sendNetMessage.
     */
    @JvmStatic fun sendCancelAttachmentRequest(context: Context?, attachmentServerId: String?) {
        if (StringUtil.isBlank(attachmentServerId)) {
            Logger.w(
                Pair.create("MessagingManager", "sendCancelAttachmentRequest"),
                "MESSAGE", "attachmentServerId is null"
            )
            return
        }

        // The single id is wrapped in a list for the loop. With one element, the break below ends
        // the method without sending anything.
        val attachmentServerIds = ArrayList<String?>()
        attachmentServerIds.add(attachmentServerId)
        for (currentAttachmentId in attachmentServerIds) {
            Logger.d(
                Pair.create("MessagingManager", "onMessageEvent"),
                "ATTACHMENT",
                " attachmentServerId = $currentAttachmentId"
            )
            // The !! is reached only after isBlank was false, so currentAttachmentId is non-null
            // there.
            if (StringUtil.isBlank(currentAttachmentId) || currentAttachmentId!!.startsWith("webchat:")) {
                Logger.d(
                    Pair.create("MessagingManager", "onMessageEvent"), "ATTACHMENT",
                    " should not send CancelAttachmentRequest for the current attachment since the attachment is retrieved from webchat (sync) or attachment serviceId is null"
                )
                break
            }
            val cancelAttachmentRequest = CancelAttachmentRequest(context, currentAttachmentId)
            // The request is paired with DataProvider(24) and ResponseResolver(false), the same
            // pairing the delete path uses.
            val requestContext = RequestContext(
                cancelAttachmentRequest,
                DataProvider(24),
                ResponseResolver(false)
            )
            SipManager.getInstance().addRequest(requestContext)
        }
    }

    @JvmStatic fun getMaxBodySize(context: Context?, hasAttachment: Boolean, attachmentMaxSize: Long): Long {
        // The preference holds kilobytes as a string, with AppResources.secondStringValue as the
        // default. One kilobyte is subtracted, so "64" gives 64 * 1024 - 1024 = 64512 bytes. The
        // value is widened to Long before multiplying, so large settings do not overflow Int. A
        // non-integer string makes toInt throw NumberFormatException.
        val mgmMaxSize = PreferenceStore.getPreferences(context)
            .getStringLocked(
                "sip_maximum_body_size",
                AppResources.secondStringValue
            )
            .toInt()
            .toLong() * 1024 - 1024
        var maxBodySize = mgmMaxSize
        if (hasAttachment) {
            // context must be non-null when hasAttachment is true.
            val maxAttachmentSize = CommonUtil.getMaxBodySize(context!!)
            // A positive attachmentMaxSize from the caller takes precedence; 0 or less falls back
            // to CommonUtil.getMaxBodySize. Example: 64512 minus 40000 leaves 24512.
            maxBodySize -= if (attachmentMaxSize > 0) attachmentMaxSize else maxAttachmentSize
            // The 1024-byte floor applies only with an attachment. Example: 64512 minus 70000 is
            // negative, so 1024 is returned. Without an attachment the raw preference value is
            // returned unclamped.
            if (maxBodySize < 1024L) {
                return 1024L
            }
        }
        return maxBodySize
    }

    /**
     * Returns null for a blank id without querying storage. Most conversation lookups in this
     * object start here.
     */
    @JvmStatic fun getThreadItem(conversationId: String?): ThreadItem? {
        if (StringUtil.isBlank(conversationId)) {
            return null
        } else {
            return ThreadDataProvider.getInstance().getThreadById(conversationId)
        }
    }


    /**
     * Brings the thread's stored draft in line with the given body and attachment, and returns the
     * re-read message. Returns null for a blank thread id, when there is no draft, or when the
     * final update reports a negative result. The draft's type is switched to 2 and saved first;
     * the message is then read back so it can be handled as an MgmMessage. Changed columns are
     * collected and written in one final update, together with fresh dates.
     */
    @JvmStatic fun updateDraftMessage(context: Context?, body: String?, attachment: BaseAttachment?, threadId: String?):
            BaseMessage? {
        if (StringUtil.isBlank(threadId)) {
            return null
        }

        // Holds only the columns that changed. Its size decides whether the dates are refreshed
        // and the final update runs.
        val draftMetadata = ContentValues()

        val draftMessage: BaseMessage? = MessageDataProvider.getInstance().getDraftMessageByThreadId(threadId)

        if (draftMessage == null) {
            Logger.i(Pair.create("MessagingManager", "updateDraftMessage"), "MESSAGE", "No draft message found")
            return null
        }

        // prepare the draft for sending: its type becomes MGM
        Logger.d(
            Pair.create("MessageCreatorHelper", "prepareMessageDraftForSending"),
            "MESSAGE", "Prepare draft message before sending"
        )
        val messageTypeMetadata = ContentValues()
        Logger.d(
            Pair.create("MessageCreatorHelper", "prepareMessageDraftForSending"),
            "MESSAGE", "Update draft message type as MESSAGE_TYPE_MGM"
        )
        // The type is set both on the object and in storage, so the re-read below reflects type 2.
        // This update is kept even when a later step returns null.
        draftMessage._setMessageType(2)
        messageTypeMetadata.put("message_type", 2)
        MessageDataProvider.getInstance().updateMessage(context, draftMessage, messageTypeMetadata, true)
        // The re-read message is the one edited and returned; draftMessage is not used after this
        // point.
        val preparedMessage = MessageDataProvider.getInstance().getMessageById(draftMessage.id)

        // If the stored type is not 2, the message is returned without any body or attachment
        // change.
        if (preparedMessage.messageType == 2) {
            Logger.i(Pair.create("MessagingManager", "updateDraftMessage"), "MESSAGE", "Draft message type is MESSAGE_TYPE_MGM")

            val mgmMessage = preparedMessage as MgmMessage

            // An unchanged body adds no column, so a call repeating the stored body and attachment
            // leaves the dates untouched and skips the final update.
            if (!StringUtil.equalsTrimmed(mgmMessage.body, body)) {
                mgmMessage._setBody(body)
                draftMetadata.put("body", mgmMessage.body)
                Logger.d(Pair.create("MessagingManager", "updateDraftMessage"), "MESSAGE", "Update MGM message body")
            }

            // get the old draft attachment of the draft message
            var oldDraftAttachment: BaseAttachment? = null
            // The old attachment is loaded and attached to the message, so it is present on the
            // returned object even when nothing changes.
            if (!StringUtil.isBlank(mgmMessage.attachmentId)) {
                oldDraftAttachment = AttachmentDataProvider.getInstance().getAttachmentById(mgmMessage.attachmentId)
                mgmMessage._setAttachment(oldDraftAttachment)
            }

            // The attachment is handled in four cases. An old attachment with no new one deletes
            // the old one and clears ref_attachment_id. Old and new with different ids replaces
            // the old with the new. Old and new with the same id changes nothing. No old
            // attachment with a new one adds the new one.
            if (oldDraftAttachment != null) {
                if (attachment == null) {
                    // delete draft attachment
                    Logger.d(
                        Pair.create("MessagingManager", "updateDraftMessage"),
                        "MESSAGE", "Draft attachment has been removed : delete draft attachment"
                    )
                    AttachmentDataProvider.getInstance().deleteAttachmentById(oldDraftAttachment.attachmentId)
                    Logger.d(Pair.create("MessagingManager", "updateDraftMessage"), "MESSAGE", "Delete old draft attachment")
                    mgmMessage._setAttachment(null)
                    mgmMessage._setAttachmentId(null)
                    draftMetadata.putNull("ref_attachment_id")
                } else {
                    // The ids are compared, not the objects, so passing the stored attachment
                    // again is treated as unchanged.
                    if (!StringUtil.equalsTrimmed(oldDraftAttachment.attachmentId, attachment.attachmentId)) {
                        Logger.d(
                            Pair.create("MessagingManager", "updateDraftMessage"),
                            "MESSAGE", "Old draft attachment is different to current attachment, delete the old draft attachment"
                        )
                        AttachmentDataProvider.getInstance().deleteAttachmentById(oldDraftAttachment.attachmentId)
                        //add new current attachment
                        if (attachment.attachmentType == 4) {
                            Logger.i(
                                Pair.create("MessagingManager", "updateDraftMessage"),
                                "MESSAGE", "Current attachment is an instance of Location Attachment"
                            )
                            // Type 4 attachments are stored with status 5. This mutates the
                            // caller's attachment object before it is inserted.
                            attachment.setAttachmentStatus(5)
                        }
                        // addAttachment returns the new id. Only a positive value is linked to the
                        // message.
                        val currentAttachmentId = AttachmentDataProvider.getInstance()
                            .addAttachment(context, attachment)
                        Logger.d(
                            Pair.create("MessagingManager", "updateDraftMessage"),
                            "MESSAGE", "Add new current attachment, new attachmentId : $currentAttachmentId"
                        )

                        // When the insert id is not positive, the reference is cleared. The old
                        // attachment is already deleted at this point, so the draft ends with no
                        // attachment.
                        if (currentAttachmentId > 0) {
                            mgmMessage._setAttachment(attachment)
                            mgmMessage._setAttachmentId(currentAttachmentId.toString())
                            draftMetadata.put("ref_attachment_id", currentAttachmentId.toString())

                            Logger.d(
                                Pair.create("MessagingManager", "updateDraftMessage"),
                                "MESSAGE", "Update attachment with id : $currentAttachmentId"
                            )
                        } else {
                            mgmMessage._setAttachment(null)
                            mgmMessage._setAttachmentId(null)
                            draftMetadata.putNull("ref_attachment_id")
                        }
                    }
                }
            } else {
                Logger.i(Pair.create("MessagingManager", "updateDraftMessage"), "MESSAGE", "Old draft attachment is null")
                // On this path a non-positive insert id adds no column and leaves the message
                // without an attachment.
                if (attachment != null) {
                    Logger.i(
                        Pair.create("MessagingManager", "updateDraftMessage"),
                        "MESSAGE", "New current attachment has been added : add new attachment"
                    )
                    if (attachment.attachmentType == 4) {
                        Logger.i(
                            Pair.create("MessagingManager", "updateDraftMessage"),
                            "MESSAGE", "Current attachment is instance of Location Attachment"
                        )
                        attachment.setAttachmentStatus(5)
                    }
                    val currentAttachmentId = AttachmentDataProvider.getInstance()
                        .addAttachment(context, attachment)
                    Logger.d(
                        Pair.create("MessagingManager", "updateDraftMessage"),
                        "MESSAGE", "Add new current attachment, new attachmentId : $currentAttachmentId"
                    )

                    // Same positive-id rule as in the replace branch above.
                    if (currentAttachmentId > 0) {
                        mgmMessage._setAttachment(attachment)
                        mgmMessage._setAttachmentId(currentAttachmentId.toString())
                        draftMetadata.put("ref_attachment_id", currentAttachmentId.toString())
                        Logger.d(
                            Pair.create("MessagingManager", "updateDraftMessage"),
                            "MESSAGE", "Update attachment with id : $currentAttachmentId"
                        )
                    }
                }
            }

            // Local and server dates are both set to the same current System.currentTimeMillis()
            // string, and only when some column changed.
            if (draftMetadata.size() > 0) {
                val currentDateString = System.currentTimeMillis().toString()
                preparedMessage._setLocalDate(currentDateString)
                preparedMessage._setServerDate(currentDateString)
                draftMetadata.put("local_date", preparedMessage.localDate)
                draftMetadata.put("server_date", preparedMessage.serverDate)
                Logger.d(Pair.create("MessagingManager", "updateDraftMessage"), "MESSAGE", "Update local and server date")
                val updateMessageResult = MessageDataProvider.getInstance()
                    .updateMessage(context, preparedMessage, draftMetadata, true)
                // A negative result returns null, although the earlier type change is already
                // stored.
                if (updateMessageResult < 0) {
                    // result of update message is < 0 means the message does not exist
                    Logger.e(Pair.create("MessagingManager", "updateDraftMessage"), "MESSAGE", "update result is negative means the message does not exist!")
                    return null
                }
            }
        }
        return preparedMessage
    }


    /**
     * Returns null for a blank id without querying storage.
     */
    @JvmStatic fun getMessage(messageId: String?): BaseMessage? {
        if (StringUtil.isBlank(messageId)) {
            return null
        } else {
            return MessageDataProvider.getInstance().getMessageById(messageId)
        }
    }

    /**
     * Finds an existing thread whose members match the given phone numbers and group ids. The ids
     * are joined with commas, parsed into group ids and recipients, and split into contact phones
     * and groups. The thread is then looked up by those members and threadCode. Returns null for
     * null or empty input.
     */
    @JvmStatic fun getThreadItemByMembers(
        threadCode: Int,
        phonesAndGroups: Array<String>?
    ): ThreadItem? {
        if (phonesAndGroups == null || phonesAndGroups.isEmpty()) {
            return null
        }

        // The array is joined with commas because parseGroupIdAndRecipient takes a single string.
        val recipientIds = app.util.RecipientUtil.parseGroupIdAndRecipient(android.text.TextUtils.join(",", phonesAndGroups))

        val phonesAndGroupsMap =
            app.util.RecipientUtil.retrieveGroupContactAndRecipient(core.SdkEnvironment.sdkState.context, recipientIds)

        val contactPhones = phonesAndGroupsMap!!.first
        val groupResult = phonesAndGroupsMap.second

        return ThreadDataProvider.getInstance().getThreadByRecipients(
            contactPhones, groupResult, threadCode, false, false, 0, true
        )
    }

    /**
     * True only when all five conditions hold: threadType 2, a blank processTemplateIcon,
     * alertType 0, threadCallType 0, and no broadcast group call. The active state is not checked
     * here.
     */
    @JvmStatic fun isAdminManagedGroup(conversationId: String?): Boolean {
        if (StringUtil.isBlank(conversationId)) {
            return false
        }
        val conversation = this.getThreadItem(conversationId)
        if (conversation == null) {
            return false
        }
        if (conversation.threadType == 2
            && StringUtil.isBlank(conversation.processTemplateIcon)
            && conversation.alertType == 0
            && conversation.threadCallType == 0
            && conversation.isBroadcastGroupCall.not()
        ) {
            return true
        } else {
            return false
        }
    }

    /**
     * Starts from the conversation's recipient phones and removes the regular admins and the
     * initiator's phone. Example: recipients [A, B, C] with regularAdmin "B" and initiator C give
     * [A]. Returns null for a blank id or an unknown or non-admin-managed conversation; a null
     * recipient list is returned as null.
     */
    @JvmStatic fun getGroupMembersExcludingAdmin(context: Context?, conversationId: String?): ArrayList<PhoneItem?>? {
        if (StringUtil.isBlank(conversationId)) {
            return null
        }
        val conversation = this.getThreadItem(conversationId)
        if (conversation == null) {
            return null
        }
        if (isAdminManagedGroup(conversationId).not()) {
            Logger.w(
                Pair.create("MessagingManager", "getMembersOfGroupConversation"),
                "SIP|SIP_REQUEST",
                " Conversation not Support GroupAdmin "
            )
            return null
        }

        val recipientItems =
            if (StringUtil.isBlank(conversationId)) null else ThreadDataProvider.getInstance()
                .getRecipientPhones(conversationId)

        val admins: ArrayList<PhoneItem?>? = getRegularAdmins(context, conversationId)
        // removeAll runs only when both lists are non-empty, and it matches by PhoneItem equality.
        if (CommonUtil.isNotEmpty(recipientItems) && CommonUtil.isNotEmpty(admins)) {
            recipientItems!!.removeAll(admins!!)
        }

        // The initiator phone is found by number. It stays null when adminInitiator is blank or no
        // phone matches.
        var initiator: PhoneItem? = null
        if (!StringUtil.isBlank(conversationId)) {
            val currentConversation = this.getThreadItem(conversationId)
            if (currentConversation != null) {
                val initiatorNumber = currentConversation.adminInitiator
                if (!StringUtil.isBlank(initiatorNumber)) {
                    ContactManager.getInstance()
                    if (initiatorNumber != null) {
                        initiator = PhoneDataProvider.getInstance().getPhoneByNumber(initiatorNumber)
                    }
                }
            }
        }

        if (recipientItems != null) {
            // A null initiator turns this into remove(null), which changes the list only if it
            // holds a null element.
            recipientItems.remove(initiator)
        }
        return recipientItems as ArrayList<PhoneItem?>?
    }

    /**
     * Sends DeleteAttachmentRequests straight through sendNetMessage, in chunks of at most 100
     * ids. Ids prefixed "webchat:" are removed first. This method accepts one id, so at most one
     * request goes out, built with the single-id constructor.
     */
    @JvmStatic fun sendDeleteAttachmentRequest(attachmentServerId: String?) {
        if (StringUtil.isBlank(attachmentServerId)) {
            Logger.w(
                Pair.create("MessagingManager", "sendDeleteAttachmentRequest"),
                "MESSAGE", "attachmentServerId is null"
            )
            return
        }

        // The id is placed in a list so the chunking logic below can work on it.
        val attachmentServerIds = ArrayList<String?>()
        attachmentServerIds.add(attachmentServerId)

        val smartMSSender = SmartMSSender.getInstance()

        if (attachmentServerIds.isNotEmpty()) {
            // Iterator.remove drops webchat ids in place without disturbing the loop.
            val iterator = attachmentServerIds.iterator()
            while (iterator.hasNext()) {
                val currentAttachmentId = iterator.next()
                if (StringUtil.isBlank(currentAttachmentId).not() && currentAttachmentId?.startsWith("webchat:") == true) {
                    Logger.d(
                        Pair.create("SmartMSSender", "requestDeleteAttachments"),
                        "ATTACHMENT", "Should not add attachmentId for the current attachment since the attachment is retrieved from webchat (sync)"
                    )
                    iterator.remove()
                }
            }

            val deleteAttachmentsCount = attachmentServerIds.size

            Logger.d(
                Pair.create("SmartMSSender", "requestDeleteAttachments"), "MESSAGE", StringBuilder()
                    .append("delete Attachments ")
                    .append(deleteAttachmentsCount)
                    .toString()
            )

            // partition splits the id array into sub-arrays of at most 100. A one-element chunk
            // uses the single-id constructor. Larger chunks use the list constructor, with blank
            // ids left out.
            val subListsOfAttachmentServerIds: ArrayList<Array<String?>?> = StringUtil.partition(100, attachmentServerIds.toTypedArray() ) as java.util.ArrayList<Array<String?>?>
            for (subListAttachmentServerIds in subListsOfAttachmentServerIds) {
                subListAttachmentServerIds?.let { subArray ->
                    val deleteRequest = if (subArray.size == 1) {
                        // if its size == 1, it has a total of 1 attachments to be deleted.
                        if (!StringUtil.isBlank(subArray.get(0))) {
                            // A blank single id produces no request rather than one with an empty
                            // id.
                            DeleteAttachmentRequest(core.SdkEnvironment.sdkState.context, subArray.get(0))
                        } else {
                            Logger.d(
                                Pair.create("SmartMSSender", "requestDeleteAttachments"),
                                "MESSAGE", "attachmentId doesn't exist in db, no need to retry request"
                            )
                            null
                        }
                    } else {
                        // otherwise it holds up to 100 attachments to be deleted.
                        val deleteAttachmentServerIds = ArrayList<String?>()
                        for (currentAttachmentServerId in subArray) {
                            if (StringUtil.isBlank(currentAttachmentServerId).not()) {
                                Logger.d(
                                    Pair.create("SmartMSSender", "requestDeleteAttachments"),
                                    "MESSAGE", "delete Attachments,  serverId $currentAttachmentServerId"
                                )
                                deleteAttachmentServerIds.add(currentAttachmentServerId)
                            }
                        }
                        // A chunk left with no usable ids also produces null, so nothing is sent
                        // for it.
                        if (deleteAttachmentServerIds.isNotEmpty()) {
                            DeleteAttachmentRequest(core.SdkEnvironment.sdkState.context, deleteAttachmentServerIds)
                        } else {
                            Logger.d(
                                Pair.create("SmartMSSender", "requestDeleteAttachments"),
                                "MESSAGE", "subListAttachmentServerIds doesn't exist in db, no need to retry request"
                            )
                            null
                        }
                    }
                    deleteRequest?.let {
                        // Each request gets DataProvider(24) and ResponseResolver(false), with
                        // null as the second sendNetMessage argument.
                        smartMSSender.sendNetMessage(RequestContext(it, DataProvider(24), ResponseResolver(false)), null)
                    }
                }
            }
        }
    }

    /**
     * Builds one ThreadItemSearch per row from the cursor at its current position. Returns null
     * for a null cursor, and also for an empty one, because the list is created only on the first
     * row. The cursor is not closed.
     */
    @JvmStatic fun toThreadItemSearchList(threadCursor: Cursor?): java.util.ArrayList<ThreadItemSearch>? {
        if (threadCursor == null) {
            return null
        }
        var list: java.util.ArrayList<ThreadItemSearch>? = null
        threadCursor.moveToFirst()
        for (i in 0 until threadCursor.count) {
            val threadItem = ThreadItemSearch(threadCursor)
            if (list == null) {
                list = java.util.ArrayList()
            }
            list.add(threadItem)
            threadCursor.moveToNext()
        }
        return list
    }

    /**
     * Same traversal as toThreadItemList, reading transactionBase.item once per row. Returns null
     * when the wrapper is null or no row yields a non-null message.
     */
    @JvmStatic fun toMessageList(transactionBase: CachedItemsCursor?): java.util.ArrayList<BaseMessage?>? {
        if (transactionBase == null) {
            return null
        }
        val cursor = transactionBase.cursor
        cursor.moveToFirst()

        var list: java.util.ArrayList<BaseMessage?>? = null

        for (i in 0 until cursor.count) {
            val message = transactionBase.item as BaseMessage?
            if (message != null) {
                if (list == null) {
                    list = java.util.ArrayList()
                }
                list.add(message)
            }
            cursor.moveToNext()
        }
        return list
    }

    /**
     * Resends a stored message to the current recipients and group contacts of its conversation.
     * Messages whose type is not 2, or whose boxType is 1, 2 or 3, are ignored with no callback at
     * all. The other refusals report codes 2, 3 or 30 through the callback.
     */
    @JvmStatic fun resendMessage(
        context: Context?,
        messageId: String?,
        completionCallback: CompletionCallback?
    ) {
        if (StringUtil.isBlank(messageId)) {
            if (completionCallback != null) {
                CompletionErrors.notifyError(
                    2,
                    "Message id is empty",
                    completionCallback
                )
            }
            return
        }
        val message = getMessage(messageId)
        if (message == null) {
            if (completionCallback != null) {
                CompletionErrors.notifyError(
                    2,
                    "Message not found",
                    completionCallback
                )
            }
            return
        }
        // This is a silent return: the callback is not notified for these message types or box
        // types.
        if (message.messageType != 2
            || message.boxType == 1
            || message.boxType == 3
            || message.boxType == 2
        ) {
            return
        }
        // A missing or inactive conversation is reported with code 3.
        val threadItem = getThreadItem(message.threadId)
        if (threadItem == null || threadItem.isActiveGroup.not()) {
            if (completionCallback != null) {
                CompletionErrors.notifyError(
                    3,
                    "Conversation not found or it is inactive or closed conversation",
                    completionCallback
                )
            }
            return
        }

        val conversationId = message.threadId
        // Recipients and group contacts are read from the thread at resend time, so the resend
        // follows the conversation's present membership.
        val recipientItems =
            if (StringUtil.isBlank(conversationId)) null else ThreadDataProvider.getInstance()
                .getRecipientPhones(conversationId)

        val conversationIdBis = message.threadId
        val groupContactItems =
            if (StringUtil.isBlank(conversationIdBis)) null else ThreadDataProvider.getInstance()
                .getGroupContactItems(context, conversationIdBis)

        // verify emergency call transmission
        if (isTransmitAllowed(message.threadId, null, null).not()) {
            // The transmit check uses the thread id, so the stored group contacts decide the
            // outcome.
            Logger.w(
                Pair.create("MessagingManager", "resendMessage"),
                "EMERGENCY",
                "not allow to transmit"
            )
            if (completionCallback != null) {
                CompletionErrors.notifyError(
                    30,
                    " contact group not allowed to transmit",
                    completionCallback
                )
            }
            return
        }

        // Empty recipients and empty groups are only logged; sending still goes ahead.
        if (CommonUtil.isNotEmpty(recipientItems).not() && CommonUtil.isNotEmpty(groupContactItems).not()) {
            STWLoggerHelper.LOGGER.e(
                Pair.create("MessagingManager", "sendExistingConversation"),
                "sendMessage",
                "phones is empty and or groups is/are empty "
            )
        }

        val smartMSSender = SmartMSSender.getInstance()

        // The callback is passed straight to sendMessage, which reports the outcome. true is
        // passed as the fourth argument.
        smartMSSender.sendMessage(
            recipientItems,
            groupContactItems,
            message,
            true,
            null,
            null,
            completionCallback
        )
    }

    @JvmStatic fun broadcastGroupUpdate(context: Context?, conversationId: String?, initiator: String?) {
        if (StringUtil.isBlank(conversationId)) {
            return
        }
        val conversation = this.getThreadItem(conversationId) ?: return

        val currentAccountName = AccountManager.getUserName(context!!)

        val admins: ArrayList<String>?
        val recipients = getGroupMembersExcludingAdmin(context, conversationId)

        // Nothing happens for a blank id, a missing conversation, or when no member remains
        // outside the admin roles. context must be non-null.
        if (CommonUtil.isNotEmpty(recipients)) {
            admins = ArrayList()
            for (recipient in recipients!!) {
                admins.add(recipient!!.internationalNumber)
            }
            if (initiator != null) {
                // Only the first entry equal to the initiator string is removed. The list holds
                // international numbers, so the initiator must use that form to be dropped.
                admins.remove(initiator)
            }
            // The same list is passed to handleAddServiceAssignAdminConversation first and to the
            // queued AppTaskRunnable with code 8 afterwards. The runnable runs on TaskExecutor,
            // not ExecutorHolder.
            com.facebook.imagepipeline.nativecode.b_2.handleAddServiceAssignAdminConversation(context!!, conversation.id, admins, currentAccountName, null)
            TaskExecutor.execute(AppTaskRunnable(conversation, admins, 8, currentAccountName))
        }
    }

    @JvmStatic fun removeRegularAdmins(
        context: Context?,
        conversationId: String?,
        regularAdminsIds: List<String>?,
        operationCallback: STWOperationCallback<*>?
    ) {
        if (StringUtil.isBlank(conversationId)) {
            if (operationCallback != null) {
                OperationErrors.notifyError(
                    3,
                    "Conversation id is empty",
                    operationCallback
                )
            }
            return
        }
        if (regularAdminsIds == null || regularAdminsIds.size == 0) {
            if (operationCallback != null) {
                OperationErrors.notifyError(
                    5,
                    "adminPhoneNumber is empty",
                    operationCallback
                )
            }
            return
        }

        val threadItem = getThreadItem(conversationId)
        if (threadItem == null) {
            if (operationCallback != null) {
                OperationErrors.notifyError(
                    3,
                    "Conversation not found",
                    operationCallback
                )
            }
            return
        }
        // Checks run in order: blank id (3), empty id list (5), unknown conversation (3), not an
        // active group (26), not admin-managed (26), caller not admin (26), no admins recorded
        // (26). Only then is each id checked.
        if (threadItem.threadType != 2 || threadItem.isActiveGroup.not()) {
            if (operationCallback != null) {
                OperationErrors.notifyError(
                    26,
                    "You are not allowed to remove administrator role from a none group or inactive or closed conversation",
                    operationCallback
                )
            }
            return
        }

        if (isAdminManagedGroup(conversationId).not()) {
            if (operationCallback != null) {
                OperationErrors.notifyError(
                    26,
                    "You are not remove admins administrator role from this conversation",
                    operationCallback
                )
            }
            return
        }

        if (isCurrentUserAdmin(context, conversationId).not()) {
            if (operationCallback != null) {
                OperationErrors.notifyError(
                    26,
                    "You are not allowed to assign a member as administrator from this conversation",
                    operationCallback
                )
            }
            return
        }

        val existingAdmins = getRegularAdmins(context, conversationId)
        if (existingAdmins == null) {
            if (operationCallback != null) {
                OperationErrors.notifyError(
                    26,
                    "There is no admins exist in this conversation",
                    operationCallback
                )
            }
            return
        }

        for (phoneNumberId in regularAdminsIds) {
            // Every id is checked before anything is queued. A single id that is not a current
            // regular admin rejects the whole request.
            if (RecipientUtil.isPhoneInList(phoneNumberId, existingAdmins).not()) {
                if (operationCallback != null) {
                    OperationErrors.notifyError(
                        26,
                        "Some recipient phone numbers are members or not part of this conversation",
                        operationCallback
                    )
                }
                return
            }

            val phone = PhoneDataProvider.getInstance().getPhoneByNumber(phoneNumberId)
            // The phone must also exist and be either pushed from the server or of mgmType 1.
            // Otherwise the whole request is refused with 26.
            if (phone != null
                && (phone.isPushedFromServer || phone.mgmType == 1)
            ) {
                // authorized action
            } else {
                if (operationCallback != null) {
                    OperationErrors.notifyError(
                        26,
                        "You are not allowed to remove these admins role",
                        operationCallback
                    )
                }
                return
            }
        }

        // GroupUpdateTask gets the validated ids and two false flags. The callback is handed to
        // it, and this method reports no success itself.
        ExecutorHolder.executor.execute(GroupUpdateTask(conversationId, regularAdminsIds, false, false, operationCallback))
    }

    /**
     * Requests an older page of messages from the server when the stored thread reports more.
     * Blank ids, unknown conversations and a load already in progress are rejected with onError
     * before onStart. After onStart, onError follows whenever no request could be built, so
     * callers can see onStart followed by onError.
     */
    @JvmStatic fun loadConversationMessages(context: Context?, conversationId: String?, fromMessageId: Boolean, loadMessages: ILoadMessages?) {
        if (StringUtil.isBlank(conversationId)) {
            loadMessages?.onError("Could not load message since the given conversation id is null!")
            return
        }

        val threadItem = getThreadItem(conversationId)
        if (threadItem == null) {
            loadMessages?.onError("Could not load message since the given threadItem is null!")
            return
        }

        // The in-progress check uses threadItem.id and prevents two overlapping loads for the same
        // thread.
        val isLoadInProgress = RequestsProvider.getInstance().isConversationLoadInProgress(threadItem.id)
        if (isLoadInProgress) {
            loadMessages?.onError("The load conversation for the current thread is already in progress!")
            return
        }

        loadMessages?.onStart()

        DrmHelper.getInstance()
        val currentThreadId = threadItem.id
        // loadMessages goes into this DataProvider, which is wrapped in the SipResponseCallback
        // below.
        val conversationLoadingHandler = DataProvider(loadMessages, 7)

        Logger.d(Pair.create("MessagingSyncManager", "sendConversationRequest"), "MESSAGE", "mCurrentThreadId = $currentThreadId")

        if (StringUtil.isBlank(currentThreadId).not()) {
            val thread = ThreadDataProvider
                .getInstance().getThreadById(currentThreadId)

            // A request is built only when hasMoreMessages returns exactly 1 and
            // serverConversationId is non-blank.
            if (thread != null && thread.hasMoreMessages() == 1) {
                Logger.d(Pair.create("MessagingSyncManager", "sendConversationRequest"), "MESSAGE", "has more message = ${thread.hasMoreMessages()}")

                val serverConversationId = thread.serverConversationId

                if (!StringUtil.isBlank(serverConversationId)) {
                    // The page size comes from the locked integer preference read here through the
                    // SDK context.
                    val messagesLimit =
                        PreferenceStore.getPreferences(core.SdkEnvironment.sdkState.context)
                            .getIntLocked(
                                AppResources.twentyFirstIntValue,
                                "maximum_messages_to_retrieve"
                            )

                    // 0 is sent when fromMessageId is false, or when the thread has no stored
                    // server message id.
                    var oldestServerMessageId: Long = 0

                    // With fromMessageId, the oldest stored server message id is parsed as a Long
                    // and sent, so the page continues from there.
                    if (fromMessageId) {
                        val messageId =
                            MessageDataProvider.getInstance().getOldestServerMessageIdByThreadId(
                                currentThreadId
                            )
                        if (!StringUtil.isBlank(messageId)) {
                            oldestServerMessageId = messageId.toLong()
                        } else {
                            Logger.w(
                                Pair.create("MessagingSyncManager", "sendConversationRequest"),
                                "MESSAGE",
                                "No message in this conversation"
                            )
                        }
                    }
                    Logger.d(
                        Pair.create("MessagingSyncManager", "sendConversationRequest"),
                        "MESSAGE",
                        "oldestServerMessageId : $oldestServerMessageId"
                    )

                    // serverConversationId must be numeric, since toLong throws otherwise.
                    val conversationRequest = app.sip.request.ConversationRequest2(
                        core.SdkEnvironment.sdkState.context, serverConversationId.toLong(),
                        messagesLimit, currentThreadId, oldestServerMessageId
                    )

                    val sipResponseCallback =
                        SipResponseCallback(conversationLoadingHandler, 10)
                    val responseContext = ResponseResolver(3)
                    val requestContext =
                        RequestContext(conversationRequest, sipResponseCallback, responseContext)
                    SmartMSSender.getInstance().sendNetMessage(requestContext, null)
                    // Returning here skips the final onError. Reaching the end of the method means
                    // no request was sent.
                    return
                }
            }
        }

        if (loadMessages != null) {
            loadMessages.onError("An error has been occurred when trying to load conversation!")
        }
    }

    /**
     * Checks run in this order: blank id (3), missing or inactive conversation (3), transmit
     * denied (30), broadcast group call by a non-initiator (26), empty body with no attachment
     * (2). A message passing all of them is wrapped in an AttachmentMessageRequest and sent by
     * SendMessageTask on the shared executor.
     */
    @JvmStatic fun sendMessageToConversation(
        body: String?,
        attachment: BaseAttachment?,
        conversationId: String?,
        withoutAttachment: Boolean,
        maxVoiceMessageDuration: Int,
        completionCallback: CompletionCallback?
    ) {
        if (StringUtil.isBlank(conversationId)) {
            Logger.w(Pair.create("MessagingManager", "sendMessage"), "MESSAGE", "thread id is null")
            if (completionCallback != null) {
                CompletionErrors.notifyError(
                    3,
                    "Conversation id is empty",
                    completionCallback
                )
            }
            return
        }

        val threadItem = getThreadItem(conversationId)
        if (threadItem == null || threadItem.isActiveGroup.not()) {
            if (completionCallback != null) {
                CompletionErrors.notifyError(
                    3,
                    "Conversation not found or it is not active or closed",
                    completionCallback
                )
            }
            return
        }

        // verify emergency call transmission
        if (isTransmitAllowed(conversationId, null, null).not()) {
            Logger.w(
                Pair.create("MessagingManager", "sendMessage"),
                "EMERGENCY",
                "not allow to transmit"
            )
            if (completionCallback != null) {
                CompletionErrors.notifyError(
                    30,
                    " contact group not allowed to transmit",
                    completionCallback
                )
            }
            return
        }
        // In a broadcast group call, only the initiator may send.
        if (threadItem.isBroadcastGroupCall && threadItem.broadcastGroupCallInitiator.not()) {
            if (completionCallback != null) {
                CompletionErrors.notifyError(
                    26,
                    "You are not allowed to send messages in this conversation",
                    completionCallback
                )
            }
            return
        }
        // A blank body is allowed when an attachment is present, and the reverse is also allowed.
        if (StringUtil.isBlank(body) && attachment == null) {
            if (completionCallback != null) {
                CompletionErrors.notifyError(
                    2,
                    "Could not send an empty message and null attachment!",
                    completionCallback
                )
            }
            return
        }
        // The callback goes to SendMessageTask, which owns reporting from here on.
        ExecutorHolder.executor.execute(SendMessageTask(AttachmentMessageRequest(body, attachment, threadItem, withoutAttachment, maxVoiceMessageDuration), completionCallback))
    }

    /**
     * Sends to phone numbers and group ids, creating or reusing a conversation according to type,
     * conversationName and isNewConversation. Rejections report codes 5, 2, 4, 30 or 28 through
     * the callback. A message passing all checks is handed to SendMessageTask on the shared
     * executor.
     */
    @JvmStatic fun sendMessageToUsers(
        body: String?,
        attachment: BaseAttachment?,
        usersIds: Array<String>?,
        type: Int,
        conversationName: String?,
        isNewConversation: Boolean,
        withoutAttachment: Boolean,
        maxVoiceMessageDuration: Int,
        completionCallback: CompletionCallback?
    ) {
        if (usersIds == null || usersIds.isEmpty()) {
            if (completionCallback != null) {
                CompletionErrors.notifyError(
                    5,
                    "Users and/or groups are null or empty",
                    completionCallback
                )
            }
            return
        }

        SearchContactManager.getInstance()

        val context = core.SdkEnvironment.sdkState.context
        // The ids are added to search contacts before the body and name checks, so they are
        // recorded even when the message is then rejected.
        SearchContactManager.handleAddSearchContact(context, usersIds)

        if (StringUtil.isBlank(body) && attachment == null) {
            if (completionCallback != null) {
                CompletionErrors.notifyError(
                    2,
                    "Could not send an empty message and null attachment!",
                    completionCallback
                )
            }
            return
        }

        // Types 1 and 2 require a non-blank conversation name; other types may have none.
        if ((type == 2 || type == 1) && StringUtil.isBlank(conversationName)) {
            if (completionCallback != null) {
                CompletionErrors.notifyError(
                    4,
                    "Could not send the message in a conversation with an empty name!",
                    completionCallback
                )
            }
            return
        }

        // A null result from retrieveGroupContactAndRecipient is reported like empty input, with
        // code 5.
        val phonesAndGroupsMap = app.util.RecipientUtil.retrieveGroupContactAndRecipient(context, app.util.RecipientUtil.parseGroupIdAndRecipient(android.text.TextUtils.join(",", usersIds)))
        if (phonesAndGroupsMap == null) {
            if (completionCallback != null) {
                CompletionErrors.notifyError(
                    5,
                    "Users and/or groups are null or empty",
                    completionCallback
                )
            }
            return
        }

        val contactPhones = phonesAndGroupsMap.first
        val groupResult = phonesAndGroupsMap.second

        // verify emergency call transmission
        if (isTransmitAllowed(null, groupResult as List<*>?, contactPhones as List<*>?).not()) {
            Logger.w(
                Pair.create("MessagingManager", "sendMessage"),
                "EMERGENCY",
                "not allow to transmit"
            )
            if (completionCallback != null) {
                CompletionErrors.notifyError(
                    30,
                    " contact group not allowed to transmit",
                    completionCallback
                )
            }
            return
        }

        // Only type 2 refuses an empty result on both sides, with code 28. Other types go on to
        // the task with whatever was resolved.
        if (type == 2 && CommonUtil.isNotEmpty(contactPhones).not() && CommonUtil.isNotEmpty(groupResult).not()) {
            if (completionCallback != null) {
                CompletionErrors.notifyError(
                    28,
                    "Users and groups are null or empty",
                    completionCallback
                )
            }
            return
        }

        // The recipients are packed with the flags into an AttachmentDataWithRecipients for the
        // task.
        ExecutorHolder.executor.execute(SendMessageTask(AttachmentDataWithRecipients(
            body,
            attachment,
            groupResult,
            contactPhones,
            type,
            conversationName,
            isNewConversation,
            withoutAttachment,
            maxVoiceMessageDuration), completionCallback))
    }

	@JvmStatic fun isRemoteConversationsEnabled(context: Context): Boolean {
		// Both flags default to true and come from two different preference stores. Setting either
		// one to false disables remote conversations.
		val hasRemoteConversations = PreferenceStore.getPreferences(context).getBooleanLocked("has_remote_conversations", true)
		val isConversationListSynced = PreferenceStoreFactory.getPreferences(context).getBooleanLocked("sync_conversation_list", true)

		return hasRemoteConversations && isConversationListSynced
	}

    /**
     * Goes only to the global listener, since there is no conversation id to select observers.
     */
    fun notifyConversationListReceived() {
        listener?.onConversationListReceived()
    }

    /**
     * The notify methods below share one pattern. They first guard on blank ids, then call the
     * listener. Then, if the map holds a non-empty set for the id, they call each observer in it.
     * A key whose set is null or empty is removed, so later events skip it early.
     */
    fun notifyCloseConversationFailed(conversationId: String?) {
        if(StringUtil.isBlank(conversationId)) {
            return
        }
        listener?.onCloseConversationFailed(conversationId)
        // containsKey and get are separate calls. get can still return null if another thread
        // removes the key in between, and the next check handles that case.
        if(conversationId == null || observersByConversation.isEmpty() || observersByConversation.containsKey(conversationId).not()) {
            return
        }

        val observers = observersByConversation[conversationId]
        if(observers == null || observers.isEmpty()) {
            observersByConversation.remove(conversationId)
            return
        }

        for (observer in observers) {
            observer.onCloseConversationFailed(conversationId)
        }
    }

    /**
     * Both the conversation id and the initiator must be non-blank, otherwise nobody is notified.
     */
    fun notifyCloseConversationReceived(conversationId: String?, initiator: String?) {
        if(StringUtil.anyBlank(conversationId, initiator)) {
            return
        }
        listener?.onCloseConversationReceived(conversationId, initiator)
        if(conversationId == null || observersByConversation.isEmpty() || observersByConversation.containsKey(conversationId).not()) {
            return
        }

        val observers = observersByConversation[conversationId]
        if(observers == null || observers.isEmpty()) {
            observersByConversation.remove(conversationId)
            return
        }

        for (observer in observers) {
            observer.onCloseConversationReceived(conversationId, initiator)
        }
    }

    /**
     * A null or empty admins list stops the event. notifyAssignRegularAdminsFailed, by contrast,
     * forwards such lists.
     */
    fun notifyAssignRegularAdminsCompleted(conversationId: String?, admins: ArrayList<String>?) {
        if(StringUtil.anyBlank(conversationId)) {
            return
        }
        if(CommonUtil.isNotEmpty(admins).not()) {
            return
        }
        listener?.onAssignRegularAdminsCompleted(conversationId, admins)
        if(conversationId == null || observersByConversation.isEmpty() || observersByConversation.containsKey(conversationId).not()) {
            return
        }

        val observers = observersByConversation[conversationId]
        if(observers == null || observers.isEmpty()) {
            observersByConversation.remove(conversationId)
            return
        }

        for (observer in observers) {
            // The let never skips an observer, because admins was checked non-empty above.
            admins?.let {
                observer.onAssignRegularAdminsCompleted(conversationId, it)
            }
        }
    }

    /**
     * Same pattern with one id; observers receive only the conversation id.
     */
    fun notifyDeleteConversationReceived(conversationId: String?) {
        if(StringUtil.isBlank(conversationId)) {
            return
        }
        listener?.onDeleteConversationReceived(conversationId)
        if(conversationId == null || observersByConversation.isEmpty() || observersByConversation.containsKey(conversationId).not()) {
            return
        }

        val observers = observersByConversation[conversationId]
        if(observers == null || observers.isEmpty()) {
            observersByConversation.remove(conversationId)
            return
        }

        for (observer in observers) {
            observer.onDeleteConversationReceived(conversationId)
        }
    }

    /**
     * Both the conversation id and msisdn must be non-blank.
     */
    fun notifyLeaveConversationReceived(conversationId: String?, msisdn: String?) {
        if(StringUtil.anyBlank(conversationId, msisdn)) {
            return
        }
        listener?.onLeaveConversationReceived(conversationId, msisdn)
        if(conversationId == null || observersByConversation.isEmpty() || observersByConversation.containsKey(conversationId).not()) {
            return
        }

        val observers = observersByConversation[conversationId]
        if(observers == null || observers.isEmpty()) {
            observersByConversation.remove(conversationId)
            return
        }

        for (observer in observers) {
            observer.onLeaveConversationReceived(conversationId, msisdn)
        }
    }

    /**
     * Only the conversation id is checked; admins may be null or empty here.
     */
    fun notifyAssignRegularAdminsFailed(conversationId: String?, admins: ArrayList<String>?) {
        if(StringUtil.anyBlank(conversationId)) {
            return
        }
        listener?.onAssignRegularAdminsFailed(conversationId, admins)
        if(conversationId == null || observersByConversation.isEmpty() || observersByConversation.containsKey(conversationId).not()) {
            return
        }

        val observers = observersByConversation[conversationId]
        if(observers == null || observers.isEmpty()) {
            observersByConversation.remove(conversationId)
            return
        }

        for (observer in observers) {
            observer.onAssignRegularAdminsFailed(conversationId, admins)
        }
    }

    /**
     * Same single-id pattern as notifyDeleteConversationReceived.
     */
    fun notifyInvitationFailed(conversationId: String?) {
        if(StringUtil.isBlank(conversationId)) {
            return
        }
        listener?.onInvitationFailed(conversationId)
        if(conversationId == null || observersByConversation.isEmpty() || observersByConversation.containsKey(conversationId).not()) {
            return
        }

        val observers = observersByConversation[conversationId]
        if(observers == null || observers.isEmpty()) {
            observersByConversation.remove(conversationId)
            return
        }

        for (observer in observers) {
            observer.onInvitationFailed(conversationId)
        }
    }

    /**
     * Both ids must be non-blank. The observer lookup goes through getObservers, which also prunes
     * empty sets.
     */
    fun notifyMessageUpdated(conversationId: String?, messageId: String?) {
        if(StringUtil.anyBlank(conversationId, messageId)) {
            return
        }
        listener?.onMessageUpdated(conversationId, messageId)

        val observers = getObservers(conversationId, messageId)
        if(observers == null || observers.isEmpty()) {
            return
        }

        for (observer in observers) {
            observer?.onMessageUpdated(conversationId, messageId)
        }
    }

    /**
     * The listener receives all ids at once, while observers receive only the ids of their own
     * conversation. Grouping costs one message lookup per id and is skipped when the observer map
     * is empty. Ids whose message or thread is missing reach only the listener.
     */
    fun notifyMessageReadReceipt(userName: String?, messageIds: ArrayList<String?>?) {
        if (CommonUtil.isNotEmpty(messageIds).not()) return

        listener?.onMessageReadReceipt(userName, messageIds)

        if(observersByConversation.isEmpty()) {
            return
        }

        // Example: read ids [m1, m2] in threads T1 and T2. An observer of T1 gets [m1] and an
        // observer of T2 gets [m2].
        val messageIdsByThread = groupMessageIdsByThread(messageIds)

        if(messageIdsByThread == null || messageIdsByThread.isEmpty()) {
            return
        }

        for ( (conversationId, messagesFromThread) in  messageIdsByThread) {
            if(conversationId == null || StringUtil.isBlank(conversationId)) {
                continue
            }

            if(observersByConversation.containsKey(conversationId).not()) {
                continue
            }

            // Same lookup and prune rule as the single-conversation methods, except that the loop
            // moves on to the next thread instead of returning.
            val observers = observersByConversation[conversationId]

            if (observers == null || observers.isEmpty()) {
                observersByConversation.remove(conversationId)
                continue
            }

            for (observer in observers) {
                observer.onMessageReadReceipt(userName, messagesFromThread)
            }
        }

    }

    /**
     * Same single-id pattern, for a completed leave.
     */
    fun notifyLeaveConversationCompleted(conversationId: String?) {
        if(StringUtil.isBlank(conversationId)) {
            return
        }
        listener?.onLeaveConversationCompleted(conversationId)

        if(conversationId == null || observersByConversation.isEmpty() || observersByConversation.containsKey(conversationId).not()) {
            return
        }

        val observers = observersByConversation[conversationId]
        if(observers == null || observers.isEmpty()) {
            observersByConversation.remove(conversationId)
            return
        }

        for (observer in observers) {
            observer.onLeaveConversationCompleted(conversationId)
        }
    }

    /**
     * Requires a non-empty admins list, like notifyAssignRegularAdminsCompleted.
     */
    fun notifyRemoveRegularAdminsCompleted(conversationId: String?, admins: ArrayList<String>?) {
        if(StringUtil.anyBlank(conversationId)) {
            return
        }
        if(CommonUtil.isNotEmpty(admins).not()) {
            return
        }
        listener?.onRemoveRegularAdminsCompleted(conversationId, admins)
        if(conversationId == null || observersByConversation.isEmpty() || observersByConversation.containsKey(conversationId).not()) {
            return
        }

        val observers = observersByConversation[conversationId]
        if(observers == null || observers.isEmpty()) {
            observersByConversation.remove(conversationId)
            return
        }

        for (observer in observers) {
            observer.onRemoveRegularAdminsCompleted(conversationId, admins)
        }
    }

    /**
     * Same single-id pattern, for a failed leave.
     */
    fun notifyLeaveConversationFailed(conversationId: String?) {
        if(StringUtil.isBlank(conversationId)) {
            return
        }
        listener?.onLeaveConversationFailed(conversationId)
        if(conversationId == null || observersByConversation.isEmpty() || observersByConversation.containsKey(conversationId).not()) {
            return
        }

        val observers = observersByConversation[conversationId]
        if(observers == null || observers.isEmpty()) {
            observersByConversation.remove(conversationId)
            return
        }

        for (observer in observers) {
            observer.onLeaveConversationFailed(conversationId)
        }
    }

    /**
     * As with the assign failure, admins may be null or empty here.
     */
    fun notifyRemoveRegularAdminsFailed(conversationId: String?, admins: ArrayList<String>?) {
        if(StringUtil.anyBlank(conversationId)) {
            return
        }
        listener?.onRemoveRegularAdminsFailed(conversationId, admins)
        if(conversationId == null || observersByConversation.isEmpty() || observersByConversation.containsKey(conversationId).not()) {
            return
        }

        val observers = observersByConversation[conversationId]
        if(observers == null || observers.isEmpty()) {
            observersByConversation.remove(conversationId)
            return
        }

        for (observer in observers) {
            observer.onRemoveRegularAdminsFailed(conversationId, admins)
        }
    }

    /**
     * The blank check gates only the listener. A non-null blank id still goes through the observer
     * lookup, where it normally finds no key.
     */
    fun notifyMessageListReceived(conversationId: String?) {
        if(StringUtil.isBlank(conversationId).not()) {
            listener?.onMessageListReceived(conversationId)
        }

        if(observersByConversation.isEmpty() || observersByConversation.containsKey(conversationId!!).not()) {
            return
        }

        val observers = observersByConversation[conversationId]
        if(observers == null || observers.isEmpty()) {
            observersByConversation.remove(conversationId)
            return
        }

        for (observer in observers) {
            observer.onMessageListReceived(conversationId)
        }
    }

    /**
     * Same single-id pattern, for a completed removal.
     */
    fun notifyRemoveFromConversationCompleted(conversationId: String?) {
        if(StringUtil.isBlank(conversationId)) {
            return
        }
        listener?.onRemoveFromConversationCompleted(conversationId)
        if(conversationId == null || observersByConversation.isEmpty() || observersByConversation.containsKey(conversationId).not()) {
            return
        }

        val observers = observersByConversation[conversationId]
        if(observers == null || observers.isEmpty()) {
            observersByConversation.remove(conversationId)
            return
        }

        for (observer in observers) {
            observer.onRemoveFromConversationCompleted(conversationId)
        }
    }

    /**
     * Same single-id pattern, for a failed removal.
     */
    fun notifyRemoveFromConversationFailed(conversationId: String?) {
        if(StringUtil.isBlank(conversationId)) {
            return
        }
        listener?.onRemoveFromConversationFailed(conversationId)
        if(conversationId == null || observersByConversation.isEmpty() || observersByConversation.containsKey(conversationId).not()) {
            return
        }

        val observers = observersByConversation[conversationId]
        if(observers == null || observers.isEmpty()) {
            observersByConversation.remove(conversationId)
            return
        }

        for (observer in observers) {
            observer.onRemoveFromConversationFailed(conversationId)
        }
    }

    /**
     * Returns the observer set for a conversation, or null. messageId is only tested for blankness
     * and plays no part in the lookup. Like the notify methods, this removes a key whose set is
     * empty.
     */
    fun getObservers(conversationId: String?, messageId: String? ): Set<IConversationObservable?>? {
        if( StringUtil.anyBlank(conversationId, messageId)) {
            return null
        }

        if(conversationId == null || observersByConversation.isEmpty() || observersByConversation.containsKey(conversationId).not()) {
            return null
        }
        val observers = observersByConversation[conversationId]

        if(observers == null || observers.isEmpty()) {
            observersByConversation.remove(conversationId)
            return null
        }
        return observers
    }

    /**
     * Forwards messages one at a time, starting at nextMessageIndex and moving on with index + 1.
     * A skipped message is one that is missing, not classInstanceType 1, or without both body and
     * attachment. Each sent message is wrapped in a ChainedCompletionCallback holding the current
     * index and all arguments. When the index equals the list size, completionCallback must be
     * non-null and gets onCompletion with fromConversation.
     */
    fun forwardMessages(
        context: Context?,
        fromConversation: ThreadItem?,
        messagesIds: MutableList<String>,
        nextMessageIndex: Int,
        toMsisdns: Array<String>?,
        numberOfReceivers: Int,
        conversationName: String?,
        completionCallback: CompletionCallback?
    ) {
        // Skipped messages recurse synchronously, so a long run of skipped ids adds one stack
        // frame per id.
        if (nextMessageIndex == messagesIds.size) {
            // finished for all messages
            completionCallback!!.onCompletion(fromConversation, null)
        } else {
            // Indexes must stay within the list. The recursion only ever increases the index by
            // one up to size.
            val currentMessageId = messagesIds[nextMessageIndex]
            val message = MessageDataProvider.getInstance().getMessageById(currentMessageId)
            if (message == null) {
                // go next without forwarding
                forwardMessages(
                    context,
                    fromConversation,
                    messagesIds,
                    nextMessageIndex + 1,
                    toMsisdns,
                    numberOfReceivers,
                    conversationName,
                    completionCallback
                )
            } else {
                // build the message to forward from the stored one
                val messageId = message.id
                // mgmMessage stays null unless the stored message has classInstanceType 1; null
                // means the message is skipped.
                var mgmMessage: MgmMessage? = null
                if (!StringUtil.isBlank(messageId)) {
                    val storedMessage = MessageDataProvider.getInstance().getMessageById(messageId)
                    if (storedMessage != null && storedMessage.classInstanceType == 1) {
                        mgmMessage = MgmMessage()
                        // The body to forward is the localized text for ordinary messages, or a
                        // built emergency line for subtypes 2 and 3. It is null when nothing
                        // should be set, which leaves the new message's body unset.
                        val forwardBody: String? = run body@{
                            if (StringUtil.isBlank(messageId)) {
                                return@body null
                            }
                            val bodyMessage = MessageDataProvider.getInstance().getMessageById(messageId)
                            if (bodyMessage == null || bodyMessage.classInstanceType != 1) {
                                return@body null
                            }
                            val bodyMgmMessage = bodyMessage as MgmMessage
                            // alertTitle is filled only on the emergency path below.
                            var alertTitle = ""
                            // body in the device language when the message carries localized content
                            val localizedBody: String? = run localized@{
                                // A blank body, or subtype 2 or 3, gives an empty localized body.
                                // Subtypes 2 and 3 then take the emergency path.
                                if (StringUtil.isBlank(bodyMgmMessage.body)
                                    || bodyMessage.messageSubType == 2
                                    || bodyMessage.messageSubType == 3
                                ) {
                                    return@localized ""
                                }
                                // Without localized content, the stored body is used as it is.
                                val localizedContent = bodyMgmMessage.localizedContent
                                if (StringUtil.isBlank(localizedContent)) {
                                    return@localized bodyMgmMessage.body
                                }
                                Logger.d(
                                    Pair.create("STWMessageUtil", "getLocalizedBody"), "CUSTOM_VIEW",
                                    "localizedContentStrings $localizedContent"
                                )
                                // Example: a device set to French in France gives "fr_FR". An
                                // exact key wins. Otherwise the first key starting with "fr" in
                                // the map's iteration order wins, such as "fr_CA". Otherwise the
                                // plain body is used.
                                val deviceLocale = Locale.getDefault().language + "_" + Locale.getDefault().country
                                Logger.d(
                                    Pair.create("STWMessageUtil", "getLocalizedBody"), "CUSTOM_VIEW",
                                    "deviceLanguage $deviceLocale"
                                )
                                // localizedContent is parsed as JSON mapping locale keys to texts.
                                // A null parse falls back to the stored body.
                                val translations = JsonSerializer().fromJson(Map::class.java, localizedContent) as Map<String, String?>?
                                if (translations == null) {
                                    return@localized bodyMgmMessage.body
                                }
                                // A present but blank translation counts as missing, so the
                                // language-prefix search runs.
                                var translatedBody = translations[deviceLocale]
                                if (!StringUtil.isBlank(translatedBody)) {
                                    Logger.d(
                                        Pair.create("STWMessageUtil", "getLocalizedBody"), "CUSTOM_VIEW",
                                        "localizedBody $translatedBody"
                                    )
                                    return@localized translatedBody
                                }
                                val language = Locale.getDefault().language
                                Logger.d(
                                    Pair.create("STWMessageUtil", "getLocalizedBody"), "CUSTOM_VIEW",
                                    "deviceLanguage $language"
                                )
                                // Matching is by prefix on the language code only, so any key
                                // beginning with those letters qualifies.
                                for (languageKey in translations.keys) {
                                    if (languageKey.startsWith(language)) {
                                        translatedBody = translations[languageKey]
                                        if (!StringUtil.isBlank(translatedBody)) {
                                            Logger.d(
                                                Pair.create("STWMessageUtil", "getLocalizedBody"), "CUSTOM_VIEW",
                                                "localizedBody $translatedBody"
                                            )
                                            return@localized translatedBody
                                        }
                                    }
                                }
                                bodyMgmMessage.body
                            }
                            // Messages of other subtypes return the localized body here; only
                            // subtypes 2 and 3 continue.
                            if (bodyMessage.messageSubType != 2 && bodyMessage.messageSubType != 3) {
                                return@body localizedBody
                            }
                            // emergency alerts are forwarded as "date - title description"
                            Logger.d(
                                Pair.create("STWMessageUtil", "getBodyMessageEmergencyAlert"), "MESSAGE",
                                "mgmMessage.getMessageSubType() = " + bodyMgmMessage.messageSubType
                            )
                            if (bodyMgmMessage.messageSubType != 2 && bodyMgmMessage.messageSubType != 3) {
                                return@body null
                            }
                            // A location attachment (type 4) suppresses the emergency body
                            // entirely, so only the attachment can be forwarded.
                            if (!StringUtil.isBlank(bodyMgmMessage.attachmentId)) {
                                val emergencyAttachment = AttachmentDataProvider.getInstance()
                                    .getAttachmentById(bodyMgmMessage.attachmentId)
                                if (emergencyAttachment != null && emergencyAttachment.attachmentType == 4) {
                                    Logger.d(
                                        Pair.create("STWMessageUtil", "getBodyMessageEmergencyAlert"), "MESSAGE",
                                        "don't display body of attachmentLocationEmergencyAlert"
                                    )
                                    return@body null
                                }
                            }
                            // The body is trimmed before splitting, so surrounding spaces do not
                            // create empty parts.
                            val alertBody = if (!StringUtil.isBlank(bodyMgmMessage.body)) bodyMgmMessage.body.trim() else ""
                            val emergencyMessageDate = bodyMgmMessage.emergencyMessageDate
                            // emergencyMessageDate holds epoch milliseconds as a string and is
                            // formatted for display. A non-numeric value makes toLong throw.
                            var emergencyFormattedDate = if (!StringUtil.isBlank(emergencyMessageDate)) {
                                DateUtil.formatDateTime(core.SdkEnvironment.sdkState.context, emergencyMessageDate.toLong())
                            } else {
                                ""
                            }
                            Logger.d(
                                Pair.create("STWMessageUtil", "getBodyMessageEmergencyAlert"), "MESSAGE",
                                "body = $alertBody emergencyDate = $emergencyMessageDate emergencyFormatedDate = $emergencyFormattedDate"
                            )
                            // Example: body "A - B - C" with no emergencyMessageDate splits into
                            // [A, B, C], and A becomes the date. At level 4, B becomes the title,
                            // giving "A - B " with a trailing space from the empty description.
                            var bodyParts: Array<String>? = null
                            if (!StringUtil.isBlank(alertBody)) {
                                bodyParts = alertBody.split(" - ").dropLastWhile { it.isEmpty() }.toTypedArray()
                                if (StringUtil.isBlank(emergencyFormattedDate) && bodyParts.isNotEmpty()) {
                                    emergencyFormattedDate = bodyParts[0]
                                    Logger.d(
                                        Pair.create("STWMessageUtil", "getBodyMessageEmergencyAlert"), "MESSAGE",
                                        "emergencyFormattedDate = $emergencyFormattedDate"
                                    )
                                }
                            }
                            Logger.d(
                                Pair.create("STWMessageUtil", "getBodyMessageEmergencyAlert"), "MESSAGE",
                                "mgmMessage.getEmergencyAlertLevel() = " + bodyMgmMessage.emergencyAlertLevel
                            )
                            val alertDescription: String
                            // Levels 3 and 2 take their title and description from string
                            // resources. Level 1 does the same for subtypes 3 and 2, with subtype
                            // 3 formatting the description with deviceTiltAngle. Any other level
                            // leaves the title and description empty, giving "D -  " for date D.
                            if (bodyMgmMessage.emergencyAlertLevel == 3) {
                                alertTitle = core.SdkEnvironment.sdkState.context.getString(2132019277)
                                alertDescription = core.SdkEnvironment.sdkState.context.getString(2132019276)
                            } else if (bodyMgmMessage.emergencyAlertLevel == 1) {
                                if (bodyMgmMessage.messageSubType == 3) {
                                    val deviceTiltAngle = bodyMgmMessage.deviceTiltAngle
                                    alertTitle = core.SdkEnvironment.sdkState.context.getString(2132017976)
                                    alertDescription = core.SdkEnvironment.sdkState.context.getString(2132017975, deviceTiltAngle)
                                } else if (bodyMgmMessage.messageSubType == 2) {
                                    alertTitle = core.SdkEnvironment.sdkState.context.getString(2132017498)
                                    alertDescription = core.SdkEnvironment.sdkState.context.getString(2132017497)
                                } else {
                                    alertDescription = ""
                                }
                            } else if (bodyMgmMessage.emergencyAlertLevel == 4) {
                                if (!StringUtil.isBlank(alertBody)) {
                                    if (bodyParts != null && bodyParts.size > 1) {
                                        alertTitle = bodyParts[1]
                                    }
                                    alertDescription = ""
                                } else {
                                    Logger.d(
                                        Pair.create("EmergencyAlertPrefHelper", "getEmergencyMessageCustomText"),
                                        "EMERGENCY", "get emergency message custom text"
                                    )
                                    // Level 4 without a body uses the stored "CustomText"
                                    // preference as the title. An empty preference leaves the
                                    // title empty.
                                    val customText = PreferenceStore.getPreferences(core.SdkEnvironment.sdkState.context)
                                        .getStringLocked("CustomText", "")
                                    if (customText != null) {
                                        alertTitle = customText
                                    }
                                    alertDescription = ""
                                }
                            } else if (bodyMgmMessage.emergencyAlertLevel == 2) {
                                alertTitle = core.SdkEnvironment.sdkState.context.getString(2132019186)
                                alertDescription = core.SdkEnvironment.sdkState.context.getString(2132019185)
                            } else {
                                alertDescription = ""
                            }
                            "$emergencyFormattedDate - $alertTitle $alertDescription"
                        }
                        // A blank result leaves the new message's body unset. The blank body and
                        // attachment check below then decides whether the message is skipped.
                        if (!StringUtil.isBlank(forwardBody)) {
                            mgmMessage._setBody(forwardBody)
                        }
                        val attachmentId = (storedMessage as MgmMessage).attachmentId
                        // Type 12 attachments are not copied, and a missing attachment row only
                        // logs a warning. In both cases the forwarded message carries no
                        // attachment and goes out only if its body is non-blank.
                        if (!StringUtil.isBlank(attachmentId)) {
                            var forwardAttachment: BaseAttachment? = null
                            if (!StringUtil.isBlank(attachmentId)) {
                                val existingAttachment = AttachmentDataProvider.getInstance().getAttachmentById(attachmentId)
                                if (existingAttachment == null) {
                                    Logger.w(
                                        Pair.create("STWMessageUtil", "getAttachmentToForwardFromExistingAttachment"),
                                        "MESSAGE",
                                        "Could not retrieve attachment to forward from database with the provided attachmentId"
                                    )
                                } else if (existingAttachment.attachmentType != 12) {
                                    // Copying needs a non-null context; the copy, not the stored
                                    // attachment, is what gets sent.
                                    forwardAttachment = CommonUtil.createAttachmentCopyToForward(context!!, existingAttachment)
                                } else {
                                    Logger.d(
                                        Pair.create("STWMessageUtil", "getAttachmentToForwardFromExistingAttachment"),
                                        "MESSAGE", "Attachment type is : TYPE_LINK"
                                    )
                                }
                            }
                            mgmMessage._setAttachment(forwardAttachment)
                        }
                    }
                }
                // A null mgmMessage means the stored message was missing on re-read or was not
                // classInstanceType 1.
                if (mgmMessage == null) {
                    // go next without forwarding this message
                    forwardMessages(
                        context,
                        fromConversation,
                        messagesIds,
                        nextMessageIndex + 1,
                        toMsisdns,
                        numberOfReceivers,
                        conversationName,
                        completionCallback
                    )
                } else {
                    // Body and attachment are read back from the built message, so both the skip
                    // decision and the send use what was actually set.
                    val messageBody = mgmMessage.body
                    val messageAttachment = mgmMessage.getAttachment()
                    // if body and attachment are null then goto the next message
                    if (StringUtil.isBlank(messageBody) && messageAttachment == null) {
                        // go next without forwarding this message
                        forwardMessages(
                            context,
                            fromConversation,
                            messagesIds,
                            nextMessageIndex + 1,
                            toMsisdns,
                            numberOfReceivers,
                            conversationName,
                            completionCallback
                        )
                    } else {
                        // without a source conversation send to the recipients, else to the conversation
                        if (fromConversation == null) {
                            // With no source conversation, the message goes to toMsisdns, and
                            // numberOfReceivers is passed as the send type. The chained callback
                            // carries a trailing 0 for this path.
                            val onCompletion: CompletionCallback = ChainedCompletionCallback(this, context, fromConversation, messagesIds, nextMessageIndex, toMsisdns, numberOfReceivers, conversationName, completionCallback, 0)
                            sendMessageToUsers(messageBody, messageAttachment, toMsisdns, numberOfReceivers, conversationName, false, false, 0, onCompletion)
                        } else {
                            // An inactive conversation ends forwarding with code 3. With no
                            // callback, forwarding simply stops without any notice.
                            if (fromConversation.isActiveGroup) {
                                val onCompletion: CompletionCallback = ChainedCompletionCallback(this, context, fromConversation, messagesIds, nextMessageIndex, toMsisdns, numberOfReceivers, conversationName, completionCallback, 1)
                                // The message is sent to fromConversation's own id. The chained
                                // callback carries a trailing 1 for this path.
                                sendMessageToConversation(messageBody, messageAttachment, fromConversation.id, false, 0, onCompletion)
                            } else if (completionCallback != null) {
                                CompletionErrors.notifyError(
                                    3,
                                    "Conversation not found or it is not active or closed",
                                    completionCallback
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same single-id pattern, for a completed close.
     */
    fun notifyCloseConversationCompleted(conversationId: String?) {
        if(StringUtil.isBlank(conversationId)) {
            return
        }
        listener?.onCloseConversationCompleted(conversationId)
        if(conversationId == null || observersByConversation.isEmpty() || observersByConversation.containsKey(conversationId).not()) {
            return
        }

        val observers = observersByConversation[conversationId]
        if(observers == null || observers.isEmpty()) {
            observersByConversation.remove(conversationId)
            return
        }

        for (observer in observers) {
            observer.onCloseConversationCompleted(conversationId)
        }
    }

    /**
     * Only the conversation id is checked; message and sender are passed on even when null.
     */
    fun notifyNewMessageReceived(conversationId: String?, message: BaseMessage?, sender: String?, silent: Boolean) {
        if(StringUtil.isBlank(conversationId)) {
            return
        }
        listener?.onNewMessageReceived(conversationId, message, sender, silent)
        if(conversationId == null || observersByConversation.isEmpty() || observersByConversation.containsKey(conversationId).not()) {
            return
        }

        val observers = observersByConversation[conversationId]
        if(observers == null || observers.isEmpty()) {
            observersByConversation.remove(conversationId)
            return
        }

        for (observer in observers) {
            observer.onNewMessageReceived(conversationId, message, sender, silent)
        }
    }

    /**
     * The listener is called only when both ids are non-blank. getObservers returns null for blank
     * ids and never returns an empty set, so the null check alone guards the loop.
     */
    fun notifyDeliveryReport(conversationId: String?, messageId: String?, deliveryReport: DeliveryReport?) {
        if(StringUtil.anyBlank(conversationId, messageId).not()) {
            listener?.onDeliveryReport(conversationId, messageId, deliveryReport)
        }

        val observers = getObservers(conversationId, messageId)
        if(observers == null) {
            return
        }

        for (observer in observers) {
            observer?.onDeliveryReport(conversationId, messageId, deliveryReport)
        }
    }

    /**
     * Only the conversation id is checked; the name and initiator may be null.
     */
    fun notifyConversationNameChanged(conversationId: String?, conversationName: String?, initiator: String?) {
        if(StringUtil.isBlank(conversationId)) {
            return
        }
        listener?.onConversationNameChanged(conversationId, conversationName, initiator)
        if(conversationId == null || observersByConversation.isEmpty() || observersByConversation.containsKey(conversationId).not()) {
            return
        }

        val observers = observersByConversation[conversationId]
        if(observers == null || observers.isEmpty()) {
            observersByConversation.remove(conversationId)
            return
        }

        for (observer in observers) {
            observer.onConversationNameChanged(conversationId, conversationName, initiator)
        }
    }

    /**
     * Requires a non-blank initiator and a non-empty admins list. Note that the listener and
     * observers receive admins before initiator.
     */
    fun notifyNewAdministratorsAssigned(conversationId: String?, initiator: String?, admins: ArrayList<String>?) {
        if(StringUtil.anyBlank(conversationId, initiator)) {
            return
        }
        if(CommonUtil.isNotEmpty(admins).not()) {
            return
        }
        listener?.onNewAdministratorsAssigned(conversationId, admins, initiator)
        if(conversationId == null || observersByConversation.isEmpty() || observersByConversation.containsKey(conversationId).not()) {
            return
        }

        val observers = observersByConversation[conversationId]
        if(observers == null || observers.isEmpty()) {
            observersByConversation.remove(conversationId)
            return
        }

        for (observer in observers) {
            observer.onNewAdministratorsAssigned(conversationId, admins, initiator)
        }
    }

    /**
     * Same rules as notifyNewAdministratorsAssigned, for removed admins.
     */
    fun notifyAdministratorsRemoved(conversationId: String?, initiator: String?, admins: List<String>?) {
        if(StringUtil.anyBlank(conversationId, initiator)) {
            return
        }
        if(CommonUtil.isNotEmpty(admins).not()) {
            return
        }
        listener?.onAdministratorsRemoved(conversationId, admins, initiator)
        if(conversationId == null || observersByConversation.isEmpty() || observersByConversation.containsKey(conversationId).not()) {
            return
        }

        val observers = observersByConversation[conversationId]
        if(observers == null || observers.isEmpty()) {
            observersByConversation.remove(conversationId)
            return
        }

        for (observer in observers) {
            observer.onAdministratorsRemoved(conversationId, admins, initiator)
        }
    }

    /**
     * Only the conversation id must be non-blank. The initiator and both lists are forwarded even
     * when null or empty.
     */
    fun notifyRemoveFromConversationReceived(
        conversationId: String?,
        initiator: String?,
        removedPhones: List<String>?,
        removedGroups: List<String>?
    ) {
        if(StringUtil.anyBlank(conversationId)) {
            return
        }
        listener?.onRemoveFromConversationReceived(conversationId, initiator, removedPhones, removedGroups)
        if(conversationId == null || observersByConversation.isEmpty() || observersByConversation.containsKey(conversationId).not()) {
            return
        }

        val observers = observersByConversation[conversationId]
        if(observers == null || observers.isEmpty()) {
            observersByConversation.remove(conversationId)
            return
        }

        for (observer in observers) {
            observer.onRemoveFromConversationReceived(conversationId, initiator, removedPhones, removedGroups)
        }
    }

    /**
     * Follows the same per-thread grouping as notifyMessageReadReceipt, with acknowledgements in
     * place of read receipts.
     */
    fun notifyAckMessageReceived(userName: String?, messageIds: ArrayList<String?>?) {
        if (CommonUtil.isNotEmpty(messageIds).not()) return

        listener?.onAckMessageReceived(userName, messageIds)

        if(observersByConversation.isEmpty()) {
            return
        }

        val messageIdsByThread = groupMessageIdsByThread(messageIds)

        if(messageIdsByThread == null || messageIdsByThread.isEmpty()) {
            return
        }

        for ( (conversationId, messagesFromThread) in  messageIdsByThread) {
            if(conversationId == null || StringUtil.isBlank(conversationId)) {
                continue
            }

            if(observersByConversation.containsKey(conversationId).not()) {
                continue
            }

            val observers = observersByConversation[conversationId]

            if (observers == null || observers.isEmpty()) {
                observersByConversation.remove(conversationId)
                continue
            }

            for (observer in observers) {
                observer.onAckMessageReceived(userName, messagesFromThread)
            }
        }
    }

    /**
     * Only the conversation id is checked; phones, groups and initiator are forwarded as they are.
     */
    fun notifyInvitationReceived(
        conversationId: String?,
        phones: ArrayList<String>?,
        groups: List<Long>?,
        initiator: String?
    ) {
        if(StringUtil.isBlank(conversationId)) {
            return
        }
        listener?.onInvitationReceived(conversationId, phones, groups, initiator)
        if(conversationId == null || observersByConversation.isEmpty() || observersByConversation.containsKey(conversationId).not()) {
            return
        }

        val observers = observersByConversation[conversationId]
        if(observers == null || observers.isEmpty()) {
            observersByConversation.remove(conversationId)
            return
        }

        for (observer in observers) {
            observer.onInvitationReceived(conversationId, phones, groups, initiator)
        }
    }

    /**
     * Same grouping as the receipt methods, but observers receive only the ids, with no user name.
     */
    fun notifyVoiceMessagePlayedReceived(messageIds: ArrayList<String?>?) {
        if (messageIds == null || messageIds.isEmpty()) return

        listener?.onVoiceMessagePlayedReceived(messageIds)

        if(observersByConversation.isEmpty()) {
            return
        }

        val messageIdsByThread = groupMessageIdsByThread(messageIds)

        if(messageIdsByThread == null || messageIdsByThread.isEmpty()) {
            return
        }

        for ( (conversationId, messagesFromThread) in  messageIdsByThread) {
            if(conversationId == null || StringUtil.isBlank(conversationId)) {
                continue
            }

            if(observersByConversation.containsKey(conversationId).not()) {
                continue
            }

            val observers = observersByConversation[conversationId]

            if (observers == null || observers.isEmpty()) {
                observersByConversation.remove(conversationId)
                continue
            }

            for (observer in observers) {
                observer.onVoiceMessagePlayedReceived(messagesFromThread)
            }
        }
    }

    /**
     * Runs when either list is non-empty. Message ids and voip session ids are grouped per thread
     * into an android.util.Pair, with message ids first and session ids second. Example: message
     * m1 and session v1 in thread T give {T: ([m1], [v1])}. An observer of a thread with only
     * sessions receives null as its message list.
     */
    fun notifyMessageReadReceived(messageIds: ArrayList<String?>?, voipSessionIds: ArrayList<String?>?) {
        if (CommonUtil.isNotEmpty(messageIds).not() && CommonUtil.isNotEmpty(voipSessionIds).not()) return

        listener?.onMessageReadReceived(messageIds, voipSessionIds)

        if(observersByConversation.isEmpty()) {
            return
        }

        // read message ids and read voip session ids grouped by conversation
        var readIdsByThread: HashMap<String?, Pair<MutableList<String?>?, MutableList<String?>?>>? = null
        if ((messageIds != null && !messageIds.isEmpty()) || (voipSessionIds != null && !voipSessionIds.isEmpty())) {
            if (messageIds != null) {
                for (messageId in messageIds) {
                    val message = MessageDataProvider.getInstance().getMessageById(messageId)
                    if (message == null) {
                        continue
                    }
                    val threadId = message.threadId
                    if (StringUtil.isBlank(threadId)) {
                        continue
                    }
                    if (readIdsByThread == null) {
                        readIdsByThread = HashMap()
                    }
                    // android.util.Pair is immutable, so each addition stores a new Pair around
                    // the same lists instead of changing the old one.
                    var threadReadIds = readIdsByThread[threadId]
                    if (threadReadIds == null) {
                        threadReadIds = Pair.create<MutableList<String?>?, MutableList<String?>?>(null, null)
                    }
                    var readMessageIds = threadReadIds!!.first
                    if (readMessageIds == null) {
                        readMessageIds = ArrayList()
                    }
                    readMessageIds.add(messageId)
                    readIdsByThread[threadId] = Pair.create(readMessageIds, threadReadIds.second)
                }
            }
            if (voipSessionIds != null) {
                for (voipSessionId in voipSessionIds) {
                    // Sessions are looked up by local id. Unknown sessions, and sessions with a
                    // blank thread id, reach only the listener.
                    val voipSession: VoipSessionItem? = VoipSessionProvider.instance.getVoipSessionByLocalId(voipSessionId)
                    if (voipSession == null) {
                        continue
                    }
                    val threadId = voipSession.threadId
                    if (StringUtil.isBlank(threadId)) {
                        continue
                    }
                    if (readIdsByThread == null) {
                        readIdsByThread = HashMap()
                    }
                    var threadReadIds = readIdsByThread[threadId]
                    if (threadReadIds == null) {
                        threadReadIds = Pair.create<MutableList<String?>?, MutableList<String?>?>(null, null)
                    }
                    var readVoipSessionIds = threadReadIds!!.second
                    if (readVoipSessionIds == null) {
                        readVoipSessionIds = ArrayList()
                    }
                    readVoipSessionIds.add(voipSessionId)
                    readIdsByThread[threadId] = Pair.create(threadReadIds.first, readVoipSessionIds)
                }
            }
        }

        // Nothing is grouped when none of the ids resolve, so only the listener was told.
        if (readIdsByThread == null || readIdsByThread.isEmpty()) {
            return
        }

        for ( (conversationId, readIds) in readIdsByThread) {
            if(conversationId == null || StringUtil.isBlank(conversationId)) {
                continue
            }

            if(observersByConversation.containsKey(conversationId).not()) {
                continue
            }

            val observers = observersByConversation[conversationId]

            if (observers == null || observers.isEmpty()) {
                observersByConversation.remove(conversationId)
                continue
            }

            for (observer in observers) {
                // Either side of the pair may be null for a thread that only had the other kind of
                // id.
                observer.onMessageReadReceived(readIds.first, readIds.second)
            }
        }
    }
}
