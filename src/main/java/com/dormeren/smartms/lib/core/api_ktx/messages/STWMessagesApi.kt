package com.dormeren.smartms.lib.core.api_ktx.messages

import android.content.Context
import core.SdkEnvironment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.paging.PagingConfig
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.ErrorListener
import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms.STWMeetingRoom
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.events.ObservableApi
import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CreationConversationCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWDeliveryReport
import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.ConversationSearchResult
import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.MediaFilter
import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.MessageSearchResult
import app.conversation.ConversationDataProvider
import app.conversation.MessageDataProvider
import app.loader.RecipientLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.contacts.LocalDao
import app.messaging2.MessagingRepository2
import app.messaging2.MessagingManager
import app.api.EventBus
import app.util.connectSharedChannel

object STWMessagesApi : ObservableApi(){

    /**
     * Observers registered through this API are attached to the messaging manager's event source.
     */
    override val observableManager: EventBus get() = MessagingManager

    /**
     * Loads the first page of messages; the false flag passed below is what separates it from
     * loadMoreMessages, which passes true. The timeout is in milliseconds, 10000 by default.
     */
    suspend fun loadMessages(
        context: Context,
        conversationId: Int?,
        timeout: Long = 10000
    ): ApiResult<Boolean> {
        // Shares the same underlying call as loadMoreMessages; only the third argument differs.
        return MessagingManager.loadMoreMessages(
            context,
            conversationId,
            false,
            timeout
        ) as ApiResult<Boolean>
    }

    /**
     * Loads the next page after what is already loaded, with the same default timeout of 10000
     * milliseconds.
     */
    suspend fun loadMoreMessages(
        context: Context,
        conversationId: Int?,
        timeout: Long = 10000
    ): ApiResult<Boolean> {
        // True here asks for more messages rather than the initial load.
        return MessagingManager.loadMoreMessages(
            context,
            conversationId,
            true,
            timeout
        ) as ApiResult<Boolean>
    }

    /**
     * Page size used by every paging method below when no PagingConfig is given.
     */
    private const val DEFAULT_PAGE_SIZE = 10

    /**
     * Placeholders are off, so paged lists only contain loaded items and their size grows as pages
     * arrive, ten items at a time by default.
     */
    fun getDefaultPageConfig(): PagingConfig =PagingConfig(pageSize = DEFAULT_PAGE_SIZE, enablePlaceholders = false)

    /**
     * Send a message to a conversation with direct callback
     *
     * @param context      current application context
     * @param builder      [MessageRequest.Builder] with params related to a message
     */
    fun sendMessage(
        context: Context,
        builder: MessageRequest.Builder.() -> Unit = {}){
        // The caller's lambda configures a fresh builder; with the default empty lambda the
        // request is built with the builder's own defaults.
        val messageBuilder=MessageRequest.Builder().also(builder)
    // The request is built here, once, and handed off; nothing is returned, so success or failure
    // is reported only through whatever the request carries.
    MessagingManager.sendMessage(context, messageBuilder.build())
    }

    /**
     * Send a message to a conversation with direct callback
     *
     * @param context      current application context
     * @param message      the text message
     * @param attachment   [Attachment] object
     * @param conversationId       id of the conversation in which we send the message
     * @param builder        [MessageRequest.Builder] with params related to a message
     */
    fun sendMessage(
        context: Context,
        message: String?,
        attachment: Attachment?,
        conversationId: String,
        builder: MessageRequest.Builder.() -> Unit = {}
    ) {
        // The message, attachment and conversation id given here are set first; the caller's
        // builder lambda then adds (or overrides) the other request parameters.
        val messageBuilder = MessageRequest.Builder().message(message).attachment(attachment)
            .conversationId(conversationId).also(builder)
        MessagingManager.sendMessage(context, messageBuilder.build())
    }


    /**
     * Send an attachment to multiple conversations
     *
     * @param threadIds                list of identifiers of the conversations in which we send the message
     * @param forwardedMessage         the text message
     * @param attachment               [Attachment] object
     * @param deleteCashedFileAfterCompletion  whether the cached file is deleted once the forward is completed
     * @param onDeliveryStatus         consumer notified of the delivery status
     */

    suspend fun forwardAttachmentToMultipleThreads(
        threadIds: List<Int>,
        forwardedMessage: String?,
        attachment: Attachment?,
        deleteCashedFileAfterCompletion: Boolean,
        onDeliveryStatus: ((Int, Int) -> Unit)? = null
    ) = app.messaging2.forwardAttachmentToMultipleThreads(
        threadIds,
        forwardedMessage,
        attachment,
        deleteCashedFileAfterCompletion,
        onDeliveryStatus
    )
    /**
     * Send an attachment to multiple conversations
     *
     * @param threadIds                list of identifiers of the conversations in which we send the message
     * @param forwardedMessage         the text message
     * @param attachmentId             the identifier of the attachment
     * @param deleteCashedFileAfterCompletion  whether the cached file is deleted once the forward is completed
     * @param onDeliveryStatus         consumer notified of the delivery status
     */

    suspend fun forwardAttachmentIdToMultipleThreads(
        threadIds: List<Int>,
        forwardedMessage: String?,
        attachmentId: Int,
        deleteCashedFileAfterCompletion: Boolean,
        onDeliveryStatus: ((Int, Int) -> Unit)? = null
    ) = app.messaging2.forwardAttachmentIdToMultipleThreads(
        threadIds,
        forwardedMessage,
        attachmentId,
        deleteCashedFileAfterCompletion,
        onDeliveryStatus
    )

    /**
     * Resend a message
     *
     * @param context            current application context
     * @param messageId       ID of the message
     * @param completionCallback [ErrorListener] interface to notify success or error while sending
     * @param progressChanged    consumer progressChanged to update the progress bar of sending and
     * downloading attachments
     */
    fun resendMessage(
        context: Context,
        messageId: Int?,
        completionCallback: CompletionCallback? = null,
        progressChanged: ((Int) -> Unit)? = null
    ) {
        MessagingManager.resendMessage(
            context,
            messageId,
            completionCallback,
            progressChanged
        )
    }

    /**
     * Create a video conference invitation and send it to the conversation specified
     *
     * @param context      current application context
     * @param conversationId The identifier of the conversation
     * @param title        The title of the video conference invitation
     * @param description  The description of the video conference invitation
     */
    suspend fun createAndSendVideoConferenceLink(
        context: Context,
        conversationId: Int?,
        title: String?,
        description: String?,
        startDatetimeStamp: Long? = null,
        endDateTimeStamp: Long? = null
    ) = MessagingManager.createAndSendVideoConferenceLink(
        context,
        conversationId,
        title,
        description,
        startDatetimeStamp,
        endDateTimeStamp
    )

    /**
     * Unlike createAndSendVideoConferenceLink, the meeting room is given by the caller and the
     * start and end timestamps have no default.
     */
    suspend fun sendMeetingRoomLink(
        context: Context,
        conversationId: Int?,
        meetingRoom: STWMeetingRoom,
        startDateTimestamp: Long?,
        endDateTimestamp: Long?
    ) = MessagingRepository2.sendMeetingRoomLink(
        context,
        conversationId,
        meetingRoom,
        startDateTimestamp,
        endDateTimestamp
    )

    /**
     * Confirm Ack Message to server
     *
     * @param context         current application context
     * @param messageId The identifier of the message to acknowledge
     */
    fun confirmAckMessageReception(
        context: Context,
        messageId: Int?,
        callback: OperationListener<MessagingError>?
    ) {
        // The acknowledgement goes out in the application scope; without a message id there is
        // nothing to acknowledge.
        val id = messageId ?: return
        SdkEnvironment.mApplicationCoroutineScope.launch {
            // The SDK's acknowledgement task (AcknowledgeMessageTask: AckMessagesRequest to the
            // sender, messages of the thread marked read, ack_sent set); its result reaches the
            // listener through AttachmentSyncResultCallback, which maps the SDK MessagingError.
            @Suppress("UNCHECKED_CAST")
            com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager.getInstance().confirmAckMessageReception(
                context, id.toString(),
                app.messaging2.AttachmentSyncResultCallback(callback)
                    as com.dormeren.smartms.lib.core.api.STWOperationCallback<com.dormeren.smartms.lib.core.api.messaging.MessagingError>
            )
        }
    }


    /**
     * Forward messages to a conversation
     *
     * @param context                current application context
     * @param conversationId              the identifier of the conversation in which we send the message
     * @param messageIds      IDs of the messages to forward
     * @param callback       [ErrorListener] interface to notify success or error while sending
     * @param progressChanged    consumer progressChanged to update the progress bar of sending and
     * downloading attachments
     */
    fun forwardMessages(
        context: Context,
        conversationId: Int?,
        messageIds: List<Int>,
        callback: CompletionCallback?,
        progressChanged: ((Int) -> Unit)? = null
    ) {
        MessagingManager.forwardMessage(
            context,
            conversationId,
            messageIds,
            callback,
            progressChanged
        )
    }

    /**
     * Delete a message
     *
     * @param context            current application context
     * @param messageId       ID of the message
     * @param callback [ErrorListener] interface to notify success or error while deleting the message
     *
     */
    fun deleteMessage(
        context: Context,
        messageId: Int?,
        callback: CompletionCallback?
    ) {
        MessagingManager.deleteMessage(
            context,
            messageId,
            callback
        )
    }

    /**
     * Unlike deleteMessage, this waits for the result and returns it instead of reporting through
     * a callback.
     */
    suspend fun deleteMessageForEveryOne(context: Context, messageId: Int): ApiResult<Boolean> {
        return app.messaging2.deleteMessageForEveryOne(context, messageId)
    }
    /**
     * Delete messages
     *
     * @param context            current application context
     * @param messageList       List of messages to delete
     * @param callback [ErrorListener] interface to notify success or error while deleting the message
     *
     */
    fun deleteMessages(
        context: Context,
        messageList: List<Int>,
        callback: CompletionCallback?
    ) {
        // An empty list returns at once, so the callback is never invoked in that case; callers
        // that wait on the callback must handle the empty list themselves.
        if (messageList.isEmpty()) {
            return
        }
        // Each id is deleted by a separate call sharing the same callback, so the callback can
        // fire once per message, for example three times for a list of three ids, and not once for
        // the whole batch. No deduplication is done, so a repeated id is deleted twice.
        for (i in messageList.indices) {
            deleteMessage(context, messageList[i], callback)
        }
    }


    /**
     * Marks all message in a conversation as READ
     *
     * @param context            current application context
     * @param conversationId       the id of the conversation
     */
    fun markConversationAsRead(
        context: Context,
        conversationId: Int,
        callback: OperationListener<MessagingError>?
    ) {
        MessagingManager.markConversationAsRead(
            context,
            conversationId,
            callback
        )
    }

    /**
     * Marks the list of messages as read
     *
     * @param context             current application context
     * @param messageIds       List of message ids to mark as read
     */
    fun markMessagesAsRead(
        context: Context,
        messageIds: List<Int>,
        callback: OperationListener<MessagingError>?
    ) {
        MessagingManager.markMessagesAsRead(
            context,
            messageIds,
            callback
        )
    }

    /**
     * Get a conversation location pin message from the latest available location pin.
     */

    fun getLatestLocationPinMessage(): Flow<STWBaseMessage?> =
        MessagingManager.getLatestLocationPinMessage()





    /**
     * Enable or disable auto deletion task
     *
     * @param context          current application context
     * @param enable           the boolean value of toggle
     * @param periodInMilliSecond the period after which messages will be deleted
     */
    fun enableMessagesAutoDeletionTask(
        context: Context,
        enable: Boolean,
        periodInMilliSecond: Long? = null
    ) {
        MessagingManager.enableMessagesAutoDeletionTask(
            context,
            enable,
            periodInMilliSecond
        )
    }



    /**
     * Retreive the message auto deletion period
     *
     * @param context            current application context
     */
    fun getMessageAutoDeletionPeriod(context: Context) =
        MessagingManager.getMessageAutoDeletionPeriod(context)


    /**
     * Delete conversations by id
     *
     * @param context         current application context
     * @param conversationIds     the ids of the conversation to delete
     * @param callback        notified with the result of the deletion
     */
        suspend fun deleteConversations(context: Context, conversationIds: List<Int>, callback: ((Boolean) -> Unit)?) {
            // The callback is optional; when it is null the deletion still runs and its result is
            // dropped.
            MessagingManager.deleteConversations(context, conversationIds) { result -> callback?.invoke(result) }
        }


    /**
     * Get messages by conversation id
     *
     * @param context         current application context
     * @param conversationId     the id of the conversation
     * @param messagePosition    position of the message needed for querying
     */
    fun getMessagesByThreadId(
        context: Context,
        conversationId: Int,
        messagePosition: Int? = null,
        pagingConfig: PagingConfig = getDefaultPageConfig()
    ) =
        MessagingManager.getMessagesByThreadId(
            context,
            conversationId,
            messagePosition,
            pagingConfig
        )

    /**
     * Get a page of messages by conversation id
     *
     * @param context         current application context
     * @param conversationId     the id of the conversation
     * @param from           offset of the first message
     * @param pageSize       number of messages to retrieve
     * @param ascOrder       if the retrieved list is sorted in ascending order
     */
    suspend fun getMessagesByThreadId(
        context: Context,
        conversationId: Int,
        from: Int,
        pageSize: Int,
        ascOrder: Boolean = false
    ) =
        MessagingManager.getMessagesByThreadId(
            context,
            conversationId,
            from,
            pageSize,
            ascOrder
        )

    /**
     * Ascending order is off by default, so the newest messages come first unless asked otherwise.
     */
    fun getPagedMessagesByThreadId(context: Context, conversationId: Int, ascOrder:Boolean = false) =
        MessagingManager.getPagedMessagesByThreadId(context, conversationId, ascOrder)

    fun getPagedConversations(context: Context, ascOrder: Boolean = false) =
        MessagingManager.getPagedConversations(context, ascOrder)

    /** The paging source factories of the pagers (one new source per load). */
    fun getMessagesByThreadIdPagingSourceFactory(conversationId: Int, context: Context) =
        getPagedMessagesByThreadId(context, conversationId)

    fun getExternalConversationsPagingSourceFactory(context: Context) =
        getPagingSourceOfExternalConversations(context, false)

    fun getExternalConversationsFullPagingSourceFactory(context: Context) =
        getPagingSourceOfExternalConversations(context, true)


    /**
     * Get all messags by inbox type
     *
     * @param context         current application context
     * @param messageFilterTypes     list of message boxType (Inbox, Draft, Sent ...)
     * @param messagePosition    position of the message needed for querying
     */
    fun getAllMessagesByType(
        context: Context,
        messageFilterTypes: List<Int>,
        messagePosition: Int? = null,
        pagingConfig: PagingConfig = getDefaultPageConfig()
    ) =
        MessagingManager.getAllMessagesByType(
            context,
            messageFilterTypes,
            messagePosition,
            pagingConfig
        )

    /**
     * Get all messags by conversation id
     *
     * @param context            current application context
     * @param conversationId    the id of the conversation
     * @param messageFilterTypes     list of message boxType (Inbox, Draft, Sent ...)
     * @param messagePosition    position of the message needed for querying
     */
    fun getMessagesByTypeInConversation(
        context: Context,
        conversationId: Int,
        messageFilterTypes: List<Int>,
        messagePosition: Int? = null,
        pagingConfig: PagingConfig = getDefaultPageConfig()
    ) =
        MessagingManager.getMessagesByType(
            context,
            messageFilterTypes,
            conversationId,
            messagePosition,
            pagingConfig
        )

    /**
     * handle Draft message
     *
     * @param context           current application context
     * @param conversationId    the id of the conversation
     * @param text				 	the text message
     * @param attachment         [Attachment] object
     * @param isFromNfc       boolean to mark the message as coming from a tag NFC
     */

    fun handleDraftMessage(
        context: Context,
        conversationId: Int?,
        text: String? = null,
        attachment: Attachment? = null,
        isFromNfc: Boolean = false,
        callback: CompletionCallback?
    ) {
        MessagingManager.handleDraftMessage(
            context,
            conversationId,
            text,
            attachment,
            isFromNfc,
            callback
        )
    }

    /**
     * get Message by message id
     *
     * @param context            current application context
     * @param messageId      id of the message
     */
    suspend fun getMessageByMessageId(context: Context, messageId: Int?): STWBaseMessage? =
        MessageDataProvider.getMessageByMessageId(
            context,
            messageId
        )

    /*
    * get draft message
    *
    * @param context           current application context
    * @param conversationId    the id of the conversation
    *
     */

    suspend fun getDraftMessageByConversationId(context: Context, conversationId: Int?)=
    MessagingManager.getDraftMessageByConversationId(context, conversationId)
    fun flowSearchConversations(
        context: Context,
        query: String? = null,
        onlyUnread: Boolean = false,
        ascOrder: Boolean = false,
        limit: Int = 100
    )= MessagingManager.flowSearchConversations(
        context,
        query,
        onlyUnread,
        ascOrder,
        limit
    )



    fun flowSearchMessages(
        context: Context,
        query: String? = null,
        contactQuery: String? = null,
        mediaFilter: MediaFilter = MediaFilter.None,
        ascOrder: Boolean = false,
        limit: Int = 100,
    )= MessagingManager.flowSearchMessages(
        context,
        query,
        contactQuery,
        mediaFilter,
        ascOrder,
        limit
    )

    /**
     * Search for conversations
     *
     * @param context          current application context
     * @param query            the key to search for
     * @param onlyUnread       only unread conversations
     * @param ascOrder         if the retrieved list is sorted in ascending order
     * @param limit            maximum number of results
     */
    suspend fun searchConversations(
        context: Context,
        query: String? = null,
        onlyUnread: Boolean = false,
        ascOrder: Boolean = false,
        limit: Int = 100
    ): List<ConversationSearchResult> =
        ConversationDataProvider.searchConversations(
            context,
            query,
            onlyUnread,
            ascOrder,
            limit
        ) ?: emptyList()

    /**
     * Search for messages
     *
     * @param context          current application context
     * @param query            the content to search for
     * @param contactQuery     the contact to search for
     * @param mediaFilter      the media type to filter on
     * @param limit            maximum number of results
     */
    suspend fun searchMessages(
        context: Context,
        query: String? = null,
        contactQuery: String? = null,
        mediaFilter: MediaFilter = MediaFilter.None,
        ascOrder: Boolean = false,
        limit: Int = 100
    ): List<MessageSearchResult> =
        ConversationDataProvider.searchMessages(
            context,
            query,
            contactQuery,
            mediaFilter,
            ascOrder,
            limit
        )


    /**
     * get message position
     *
     * @param context             current application context
     * @param messageServerDate The timestamp of the message on the server
     * @param threadId     the id of the conversation
     */
    fun getMessagePosition(
        context: Context,
        messageServerDate: String,
        threadId: String
    ): Int {
        // Ids and server date are passed as strings here, unlike the conversation-based variant,
        // which takes an integer id.
        return LocalDao.getMessagePosition(
            messageServerDate,
            threadId
        )
    }

    /**
    * get message position in conversation
    *
    * @param context             current application context
    * @param conversationId     the id of the conversation
    * @param messageServerDate The timestamp of the message on the server
     */
    suspend fun getMessagePositionInConversation(
        context: Context,
        conversationId: Int,
        messageServerDate: String?
    ): Int =
        withContext(Dispatchers.IO) {
            LocalDao.getMessagePosition(messageServerDate, conversationId.toString())
        }

    /**
     * get message by message id as live data
     *
     * @param context             current application context
     * @param messageId       The id of message
     */
    fun getMessageByMessageIdAsLiveData(context: Context, messageId: Int) =
        MessagingManager.getMessageByMessageIdAsLiveData(context, messageId)

    /**
     * get All Conversations
     *
     * @param context              current application context
     */

    fun getConversations(context: Context, pagingConfig: PagingConfig = getDefaultPageConfig()) =
            MessagingManager.getConversations(
                context, pagingConfig
            )

    /**
     * get a page of conversations
     *
     * @param context              current application context
     * @param from                 offset of the first conversation
     * @param pageSize             number of conversations to retrieve
     * @param ascOrder             if the retrieved list is sorted in ascending order
     */
    suspend fun getConversations(
        context: Context,
        from: Int,
        pageSize: Int,
        ascOrder: Boolean = false
    ) =
        MessagingManager.getConversations(
            context,
            from,
            pageSize,
            ascOrder
        )

    /**
     * Create a conversation with direct callback
     *
     * @param context        current application context
     * @param conversationName       the name of the conversation
     * @param conversationType    one of the following [.ONE_TO_ONE_CONVERSATION] or
     * [.GROUP_CONVERSATION]
     * @param recipients      List of recipient ids
     * @param isAvailableOnlyRecipients  if the conversation is only created for the OffDuty recipients
     * @param callback [CreationConversationCallback] interface to notify onSUccess or onError
     * while creating a conversation
     */
    fun createConversation(
        context: Context,
        conversationName: String?,
        conversationType: Int,
        recipients: List<STWRecipient>,
        isAvailableOnlyRecipients: Boolean,
        callback: CreationConversationCallback?
    ) {
        MessagingManager.createConversation(
            context,
            conversationName,
            conversationType,
            recipients,
            isAvailableOnlyRecipients,
            callback
        )
    }

    /**
     *  Returns the number of FAVORITE conversation to check with
     * (Should combine this with the MAX LIMITE OF FAVORITE)
     *  whether the user has got a limit to adhere with
     * @param context        current application context
     */
    fun countFavoriteConversations(context: Context): Int =
        MessagingManager.getNumberOfFavoriteConversations(context)


    /**
     * Returns  MAX LIMITE OF FAVORITE Conversation count stored in the Settings
     * @param context current application context
     *
     * (Should combine this with number of Favorite conversations)
     * whether the user has got a limit to adhere with
     */
    fun getLimitOfFavoritesConversations(context: Context): Int =
        MessagingManager.getMAxLimitOfFavoriteConversations(context)


    val limitOfForwardConversations: Int
        @JvmName("limitOfForwardConversationsProperty") get() = getLimitOfForwardConversations()

    /** Adds or removes the conversations from the favorites; the manager's result. */
    suspend fun addOrRemoveFavoritesConversations(context: Context, conversations: List<STWConversation>) =
        MessagingManager.addOrRemoveConversationsFavorites(context, conversations)

    /** Hands the deletion result to the caller's callback. */
    fun invokeDeleteConversationsCallback(callback: ((Boolean) -> Any?)?, deleted: Boolean) {
        callback?.invoke(deleted)
    }

    /** Hands a feature subscription's Disposable to the caller's getDisposable. */
    fun invokeFeatureDisposableCallback(getDisposable: ((Disposable) -> Any?)?, disposable: Disposable) {
        getDisposable?.invoke(disposable)
    }

    /**
     * Returns  MAX LIMITE OF FORWARDED Conversation count stored in the Settings
     */
    fun getLimitOfForwardConversations(): Int =
        MessagingManager.getMAxLimitOfForwardConversations()


    /**
     * Search for conversations
     *
     * @param context          current application context
     * @param searchKey          the key to search for
     */
    fun searchAllConversationsAsLiveData(context: Context, searchKey: String) =
        MessagingManager.searchAllConversationsAsLiveData(
            context,
            searchKey
        )


    /**
     * Search for conversations
     *
     * @param context          current application context
     * @param searchKey          the key to search for
     */

    fun searchAllConversationsAsPagingData(
        context: Context,
        searchKey: String,
        pagingConfig: PagingConfig = getDefaultPageConfig()
    ) =
        MessagingManager.searchAllConversationsAsPagingData(
            context,
            searchKey,
            pagingConfig
        )



    fun liteSearchAllCompanyConversationAsPagingData(
        context: Context,
        searchKey: String
    ) =
        MessagingManager.liteSearchAllCompanyConversationAsPagingData(
            context,
            searchKey
        )

    /**
     * Search for external conversations
     *
     * @param context          current application context
     * @param searchKey          the key to search for
     */
    suspend fun searchExternalConversations(
        context: Context,
        searchKey: String,
        from: Int,
        pageSize: Int,
        ascOrder: Boolean = false
    ) =
        MessagingManager.searchExternalConversations(
            context,
            searchKey,
            from,
            pageSize,
            ascOrder
        )

    /**
     * Search for external conversations
     *
     * @param context          current application context
     * @param searchKey          the key to search for
     */

    fun searchExternalConversationsAsLiveData(context: Context, searchKey: String) =
        MessagingManager.searchExternalConversationsAsLiveData(
            context,
            searchKey
        )


    /**
     * Search for external conversations
     *
     * @param context          current application context
     * @param searchKey          the key to search for
     */
    fun searchExternalConversationsAsPagingData(
        context: Context,
        searchKey: String,
        pagingConfig: PagingConfig = getDefaultPageConfig()
    ) =
        MessagingManager.searchExternalConversationsAsPagingData(
            context,
            searchKey,
            pagingConfig
        )

    /**
     * Search for external conversations
     *
     * @param context          current application context
     * @param searchKey          the key to search for
     * @param ascOrder           if the retrieved list is sorted in ascending order
     */
    fun searchExternalConversationsAsPagingSource(
        context: Context,
        searchKey: String,
        ascOrder: Boolean = false
    ) =
        MessagingManager.searchExternalConversationsAsPagingSource(
            context,
            searchKey,
            ascOrder
        )

    /**
     * Retrieve external conversations as a paging source
     *
     * @param context          current application context
     * @param withFullData     if the conversations are loaded with their full data
     * @param ascOrder         if the retrieved list is sorted in ascending order
     */
    fun getPagingSourceOfExternalConversations(
        context: Context,
        withFullData: Boolean = false,
        ascOrder: Boolean = false
    ) =
        MessagingManager.getPagingSourceOfExternalConversations(
            context,
            withFullData,
            ascOrder
        )

    /**
     * get conversation By Id
     *
     * @param context         current application context
     * @param conversationId  id of the conversation
     */

    suspend fun getConversationById(context: Context, conversationId: Int?) =
        MessagingManager.getConversationById(context, conversationId)

    /**
     * get conversation By Id as a flow
     *
     * @param context         current application context
     * @param conversationId  id of the conversation
     */

    fun getConversationByIdAsFlow(context: Context, conversationId: Int): Flow<STWConversation> =
        MessagingManager.getConversationByIdAsFlow(context, conversationId)


    /**
     * Although this is a suspend function, it returns a Flow, which yields null while no
     * conversation matches the given group id.
     */
    suspend fun getConversationByConversationGroupId(context: Context, conversationGroupId: String): Flow<STWConversation?> =
        MessagingManager.getConversationByConversationGroupId(context, conversationGroupId)

    /**
     * get conversation By Id as a live data
     *
     * @param context         current application context
     * @param conversationId  id of the conversation
     */
    fun getConversationByIdAsLiveData(context: Context, conversationId: Int) =
        MessagingManager.getConversationByIdAsLiveData(context, conversationId)

    /**
     * Retreive all the admins in a conversation as a flow
     *
     * @param context          current application context
     * @param conversationId            the id of the conversation to get the admins from
     */
    fun getAdminsOfConversationAsFlow(context: Context, conversationId: Int) =
        MessagingManager.getAdminsOfConversationAsFlow(context, conversationId)


    /**
     * Retreive all the admins in a conversation as a liveData
     *
     * @param context          current application context
     * @param conversationId            the id of the conversation to get the admins from
     */
    fun getAdminsOfConversationAsLiveData(context: Context, conversationId: Int) =
        MessagingManager.getAdminsOfConversationAsLiveData(context, conversationId)

    /**
     * Retrieve conversations by contact Group id
     *
     * @param context         current application context
     * @param groupContactId  the recipient group id to search for
     */
    suspend fun getConversationsByGroupContactId(
        context: Context,
        groupContactId: String,
        from: Int,
        pageSize: Int,
        ascOrder: Boolean = false
    ) =
        ConversationDataProvider.getConversationsByGroupContactId(
            context,
            groupContactId,
            from,
            pageSize,
            ascOrder
        )


    /**
     * Retrieve conversations by contact Group id
     *
     * @param context         current application context
     * @param groupContactId  the recipient group id to search for
     */
    fun getPagingConversationByGroupContactId(
        context: Context,
        groupContactId: String,
        pagingConfig: PagingConfig = getDefaultPageConfig()
    ) =
        getPagingConversationByGroupContactId(
            context,
            groupContactId,
            pagingConfig,
            false
        )


    /**
     * Retrieve conversations by contact Group id
     *
     * @param context         current application context
     * @param groupContactId  the recipient group id to search for
     */
    fun getPagingConversationByGroupContactId(
        context: Context,
        groupContactId: String,
        pagingConfig: PagingConfig = getDefaultPageConfig(),
        isSortedByFavorite: Boolean = false
    ) =
        MessagingManager.getPagingConversationByGroupContactId(
            context,
            groupContactId,
            pagingConfig,
            isSortedByFavorite
        )


    /**
     * Search for conversations
     *
     * @param context         current application context
     * @param searchKey       the key to search for
     */
    fun liteSearchConversationAsPagingData(
        context: Context,
        searchKey: String,
        pagingConfig: PagingConfig = getDefaultPageConfig()
    ) =
        liteSearchConversationAsPagingData(
            context,
            searchKey,
            pagingConfig,
            false
        )


    /**
     * Search for conversations
     *
     * @param context         current application context
     * @param searchKey       the key to search for
     */
    fun liteSearchConversationAsPagingData(
        context: Context,
        searchKey: String,
        pagingConfig: PagingConfig = getDefaultPageConfig(),
        isSortedByFavorite: Boolean = false
    ) =
        MessagingManager.liteSearchConversationAsPagingData(
            context,
            searchKey,
            pagingConfig,
            isSortedByFavorite
        )

    /**
    * Retrieve number of conversations by group contact id
    *
    * @param context  current application context
    * @param groupContactId  the group contact id to search for the conversations related to
     */
    fun getNumberOfConversationsForRecipientGroupId(
        context: Context,
        groupContactId: String
    ): Int = MessagingManager.getNumberOfConversationsForRecipientGroupId(
        context,
        groupContactId
    )


    /**
     * Retrieve a new instance of a [STWConversation] from the provided contact
     *
     * @param context        current application context
     * @param recipient the contact to search the conversation with
     */

    suspend fun getConversationBySingleContact(
        context: Context,
        recipient: STWContact
    ): STWConversation? {
        return ConversationDataProvider.getConversationBySingleContact(context, recipient)
    }

    /**
     * Retrieve a new instance of a [STWConversation] from the provided contact
     *
     * @param context        current application context
     * @param recipient the contact to search the conversation with
     */
    suspend fun getConversationBySingleContact(
        context: Context,
        recipient: STWSingleContact
    ): STWConversation? {
        return ConversationDataProvider.getConversationBySingleContact(context, recipient)
    }

    /**
     * Retrieve a new instance of a [STWConversation] from the provided contact
     *
     * @param context        current application context
     * @param recipient the contact to search the conversation with
     * @param completion     notified with the found conversation
     */
    fun getConversationBySingleContact(
        context: Context,
        recipient: STWContact?,
        completion: (STWConversation?) -> Unit
    ) {
        // Runs on the application-wide coroutine scope, so the lookup outlives the caller's screen
        // and the completion can be invoked after the caller is gone; the thread the completion
        // runs on is set by that scope's dispatcher.
        SdkEnvironment.mApplicationCoroutineScope.launch {
            // The completion receives null when no conversation is found, and may also be given a
            // null contact as input, which the suspend overloads do not accept.
            completion(ConversationDataProvider.getConversationBySingleContact(context, recipient))
        }
    }

    /**
     * Remove the contact from the conversation
     *
     * @param context        current application context
     * @param conversationId		 The id of the conversation
     * @param user   The contact to remove
     */
    suspend fun removeMemberFromConversation(
        context: Context,
        conversationId: Int,
        user: STWRecipientSingle,
        timeout: Long = 10000
    ) =
        MessagingManager.removeRecipientFromConversation(
            context,
            conversationId,
            user,
            timeout
        )

    /**
     * Remove groups from the conversation
     *
     * @param context        current application context
     * @param conversationId		 The id of the conversation
     * @param groups        The groups to remove
     */
    suspend fun removeGroupsFromConversation(
        context: Context,
        conversationId: Int,
        groups: List<STWRecipientGroup>,
        timeout: Long = 10000
    ) =
        MessagingManager.removeGroupsFromConversation(
            context,
            conversationId,
            groups,
            timeout
        )


    /**
     * Retrieve a new instance of a [STWConversation] store in the database
     *
     * @param context           current application context
     * @param withFullData      if the conversations are loaded with their full data
     * @param ascOrder          if the retrieved list is sorted in ascending order
     */
    fun getPagingSourceOfCompanyConversations(
        context: Context,
        withFullData: Boolean = false,
        ascOrder: Boolean = false
    ) =
        MessagingManager.getPagingSourceOfCompanyConversations(
            context,
            withFullData,
            ascOrder
        )



    /**
     * Retrieve a new instance of a [STWConversation] from the database
     *
     * @param context current application context
     * @param withFullData          if the conversations are loaded with their full data
     * @param from          offset of the first conversation
     * @param pageSize           number of rows per page
     * @param ascOrder           if the retrieved list is sorted in ascending order
     */
    suspend fun getCompanyConversations(
        context: Context,
        withFullData: Boolean = false,
        from: Int,
        pageSize: Int,
        ascOrder: Boolean = false
    ) = MessagingManager.getCompanyConversations(
        context,
        withFullData,
        from,
        pageSize,
        ascOrder
    )


    /**
     * Retrieve a new instance of a [STWConversation] from the database
     *
     * @param context current application context
     * @param withFullData          if the conversations are loaded with their full data
     */
    fun getCompanyConversations(
        context: Context,
        withFullData: Boolean = false,
        pagingConfig: PagingConfig = getDefaultPageConfig()
    ) = getCompanyConversations(
        context,
        withFullData,
        pagingConfig,
        false
    )


    /**
     * Retrieve a new instance of a [STWConversation] from the database
     *
     * @param context current application context
     * @param withFullData          if the conversations are loaded with their full data
     * @param isSortedByFavorite           If the retreived list of conversations is sorted by favorties
     */
    fun getCompanyConversations(
        context: Context,
        withFullData: Boolean = false,
        pagingConfig: PagingConfig = getDefaultPageConfig(),
        isSortedByFavorite: Boolean = false
    ) = MessagingManager.getCompanyConversations(
        context,
        withFullData,
        pagingConfig,
        isSortedByFavorite
    )

    /**
     * Retrieve external conversations from the database
     *
     * @param context current application context
     * @param withFullData          if the conversations are loaded with their full data
     * @param from          offset of the first conversation
     * @param pageSize           number of rows per page
     * @param ascOrder           if the retrieved list is sorted in ascending order
     */
    suspend fun getExternalConversations(
        context: Context,
        withFullData: Boolean = false,
        from: Int,
        pageSize: Int,
        ascOrder: Boolean = false
    ) = MessagingManager.getExternalConversations(
        context,
        withFullData,
        from,
        pageSize,
        ascOrder
    )


    /**
     * Retrieve external conversations from the database
     *
     * @param context current application context
     * @param withFullData          if the conversations are loaded with their full data
     * @param pagingConfig          the paging configuration
     */
    fun getExternalConversations(
        context: Context,
        withFullData: Boolean = false,
        pagingConfig: PagingConfig = getDefaultPageConfig()
    ) = MessagingManager.getExternalConversations(
        context,
        withFullData,
        pagingConfig
    )


    /**
     * Search for conversations of type Company
     *
     * @param context             current application context
     * @param searchKey           the key to search for
     * @param withAttachment            Only conversations that contain  an attachment
     */

    fun searchConversationsByTypeAsPagingData(
        context: Context,
        searchKey: String,
        withAttachment: Boolean,
        pagingConfig: PagingConfig = getDefaultPageConfig()
    ) =
        MessagingManager.searchConversationsByTypeAsPagingData(
            context,
            searchKey,
            withAttachment,
            pagingConfig
        )

    /**
     * Search for conversations of type Company
     *
     * @param context             current application context
     * @param searchKey           the key to search for
     * @param withAttachment            Only conversations that contain  an attachment
     */
    fun searchConversationsByTypeAsLiveData(
        context: Context,
        searchKey: String,
        withAttachment: Boolean
    ) =
        MessagingManager.searchConversationsByTypeAsLiveData(
            context,
            searchKey,
            withAttachment
        )


    /**
     * Search for conversations of type Company
     *
     * @param context          current application context
     * @param searchKey          the key to search for
     */

    fun searchOfCompanyConversationsAsPagingSource(
        context: Context,
        searchKey: String,
        withAttachment: Boolean = false,
        ascOrder: Boolean = false
    ) =
        MessagingManager.searchOfCompanyConversationsAsPagingSource(
            context,
            searchKey,
            withAttachment,
            ascOrder
        )


    /**
     * Search for company conversations
     *
     * @param context          current application context
     * @param searchKey          the key to search for
     */

    fun searchCompanyConversationsAsLiveData(context: Context, searchKey: String) =
        MessagingManager.searchCompanyConversationsAsLiveData(
            context,
            searchKey
        )


    /**
     * Search for company conversations
     *
     * @param context          current application context
     * @param searchKey          the key to search for
     */
    fun searchCompanyConversationsAsPagingData(
        context: Context,
        searchKey: String,
        pagingConfig: PagingConfig = getDefaultPageConfig()
    ) =
        MessagingManager.searchCompanyConversationsAsPagingData(
            context,
            searchKey,
            pagingConfig
        )


    /**
     * Search for company conversations
     *
     * @param context          current application context
     * @param searchKey          the key to search for
     */
    suspend fun searchCompanyConversations(
        context: Context,
        searchKey: String,
        withAttachment: Boolean = false,
        from: Int,
        pageSize: Int,
        ascOrder: Boolean = false
    ) =
        MessagingManager.searchCompanyConversations(
            context, searchKey, withAttachment, from,
            pageSize, ascOrder
        )


    /**
     * Invite a contact to a conversation
     *
     * @param context        current application context
     * @param conversationId		 The id of the conversation
     * @param recipients        the list of the contact to add
     */
    suspend fun inviteParticipantToConversation(
        context: Context,
        conversationId: Int,
        recipients: List<STWRecipient>,
        timeout: Long = 10000
    ) =
        MessagingManager.inviteParticipantToConversation(
            context,
            conversationId,
            recipients,
            timeout
        )

    /**
     * Retreive the groups in a conversation
     *
     * @param conversationId the id of the conversation to get the groups from
     */
    suspend fun getGroupsInConversation(
        context: Context,
        conversationId: Int,
        from: Int? = null,
        pageSize: Int? = null
    ) = ConversationDataProvider.getGroups(
        context,
        conversationId,
        pageSize,
        from
    )

    /**
     * Retreive the groups in a conversation as a flow
     *
     * @param conversationId the id of the conversation to get the groups from
     */
    fun getGroupsOfConversationAsFlow(context: Context, conversationId: Int) =
        MessagingManager.getGroupsOfConversationAsFlow(context, conversationId)

    /**
     * Retreive the groups in a conversation as a liveData
     *
     * @param conversationId the id of the conversation to get the groups from
     */
    fun getGroupsOfConversationAsLiveData(context: Context, conversationId: Int) =
        ConversationDataProvider.getGroupsOfConversationAsLiveData(conversationId, context)


    /**
     * Retrieve recipients in a conversation
     *
     * @param context         current application context
     * @param conversationId  selected conversation to retrieve recipients from
     */
    suspend fun getRecipientsInConversation(context: Context, conversationId: Int) =
        ConversationDataProvider.getRecipientsInConversation(context, conversationId)

    /**
     * Retrieve recipients in a conversation as a flow
     *
     * @param context         current application context
     * @param conversationId  selected conversation
     */
    fun getRecipientsInConversationAsFlow(context: Context, conversationId: Int) =
        MessagingManager.getRecipientsInConversationAsFlow(context, conversationId)

    /**
     * Retrieve recipients in a conversation as a live data
     *
     * @param context         current application context
     * @param conversationId  selected conversation
     */
    fun getRecipientsInConversationAsLiveData(context: Context, conversationId: Int) =
        MessagingManager.getRecipientsInConversationAsLiveData(context, conversationId)


    /**
     * get contacts in a conversation
     *
     * @param context         current application context
     * @param conversationId  selected conversation
     */
    suspend fun getContactsInConversation(context: Context, conversationId: Int): List<STWContact?> =
        ConversationDataProvider.getContactsInConversation(
            context,
            conversationId
        )


    /**
     * Get contacts for a conversation
     *
     * @param context         current application context
     * @param conversationId  identifier of the selected conversation to retrieve contacts from
     */
    suspend fun getContactsForConversation(context: Context, conversationId: Int)=
        ConversationDataProvider.getContactsForConversation(
            context,
            conversationId
        )


    /**
     * Retrieve all singleContacts in a conversation
     *
     * @param context current application context
     * @param conversationId          the id of the conversation
     * @param from           offset of the first contact
     * @param pageSize           number of contacts to retrieve
     */
    suspend fun getSingleContactsInConversation(
        context: Context,
        conversationId: Int,
        from: Int? = null,
        pageSize: Int? = null
    ): List<STWSingleContact?> =
        ConversationDataProvider.getContactsInConversation(
            context,
            conversationId,
            pageSize,
            from
        ).filterIsInstance<STWSingleContact>()

    /**
     * Retrieve the regular admins of a group
     *
     * @param context         current application context
     * @param conversationId         identifier of the selected conversation to retrieve recipients from
     * @param from           offset of the first admin
     * @param pageSize       number of admins to retrieve
     */
    suspend fun getRegularAdminsOfConversation(
        context: Context,
        conversationId: Int,
        from: Int? = null,
        pageSize: Int? = null
    ): List<STWContact?> =
        ConversationDataProvider.getRegularAdminsOfConversation(
            context,
            conversationId,
            from,
            pageSize
        )


    /**
     * Retrieve all the singleContact in a conversation as a flow
     *
     * @param context         current application context
     * @param conversationId  selected conversation
     */
    fun getSingleContactsOfConversationAsFlow(context: Context, conversationId: Int): Flow<MutableList<STWSingleContact?>> =
        ConversationDataProvider.getSingleContactsOfConversationAsFlow(
            conversationId,
            context
        )


    /**
     * Retrieve all the singleContact in a conversation as a live data
     *
     * @param context         current application context
     * @param conversationId  selected conversation
     */
    fun getSingleContactsOfConversationAsLiveData(context: Context, conversationId: Int): LiveData<MutableList<STWSingleContact?>> =
        ConversationDataProvider.getSingleContactsOfConversationAsLiveData(
            conversationId,
            context
        )


    /**
     * Get the delivery report list of a message
     *
     * @param context          current application context
     * @param messageId        messageId for which you want to get the list of deliveries
     * @param from        offset of the first delivery report
     * @param pageSize        number of delivery reports to retrieve
     * @param ascOrder        if the retreived list of delivery is sorted
     */
    suspend fun getDeliveryReportListByMessageId(
        context: Context,
        messageId: String,
        from: Int? = null,
        pageSize: Int? = null,
        ascOrder: Boolean = true
    ) : List<STWDeliveryReport?>? {
        // From, page size and order are passed through as given; null from and page size leave the
        // range to the provider. Ascending order is the default here, unlike most listing methods
        // in this class.
        return RecipientLoader.fetchRecipients(
            context, messageId,
            from,
            pageSize,
            ascOrder
        )
    }



    /**
     * Get the delivery report list of a message as a liveData
     *
     * @param context          current application context
     * @param messageId        messageId for which you want to get the list of deliveries
     * @param states        list of states ( RECEIVED_DEPARTMENT = 1, SENT = 2, READ = 3,RECEIVED = 4, SENDING = 5, CREATED = 6,FAILED=7,EXPIRED=8, PENDING=9)
     *
     */
    fun getDeliveryReportListByMessageIdAndStateAsLiveData(
        context: Context,
        messageId: String,
        vararg states: Int
    ) : LiveData<List<STWDeliveryReport?>?>{

         // The states are spread back into a vararg, so calling it with no states passes an empty
         // set of states.
         return MessagingManager.getDeliveryReportListByMessageIdAndStateAsLiveData(
             context,
             messageId,
             *states
         )
    }

    /**
     * Get the delivery report list of a message as a liveData
     *
     * @param context          current application context
     * @param messageId        messageId for which you want to get the list of deliveries
     *
     */
    fun getDeliveryReportListByMessageIdAsLiveData(context: Context, messageId: String) : LiveData<List<STWDeliveryReport?>?>{

        return MessagingManager.getDeliveryReportListByMessageIdAsLiveData(
            context,
            messageId
        )
    }

    /**
     * Add or remove a list of conversations to Favorites
     *
     * @param conversations			The list of conversations
     */
    suspend fun addOrRemoveConversationsFavorites(context: Context, conversations: List<STWConversation>) {
       // Suspends until the favorites update returns; whether each conversation is added or
       // removed is decided downstream, not here.
       MessagingManager.addOrRemoveConversationsFavorites(
            context,
            conversations
        )
    }

    /**
     * Mute a conversation
     *
     * @param threadId			 The id of the conversation
     * @param isMuted   the boolean value of toggle
     */
    suspend fun muteUnMuteConversation(context: Context, threadId: Int, isMuted: Boolean) =
        MessagingManager.muteUnMuteConversation(
            context,
            threadId,
            isMuted
        )

    /**
     * check if muting a conversation is enabled
     *
     * @param context          current application context
     */
    fun isMuteUnMuteConversationEnabled(context: Context) =
        MessagingManager.isMuteUnMuteConversationEnabled(context)

    /**
     * Promote contacts to admins
     *
     * @param context		 current application context
     * @param conversationId The id of the conversation
     * @param users  the admins to promote
     */
    suspend fun assignAdminsToConversation(
        context: Context,
        conversationId: Int,
        users: List<STWRecipientSingle>,
        timeout: Long = 10000
    ) =
        MessagingManager.assignAdministrators(
            context,
            conversationId,
            users,
            timeout
        )

    /**
     * Demoting admins to contacts
     *
     * @param context		 current application context
     * @param conversationId			The id of the conversation
     * @param users  the admins to demote
     */
    suspend fun removeAdminFromConversation(
        context: Context,
        conversationId: Int,
        users: List<STWRecipientSingle>,
        timeout: Long = 10000
    ) =
        MessagingManager.removeAdministrators(
            context,
            conversationId,
            users,
            timeout
        )


    /**
     * Change the name of a conversation
     *
     * @param context          current application context
     * @param conversationId			The id of the conversation
     * @param newConversationName  the new conversation name
     */
    suspend fun changeGroupName(context: Context, conversationId: Int, newConversationName: String?, timeout: Long = 10000) =
        MessagingManager.changeConversationName(
            context,
            conversationId,
            newConversationName ?: "",
            timeout
        )

    /**
     * Leave a group conversation
     *
     * @param context          current application context
     * @param conversationId			The id of the conversation
     */
    suspend fun leaveGroupConversation(context: Context, conversationId: Int, timeout: Long = 10000) =
        MessagingManager.leaveGroupConversation(
            context,
            conversationId,
            timeout
        )

    /**
     * Close a group conversation
     *
     * @param context          current application context
     * @param conversationId			The id of the conversation
     */
    suspend fun closeGroupConversation(context: Context, conversationId: Int, timeout: Long = 10000) =
        MessagingManager.closeConversation(
            context,
            conversationId,
            timeout
        )


    // Current value of the feature matching the given change event name
    private fun getAllowedFeatures(featureName: String): Boolean {
        // Maps a feature change event name to the current value of that feature, read through the
        // application-wide context rather than a caller's context. Any name not listed here yields
        // false, so a new event name must be added both here and in whatever emits it, or flows
        // built from it start out as false.
        return when (featureName) {
            "settings.read.receipt.status.changed" ->
                isMessageReadConfirmationAllowed(SdkEnvironment.sdkState.context)
            "settings.ack.allow.changed" ->
                isMessageAckAllowed(SdkEnvironment.sdkState.context)
            "voice.mail.feature.changed" ->
                isVoiceMailAllowed(SdkEnvironment.sdkState.context)
            "everyone.message.deletion.feature.changed" ->
                isEveryoneMessageDeletionAllowed(SdkEnvironment.sdkState.context)
            else -> false
        }
    }

    fun getAllowedFeaturesAsFlow(
        featureName: String,
        coroutineScope: CoroutineScope,
        getDisposable: (Disposable) -> Unit
    ): StateFlow<Boolean> {
        // The current value is read before subscribing so the returned StateFlow has a real
        // starting value instead of a placeholder. With WhileSubscribed, the upstream subscription
        // is started only while collectors exist, and the StateFlow keeps this initial or last
        // value between collections.
        val allowedFeatures = getAllowedFeatures(featureName)
        // The disposable of the feature subscription is handed back to the caller, who owns it and
        // must dispose of it; the StateFlow's scope does not release it.
        return subscribeForFeature(featureName) { disposable -> getDisposable(disposable) }
            .stateIn(coroutineScope, SharingStarted.WhileSubscribed(), allowedFeatures)
    }

    /**
     * Same as the overload above, but the subscription is tied to the given lifecycle owner
     * instead of returning a disposable, so no manual disposal is needed from the caller.
     */
    fun getAllowedFeaturesAsFlow(
        featureName: String,
        coroutineScope: CoroutineScope,
        lifecycleOwner: LifecycleOwner
    ): StateFlow<Boolean> {
        // Read up front so collectors see the current value at once, before any change event
        // arrives.
        val allowedFeatures = getAllowedFeatures(featureName)
        // WhileSubscribed without arguments stops the upstream as soon as the last collector
        // leaves; a later collector restarts it and first sees the cached value.
        return subscribeForFeature(featureName, lifecycleOwner)
            .stateIn(coroutineScope, SharingStarted.WhileSubscribed(), allowedFeatures)
    }
    /**
     * Reads the current setting each time it is called; it is not cached here.
     */
    fun isPinConversationEnabled(context: Context): Boolean =
        MessagingManager.isAllowPinConversation(context)
    fun isMessageNotificationMuted(context: Context): Boolean =
        MessagingManager.isOffDutyMuteEnabled(context)

    /**
     * check if OFF duty is allowed
     *
     * @param context          current application context
     */
    fun isOFFDutyNotificationMessageEnabled(context: Context) =
        MessagingManager.isOFFDutyNotifMessageEnabled(context)

    /**
     * get the groups in a conversation
     *
     * @param context         current application context
     * @param conversationId  selected conversation to retrieve groups from
     */
    fun getNonSuspendGroupsInConversation(
        context: Context,
        conversationId: Int
    ): MutableList<STWGroup> = MessagingManager.getGroupsInConversationNotSuspended(
        context,
        conversationId
    )

    /**
     * get the unread conversations count as a live data
     *
     * @param context          current application context
     */
    fun getUnreadThreadCount(context: Context) =
        MessagingManager.getUnreadThreadCount(context)

    /**
     * get message deletion For Every One rights
     *
     * @param context          current application context
     */
    fun getMessageDeletionForEveryOneRights(context: Context): String =
        MessagingManager.getMessageDeletionForEveryOneRights(context)


    /**
     * is the feture message delete for every one allowed
     *
     * @param context          current application context
     */
    fun isEveryoneMessageDeletionAllowed(context: Context): Boolean =
        MessagingManager.isEveryoneMessageDeletionAllowed(context)


    /**
     * is the feture message ack allowed
     *
     * @param context          current application context
     */
    fun isMessageAckAllowed(context: Context): Boolean =
        MessagingManager.isMessageAckAllowed(context)

    /**
     * is the feture message read confirmation allowed
     *
     * @param context          current application context
     */
    fun isMessageReadConfirmationAllowed(context: Context): Boolean =
        MessagingManager.isMessageReadConfirmationAllowed(context)

    /**
     * is the feture voice mail allowed
     *
     * @param context          current application context
     */
    fun isVoiceMailAllowed(context: Context): Boolean =
        STWCallApi.isVoiceMailAllowed(context)

    /**
     * Connects to the shared channel of a link attachment (attachmentId, -1 or null for none) or
     * of a shared-channel link, from the conversation conversationId; a closed conversation that
     * the link points to is not joined.
     */
    suspend fun connectToSharedChannel(
        context: Context,
        conversationId: String,
        attachmentId: Int?,
        sharedLink: String?
    ) = connectSharedChannel(context, conversationId, attachmentId, sharedLink)
}
