/*
 * Turns a request to talk to contacts, or to forward content to them, into the right messaging
 * screen, and sends forwarded content to several conversations in the background.
 * createOrOpenConversation is the entry point. A lone STWSingleContact is matched against an
 * existing thread, which is then opened, replaced when it is empty, or created through the
 * messages API. A group that already has threads, with nothing to forward, opens the group's
 * thread list, and all other cases pass the whole contact list to the conversation creation
 * screen. Forwarded text, attachment id or URI, MIME type and message ids pass through unchanged
 * and end up as intent extras, while sendToConversations launches on the application coroutine
 * scope and picks a forwarding route per kind of content.
 */
package com.dormeren.smartms.messaging.usecase

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.util.Pair
import app.contact2.ContactUseCase
import app.util.FileUtil
import app.util.StringUtils
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CreationConversationCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.messaging.activity.CreateConversationActivity
import com.dormeren.smartms.messaging.activity.ListConversationByGroupActivityKt
import com.dormeren.smartms.messaging.activity.MessageActivity
import com.dormeren.smartms.messaging.util.AttachmentUtilKt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Opens, creates and forwards to messaging conversations.
 */
object ConversationUseCase {

    /**
     * Used as the first element of most log tag pairs in this object, so log entries name their
     * source; a few entries use other names instead.
     */
    const val CLASS_NAME = "ConversationUseCase"

    /**
     * Opens an existing conversation or starts a new one for the given contacts.
     */
    @JvmStatic
    suspend fun createOrOpenConversation(
        context: Context,
        stwContactList: List<STWContact>,
        forwardedMessage: String? = null,
        forwardedAttachmentId: Int? = null,
        forwardedAttachmentUri: Uri? = null,
        mimeType: String? = null,
        forwardedMessageIds: List<Int>? = null,
        completion: (() -> Unit)? = null
    ) {
        // An empty list ends the call at once, but completion still runs, so a caller waiting on
        // it gets a signal even though no screen opens.
        if (stwContactList.isEmpty()) {
            STWLoggerHelper.LOGGER.i(
                Pair.create(CLASS_NAME, "createOrOpenConversation"),
                "MESSAGE",
                "contact list is null or empty -> cannot start a new conversation"
            )
            completion?.invoke()
            return
        }
        // create single conversation
        // check only if the data have a simple List
        if (stwContactList.size == 1) {
            // Only a one-element list gets the single-contact and group shortcuts below; any
            // longer list goes straight to the group creation screen at the end.
            val contact = stwContactList[0]
            // check if the simple data is a STWSingleContact type
            if (contact is STWSingleContact) {
                // The lookup runs on the caller's dispatcher, which is Dispatchers.IO when it
                // comes from createOrOpenConversationNotSuspend; a null result means no thread
                // with this contact exists yet.
                val stwConversation: STWConversation? = STWMessagesApi.getConversationBySingleContact(context, contact)
                handleConversationWithOneContact(
                    context,
                    contact,
                    stwConversation,
                    forwardedMessage,
                    forwardedAttachmentId,
                    forwardedAttachmentUri,
                    mimeType,
                    forwardedMessageIds,
                    completion
                )
                // Returning here keeps a single contact out of the group creation screen at the
                // end of this function.
                return
            } else if (contact is STWGroup) {
                // Case where the contact is a STWGroup
                // and nothing is forwarded
                if (forwardedMessage.isNullOrEmpty() && forwardedAttachmentId == null &&
                    forwardedAttachmentUri == null && (forwardedMessageIds == null || forwardedMessageIds.isEmpty())
                ) {
                    // Reached only when nothing is to be forwarded, because the thread list screen
                    // is given no forwarded extras; a group with a forwarded message skips this
                    // block and falls through to the creation screen.
                    val countRelatedThreadByGroup =
                        STWMessagesApi.getNumberOfConversationsForRecipientGroupId(
                            context,
                            contact.groupId.toString()
                        )
                    STWLoggerHelper.LOGGER.i(
                        Pair.create(CLASS_NAME, "openNewConversation"),
                        "MESSAGE",
                        "getCountRelatedThreadByGroup = $countRelatedThreadByGroup"
                    )
                    // With zero threads the group also falls through to
                    // createNewGroupConversation, so the user gets a creation screen instead of an
                    // empty list; for example a count of 0 skips this block, while a count of 2
                    // opens the list.
                    if (countRelatedThreadByGroup > 0) {
                        // completion and startActivity run on the main thread here because this
                        // suspend function can be called from an IO dispatcher.
                        withContext(Dispatchers.Main) {
                            completion?.invoke()
                            val intent = Intent(
                                context,
                                ListConversationByGroupActivityKt::class.java
                            )
                            // The group id is passed as a string under "GroupSystemContactId" and
                            // the display name under "GroupName"; these keys are what
                            // ListConversationByGroupActivityKt is given.
                            intent.putExtra(
                                "GroupSystemContactId",
                                contact.groupId.toString()
                            )
                            intent.putExtra(
                                "GroupName",
                                contact.displayName
                            )
                            context.startActivity(intent)
                            STWLoggerHelper.LOGGER.i(
                                Pair.create("IntentUtilKt", "openThreadListByGroup"), "CONTACT",
                                "Start ListConversationByGroupActivity"
                            )
                        }

                        // Leaving here prevents the fall-through into group creation after the
                        // list screen was started.
                        return
                    }
                }
            }
        }
        // Creation of a new messaging group
        withContext(Dispatchers.Main) {
            // Reached for more than one contact, for a group that has forwarded content or no
            // threads yet, and for a single contact that is neither an STWSingleContact nor an
            // STWGroup.
            STWLoggerHelper.LOGGER.i(
                Pair.create(CLASS_NAME, "createOrOpenConversation"),
                "MESSAGE",
                "open new conversation with contact size  = ${stwContactList.size}"
            )
            // completion is invoked on the main thread before the creation screen is started.
            completion?.invoke()
            createNewGroupConversation(
                context,
                stwContactList,
                forwardedMessage,
                forwardedAttachmentId,
                forwardedAttachmentUri,
                mimeType,
                forwardedMessageIds
            )
        }
    }

    /**
     * Handle recipient when have one contact :
     * - Create a new OneToOne conversation
     * - Open an existing conversation
     */
    private suspend fun handleConversationWithOneContact(
        context: Context,
        contact: STWSingleContact,
        stwConversation: STWConversation?,
        forwardedMessage: String?,
        forwardedAttachmentId: Int?,
        forwardedAttachmentUri: Uri?,
        mimeType: String?,
        forwardedMessageIds: List<Int>?,
        completion: (() -> Unit)?
    ) {
        // No thread with this contact yet, so one is created and opened with the forwarded content
        // once the API reports back.
        if (stwConversation == null) {
            // create a new OneToOne Conversation
            createNewOneToOneConversation(
                context,
                contact,
                forwardedMessage,
                forwardedAttachmentId,
                forwardedAttachmentUri,
                mimeType,
                forwardedMessageIds,
                completion
            )
        } else {
            // An existing thread is either deleted and recreated when empty, or opened as is.
            STWLoggerHelper.LOGGER.i(
                Pair.create(CLASS_NAME, "handleConversationWithOneContact"),
                "MESSAGE",
                "Conversation exists with this single recipient -> open existing conversation"
            )
            // Clear empty threads before opening any existing OneToOne thread
            if ((stwConversation.lastMessageId == null || stwConversation.lastMessageId == 0L) &&
                !stwConversation.hasDraft
            ) {
                // A thread counts as empty when lastMessageId is null or 0 and it has no draft;
                // for example lastMessageId 0 with hasDraft false is deleted and recreated, while
                // lastMessageId 0 with hasDraft true is opened. The new conversation is created
                // inside the delete callback, so creation starts only after deletion reports back,
                // and when threadId is null neither step runs.
                stwConversation.threadId?.let { conversationId ->
                    STWMessagesApi.deleteConversations(
                        MainApplication.context,
                        arrayListOf(conversationId.toInt())
                    ) { conversationDeleted ->
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "handleConversationWithOneContact"),
                            "MESSAGE",
                            "empty OneToOne conversation deleted : conversationId = $conversationDeleted"
                        )
                        // Create a new OneToOne conversation after deleting empty conversations
                        createNewOneToOneConversation(
                            context,
                            contact,
                            forwardedMessage,
                            forwardedAttachmentId,
                            forwardedAttachmentUri,
                            mimeType,
                            forwardedMessageIds,
                            completion
                        )
                    }
                }
            } else {
                // Open Existing Recipient
                withContext(Dispatchers.Main) {
                    // A thread with messages or a draft is opened directly; a null threadId
                    // reaches openConversation, which then only logs a warning.
                    completion?.invoke()
                    openConversation(
                        context,
                        stwConversation.threadId?.toInt(),
                        forwardedMessage = forwardedMessage,
                        forwardedAttachmentId = forwardedAttachmentId,
                        forwardedAttachmentUri = forwardedAttachmentUri,
                        mimeType = mimeType,
                        forwardedMessageIds = forwardedMessageIds
                    )
                }
            }
        }
    }

    /**
     * Create a new OneToOne Conversation.
     */
    private fun createNewOneToOneConversation(
        context: Context,
        contact: STWSingleContact,
        forwardedMessage: String? = null,
        forwardedAttachmentId: Int? = null,
        forwardedAttachmentUri: Uri? = null,
        mimeType: String? = null,
        forwardedMessageIds: List<Int>? = null,
        completion: (() -> Unit)? = null
    ) {
        // no conversation found with the given data :
        // Create a new OneToOne Conversation
        var recipientSingle: STWRecipientSingle? = null
        // A one-to-one recipient needs an international number and an fqdn: a subscriber supplies
        // its single phone, while external and directory contacts use the first entry of their
        // phone list. Any other STWSingleContact subtype, or a contact without a phone, leaves
        // recipientSingle null.
        if (contact is STWSubscriber) {
            val phone = contact.phone
            recipientSingle = if (phone != null) STWRecipientSingle(
                phone.internationalNumber,
                phone.fqdn
            ) else null
        } else if (contact is STWExternalContact) {
            val contactNumber = contact.phones?.firstOrNull()
            val externalContactNumber = contact.phones?.firstOrNull()
            recipientSingle = if (externalContactNumber != null)
                STWRecipientSingle(
                    externalContactNumber.internationalNumber,
                    externalContactNumber.fqdn
                ) else null
        } else if (contact is STWContactDirectory) {
            val myPhone = contact.phones?.firstOrNull()
            val externalDirContactPhone = contact.phones?.firstOrNull()
            recipientSingle = if (externalDirContactPhone != null)
                STWRecipientSingle(
                    externalDirContactPhone.internationalNumber,
                    externalDirContactPhone.fqdn
                ) else null
        }


        // The conversation is created asynchronously and this function returns before the callback
        // runs; without a recipient nothing is created and only completion runs through the elvis
        // branch at the end.
        recipientSingle?.let { recipientOneToOne ->
            STWMessagesApi.createConversation(
                context,
                null,
                0,
                listOf(recipientOneToOne),
                false,
                object : CreationConversationCallback {
                    // On success completion runs first and the new thread is then opened with the
                    // same forwarded content, so the forward lands in the fresh conversation; a
                    // null id only produces a warning in openConversation.
                    override fun completion(conversationId: Int?) {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(CLASS_NAME, "handleConversationWithOneContact"),
                            "MESSAGE",
                            "a new conversation create with id $conversationId"
                        )
                        // Open Created Recipient
                        completion?.invoke()
                        openConversation(
                            context,
                            conversationId,
                            forwardedMessage = forwardedMessage,
                            forwardedAttachmentId = forwardedAttachmentId,
                            forwardedAttachmentUri = forwardedAttachmentUri,
                            mimeType = mimeType,
                            forwardedMessageIds = forwardedMessageIds
                        )
                    }

                    // On failure completion still runs so the caller is released, but no screen
                    // opens and the error is only logged.
                    override fun error(error: MessagingError) {
                        STWLoggerHelper.LOGGER.w(
                            Pair.create(CLASS_NAME, "openNewConversation"),
                            "MESSAGE",
                            "error occurs when creation new one to one conversation : ${error.message}"
                        )
                        completion?.invoke()
                    }
                })

        } ?: completion?.invoke()
    }

    /**
     * Non-suspending wrapper for Java callers and code outside a coroutine: it launches on the
     * application-wide scope on Dispatchers.IO and returns at once, so the work is not tied to the
     * caller's scope. It takes no completion lambda, so the caller learns nothing about the
     * outcome.
     */
    @JvmStatic
    fun createOrOpenConversationNotSuspend(
        context: Context,
        stwContactList: List<STWContact>,
        forwardedMessage: String? = null,
        forwardedAttachmentId: Int? = null,
        forwardedAttachmentUri: Uri? = null,
        mimeType: String? = null,
        forwardedMessageIds: List<Int>? = null
    ) {
        MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO) {
            createOrOpenConversation(
                context,
                stwContactList,
                forwardedMessage,
                forwardedAttachmentId,
                forwardedAttachmentUri,
                mimeType,
                forwardedMessageIds
            )
        }
    }

    /**
     * Opens a messaging conversation. Logs a warning if the conversationId is not provided.
     */
    @JvmStatic
    fun openConversation(
        context: Context,
        conversationId: Int?,
        searchData: Pair<Int, String>? = null,
        forwardedMessage: String? = null,
        forwardedAttachmentId: Int? = null,
        forwardedAttachmentUri: Uri? = null,
        mimeType: String? = null,
        forwardedMessageIds: List<Int>? = null,
        needBackToMainActivity: Boolean = false
    ) {
        // Without a conversation id no screen can be opened, so the null case only logs a warning
        // and the forwarded content is dropped.
        if (conversationId != null) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(CLASS_NAME, "openConversation"),
                "MESSAGE",
                "start an existing conversation id = $conversationId"
            )
            // MessageActivity is given the thread id plus only the forwarded extras that are
            // non-null, so absent keys mean nothing was forwarded of that kind.
            val intent = Intent(
                context,
                MessageActivity::class.java
            )
            intent.putExtra(
                "conversation_id",
                conversationId
            )
            if (forwardedAttachmentId != null) {
                intent.putExtra(
                    "forwarded_attachment_id",
                    forwardedAttachmentId
                )
            }
            if (forwardedAttachmentUri != null) {
                intent.putExtra(
                    "forwarded_attachment_uri", forwardedAttachmentUri
                )
            }
            if (forwardedMessage != null) {
                intent.putExtra(
                    "forwarded_message", forwardedMessage
                )
            }

            if (forwardedMessageIds != null) {
                // The ids are copied into an ArrayList so any list type can be put as an extra.
                intent.putIntegerArrayListExtra(
                    "forwarded_message_ids",
                    ArrayList(forwardedMessageIds)
                )
            }
            // searchData.first goes under "search_position" and searchData.second under
            // "search_content"; both are left out when no search data is given.
            if (searchData != null) {
                intent.putExtra(
                    "search_position",
                    searchData.first
                )
                intent.putExtra("search_content", searchData.second)
            }
            // need_back_to_main_activity is always put, with false as the default.
            intent.putExtra("need_back_to_main_activity", needBackToMainActivity)
            // FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context,
            // FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing MessageActivity in its
            // task, and FLAG_GRANT_READ_URI_PERMISSION gives the target read access to the data
            // URI set below.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_ACTIVITY_NEW_TASK
            )

            // The forwarded URI becomes the intent data, which is what the read grant applies to;
            // when mimeType is null or empty the type is taken from FileUtil.getMimeType for that
            // URI instead.
            intent.setDataAndType(
                forwardedAttachmentUri,
                if (mimeType.isNullOrEmpty()) FileUtil.getMimeType(
                    context,
                    forwardedAttachmentUri
                ) else mimeType
            )
            context.startActivity(intent)
        } else {
            STWLoggerHelper.LOGGER.w(
                Pair.create(CLASS_NAME, "openConversation"),
                "MESSAGE",
                "conversationId is null -> cannot start an exsiting conversation"
            )
        }
    }

    /**
     *
     * Display recipient detail.
     *
     * Depending on the type of conversation , opens recipient detailes (in case of oneToOne ) or recipient list (group )
     */
    suspend fun openRecipientDetail(
        context: Context,
        conversation: STWConversation?,
        showParticipantList: () -> Unit = {},
        callback: ((Boolean) -> Unit)?
    ) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "openRecipientDetail"),
            "MESSAGE",
            "openRecipientDetail"
        )

        // The callback receives false only for a missing conversation; every other path below
        // reports true.
        if (conversation == null) {
            callback?.invoke(false)
            return
        }

        // conversationType 0 is handled as one-to-one; any other value is treated as a
        // multi-recipient thread and delegated to showParticipantList.
        when (conversation.conversationType) {
            0 -> {
                val recipientOneToOne = conversation.recipientOneToOne
                if (recipientOneToOne != null) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create(CLASS_NAME, "openRecipientDetail"),
                        "MESSAGE",
                        "recipientOneToOne name = ${recipientOneToOne.displayName} "
                    )
                    // ContactUseCase receives the callback and decides what to report for a known
                    // recipient.
                    ContactUseCase.openContactDetails(context, recipientOneToOne, true, callback)
                } else {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create(CLASS_NAME, "openRecipientDetail"),
                        "MESSAGE",
                        "recipientOneToOne is null : create contact in address book "
                    )
                    val recipientOneToOnePhoneNumber =
                        conversation.recipientOneToOnePhoneNumber
                    // With no stored contact the system insert-contact screen opens, prefilled
                    // with the thread's number; when the number is empty nothing opens, yet the
                    // callback below still gets true.
                    if (!StringUtils.isEmpty(recipientOneToOnePhoneNumber)) {
                        val addContactIntent = Intent(
                            ContactsContract.Intents.Insert.ACTION,
                            ContactsContract.Contacts.CONTENT_URI
                        )
                        addContactIntent.putExtra(
                            ContactsContract.Intents.Insert.PHONE,
                            recipientOneToOnePhoneNumber
                        )
                        context.startActivity(addContactIntent)
                    }
                    callback?.invoke(true)

                }
            }
            else -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(CLASS_NAME, "openRecipientDetail"),
                    "MESSAGE",
                    "Show recipient List "
                )
                // The default showParticipantList is an empty lambda, so callers that do not pass
                // one only get the true result.
                showParticipantList.invoke()
                callback?.invoke(true)
            }
        }
    }

    /**
     * Sends a message or an attachment to multiple conversations.
     */
    fun sendToConversations(
        context: Context,
        threadIds: List<Int>? = null,
        forwardedMessage: String? = null,
        forwardedAttachmentId: Int? = null,
        forwardedAttachmentUri: Uri? = null,
        forwardedMessageIds: List<Int>? = null,
        mimeType: String? = null,
        deleteCashedFileAfterCompletion: Boolean = false,
        onDeliveryStatus: ((Int, Int) -> Unit)? = null
    ) {
        // Returns immediately while the sending runs on the application scope on Dispatchers.IO;
        // onDeliveryStatus receives success and failure counts as they arrive.
        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "sendToConversations"),
            "MESSAGE",
            "SEND messages or attachments to conversations  = $threadIds "
        )
        MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO) {
            // A null threadIds list sends nothing, and onDeliveryStatus is then never called.
            threadIds?.let {
                // Stored message ids take precedence: when they are present, forwardedMessage, the
                // attachment id, the URI, mimeType and deleteCashedFileAfterCompletion are all
                // ignored.
                if (forwardedMessageIds != null) {
                    sendMsgsAttachmentsToMultipleConversations(
                        context,
                        threadIds,
                        forwardedMessageIds,
                        onDeliveryStatus
                    )
                } else {
                    // Arguments are passed by position, and forwardedMessage and mimeType are both
                    // String?, so a change in the order of those parameters in either signature
                    // would still compile.
                    sendToMultipleConversations(
                        context,
                        threadIds, forwardedAttachmentUri,
                        forwardedMessage, mimeType, forwardedAttachmentId,
                        deleteCashedFileAfterCompletion,
                        onDeliveryStatus
                    )
                }
            }
        }
    }

    /**
     * Forwards already stored messages, identified by their ids, into each thread in threadIds.
     */
    private fun sendMsgsAttachmentsToMultipleConversations(
        context: Context,
        threadIds: List<Int>,
        forwardedMessageIds: List<Int>,
        callback: ((Int, Int) -> Unit)? = null
    ) {
        // Both counters are shared by every forwardMessages call through the single callback
        // object, and each report passes running totals; if three threads report once each, with
        // the third failing, the calls are (1,0), (2,0) and (2,1) in arrival order.
        var onSuccess = 0
        var onFailure = 0
        val completionCallback = object : CompletionCallback {
            override fun completion(messageId: Int?) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("BaseMessageActivity", "sendMsgsAttachmentsToMultipleConversations"),
                    "MESSAGE",
                    "message id ${messageId} has been forwarded successfully "
                )
                onSuccess++
                callback?.invoke(onSuccess, onFailure)
            }

            override fun error(error: MessagingError) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("BaseMessageActivity", "sendMsgsAttachmentsToMultipleConversations"),
                    "MESSAGE",
                    "error occurs when trying to forward message : ${error.message} "
                )
                onFailure++
                callback?.invoke(onSuccess, onFailure)
            }
        }

        // One forwardMessages call per thread with the full id list; the calls are not awaited, so
        // this function returns before any result arrives.
        threadIds.forEach { threadId ->
            STWMessagesApi.forwardMessages(context, threadId, forwardedMessageIds, completionCallback)
        }
    }

    /**
     * Sends a resource selected from local storage or a forwarded attachment to multiple conversations.
     */
    private suspend fun sendToMultipleConversations(
        context: Context,
        threadIds: List<Int>,
        forwardedAttachmentUri: Uri? = null,
        forwardedMessage: String? = null,
        mimeType: String? = null,
        forwardedAttachmentId: Int? = null,
        deleteCashedFileAfterCompletion: Boolean = false,
        onDeliveryStatus: ((Int, Int) -> Unit)? = null
    ) {
        withContext<Unit>(Dispatchers.IO) {
            // An attachment id already known to the messages API takes precedence over a URI, and
            // it is forwarded together with the text to every thread.
            if (forwardedAttachmentId != null) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(CLASS_NAME, "sendToMultipleConversations"),
                    "MESSAGE",
                    "forwardedAttachmentId = $forwardedAttachmentId  "
                )
                STWMessagesApi.forwardAttachmentIdToMultipleThreads(
                    threadIds, forwardedMessage, forwardedAttachmentId,
                    deleteCashedFileAfterCompletion,
                    onDeliveryStatus
                )
            } else {
                // The async block is awaited right away, so the attachment is built before
                // forwarding starts. The value returned is whatever the callback has stored by the
                // time retrieveAttachmentFromUri returns, and with a null URI it stays null, so
                // only forwardedMessage goes along.
                val jobAttachmentResult = async {
                    // The user's own contact is read and cast to STWSubscriber, then passed to the
                    // attachment builder together with the URI and mimeType.
                    val contactMe = STWContactApi.getMyContactSuspended(context) as STWSubscriber
                    var attachmentResult: Attachment? = null
                    if (forwardedAttachmentUri != null) {
                        AttachmentUtilKt.retrieveAttachmentFromUri(
                            context,
                            forwardedAttachmentUri,
                            contactMe,
                            mimeType
                        ) { attachment ->
                            attachmentResult = attachment
                        }
                    }
                    attachmentResult
                }
                STWMessagesApi.forwardAttachmentToMultipleThreads(
                    threadIds,
                    forwardedMessage,
                    jobAttachmentResult.await(),
                    deleteCashedFileAfterCompletion,
                    onDeliveryStatus
                )
            }
        }
    }

    /**
     * Creates a new group conversation with multiple recipients.
     */
    fun createNewGroupConversation(
        context: Context,
        stwContactList: List<STWContact>,
        forwardedMessage: String? = null,
        forwardedAttachmentId: Int? = null,
        forwardedAttachmentUri: Uri? = null,
        mimeType: String? = null,
        forwardedMessageIds: List<Int>? = null
    ) {
        // Guards direct callers of this public function; createOrOpenConversation never passes an
        // empty list here.
        if (stwContactList.isEmpty()) {
            STWLoggerHelper.LOGGER.i(
                Pair.create(CLASS_NAME, "createNewGroupConversation"),
                "MESSAGE",
                "contact list is null or empty -> cannot start a new conversation"
            )
            return
        }
        // The creation screen receives the contacts and any forwarded content, using the same
        // extra keys as openConversation.
        val intent =
            Intent(context, CreateConversationActivity::class.java)

        STWLoggerHelper.LOGGER.i(
            Pair.create(CLASS_NAME, "createNewGroupConversation"),
            "MESSAGE",
            "singleIds = $stwContactList"
        )
        // The whole list is copied into an ArrayList and put as a parcelable list extra under
        // "contacts", which requires STWContact to be Parcelable.
        intent.putParcelableArrayListExtra(
            "contacts",
            ArrayList(stwContactList)
        )

        if (forwardedAttachmentId != null) {
            intent.putExtra(
                "forwarded_attachment_id",
                forwardedAttachmentId
            )
        }
        if (forwardedAttachmentUri != null) {
            intent.putExtra(
                "forwarded_attachment_uri", forwardedAttachmentUri
            )
        }
        if (forwardedMessage != null) {
            intent.putExtra(
                "forwarded_message", forwardedMessage
            )
        }

        if (forwardedMessageIds != null) {
            // The ids are copied into an ArrayList here as in openConversation.
            intent.putIntegerArrayListExtra(
                "forwarded_message_ids",
                ArrayList(forwardedMessageIds)
            )
        }
        // Same flags as openConversation: a new task for non-Activity contexts, clear-top for an
        // existing instance, and read access to the forwarded URI.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_ACTIVITY_NEW_TASK
        )

        // The forwarded URI is set as data with an explicit or derived MIME type, so the read
        // grant covers it; a null URI leaves the data empty.
        intent.setDataAndType(
            forwardedAttachmentUri,
            if (mimeType.isNullOrEmpty()) FileUtil.getMimeType(context, forwardedAttachmentUri) else mimeType
        )
        context.startActivity(intent)
    }

    fun startIntentForwardByEmail(
        activity: Activity,
        subject: String,
        body: String,
        uris: ArrayList<Uri>?
    ) {
        // ACTION_SEND_MULTIPLE is used with a text/plain type, and that type is kept even when
        // attachment URIs are added.
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.type = "text/plain"
        if (!StringUtils.isEmpty(body)) {
            // trims leading and trailing characters up to the space character
            val message = body
            // Characters with a code at or below ' ' count as blank: the loop first moves i past
            // leading blanks, then lowers maxLenght past trailing ones. For "  hi " it ends with
            // i=2 and maxLenght=3, giving "hi"; for an all-blank "  " i ends at 2 with maxLenght
            // 1, so substring(2,2) is empty.
            var maxLenght = message.length - 1
            var startFound = false
            var i = 0
            while (i <= maxLenght) {
                val c = message[if (startFound == false) i else maxLenght]
                val wasSpace = c <= ' '
                if (startFound == false) {
                    if (wasSpace == false) {
                        startFound = true
                    } else i++
                } else {
                    if (wasSpace == false) break
                    maxLenght--
                }
            }
            val finalMessage = message.substring(i, maxLenght + 1)
            intent.putExtra(Intent.EXTRA_TEXT, finalMessage)
        }
        // The map only logs each URI; its result is discarded.
        uris?.map {
            STWLoggerHelper.LOGGER.d(
                Pair.create(CLASS_NAME, "shareByMail"),
                "TAG",
                "uri = $it"
            )
        }
        // Attachments are added only when the list is non-null and non-empty, so a mail without
        // attachments carries just the subject and text.
        if (!uris.isNullOrEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }
        // The chooser is titled "Email:" and is started for a result, which reaches the activity's
        // onActivityResult with request code 1813.
        val selectorIntent = Intent.createChooser(intent, "Email:")
        activity.startActivityForResult(selectorIntent, 1813)
    }
}
