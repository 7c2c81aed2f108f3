/*
 * Provides an app-wide singleton, also used as an event bus, for the messaging features. Each
 * group-conversation action (leave, invite, remove a member or group, rename, close, assign or
 * remove admins, load more history) follows the same path. It reads the thread from the local
 * database, runs permission checks in order and returns an ApiResult.Error on the first one that
 * fails, then passes a request, a success listener and an ActionRunner to requestWithTimeout.
 * Fire-and-forget operations launch on the application coroutine scope with the IO dispatcher and
 * report through callbacks or listeners. Lists, searches and pages are built by passing SQL WHERE
 * fragments, arguments and ORDER BY strings to LocalQueries. The mutable state shared across calls
 * is the auto-deletion flags and syncingConversationIds, which loadMoreMessages fills and
 * onConversationSyncCompleted drains.
 */
package app.messaging2

import com.dormeren.smartms.lib.core.internal_ktx.messaging.messageAutoDeletionJob
import account.AccountManager
import android.content.Context
import android.util.Pair
import app.api.EventBus
import app.data.entity.MessageEntity
import app.data.entity.ThreadEntity
import tf.AccountSettingsNotifier
import com.dormeren.smartms.lib.core.internal_ktx.messaging.CloseGroupConversationSuccess
import com.dormeren.smartms.lib.core.internal_ktx.messaging.AssignAdminsSuccess
import com.dormeren.smartms.lib.core.internal_ktx.messaging.RemoveAdminFromConversationSuccess
import com.dormeren.smartms.lib.core.internal_ktx.messaging.RemoveMemberFromConversationSuccess
import com.dormeren.smartms.lib.core.internal_ktx.messaging.ChangeGroupNameSuccess
import com.dormeren.smartms.lib.core.internal_ktx.messaging.LeaveGroupConversationSuccess
import com.dormeren.smartms.lib.core.internal_ktx.messaging.LoadMoreMessagesSuccess
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.PhoneMapper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest
import com.dormeren.smartms.lib.core.api_ktx.messages.events.ConversationRecipientUpdated
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.core.data.provider.RequestsProvider
import com.dormeren.smartms.lib.core.internal_ktx.messaging.receiver.MessageAutoDeletionReceiver
import com.dormeren.smartms.lib.core.service.SmartMSSender
import com.dormeren.smartms.lib.core.service.ServicesBlockingChecker
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.core.data.db.room.provider.contacts.ContactDataProviderKt
import database.DatabaseProvider
import app.conversation.MessageDataProvider
import config.AppResources
import account.response.ResponseResolver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.flowOn
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import app.contact.mapping.extractMSISDN
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessageFilterType
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWDeliveryReport
import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.ConversationSearchResult
import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.MediaFilter
import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.MessageSearchResult
import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageById
import com.dormeren.smartms.lib.core.data.db.room.dao.readRows
import com.dormeren.smartms.lib.core.data.db.room.dao.writeRows
import app.loader.RecipientLoader
import core.SdkEnvironment
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import com.dormeren.smartms.lib.core.data.db.room.dao.getMessagesBeforeDate
import app.util4.getOrCreatePhone
import app.sip.request2.DeleteConversationSipRequest
import app.sip.request2.MessageSipRequest
import app.sip.request2.GroupNameUpdateSipRequest
import app.di.PreferenceStore
import app.contact.InternalContactApi
import app.contact.RecipientResolver
import app.sip.request.ServiceConvAdminRequest
import app.sip.request.BaseRequest
import app.sip.request.ConversationRequest3
import app.sip.request.ConversationRequest2
import app.sip.request.ConversationRequest
import app.sip.request.LeaveGroupRequest
import app.util.ActionRunner
import app.sip.RequestContext
import com.dormeren.smartms.lib.core.internal_ktx.messaging.LoadMoreMessagesFailure
import app.util.StringUtils
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * As a Kotlin object, every field below is process-wide and shared by all callers. The object
 * extends EventBus, so dispatchEvent in onParticipantInviteMessageSentSuccessfully posts on this
 * same instance, the one reached through instance and events.
 */
object MessagingManager : EventBus() {
    /**
     * handleMessageAutoDeletion reads this flag to decide whether a new deletion date must wait
     * for the job already running. The completion handler of the launched job resets it to false.
     */
    var autoDeletionInProgress = false

    /** Set when a later deletion date arrives during a run, so the run's completion starts again. */
    private var needToRelaunch = false

    /** Callers reach the bus as MessagingManager.instance / .events and post on it. */
    val instance: MessagingManager get() = this
    val events: MessagingManager get() = this

    /**
     * Holds the thread ids whose history load loadMoreMessages has started and not yet seen
     * completed. loadMoreMessages refuses a second load for an id found here with
     * ACTION_IN_PROGRESS. The queue is a concurrent collection because adds and removes can come
     * from different threads. remove drops one occurrence of an id.
     */
    val syncingConversationIds: ConcurrentLinkedQueue<Int> = ConcurrentLinkedQueue()

    /**
     * Lets the next loadMoreMessages for this conversation go ahead. Removing an id that is not in
     * the queue changes nothing.
     */
    fun onConversationSyncCompleted(conversationId: Int) {
        STWLoggerHelper.LOGGER.d(Pair.create("MessagingManagerKt", "handleMessageListCompleted"), "MESSAGES", "conversation ID $conversationId sync completed ")
        syncingConversationIds.remove(conversationId)
    }

    // Returns false only for a plain group conversation in which the current account is neither the initiator nor an admin
    fun isThreadRestricted(threadEntity: ThreadEntity): Boolean {
        // Example: a group thread (threadType 2) with no processId, clientType 0, restricted 0 and
        // subtype 0, with regularAdmins "+1 +2". A current user "+2" gives true, while "+3" or an
        // empty user name gives false. A thread that fails any one of the five conditions, for
        // instance restricted 1, returns true without looking at the user. The invite and
        // remove-admin methods treat false as not allowed.
        if (threadEntity.threadType == 2L && threadEntity.processId.isNullOrBlank()
                && threadEntity.clientType == 0L
                && threadEntity.restricted == 0L
                && threadEntity.conversationSubType == 0L) {
            // The user name of the account comes from the SDK context held in SdkEnvironment, not
            // from the thread. It is compared as a string with the stored admin values.
            val userId = AccountManager.getUserName(SdkEnvironment.sdkState.context)
            if (!userId.isNullOrEmpty()) {
                if (threadEntity.adminInitiator == userId) {
                    return true
                }
                val admins = threadEntity.regularAdmins
                if (!admins.isNullOrEmpty()) {
                    // regularAdmins is a space-separated list, and membership is an exact match
                    // after the split. An admin "+12" therefore does not match the user "+1".
                    return admins.split(" ").toSet().contains(userId)
                }
            }
            return false
        }
        return true
    }

    fun isOffDutyMuteEnabled(context: Context): Boolean {
        // Availability status 1 is read from the account settings notifier. The preference counts
        // only together with it, so both must hold for true.
        val isOffDuty = AccountSettingsNotifier.getInstance().getUserAvailabilityStatus(SdkEnvironment.sdkState.context) == 1L

        return PreferenceStore.getPreferences(context).getBoolean("off_duty_mute_notification_message", false) && isOffDuty
    }

    /**
     * Returns true when the request must be refused, after reporting the reason to its callback if
     * it has one, and false when it may be sent. The checks run in a fixed order: service blocked,
     * empty conversation id, then neither text nor attachment. Only the first failing reason is
     * reported.
     */
    fun validateMessageRequest(messageRequest: MessageRequest): Boolean {
        if (ServicesBlockingChecker.checkServicesBlocked()) {
            if (messageRequest.callback != null) {
                messageRequest.callback?.error(MessagingError(MessagingError.ErrorCode.SERVICE_BLOCKED, "Could not send message as the service is blocked !"))
            }
            return true
        }
        if (messageRequest.conversationId.isEmpty()) {
            if (messageRequest.callback != null) {
                messageRequest.callback?.error(MessagingError(MessagingError.ErrorCode.MISSING_DATA, "Missing parameters: ConversationID is empty !"))
            }
            return true
        }

        // Text made only of spaces still passes. Only a null or empty text with no attachment is
        // refused, so a request with an attachment and no text is sent.
        if (messageRequest.message.isNullOrEmpty() && messageRequest.attachment == null) {
            if (messageRequest.callback != null) {
                messageRequest.callback?.error(MessagingError(MessagingError.ErrorCode.EMPTY_MESSAGE, "Could not send an empty message and null attachment!"))
            }
            return true
        }
        return false
    }

    /**
     * Example: a type 2 conversation with no process template icon and subtype 0 is plain. The
     * same conversation with subtype 7, or with an icon, is not. Null input gives false. Most
     * group actions below require this test to pass.
     */
    fun isPlainGroupConversation(conversation: STWConversation?): Boolean {
        return conversation != null && conversation.conversationType == 2 //group conversation
                && conversation.processTemplateIcon.isNullOrEmpty() // not related to a process
                && conversation.conversationSubType == 0
    }

    /**
     * The ThreadEntity form of the admin-managed group test (messaging3 MessagingManager.isAdminManagedGroup):
     * a group thread that belongs to no process, carries no alert, is no call-out thread and no
     * broadcast group call.
     */
    fun isAdminManagementAllowed(thread: ThreadEntity): Boolean {
        // A null alertType counts as 0, so a group thread with no alert value can still have its
        // admins managed.
        return thread.threadType == 2L
                && thread.processTemplateIcon.isNullOrBlank()
                && (thread.alertType ?: 0L) == 0L
                && thread.callOut == 0L
                && thread.broadcastGroupCall == 0L
    }

    fun isContactInList(
            phoneNumber: String?,
            phoneList: List<STWContact?>?
    ): Boolean {
        // Both inputs are needed for a match. An empty list or number returns false at once and
        // logs the cause.
        if (phoneList.isNullOrEmpty() || phoneNumber.isNullOrEmpty()) {
            STWLoggerHelper.LOGGER.d(Pair.create("MessagingManagerKt", "isContactExistInContactList"), "MESSAGE", "isContactExistInContactList : phoneList and/or phoneNumber is null ")
            return false
        }

        var contactPhone: String?

        for (contact in phoneList) {
            // Only two contact kinds carry a number here: a subscriber's own phone, and the first
            // phone of an external contact. Any other STWContact yields null and never matches,
            // because phoneNumber was checked non-empty above. The comparison is exact string
            // equality on the international number.
            contactPhone = if (contact is STWSubscriber) contact.phone?.internationalNumber
            else null
            if (contact is STWExternalContact) {
                contactPhone = contact.phones?.firstOrNull()?.internationalNumber
            }
            if (phoneNumber == contactPhone)
                return true
        }
        return false
    }

    // Sends the message to the recipient at [index]; on a failure, counts it and moves on
    fun sendMessageRecursive(
            successCount: Int,
            newFailedCount: Int,
            index: Int,
            attachment: Attachment?,
            messageType: String?,
            contactIds: List<Int>,
            onFinish: (Int, Int) -> Unit,
            mIsMissed: Boolean
    ): ApiResult<Boolean> {
        // index + 1 > size is the same test as index >= size. With three ids, the call with index
        // 3 is the end of the chain. onFinish is launched on the application scope rather than
        // called inline, so it runs after this call returns.
        if (index + 1 > contactIds.size) {
            SdkEnvironment.mApplicationCoroutineScope.launch {
                onFinish(successCount, newFailedCount)
            }
            return ApiResult.Success(true)
        }

        val contactId = contactIds[index] // get each contact from contacts list, each contact is a recipient.

        try {
            // The action object receives every value needed to continue the chain: both counts,
            // the index, the list, the attachment, onFinish and the missed flag. This lets the
            // next step be driven from the send result rather than from this method.
            STWMessagesApi.sendMessage(
                    SdkEnvironment.sdkState.context,
                    messageType,
                    attachment,
                    contactId.toString(),
                    SendMessageAction(successCount, newFailedCount, index, attachment, messageType, contactIds, onFinish, mIsMissed)
            )
        } catch (e: Exception) {
            // A throw on any recipient, the first included, counts as a failure, is reported with
            // the running totals (as ForwardMessageCallback.error does), and the next recipient is tried.
            val failedCount = newFailedCount + 1
            SdkEnvironment.mApplicationCoroutineScope.launch {
                onFinish(successCount, failedCount)
            }
            STWLoggerHelper.LOGGER.d(Pair.create("MessagingManagerKt", "sendMessageRecursive"), "MESSAGE", "newFailedCount = $failedCount  successCount = $successCount index = $index")
            // The recursion carries the incremented failure count forward. successCount is
            // unchanged because nothing was sent for this recipient.
            sendMessageRecursive(successCount, failedCount, index + 1, attachment, messageType, contactIds, onFinish, mIsMissed)
        }
        // Every path returns Success(true). The outcome for each recipient reaches the caller only
        // through onFinish.
        return ApiResult.Success(true)
    }

    /**
     * Deletes the given message for everyone.
     *
     * Return true if the message is successfully deleted from the edge and the local storage, an error otherwise.
     *
     * Call this method through coroutine
     */
    suspend fun deleteMessageForEveryOne(context: Context, message: MessageEntity): ApiResult<Boolean> {
        // The message's refThreadId locates its thread. When there is none, the call stops with
        // CONVERSATION_NOT_FOUND before any network request.
        val conversation = DatabaseProvider.getInstance(context).threadDao().findById(message.refThreadId)
                ?: return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.CONVERSATION_NOT_FOUND, "conversation not found"))

        // The repository decides from the stored thread whether the user may transmit. A denial
        // returns DENY_TRANSMIT_GROUP and leaves the message untouched.
        val isTransmitAllowed = MessagingRepository2.isTransmitAllowed(context, conversation)

        if (!isTransmitAllowed) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.DENY_TRANSMIT_GROUP, "You are not allowed to transmit in this conversation"))
        }

        // Only messages whose status is 2 are sent to the server for deletion. Any other status
        // returns DELETE_MESSAGE_FAILED without a request.
        return if (message.status == 2L) {
            // The third argument is true for every message type other than 1.
            val newMessage = app.sip.request2.DeleteMessageSipRequest(
                    context,
                    message.uuid,
                    message.messageType != 1L,
                    true,
                    message.refThreadId
            )

            // The local copy is marked as deleted for everyone only after the request comes back
            // as a success. Any other result leaves the message as it was and returns
            // DELETE_MESSAGE_FAILED.
            val sendResponse = requestWithDefaultTimeout(newMessage)

            if (sendResponse is ApiResult.Success<*>) {
                MessageDataProvider.markDeletedForEveryone(message, context)
                ApiResult.Success(true)
            } else {
                ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.DELETE_MESSAGE_FAILED, "error !"))
            }
        } else {
            ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.DELETE_MESSAGE_FAILED, "error !"))
        }
    }

    /**
     * Delete multiple threads ids
     * and, when synchronization with other devices is enabled, ask the peer devices to delete them too
     *
     * Call this method through coroutine
     */
    suspend fun deleteConversations(context: Context, threadIds: List<Int>, callback: ((Boolean) -> Unit)?) {
        // An empty id list does no work and reports false to the callback. This is the only path
        // on which the callback gets false.
        if (threadIds.isEmpty()) {
            STWLoggerHelper.LOGGER.d(Pair.create("MessagingManagerKt", "deleteConversations"), "MESSAGE", "conversationIds empty list")
            callback?.invoke(false)
            return
        }

        // Local deletion comes first. The thread list it returns is what the peer-device requests
        // below are built from.
        val conversationsList = MessagingRepository2.deleteConversations(context, threadIds)
        val isDeleteFromOtherDevices = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBoolean("SynchronizeWithOtherDevices", false)

        // The callback is told true as soon as the local deletion call returns. This happens even
        // when the repository returned null, and before any peer-device request is sent.
        callback?.invoke(true)

        // Peer requests are sent only when the repository returned threads and the
        // SynchronizeWithOtherDevices preference, false by default, is on.
        if (conversationsList == null || !isDeleteFromOtherDevices) {
            return
        }

        for (thread in conversationsList) {
            // build the key/value identifying the conversation
            var requestNumberKey: String? = null
            // Each thread type picks one key and value. Type 0 sends Msisdn, type 1 sends ThreadId
            // with the server conversation id, and type 2 sends GroupId with the group id. Any
            // other type yields a null value and no request.
            val requestNumberValue: String? = when (thread.threadType.toInt()) {
                // Single to single conv
                0 -> {
                    // recipientIds is looked up in the phones table. When it matches a phone row,
                    // the value becomes that phone's international number, an @ and its fqdn.
                    // Otherwise the recipientIds text is sent as it is.
                    var number = thread.recipientIds.toString()
                    val phoneEntity = if (number.isNotEmpty()) {
                        DatabaseProvider.getInstance(context).phoneDao().getPhoneByNumber(number)
                    } else {
                        null
                    }
                    val phone: STWPhone? = phoneEntity?.let { PhoneMapper.toSTWPhone(it) }
                    if (phone != null) {
                        number = phone.internationalNumber + "@" + phone.fqdn
                    }
                    if (number.isNotBlank()) {
                        requestNumberKey = "Msisdn"
                        number
                    } else {
                        null
                    }
                }
                1 -> {
                    requestNumberKey = "ThreadId"
                    thread.serverConversationId
                }
                // single to group conv
                2 -> {
                    requestNumberKey = "GroupId"
                    thread.groupId
                }
                else -> {
                    null
                }
            }
            // send pluggable request
            if (!requestNumberKey.isNullOrEmpty() && !requestNumberValue.isNullOrEmpty()) {
                // Each thread's request is handed to the repository with its own ResultLogger and
                // ResponseResolver. Nothing here waits for or inspects the result, so one failing
                // thread does not stop the requests for the others.
                MessagingRepository2.sendSipRequest(
                        context,
                        RequestContext(
                                DeleteConversationSipRequest(context, Pair.create(requestNumberKey, requestNumberValue)),
                                ResultLogger(2),
                                ResponseResolver(3)
                        ),
                        null,
                        null,
                        null
                )
            }
        }
    }

    /**
     * Auto deletion call method
     */
    @Synchronized
    fun handleMessageAutoDeletion(context: Context, hasAutoDeletion: Boolean, storageAutoDeletionDate: Long?) {
        // With hasAutoDeletion false, the stored date is reset to 0 and any scheduled deletion is
        // cancelled. A running job is not touched.
        if (hasAutoDeletion) {
            // A null or zero date counts as an invalid period. It cancels the schedule and returns
            // without changing the stored date.
            if (storageAutoDeletionDate == null || storageAutoDeletionDate == 0L) {
                MessageAutoDeletionReceiver.cancelAutoDeletion(context)
                Logger.d(Pair.create("MessagingManagerKt", "handleMessageAutoDeletion"), "MESSAGE", "invalid period")
                return
            }

            // getLong takes the default first and the key second. When no date was stored yet,
            // previousAutoDeleteDate equals the new date, so the new date does not count as later
            // below.
            val previousAutoDeleteDate: Long =
                    PreferenceStore.getPreferences(context).getLong(storageAutoDeletionDate, "setting_storage_auto_deletion_date")
            // The new date is stored and scheduled before the in-progress check. Even a call that
            // only sets the relaunch flag has already saved its date.
            PreferenceStore.getPreferences(context).putLong("setting_storage_auto_deletion_date", storageAutoDeletionDate)
            //setup the pending deletion
            MessageAutoDeletionReceiver.scheduleAutoDeletion(context, storageAutoDeletionDate)

            // While a job runs, a strictly later date only sets needToRelaunch, and an equal or
            // earlier date returns at once. Example: stored 1000 and new 2000 during a run gives
            // 1000 < 2000, so the flag is set. The job is not started twice at the same time by
            // this method.
            if (autoDeletionInProgress) {
                if (previousAutoDeleteDate < storageAutoDeletionDate) {
                    needToRelaunch = true
                    Logger.d(Pair.create("MessagingManagerKt", "handleMessageAutoDeletion"), "MESSAGE", "mAutoDeletionInProgress : waiting for job completion to relaunch the task")
                } else {
                    // no need to run the auto deletion again
                    Logger.d(Pair.create("MessagingManagerKt", "handleMessageAutoDeletion"), "MESSAGE", "mAutoDeletionInProgress : no need to relaunch the task !")
                }
                return
            }

            // The deletion job runs on the IO dispatcher in the application scope.
            // invokeOnCompletion runs whether the job finished, failed or was cancelled.
            SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                messageAutoDeletionJob(context, storageAutoDeletionDate)
            }.invokeOnCompletion {
                // After the job, the flag is cleared. If a later date arrived meanwhile, the
                // method runs again with the stored value, which is the newest date written by the
                // calls made in between. Because @Synchronized locks the singleton, that nested
                // call takes the same lock again.
                autoDeletionInProgress = false
                if (needToRelaunch) {
                    needToRelaunch = false
                    handleMessageAutoDeletion(context, hasAutoDeletion, getMessageAutoDeletionPeriod(context))
                }
            }
        } else {
            // The stored 0 is what getMessageAutoDeletionPeriod reports when deletion is off.
            PreferenceStore.getPreferences(context).putLong("setting_storage_auto_deletion_date", 0L)
            MessageAutoDeletionReceiver.cancelAutoDeletion(context)
        }
    }

    suspend fun leaveGroupConversation(context: Context, threadId: Int, timeout: Long): ApiResult<*> {
        // getConversationById already switches to IO itself. A missing thread ends the call with
        // CONVERSATION_NOT_FOUND.
        val conversation = withContext(Dispatchers.IO) {
            getConversationById(context, threadId)
        } ?: return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.CONVERSATION_NOT_FOUND, "Conversation not found"))

        // Only conversations without a process template icon can be left. A process-linked
        // conversation gets ACTION_NOT_ALLOWED, and closeAllowedCheck is not run for it.
        if (conversation.processTemplateIcon.isNullOrEmpty()) {
            val isCloseAllowed = closeAllowedCheck(context, conversation)
            if (!isCloseAllowed) {
                return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "cannot leave the conversation"))
            }

            // For a plain group in which the current user is an admin, the admin count decides
            // whether leaving is allowed. With no initiator, fewer than two regular admins block
            // it: a count of 1 gives an error and 2 passes. With an initiator that has a non-empty
            // display name, only a count of 0 blocks it. When no admin list is returned, the count
            // is 0.
            if (isPlainGroupConversation(conversation) && conversation.iAmAdmin) {
                val admins = app.conversation.ConversationDataProvider.getRegularAdminsOfConversation(context, threadId, null, null)
                val adminsCount = admins?.size ?: 0
                if (conversation.adminInitiator == null && adminsCount < 2) {
                    return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You cannot leave the conversation before defining an administrator"))
                }
                if (conversation.adminInitiator != null) {
                    val admin = conversation.adminInitiator
                    if (!admin?.displayName.isNullOrEmpty() && adminsCount < 1) {
                        return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You cannot leave the conversation before defining an administrator"))
                    }
                }
            }

            // Reaching this call means closeAllowedCheck passed and any admin condition above was
            // met. The leave request itself is built in leaveRequest.
            return leaveRequest(
                    applicationContext = context,
                    threadId = threadId,
                    timeout = timeout
            )
        } else {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "this conversation is related to a process"))
        }
    }

    private suspend fun leaveRequest(
            applicationContext: Context,
            threadId: Int,
            timeout: Long
    ): ApiResult<*> {
        // The third argument is null here. removeRecipientFromConversation builds the same request
        // type with the removed member's number in that place.
        val request = LeaveGroupRequest(
                applicationContext,
                threadId.toString(),
                null as String?
        )

        // The success listener gets the application context and the thread id. The local state
        // change after a successful leave is left to it.
        val onCompleteListener = LeaveGroupConversationSuccess(
                applicationContext,
                threadId
        )

        // Each action in this object passes its own number to ActionRunner (4 here). It fills the
        // same argument of requestWithTimeout where loadMoreMessages passes
        // LoadMoreMessagesFailure.
        val callback = ActionRunner(4)

        // The caller's timeout is passed through unchanged, and the result of requestWithTimeout
        // is cast to ApiResult<*> for the caller.
        return requestWithTimeout(
                timeout,
                request,
                onCompleteListener,
                callback,
        ) as ApiResult<*>
    }

    suspend fun inviteParticipantToConversation(
            context: Context,
            threadId: Int,
            phoneList: List<STWRecipient>?,
            timeout: Long
    ): ApiResult<*> {
        // The resolver returns a pair: the numbers as one space-separated string, and the group
        // ids as one comma-separated string. A null result means the recipients could not be
        // resolved.
        val result = RecipientResolver.resolveRecipients(
                context,
                phoneList.orEmpty(),
                // The invalid-recipient reason is only logged: a null result is answered below.
                { reason -> STWLoggerHelper.LOGGER.w(Pair.create("MessagingManagerKt", "inviteParticipantToConversation"), "MESSAGE", reason) }
        )

        if (result == null) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.NO_RECIPIENT_FOUND, "Invalid recipients !"))
        }
        // Example: a result of "+1 +2" and "7,9" gives the list +1, +2, group:7, group:9. The
        // group: prefix keeps the group ids apart from the numbers for splitGroupAndRecipients
        // below.
        val msisdns: Collection<String> = result.first?.split(" ") ?: emptyList()
        val groupRecipients: Collection<String> = result.second?.split(",")?.map { "group:$it" }
                ?: emptyList()
        val recipients = ArrayList(msisdns + groupRecipients)

        // A null pair part contributes an empty list. When both parts are null, the call ends with
        // NO_RECIPIENT_FOUND.
        if (recipients.isEmpty()) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.NO_RECIPIENT_FOUND, "No recipient found !"))
        }
        val thread = app.conversation.ConversationDataProvider.getThreadById(context, threadId)
                ?: return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.CONVERSATION_NOT_FOUND, "Conversation not found !"))

        // activeGroup 0 marks a conversation that cannot take new members. The check runs before
        // any transmit or admin rule.
        if (thread.activeGroup == 0L) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "Conversation is not active or closed!"))
        }

        // This transmit check is the one in the messaging3 MessagingManager, keyed by the local
        // thread id. The two null arguments are passed as they are.
        val isTransmitAllowed = app.messaging3.MessagingManager.isTransmitAllowed(
                thread.id.toString(),
                null,
                null
        )

        if (!isTransmitAllowed) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.DENY_TRANSMIT_GROUP, "contact group not allowed to transmit !"))
        }

        // && binds tighter than ||. A restricted thread that does not allow invites is refused,
        // and so is any thread of clientType 4, whatever its other flags.
        if (thread.restricted == 1L && thread.inviteAllowed == 0L || thread.clientType == 4L) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You are not allowed to invite participant to this conversation !"))
        }

        if (!isThreadRestricted(thread)) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You are not allowed to invite participant to this conversation!"))
        }

        // The sender is the account's user name. The message id is a fresh random UUID, and the
        // date is the current time in milliseconds as text, used for both date fields of the
        // service message.
        val senderId: String = AccountManager.getUserName(context)
        val messageId = UUID.randomUUID().toString()
        val messageDate = (System.currentTimeMillis()).toString()

        // The prefixed strings are turned back into contacts and phones. A null result stops the
        // call with NO_RECIPIENT_FOUND.
        val users = RecipientResolver.splitGroupAndRecipients(recipients)
                ?: return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.NO_RECIPIENT_FOUND, "No recipient found!"))

        val groups = users.first
        val phones = users.second

        // With forRestApi true, recipients already in the conversation are dropped from this text.
        // It may therefore be null or empty even though recipients were given.
        val addedUsers = buildRecipientsString(context, thread, groups, phones, true)
        STWLoggerHelper.LOGGER.d(Pair.create("MessagingManagerKt", "inviteParticipantToConversation"), "MESSAGE", "addedUsers = $addedUsers")

        //save service message
        val serviceMessageExtra = MessageEntity(
                thread.id, null, "", 4L, messageDate, messageDate, 2L, 0L, messageId, 1L,
                null, addedUsers, 0, null, null, 0L, 0L, 0L, 0L, null,
                null, null, 0L, senderId, null, threadId.toLong()
        )

        // The service message built just above carries the thread id, the fresh UUID, the current
        // time, the added-users text and the sender. The builder combines it with the resolved
        // phones and groups to produce the message that the network request carries.
        val savedMessage = MessageSipRequestBuilder(context, serviceMessageExtra, null, phones, groups).buildRequest()

        //save transmission and send over the network
        val pluggableMessage: BaseRequest = MessageSipRequest(context, savedMessage)
        // The request's uuid is set to the service message's id, so the outgoing request and the
        // stored message share one identifier.
        pluggableMessage.uuid = messageId

        // The sender callback keeps the phones, groups, thread, added-users text, thread id and
        // sender. These are the values onParticipantInviteMessageSentSuccessfully takes, without a
        // VoIP session id.
        val messageCallback = ConversationMessageSender(
                context,
                phones,
                groups,
                thread,
                addedUsers,
                threadId,
                senderId
        )

        val callback = ActionRunner(6)

        return requestWithTimeout(
                timeout,
                pluggableMessage,
                messageCallback,
                callback
        ) as ApiResult<*>
    }

    /**
     * Applies a sent invite to local state. It records the service message extras and merges the
     * invited phones and groups into the thread's stored lists. In the single-group case it clears
     * the active-list and mute flags. It then saves the thread, syncs guest contacts, informs the
     * VoIP side and dispatches a recipient-added event on this bus.
     */
    fun onParticipantInviteMessageSentSuccessfully(context: Context, usersExtra: List<STWPhone>?, groupsExtra: List<STWContact>?, thread: ThreadEntity, addedUsers: String?, threadId: Int, senderId: String?, voipSessionId: String?) {
        ServiceMessageExtraHelper.addServiceMessageAddedUsers(context, thread, usersExtra, groupsExtra)

        //Get the existing users list
        val existingRecipients: MutableList<STWPhone>? = thread.recipientIds?.takeIf { it.isNotEmpty() }?.let { StringUtils.split(it, " ") }?.mapNotNull {
            // Each space-separated number in recipientIds is mapped to a phone, which is created
            // when missing. Numbers for which no phone comes back are dropped.
            getOrCreatePhone(context, it, null, true)
        }?.toMutableList()
        // The merge happens only when both lists exist. With usersExtra null, users stays null and
        // recipientIds is left unchanged below. With no existing recipients, users is just the
        // invited phones. Invited phones come first in the merged order.
        val users = usersExtra?.toMutableList()

        if (existingRecipients != null && users != null) {
            users.addAll(existingRecipients)
        }

        STWLoggerHelper.LOGGER.d(Pair.create("MessagingManagerKt", "onParticipantInviteMessageSentSuccessfully"), "MESSAGE", "existingUsers = $existingRecipients")

        val groups = groupsExtra?.toMutableList()

        //Get the existing groups list
        val groupIds = thread.groupContactIds?.takeIf { it.isNotEmpty() }?.let { StringUtils.split(it, ",") }
        // Stored group ids are comma-separated. They are read from the contacts table and wrapped
        // as STWGroup. Ids with no row simply produce fewer groups.
        val existingGroups: List<STWContact>? = if (groupIds != null && groupIds.isNotEmpty()) {
            val groupContacts: List<STWContact> = DatabaseProvider.getInstance(context)
                    .contactDao()
                    .getGroupsByGroupIds(groupIds)
                    .orEmpty().map { STWGroup(context, it) }
            groupContacts
        } else null

        if (existingGroups != null && groups != null) {
            groups.addAll(existingGroups)
        }

        STWLoggerHelper.LOGGER.d(Pair.create("MessagingManagerKt", "onParticipantInviteMessageSentSuccessfully"), "MESSAGE", "existingGroups = $existingGroups")
        // Example: invited +3 and existing +1 +2 give recipientIds "+3 +1 +2". Duplicates are not
        // removed by this join.
        val newRecipientIds = users?.joinToString(" ") { it.internationalNumber }
        STWLoggerHelper.LOGGER.d(Pair.create("MessagingManagerKt", "onParticipantInviteMessageSentSuccessfully"), "MESSAGE", "orderedRecipientIds = $newRecipientIds")
        // Single contacts contribute their contact id and groups their group id. Any other contact
        // type contributes an empty string, which leaves an empty slot between two commas.
        val newRecipientContactIds = groups?.joinToString(",") {
            when (it) {
                is STWSingleContact -> {
                    it.contactId.toString()
                }
                is STWGroup -> {
                    it.groupId.toString()
                }
                else -> {
                    ""
                }
            }
        }
        STWLoggerHelper.LOGGER.d(Pair.create("MessagingManagerKt", "onParticipantInviteMessageSentSuccessfully"), "MESSAGE", "recipientContactIds = $newRecipientContactIds")

        // Each stored list is replaced only when its merged value exists. A null merge keeps the
        // thread's previous value.
        if (newRecipientIds != null) {
            thread.recipientIds = newRecipientIds
        }
        if (newRecipientContactIds != null) {
            thread.groupContactIds = newRecipientContactIds
        }

        // when the only remaining existing recipient is a single group, drop the thread from the active and muted lists
        val myNumber = utils.CollectionUtils.getMyPhone(context)?.let { PhoneMapper.toSTWPhone(it) }
        // existingRecipients still holds only the numbers from before the invite. The user's own
        // phone is removed from it by STWPhone equality. Example: a thread that held only the user
        // and one group gives 0 users and 1 group, so both flags below are cleared.
        existingRecipients?.remove(myNumber)
        val existingUsersCount = existingRecipients?.size ?: 0
        val existingGroupsCount = existingGroups?.size ?: 0
        val onlyOneGroup = existingUsersCount == 0 && existingGroupsCount == 1

        if (thread.inActiveList == 1L && onlyOneGroup) {
            thread.inActiveList = 0L
        }

        if (thread.isMuted == 1L && onlyOneGroup) {
            thread.isMuted = 0L
        }

        STWLoggerHelper.LOGGER.d(Pair.create("MessagingManagerKt", "onParticipantInviteMessageSentSuccessfully"), "MESSAGE", "it ThreadEntity == $thread")
        // The thread's entry in ThreadDataProvider is removed only when the update changed at
        // least one row. A failed update leaves that entry in place.
        val updatedRows = DatabaseProvider.getInstance(context).threadDao().update(thread)
        if (updatedRows != 0) {
            ThreadDataProvider.getInstance().removeThreadById(thread.id.toString())
        }

        // runBlocking in this non-suspend method blocks the calling thread until the recipients
        // are read. The read covers the whole conversation after the update, not only the invited
        // contacts.
        thread.id?.let { id ->
            val allRecipient = kotlinx.coroutines.runBlocking { app.conversation.ConversationDataProvider.getRecipientsInConversation(context, id) }
            val listGuest = allRecipient.filter { it is STWSingleContact && it.isGuest }

            // When any recipient is a guest single contact, every STWContact of the conversation
            // is sent for the guest contact list sync, not only the guests.
            if (listGuest.isNotEmpty()) {
                Logger.i(Pair.create("MessagingManagerKt", "onParticipantInviteMessageSentSuccessfully"), "EXTERNAL_USER", "Exist Guest In recipient list : need send GuestContactList request")
                InternalContactApi.synchronizeGuestContactList(allRecipient.filterIsInstance<STWContact>())
            }
        }

        // Sync participant adding event
        if (voipSessionId != null) {
            // With a VoIP session id, only this log line is written. Without one, a non-null
            // addedUsers text is passed to addParticipantInVoipSession together with the thread
            // id.
            Logger.d(Pair.create("MessagingManagerKt", "onParticipantInviteMessageSentSuccessfully"), "EXTERNAL_USER", "participants are added in conversation following VoIP session invitation")
        } else if (addedUsers != null) {
            //Send group conversation update
            SmartMSSender.addParticipantInVoipSession(addedUsers, thread.id.toString())
        }

        // A group with a null contact id is reported as 0. Each list is null when its input list
        // was null.
        val addedRecipientIds = groupsExtra?.map { (it.contactId?.toLong() ?: 0L) }
        val addedRecipientMsisdns = usersExtra?.map { it.internationalNumber }
        // The event goes to every listener of this bus, keyed by the conversation.recipient.added
        // action, with the sender who made the invite.
        dispatchEvent(ConversationRecipientUpdated(
                threadId,
                addedRecipientIds,
                addedRecipientMsisdns,
                senderId,
                "conversation.recipient.added"
        ))
    }

    /**
     * Removes the admin role from the given members. It requires an active group whose admins may
     * be managed, a true isThreadRestricted result and at least one stored admin, then sends one
     * request for all the numbers.
     */
    suspend fun removeAdministrators(context: Context, threadId: Int, phoneList: List<STWRecipientSingle>?, timeout: Long): ApiResult<*> {
        if (phoneList.isNullOrEmpty()) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.NO_RECIPIENT_FOUND, "number list is empty"))
        }

        val thread = app.conversation.ConversationDataProvider.getThreadById(context, threadId)
                ?: return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.CONVERSATION_NOT_FOUND, "Conversation not found"))
        // Non-group and inactive threads are refused before the admin-management and restriction
        // tests, each of which returns its own error text.
        if (thread.threadType != 2L || thread.activeGroup == 0L) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You are not allowed to remove administrator role from a none group or inactive or closed conversation\""))
        }
        if (!isAdminManagementAllowed(thread)) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You are not allowed to assign a member as administrator in this conversation "))
        }
        if (!isThreadRestricted(thread)) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You are not allowed to remove an administrator from this conversation "))
        }

        // The stored regularAdmins text must be non-empty. The contact-level admin list read next
        // is what each number is checked against.
        if (thread.regularAdmins.isNullOrEmpty()) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "There is no admins exist in this conversation"))
        }

        val regularAdmins = app.conversation.ConversationDataProvider.getRegularAdminsOfConversation(context, threadId, null, null)

        val admins = ArrayList<String>()

        // The forEach lambda is inline, so a return inside it leaves removeAdministrators itself.
        // The first number that is not an admin, or not removable, aborts the whole call with no
        // request sent. A number with no contact row passes the admin test but is not added to the
        // list.
        phoneList.forEach { user ->
            if (!isContactInList(user.internationalNumber, regularAdmins)) {
                return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "Some recipient phone numbers are members or not part of this conversation "))
            }
            val entity = DatabaseProvider.getInstance(context).contactDao().findByNumber(user.internationalNumber)
            if (entity != null) {
                val contact = entity.contactEntity
                // A number is removable when it has no contact entity, or its contact has typeMgm
                // 1, or it is a guest. Any other contact aborts the call.
                if (contact == null || contact.typeMgm == 1L || contact.isGuest != 0L) {
                    // remove Admin
                    admins.add(user.internationalNumber)
                } else {
                    return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You are not allowed to remove these admins role"))
                }
            }
        }

        // The last argument is false here and true in assignAdministrators, so the same request
        // type is used for both directions.
        val request = ServiceConvAdminRequest(
                context,
                admins,
                threadId.toString(),
                false
        )

        // The success listener gets the same admin list as the request, so what is applied locally
        // matches what was sent.
        val callbackITS = RemoveAdminFromConversationSuccess(
                context,
                threadId,
                admins
        )

        val callback = ActionRunner(9)

        return requestWithTimeout(
                timeout,
                request,
                callbackITS,
                callback
        ) as ApiResult<*>
    }

    /**
     * Removes contact groups from a plain, active group conversation. Each group must already be
     * stored in the thread and be of contact type 4, and one request removes them all together.
     */
    suspend fun removeGroupsFromConversation(applicationContext: Context, threadId: Int, groupsRecipients: List<STWRecipientGroup>?, timeout: Long): ApiResult<*> {
        if (groupsRecipients.isNullOrEmpty()) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.NO_RECIPIENT_FOUND, "list of groups is empty"))
        }

        val conversation = withContext(Dispatchers.IO) {
            getConversationById(applicationContext, threadId)
        } ?: return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.CONVERSATION_NOT_FOUND, "Conversation not found"))

        val isPlainGroupConversation = isPlainGroupConversation(conversation)

        // The three conditions are tested together. Any one of them failing gives the same
        // ACTION_NOT_ALLOWED message.
        if (conversation.conversationType != 2 || !conversation.isActive || !isPlainGroupConversation) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You are not allowed to remove groups from this conversation"))
        }
        // The thread is read again to get groupContactIds, which STWConversation does not supply
        // here. A null thread counts as having no groups.
        val existingThread = DatabaseProvider.getInstance(applicationContext).threadDao().findById(threadId)
        val groups = existingThread?.groupContactIds
        if (groups.isNullOrEmpty()) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "No groups found in this conversation"))
        }

        val contactIds = ArrayList<String>()

        // Example: with groupContactIds "7,9", removing group 9 passes this test and group 8
        // aborts the whole call. The id is compared as text after the comma split.
        groupsRecipients.forEach { groupRecipient ->
            if (!groups.split(",").contains(groupRecipient.groupId.toString())) {
                return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "Some groups are not not part of this conversation"))
            }

            val group = ContactDataProviderKt.getGroupById(
                    applicationContext,
                    groupRecipient.groupId
            )

            // Only groups found with type 4 are removed. A missing group, or any other type,
            // aborts with INVALID_RECIPIENT and no request is sent.
            if (group != null && group.type == 4) {
                contactIds.add(groupRecipient.groupId.toString())
            } else {
                return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.INVALID_RECIPIENT, "Invalid parameter"))
            }
        }

        // The request carries the group ids as strings in the order they were given.
        val request = ConversationRequest(
                applicationContext,
                threadId.toString(),
                contactIds
        )

        val callbackITS = com.dormeren.smartms.lib.core.internal_ktx.messaging.RemoveGroupsFromConversationSuccess(
                applicationContext,
                contactIds,
                threadId
        )

        val callback = ActionRunner(8)

        return requestWithTimeout(
                timeout,
                request,
                callbackITS,
                callback
        ) as ApiResult<*>
    }

    /**
     * Deletes the messages older than [duration] ms before now
     */
    suspend fun removeMessageBeforeDate(duration: Long, context: Context): Boolean {
        // Example: a duration of 86400000 deletes the messages dated before this moment minus one
        // day. A duration of 0 uses the current time as the cut-off.
        val before: Long = System.currentTimeMillis() - duration

        Logger.i(Pair.create("MessagingManagerKt", "removeMessageBeforeDate"), "MESSAGE", "getMessageEntityBeforeDate = $before ")

        // The cut-off is passed as text. A null result from the query returns false without
        // deleting anything.
        val messages = DatabaseProvider.getInstance(context).messageDao()
                .getMessagesBeforeDate(before.toString())
                ?: return false

        // The DAO member deletes the rows; the cleanup callbacks it accepted (classes standing nowhere) are not passed.
        val deletedRows = DatabaseProvider.getInstance(context).messageDao().deleteMessages(messages.toSet())
        // Returns true only when at least one row was deleted. An empty set found by the query
        // gives false.
        return deletedRows > 0
    }

    /**
     * Closes a group conversation. It requires an active, plain group with a local thread id in
     * which the current user is an admin. The checks run in that order and the first failure
     * decides the error text.
     */
    suspend fun closeConversation(context: Context, threadId: Int, timeout: Long): ApiResult<*> {
        val conversation = withContext(Dispatchers.IO) {
            getConversationById(context, threadId)
        } ?: return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.CONVERSATION_NOT_FOUND, "Conversation not found !"))

        if (conversation.conversationType != 2 || !conversation.isActive) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You are not allowed to close the inactive conversation or a none group conversation !"))
        }

        // A null threadId stops the call here with the same message used for non-plain groups.
        if (conversation.threadId == null || !isPlainGroupConversation(conversation)) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You are not allowed to remove a recipient from a conversation that does not support this feature!"))
        }

        if (!conversation.iAmAdmin) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You are not allowed to close this conversation!"))
        }

        // The request and the success listener both take the whole conversation rather than only
        // its id.
        val request = ConversationRequest3(
                context,
                conversation
        )

        val callbackITS = CloseGroupConversationSuccess(
                conversation,
                context
        )
        val callback = ActionRunner(2)

        return requestWithTimeout(
                timeout,
                request,
                callbackITS,
                callback
        ) as ApiResult<*>
    }

    /**
     * Removes one member from a plain, active group. Transmission must be allowed and the current
     * user must be an admin. The member's admin level and the user's own number are then checked
     * before the leave-type request is sent with the member's number.
     */
    suspend fun removeRecipientFromConversation(
            context: Context,
            threadId: Int,
            recipient: STWRecipientSingle,
            timeout: Long
    ): ApiResult<*> {
        // An empty number is refused before any database read.
        if (recipient.internationalNumber.isEmpty()) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.NO_RECIPIENT_FOUND, "The msisdn to be removed is empty !"))
        }

        val conversation = withContext(Dispatchers.IO) {
            getConversationById(context, threadId)
        } ?: return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.CONVERSATION_NOT_FOUND, "Conversation not found !"))

        if (conversation.conversationType != 2 || !conversation.isActive) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You are not allowed to remove a recipient from a none group or inactive or closed conversation!"))
        }
        // The transmit check uses the local thread id as text. It runs before the plain-group
        // test, so a denied transmit reports DENY_TRANSMIT_GROUP even for a conversation that is
        // not plain.
        val isTransmitAllowed = app.messaging3.MessagingManager.isTransmitAllowed(
                conversation.threadId.toString(),
                null,
                null
        )

        if (!isTransmitAllowed) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.DENY_TRANSMIT_GROUP, "contact group not allowed to transmit !"))
        }

        if (!isPlainGroupConversation(conversation)) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You are not allowed to remove a recipient from a conversation that does not support this feature!"))
        }

        if (!conversation.iAmAdmin) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You are not allowed to remove a recipient from this conversation!"))
        }

        // The admin level of the member to remove is read by number and thread id. Levels -1 and 1
        // are refused, and any other value lets the removal go on.
        val userAdminLevel = app.messaging3.MessagingManager.getUserAdminLevel(
                context,
                recipient.internationalNumber,
                conversation.threadId.toString()
        )

        if (userAdminLevel == -1 || userAdminLevel == 1) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You are not allowed to remove a recipient from this conversation!"))
        }

        // The member's number is compared with the account's user name. A match sends the caller
        // to leaveGroupConversation, which applies its own admin rules.
        val myMsisdn: String = AccountManager.getUserName(context)

        if (recipient.internationalNumber == myMsisdn) {
            // leave specific method
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "Please use the leaveGroupConversation method instead!"))
        }

        val request = LeaveGroupRequest(
                context,
                threadId.toString(),
                recipient.internationalNumber
        )

        // The success listener gets the member and the current user's number, so it can tell the
        // removed member apart from the user.
        val onCompleteListenerITS = RemoveMemberFromConversationSuccess(context, threadId, recipient, myMsisdn)

        val callback = ActionRunner(5)

        return requestWithTimeout(
                timeout,
                request,
                onCompleteListenerITS,
                callback
        ) as ApiResult<*>
    }

    /**
     * Renames a group conversation. It requires an active group, an admin user, a subtype other
     * than 7, a new non-empty name and transmit rights. It sends the new name with a fresh message
     * id shared by the request and its success listener.
     */
    suspend fun changeConversationName(
            applicationContext: Context,
            threadId: Int,
            groupName: String,
            timeout: Long
    ): ApiResult<*> {
        val conversation = withContext(Dispatchers.IO) {
            getConversationById(applicationContext, threadId)
        } ?: return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.CONVERSATION_NOT_FOUND, "Conversation not found !"))

        if (conversation.conversationType != 2 || !conversation.isActive) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You are not allowed to change the name of a none group or inactive or closed conversation!"))
        }

        if (!conversation.iAmAdmin) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You are not allowed to change the conversation name"))
        }

        if (conversation.conversationSubType == 7) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You are not allowed to change the conversation name"))
        }

        // Example: renaming "Team" to "Team" or to "" is refused. Renaming it to "team" passes,
        // since the comparison is case-sensitive.
        if (groupName.isEmpty() || groupName == conversation.conversationName) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "Group name is empty or it is the same as the old name"))
        }

        val isTransmitAllowed = app.messaging3.MessagingManager.isTransmitAllowed(
                conversation.threadId.toString(),
                null,
                null
        )

        if (!isTransmitAllowed) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.DENY_TRANSMIT_GROUP, "contact group not allowed to transmit !"))
        }
        // The same UUID goes to both the request and ChangeGroupNameSuccess.
        val messageId = UUID.randomUUID().toString()

        val request = GroupNameUpdateSipRequest(
                applicationContext,
                conversation,
                groupName,
                messageId
        )

        val callbackITS = ChangeGroupNameSuccess(
                applicationContext,
                threadId,
                groupName,
                messageId,
                conversation
        )

        val callback = ActionRunner(7)

        return requestWithTimeout(
                timeout,
                request,
                callbackITS,
                callback
        ) as ApiResult<*>
    }

    /**
     * Gives the admin role to existing members of an active, plain group when the current user is
     * an admin. The same per-contact rule as removeAdministrators applies, and one request is sent
     * for all the numbers.
     */
    suspend fun assignAdministrators(context: Context, threadId: Int, phoneList: List<STWRecipientSingle>?, timeout: Long): ApiResult<*> {
        if (phoneList.isNullOrEmpty()) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.NO_RECIPIENT_FOUND, "users list is empty"))
        }

        val conversation = withContext(Dispatchers.IO) {
            getConversationById(context, threadId)
        } ?: return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.CONVERSATION_NOT_FOUND, "Conversation not found"))

        if (conversation.conversationType != 2 || !conversation.isActive) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You are not allowed to assign a member as administrator from a none group , inactive or closed conversation"))
        }

        if (!isPlainGroupConversation(conversation)) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You are not allowed to assign a member as administrator in this conversation "))
        }

        if (!conversation.iAmAdmin) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You are not allowed to assign a member as administrator from this conversation "))
        }

        // Only single contacts among the conversation's contacts are kept. The membership test
        // below is made against this list.
        val members = app.conversation.ConversationDataProvider.getContactsInConversation(context, threadId).filterIsInstance<STWSingleContact>()

        if (members == null || members.isEmpty()) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "There is no members exist in this conversation "))
        }

        val admins = ArrayList<String>()

        // As in removeAdministrators, a return inside the inline forEach ends the whole call, and
        // no request is sent. A contact whose typeMgm is not 1 and who is not a guest is refused.
        // A number with no contact row is skipped, neither refused nor added.
        phoneList.forEach { user ->
            if (!isContactInList(user.internationalNumber, members)) {
                return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "Some phone numbers are admins or not part of this conversation "))
            }

            val entity = DatabaseProvider.getInstance(context).contactDao().findByNumber(user.internationalNumber)
            if (entity != null) {
                val contact = entity.contactEntity
                if (contact != null && contact.typeMgm != 1L && contact.isGuest == 0L) {
                    return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_NOT_ALLOWED, "You are not allowed to define user " + user.internationalNumber + " as admin "))
                }
                admins.add(user.internationalNumber)
            }
        }

        // The last argument is true, as opposed to the false sent by removeAdministrators.
        val request = ServiceConvAdminRequest(
                context,
                admins,
                threadId.toString(),
                true
        )

        val callbackITS = AssignAdminsSuccess(
                context,
                threadId,
                admins
        )

        val callback = ActionRunner(3)

        return requestWithTimeout(
                timeout,
                request,
                callbackITS,
                callback
        ) as ApiResult<*>
    }

    // Builds the ids of the groups and the numbers of the phones that are not yet part of the conversation
    suspend fun buildRecipientsString(
            context: Context,
            thread: ThreadEntity?,
            groups: List<STWContact>?,
            phones: List<STWPhone>?,
            forRestApi: Boolean
    ): String? {
        // A null thread or thread id returns null at once, as does the case where neither groups
        // nor phones were given.
        val threadId = thread?.id ?: return null

        if (groups.isNullOrEmpty() && phones.isNullOrEmpty()) {
            return null
        }

        // The conversation's current phones and groups are read here. They are only used when
        // forRestApi is true.
        val currentUsers = app.conversation.ConversationDataProvider.getThreadPhones(threadId, context)?.map { PhoneMapper.toSTWPhone(it) }

        val currentGroups = app.conversation.ConversationDataProvider.getGroups(context, threadId, null, null)

        val recipientsPhones = ArrayList<STWPhone>()
        if (phones != null) {
            recipientsPhones.addAll(phones)
        }

        // removeAll compares by equals, so a phone or group counts as already present only when it
        // equals an entry read from the conversation. With forRestApi false, nothing is removed
        // and every recipient given is written.
        if (forRestApi && currentUsers != null) {
            recipientsPhones.removeAll(currentUsers)
        }

        val recipientsGroups = ArrayList<STWContact>()
        if (groups != null) {
            recipientsGroups.addAll(groups)
        }

        if (forRestApi && currentGroups != null) {
            recipientsGroups.removeAll(currentGroups)
        }

        // Only STWGroup entries are written. Group ids and numbers are joined with a comma
        // between the two parts, for example "7,9" and "+1,+2" give "7,9,+1,+2".
        val stwGroups = recipientsGroups.filterIsInstance<STWGroup>().joinToString(",") { it.contactId.toString() }
        val stwPhones = recipientsPhones.joinToString(",") { it.internationalNumber }

        // When every recipient was removed, both parts are empty and the result is "" rather than
        // null. Example: groups 7 and 9, with 7 already present, and a new phone +1 give "9,+1".
        return listOf(stwGroups, stwPhones).filter { it.isNotEmpty() }.joinToString(",")
    }

    // Returns false when the conversation cannot be left; a conversation with contact groups can always be left
    suspend fun closeAllowedCheck(context: Context, conversation: STWConversation?): Boolean {
        // Every failing condition returns false without a reason. leaveGroupConversation maps that
        // false to one generic ACTION_NOT_ALLOWED error.
        if (conversation == null) {
            return false
        }
        if (conversation.conversationType != 2 || !conversation.isActive) {
            return false
        }
        if (!app.messaging3.MessagingManager.isTransmitAllowed(conversation.threadId.toString(), null, null)) {
            return false
        }
        if (conversation.conversationSubType == 7) {
            return false
        }
        val thread = DatabaseProvider.getInstance(context).threadDao().findById(conversation.threadId)
        // A thread with any stored group contact ids passes here at once, before the groups are
        // read.
        if (!thread?.groupContactIds.isNullOrEmpty()) {
            return true
        }
        var groups: List<STWGroup>? = null
        val threadId = conversation.threadId
        if (threadId != null) {
            groups = app.conversation.ConversationDataProvider.getGroups(context, threadId.toInt(), null, null)
        }
        // When no groups are found, isMember stays false and the check passes.
        var isMember = false
        groups?.forEach { group ->
            isMember = group.isMember
        }
        return !isMember
    }

    /** Creates a video conference link and sends it to the conversation (MessagingRepository2 does the work). */
    suspend fun createAndSendVideoConferenceLink(
        context: Context, conversationId: Int?, title: String?, description: String?, from: Long?, until: Long?
    ): ApiResult<Int> = MessagingRepository2.createAndSendVideoConferenceLink(context, conversationId, title, description, from, until)

    /**
     * Forwards the messages to the conversation in the application scope; the callback gets the
     * outcome and progressChanged the sending progress (the third value of the repository's
     * (sent, total, progress) report).
     */
    fun forwardMessage(
        context: Context,
        conversationId: Int?,
        messageIds: List<Int>,
        callback: com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback?,
        progressChanged: ((Int) -> Unit)?
    ) {
        // The adapter is null when no progressChanged is given, so the repository then receives no
        // progress listener at all.
        val progressListener: Function3<Any?, Any?, Any?, Any?>? =
            progressChanged?.let { onProgress -> { _: Any?, _: Any?, progress: Any? -> onProgress(progress as Int) } }
        // The call returns at once. The forwarding runs on IO in the application scope, so it
        // outlives the caller's own scope.
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            MessagingRepository2.forwardMessages(context, conversationId, messageIds, callback, progressListener)
        }
    }

    /** Deletes the message in the application scope (as the internal deleteMessage); the callback is told once done. */
    fun deleteMessage(context: Context, messageId: Int?, callback: com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback?) {
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            // A null messageId leaves the message null, and the repository is still called with
            // it.
            val message = messageId?.let { DatabaseProvider.getDatabase(context).messageDao().getMessageById(it) }
            MessagingRepository2.deleteMessage(context, message)
            // Completion is reported after deleteMessage returns, with the id the caller gave.
            MessagingRepository2.notifyCompletion(messageId, callback)
        }
    }

    /** Sends the built message request in the application scope; its callback gets the outcome. */
    @JvmStatic fun sendMessage(context: Context, request: MessageRequest) {
        // Unlike validateMessageRequest, this method performs no checks itself and hands the whole
        // request to the repository on IO.
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            MessagingRepository2.sendMessage(context, request)
        }
    }

    /** Marks the conversation's messages as read, in the application scope; the listener gets the outcome. */
    fun markConversationAsRead(context: Context, conversationId: Int, listener: com.dormeren.smartms.lib.core.api_ktx.OperationListener<*>?) {
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            // The package-qualified name calls the top-level function of app.messaging2. An
            // unqualified call here would resolve to this member of the same name.
            app.messaging2.markConversationAsRead(context, conversationId, listener)
        }
    }

    /** Marks the messages as read, in the application scope; the listener gets the outcome. */
    fun markMessagesAsRead(context: Context, messageIds: List<Int>, listener: com.dormeren.smartms.lib.core.api_ktx.OperationListener<*>?) {
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            // Qualified for the same reason as markConversationAsRead: the member would win over
            // the top-level function.
            app.messaging2.markMessagesAsRead(context, messageIds, listener)
        }
    }

    suspend fun getLatestMessageByThread(applicationContext: Context, threadId: Int?): STWBaseMessage? {
        if (threadId == null) {
            return null
        }
        // The newest message by server date is taken, with limit 1 from offset 0. Hidden messages
        // and box type 3 are left out.
        return LocalQueries.messages(DatabaseProvider.getInstance(applicationContext),
                "ref_thread_id = ? AND hidden = 0 AND box_type <> 3", listOf(threadId), "server_date DESC", 0, 1).firstOrNull()
    }

    /**
     * Starts a server fetch of older messages for one thread when no fetch for it is running and
     * the thread still has more to load. It records the thread in syncingConversationIds before
     * sending.
     */
    suspend fun loadMoreMessages(context: Context, threadId: Int?, fromLastSequence: Boolean, timeout: Long): ApiResult<*> {
        if (threadId == null) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.CONVERSATION_NOT_FOUND, "Invalid conversation id"))
        }

        val thread: ThreadEntity? = withContext(Dispatchers.IO) {
            app.conversation.ConversationDataProvider.getThreadById(context, threadId)
        }

        if (thread == null) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.CONVERSATION_NOT_FOUND, "Conversation not found !"))
        }

        // Two progress checks are made: this object's own queue, then the RequestsProvider. Either
        // one finding a load for the thread returns ACTION_IN_PROGRESS.
        if (syncingConversationIds.contains(threadId)) {
            STWLoggerHelper.LOGGER.d(Pair.create("MessagingManagerKt", "loadMoreMessages"), "MESSAGES", "conversation ID $threadId already synchronizing ")
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_IN_PROGRESS, "The load conversation for the current thread is already in progress!"))
        }

        val isLoadInProgress: Boolean = withContext(Dispatchers.IO) {
            RequestsProvider.getInstance().isConversationLoadInProgress(thread.id?.toString())
        }
        if (isLoadInProgress) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.ACTION_IN_PROGRESS, "The load conversation for the current thread is already in progress!"))
        }

        // hasMoreMessages 0 ends the call without a request. Any other value lets the load go on.
        if (thread.hasMoreMessages == 0L) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.NO_MORE_MESSAGE_TO_LOAD, "No more message to load"))
        }

        // The server conversation id is needed for the request. A thread without one gets
        // CONVERSATION_NOT_FOUND.
        val remoteConversationId = thread.serverConversationId
        if (remoteConversationId.isNullOrEmpty()) {
            return ApiResult.Error<Nothing>(MessagingError(MessagingError.ErrorCode.CONVERSATION_NOT_FOUND, "An error occurred, try again later."))
        }
        // The value stored under maximum_messages_to_retrieve is used, with the app resource value
        // as default when none is stored.
        val maxMessagesLimit = PreferenceStore.getPreferences(context)
                .getInt(AppResources.twentyFirstIntValue, "maximum_messages_to_retrieve")

        // With fromLastSequence false, 0 is sent. Otherwise the oldest server message id stored
        // for the thread is sent, and 0 when it is missing or empty.
        val lastMessageSequence = if (!fromLastSequence) {
            0L
        } else {
            val sequence: String? = withContext(Dispatchers.IO) {
                com.dormeren.smartms.lib.core.data.provider.MessageDataProvider.getInstance().getOldestServerMessageIdByThreadId(threadId.toString())
            }

            if (!sequence.isNullOrEmpty()) {
                sequence.toLong()
            } else {
                0L
            }
        }
        STWLoggerHelper.LOGGER.d(Pair.create("MessagingManagerKt", "loadMoreMessages"), "MESSAGES", "will request for sync messages for conversation ID $threadId ... ")

        // The id is added only after every check has passed, so each early return leaves the queue
        // unchanged. onConversationSyncCompleted removes it again.
        syncingConversationIds.add(threadId)

        val request = ConversationRequest2(
                context,
                remoteConversationId.toLong(),
                maxMessagesLimit,
                threadId.toString(),
                lastMessageSequence
        )

        // LoadMoreMessagesSuccess is passed as the object itself. The failure handler is built for
        // this thread id.
        val callbackITS = LoadMoreMessagesSuccess

        val callback = LoadMoreMessagesFailure(threadId)

        return requestWithTimeout(
                timeout,
                request,
                callbackITS,
                callback
        ) as ApiResult<*>
    }

    // Same checks as inviteParticipantToConversation, but failures are only logged and the request is queued
    suspend fun inviteParticipantToConversationAsynchronously(
            context: Context,
            sessionId: String?,
            threadId: Int,
            phoneList: List<STWRecipientSingle>?
    ) {
        // Invalid-recipient reasons only go to the warning log. The caller gets no result from
        // this method, whether a check below fails or not.
        val result = RecipientResolver.resolveRecipients(context, phoneList.orEmpty()) { reason -> STWLoggerHelper.LOGGER.w(Pair.create("MessagingManagerKt", "inviteParticipantToConversationAsynchronously"), "MESSAGE", reason) }
        if (result == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("MessagingManagerKt", "inviteParticipantToConversationAsynchronously"), "MESSAGE", "Invalid recipients !")
            return
        }
        val msisdns: Collection<String> = result.first?.split(" ") ?: emptyList()
        val groupRecipients: Collection<String> = result.second?.split(",")?.map { "group:$it" }
                ?: emptyList()
        val recipients = ArrayList(msisdns + groupRecipients)

        if (recipients.isEmpty()) {
            STWLoggerHelper.LOGGER.d(Pair.create("MessagingManagerKt", "inviteParticipantToConversationAsynchronously"), "MESSAGE", "No recipient found !")
            return
        }
        val thread = app.conversation.ConversationDataProvider.getThreadById(context, threadId)
                ?: run {
                    STWLoggerHelper.LOGGER.d(Pair.create("MessagingManagerKt", "inviteParticipantToConversationAsynchronously"), "MESSAGE", "Conversation not found !")
                    return
                }

        if (thread.activeGroup == 0L) {
            STWLoggerHelper.LOGGER.d(Pair.create("MessagingManagerKt", "inviteParticipantToConversationAsynchronously"), "MESSAGE", "Conversation is not active or closed !")
            return
        }

        if (!app.messaging3.MessagingManager.isTransmitAllowed(thread.id.toString(), null, null)) {
            STWLoggerHelper.LOGGER.d(Pair.create("MessagingManagerKt", "inviteParticipantToConversationAsynchronously"), "MESSAGE", "contact group not allowed to transmit !")
            return
        }

        // Here the restriction rule and the clientType 4 rule are two separate checks. Together
        // they refuse the same threads as the single condition in inviteParticipantToConversation.
        if (thread.restricted == 1L && thread.inviteAllowed == 0L) {
            STWLoggerHelper.LOGGER.d(Pair.create("MessagingManagerKt", "inviteParticipantToConversationAsynchronously"), "MESSAGE", "You are not allowed to invite participant to this conversation !")
            return
        }
        if (thread.clientType == 4L) {
            STWLoggerHelper.LOGGER.d(Pair.create("MessagingManagerKt", "inviteParticipantToConversationAsynchronously"), "MESSAGE", "You are not allowed to invite participant to this conversation !")
            return
        }

        if (!isThreadRestricted(thread)) {
            STWLoggerHelper.LOGGER.d(Pair.create("MessagingManagerKt", "inviteParticipantToConversationAsynchronously"), "MESSAGE", "You are not allowed to invite participant to this conversation !")
            return
        }

        val senderId: String = AccountManager.getUserName(context)
        val messageId = UUID.randomUUID().toString()
        val messageDate = System.currentTimeMillis().toString()

        val users = RecipientResolver.splitGroupAndRecipients(recipients) ?: run {
            STWLoggerHelper.LOGGER.d(Pair.create("MessagingManagerKt", "inviteParticipantToConversationAsynchronously"), "MESSAGE", "Recipients not retrieved!")
            return
        }

        val groups = users.first
        val phones = users.second

        val addedUsers = buildRecipientsString(context, thread, groups, phones, true)
        STWLoggerHelper.LOGGER.d(Pair.create("MessagingManagerKt", "inviteParticipantToConversationAsynchronously"), "MESSAGE", "addedUsers = $addedUsers")

        //save service message
        val serviceMessageExtra = MessageEntity(
                thread.id, null, "", 4L, messageDate, messageDate, 2L, 0L, messageId, 1L,
                null, addedUsers, 0, null, null, 0L, 0L, 0L, 0L, null,
                null, sessionId, 0L, senderId, null, threadId.toLong()
        )

        // The service message above differs from the synchronous version only in carrying the
        // session id.
        val savedMessage = MessageSipRequestBuilder(context, serviceMessageExtra, null, phones, groups).buildRequest()

        //save transmission and send over the network
        val pluggableMessage: BaseRequest = MessageSipRequest(context, savedMessage)
        // As in inviteParticipantToConversation, the request shares the service message's id.
        pluggableMessage.uuid = messageId

        val messageCallback = InviteParticipantCallback(
                context,
                phones,
                groups,
                thread,
                addedUsers,
                threadId,
                senderId,
                sessionId
        )

        // ResponseResolver takes the place that ActionRunner holds in the synchronous version.
        val callback = ResponseResolver(5)

        // The request is queued with the SIP manager and the method returns without waiting for
        // it. InviteParticipantCallback also receives the session id.
        app.sip.SipManager.getInstance().addRequest(
                RequestContext(
                        pluggableMessage,
                        messageCallback,
                        callback
                )
        )
    }

    /**
     * Creates a conversation with the recipients (STWMessagesApi's form), in the application scope:
     * a one-to-one or simple group conversation with the same recipients is reused, else a new
     * thread is inserted; the callback gets the conversation id or the error. The available-only
     * option is applied by the caller once the conversation exists (CreateConversationViewModel).
     */
    fun createConversation(context: Context, conversationName: String?, conversationType: Int, recipients: List<STWRecipient>,
                           isAvailableOnlyRecipients: Boolean, callback: com.dormeren.smartms.lib.core.api_ktx.messages.callback.CreationConversationCallback?) {
        // The whole creation runs on IO in the application scope. The callback hears of failures
        // through the repository's notifyError and of success on the main thread.
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            // A resolution failure reports NO_RECIPIENT_FOUND with the resolver's reason. The null
            // result then ends the coroutine without a second report.
            val resolved = RecipientResolver.resolveRecipients(context, recipients) { reason ->
                MessagingRepository2.notifyError(callback, MessagingError(MessagingError.ErrorCode.NO_RECIPIENT_FOUND, reason))
            } ?: return@launch
            // Only types 0 and 1 look for an existing conversation with the same recipients. Every
            // other type always inserts a new thread, even when the same members exist. The insert
            // is also used when the lookup finds nothing.
            val conversation = (if (conversationType == 0 || conversationType == 1)
                app.conversation.ConversationDataProvider.findExistingConversation(context, resolved.first, resolved.second, conversationType, 0, true, false)
            else null) ?: MessagingRepository2.insertConversation(context, resolved.first, resolved.second, conversationType, conversationName, false, false)
            if (conversation == null) {
                MessagingRepository2.notifyError(callback, MessagingError(MessagingError.ErrorCode.CREATION_OF_CONVERSATION_FAILED, "Could not create a conversation!"))
                return@launch
            }
            // The callback runs on the main thread with the conversation's local id.
            withContext(Dispatchers.Main) { callback?.completion(conversation.id) }
        }
    }

    // Settings of the messaging feature that STWMessagesApi reads; each is the value the server
    // configuration (CugSettingsRareTask, ConfigurationReceiveTask) stored, read when called.

    /** Whether conversations may be pinned (server setting AllowPinConversation). */
    fun isAllowPinConversation(context: Context): Boolean =
        app.di.PreferenceStore.getPreferences(context).getBoolean("AllowPinConversation", false)

    /** Whether conversations may be muted (server setting AllowMuteConversation). */
    fun isMuteUnMuteConversationEnabled(context: Context): Boolean =
        app.di.PreferenceStore.getPreferences(context).getBoolean("allowMuteConversation", false)

    /** The scope of "delete for everyone" (server setting EveryoneMessageDeletionScope). */
    fun getMessageDeletionForEveryOneRights(context: Context): String =
        app.di.PreferenceStore.getPreferences(context).getString("EveryoneMessageDeletionScope", "") ?: ""

    /** Whether a message may be deleted for everyone (server setting AllowEveryoneMessageDeletion). */
    fun isEveryoneMessageDeletionAllowed(context: Context): Boolean =
        app.di.PreferenceStore.getPreferences(context).getBoolean("AllowEveryoneMessageDeletion", false)

    /** Whether messages may require an acknowledgement (as STWMessagingManager.isMessageRequireAckAllowed). */
    fun isMessageAckAllowed(context: Context): Boolean =
        com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager.getInstance().isMessageRequireAckAllowed(context)

    /** Whether read confirmations are sent (as STWMessagingManager.isMessageReadConfirmationEnabled). */
    fun isMessageReadConfirmationAllowed(context: Context): Boolean =
        com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager.getInstance().isMessageReadConfirmationEnabled(context)

    /** The most conversations a message may be forwarded to at once; 5 when the server set none. */
    fun getMAxLimitOfForwardConversations(): Int =
        app.di.PreferenceStore.getPreferences(core.SdkEnvironment.sdkState.context).getInt(5, "max_local_conversations_forward")

    /**
     * The most favorite conversations (server setting conversations_favorites_max); 150, the
     * favorite contacts' default, when the server set none.
     */
    fun getMAxLimitOfFavoriteConversations(context: Context): Int =
        app.di.PreferenceStore.getPreferences(context).getInt(150, "max_local_conversations_favorite")

    /** The number of conversations of this contact group (see STWMessagingManager). */
    fun getNumberOfConversationsForRecipientGroupId(context: Context, groupContactId: String): Int =
        com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager.getInstance()
            .getNumberOfConversationsForRecipientGroupId(context, groupContactId)

    /**
     * Turns the message auto deletion on or off with the given period (see
     * [handleMessageAutoDeletion], which stores it and schedules the deletion).
     */
    fun enableMessagesAutoDeletionTask(context: Context, enable: Boolean, periodInMilliSecond: Long?) {
        // The enable flag is stored before the deletion is scheduled or cancelled.
        // handleMessageAutoDeletion takes enable as its own argument rather than reading this
        // preference.
        app.di.PreferenceStore.getPreferences(context).putBoolean("setting_storage_enable_auto_deletion", enable)
        handleMessageAutoDeletion(context, enable, periodInMilliSecond)
    }

    /** The auto deletion value stored by [handleMessageAutoDeletion]; 0 when off. */
    fun getMessageAutoDeletionPeriod(context: Context): Long =
        PreferenceStore.getPreferences(context).getLong(0L, "setting_storage_auto_deletion_date")

    /** Whether message notifications are muted while off duty (setting off_duty_mute_notification_message). */
    fun isOFFDutyNotifMessageEnabled(context: Context): Boolean =
        app.di.PreferenceStore.getPreferences(context).getBoolean("off_duty_mute_notification_message", false)

    // Conversation lookups of STWMessagesApi that the conversation data provider holds.

    /** The conversation (thread) of this id, or null when there is none. */
    suspend fun getConversationById(context: Context, conversationId: Int?): STWConversation? =
        withContext(Dispatchers.IO) {
            // A missing thread gives null. The thread entity is wrapped in a new STWConversation.
            app.conversation.ConversationDataProvider.getThreadById(context, conversationId)?.let { STWConversation(it) }
        }

    /** Mutes or unmutes the conversation (the server first, then the stored flag), when the feature is enabled. */
    suspend fun muteUnMuteConversation(context: Context, threadId: Int, isMuted: Boolean): ApiResult<Boolean> =
        MessagingRepository2.setConversationMuted(context, threadId, isMuted, isMuteUnMuteConversationEnabled(context))

    /** The recipients (contacts and groups) of the conversation, read when collected. */
    fun getRecipientsInConversationAsFlow(context: Context, conversationId: Int) =
        kotlinx.coroutines.flow.flow {
            // The flow emits one list per collection and then ends. It does not read again when
            // the tables change, unlike the LocalQueries.observe flows below.
            emit(app.conversation.ConversationDataProvider.getRecipientsInConversation(context, conversationId))
        }.flowOn(Dispatchers.IO)

    /** The recipients (contacts and groups) of the conversation, read when observed. */
    fun getRecipientsInConversationAsLiveData(context: Context, conversationId: Int) =
        androidx.lifecycle.liveData(Dispatchers.IO) {
            // The recipients are read on IO when the LiveData becomes active. No observer is
            // attached to the tables, so later changes are not pushed.
            emit(app.conversation.ConversationDataProvider.getRecipientsInConversation(context, conversationId))
        }

    /** The groups of the conversation, read when collected. */
    fun getGroupsOfConversationAsFlow(context: Context, conversationId: Int) =
        kotlinx.coroutines.flow.flow {
            // A null result from getGroups becomes an empty list, so collectors always get a list.
            emit(app.conversation.ConversationDataProvider.getGroups(context, conversationId, null, null) ?: emptyList())
        }.flowOn(Dispatchers.IO)

    // Lists, searches and pages of STWMessagesApi, read from the threads and messages tables
    // (LocalQueries). Conversation lists show the visible threads (hidden = 0), newest first.

    private fun conversationOrder(ascOrder: Boolean, sortedByFavorite: Boolean = false) =
        (if (sortedByFavorite) "favorite DESC, " else "") + if (ascOrder) "date ASC" else "date DESC"

    /** The visible conversations: all (callOut null), the company ones (false) or the external (call out) ones (true). */
    private fun conversationFilter(callOut: Boolean?) =
        "hidden = 0" + when (callOut) { null -> ""; true -> " AND call_out = 1"; false -> " AND call_out = 0" }

    /** Conversations whose name (group name or participant names) contains the key. */
    private fun nameSearch(callOut: Boolean?, searchKey: String): kotlin.Pair<String, List<Any?>> =
        "${conversationFilter(callOut)} AND (group_name LIKE ? OR thread_participants_name LIKE ?)" to listOf("%$searchKey%", "%$searchKey%")

    /** Conversations having a visible message whose text (or, withAttachment, whose attachment file) contains the key. */
    private fun contentSearch(callOut: Boolean?, searchKey: String, withAttachment: Boolean): kotlin.Pair<String, List<Any?>> =
        "${conversationFilter(callOut)} AND EXISTS (SELECT 1 FROM messages " +
            (if (withAttachment) "JOIN attachments ON attachments.attachment_id = messages.ref_attachment_id " else "") +
            "WHERE messages.ref_thread_id = threads.thread_id AND messages.hidden = 0 AND " +
            (if (withAttachment) "attachments.original_path LIKE ?)" else "messages.body LIKE ?)") to listOf<Any?>("%$searchKey%")

    /**
     * The with-attachment case searches attachment file paths in the company conversations.
     * Without it, only conversation and participant names are searched, not message text. Example:
     * a false flag with key "ab" gives hidden = 0 AND call_out = 0 AND a LIKE on group_name or
     * thread_participants_name with %ab%.
     */
    private fun companySearch(searchKey: String, withAttachment: Boolean) =
        if (withAttachment) contentSearch(false, searchKey, true) else nameSearch(false, searchKey)

    /**
     * The query of each page gets the WHERE text and the arguments from the filter pair together
     * with the order string.
     */
    private fun conversationSource(context: Context, filter: kotlin.Pair<String, List<Any?>>, orderBy: String): PagingSource<Int, STWConversation> {
        val db = DatabaseProvider.getInstance(context)
        // Only the threads table is named to the paging source, as the table its pages are read
        // from.
        return LocalQueries.pagingSource(db, arrayOf("threads")) { offset, limit -> LocalQueries.conversations(db, filter.first, filter.second, orderBy, offset, limit) }
    }

    /**
     * Pager calls the factory for each new source, so every invalidation gets a fresh
     * conversationSource built from the same filter and order.
     */
    private fun conversationPages(context: Context, pagingConfig: PagingConfig, filter: kotlin.Pair<String, List<Any?>>, orderBy: String): Flow<PagingData<STWConversation>> =
        Pager(pagingConfig) { conversationSource(context, filter, orderBy) }.flow

    /**
     * The from and pageSize values go to LocalQueries as offset and limit, on the IO dispatcher.
     */
    private suspend fun conversationList(context: Context, filter: kotlin.Pair<String, List<Any?>>, orderBy: String, from: Int = 0, pageSize: Int = -1): List<STWConversation> =
        withContext(Dispatchers.IO) { LocalQueries.conversations(DatabaseProvider.getInstance(context), filter.first, filter.second, orderBy, from, pageSize) }

    private fun conversationLiveData(context: Context, filter: kotlin.Pair<String, List<Any?>>): LiveData<List<STWConversation>> {
        val db = DatabaseProvider.getInstance(context)
        // This LiveData watches both the threads and the messages tables and always orders by date
        // DESC, whatever order other callers use.
        return LocalQueries.observe(db, arrayOf("threads", "messages")) { LocalQueries.conversations(db, filter.first, filter.second, conversationOrder(false)) }.asLiveData()
    }

    private fun conversationById(context: Context, where: String, value: Any): Flow<STWConversation?> {
        val db = DatabaseProvider.getInstance(context)
        // The first row, ordered by thread_id, is taken. Flows built on it emit null while no
        // matching row exists.
        return LocalQueries.observe(db, arrayOf("threads")) { LocalQueries.conversations(db, where, listOf(value), "thread_id", 0, 1).firstOrNull() }
    }

    /** All conversations, page by page. */
    fun getConversations(context: Context, pagingConfig: PagingConfig): Flow<PagingData<STWConversation>> =
        conversationPages(context, pagingConfig, conversationFilter(null) to emptyList(), conversationOrder(false))

    /** pageSize conversations from the from-th. */
    suspend fun getConversations(context: Context, from: Int, pageSize: Int, ascOrder: Boolean): List<STWConversation> =
        conversationList(context, conversationFilter(null) to emptyList(), conversationOrder(ascOrder), from, pageSize)

    /** The page source of all conversations. */
    fun getPagedConversations(context: Context, ascOrder: Boolean): PagingSource<Int, STWConversation> =
        conversationSource(context, conversationFilter(null) to emptyList(), conversationOrder(ascOrder))

    // withFullData: the threads rows are read whole either way.

    fun getCompanyConversations(context: Context, withFullData: Boolean, pagingConfig: PagingConfig, isSortedByFavorite: Boolean): Flow<PagingData<STWConversation>> =
        conversationPages(context, pagingConfig, conversationFilter(false) to emptyList(), conversationOrder(false, isSortedByFavorite))

    /**
     * Company conversations are the visible threads with call_out = 0. ascOrder picks the date
     * order, so false gives date DESC.
     */
    suspend fun getCompanyConversations(context: Context, withFullData: Boolean, from: Int, pageSize: Int, ascOrder: Boolean): List<STWConversation> =
        conversationList(context, conversationFilter(false) to emptyList(), conversationOrder(ascOrder), from, pageSize)

    /**
     * This uses the same filter as the list form, returned as a PagingSource the caller pages
     * itself.
     */
    fun getPagingSourceOfCompanyConversations(context: Context, withFullData: Boolean, ascOrder: Boolean): PagingSource<Int, STWConversation> =
        conversationSource(context, conversationFilter(false) to emptyList(), conversationOrder(ascOrder))

    /**
     * External conversations are the visible threads with call_out = 1, newest first.
     */
    fun getExternalConversations(context: Context, withFullData: Boolean, pagingConfig: PagingConfig): Flow<PagingData<STWConversation>> =
        conversationPages(context, pagingConfig, conversationFilter(true) to emptyList(), conversationOrder(false))

    /**
     * These are the external conversations as a plain list from offset from, with pageSize rows.
     */
    suspend fun getExternalConversations(context: Context, withFullData: Boolean, from: Int, pageSize: Int, ascOrder: Boolean): List<STWConversation> =
        conversationList(context, conversationFilter(true) to emptyList(), conversationOrder(ascOrder), from, pageSize)

    /**
     * This uses the same filter as the external list, returned as a PagingSource.
     */
    fun getPagingSourceOfExternalConversations(context: Context, withFullData: Boolean, ascOrder: Boolean): PagingSource<Int, STWConversation> =
        conversationSource(context, conversationFilter(true) to emptyList(), conversationOrder(ascOrder))

    /** The conversations of the contact group (its id among the thread's group_contact_ids). */
    fun getPagingConversationByGroupContactId(context: Context, groupContactId: String, pagingConfig: PagingConfig, isSortedByFavorite: Boolean): Flow<PagingData<STWConversation>> =
        conversationPages(
            context, pagingConfig,
            "${conversationFilter(null)} AND (',' || IFNULL(group_contact_ids, '') || ',') LIKE ('%,' || ? || ',%')" to listOf(groupContactId),
            conversationOrder(false, isSortedByFavorite)
        )

    // Searches by conversation name; the "by type" searches look in the messages (text, or attachment files).

    fun searchAllConversationsAsLiveData(context: Context, searchKey: String): LiveData<List<STWConversation>> =
        conversationLiveData(context, nameSearch(null, searchKey))

    /**
     * The key is matched anywhere in group_name or thread_participants_name with % on both sides.
     * A % or _ in the key acts as an SQL wildcard too.
     */
    fun searchAllConversationsAsPagingData(context: Context, searchKey: String, pagingConfig: PagingConfig): Flow<PagingData<STWConversation>> =
        conversationPages(context, pagingConfig, nameSearch(null, searchKey), conversationOrder(false))

    /**
     * This is the same name search over all visible conversations. Favorites come first when
     * isSortedByFavorite is set, for example favorite DESC, date DESC.
     */
    fun liteSearchConversationAsPagingData(context: Context, searchKey: String, pagingConfig: PagingConfig, isSortedByFavorite: Boolean): Flow<PagingData<STWConversation>> =
        conversationPages(context, pagingConfig, nameSearch(null, searchKey), conversationOrder(false, isSortedByFavorite))

    /**
     * The default page configuration of STWMessagesApi is used instead of one given by the caller.
     */
    fun liteSearchAllCompanyConversationAsPagingData(context: Context, searchKey: String): Flow<PagingData<STWConversation>> =
        conversationPages(context, STWMessagesApi.getDefaultPageConfig(), nameSearch(false, searchKey), conversationOrder(false))

    /**
     * Only external threads with call_out 1 whose name matches are returned, read on IO.
     */
    suspend fun searchExternalConversations(context: Context, searchKey: String, from: Int, pageSize: Int, ascOrder: Boolean): List<STWConversation> =
        conversationList(context, nameSearch(true, searchKey), conversationOrder(ascOrder), from, pageSize)

    /**
     * The result is observed, so it is read again when threads or messages change.
     */
    fun searchExternalConversationsAsLiveData(context: Context, searchKey: String): LiveData<List<STWConversation>> =
        conversationLiveData(context, nameSearch(true, searchKey))

    /**
     * This is the paged form of the external name search, newest first.
     */
    fun searchExternalConversationsAsPagingData(context: Context, searchKey: String, pagingConfig: PagingConfig): Flow<PagingData<STWConversation>> =
        conversationPages(context, pagingConfig, nameSearch(true, searchKey), conversationOrder(false))

    /**
     * The caller chooses the date order through ascOrder.
     */
    fun searchExternalConversationsAsPagingSource(context: Context, searchKey: String, ascOrder: Boolean): PagingSource<Int, STWConversation> =
        conversationSource(context, nameSearch(true, searchKey), conversationOrder(ascOrder))

    /**
     * The search looks in message bodies, or in attachment original paths when withAttachment is
     * set, in all visible conversations. It needs a visible message that matches.
     */
    fun searchConversationsByTypeAsPagingData(context: Context, searchKey: String, withAttachment: Boolean, pagingConfig: PagingConfig): Flow<PagingData<STWConversation>> =
        conversationPages(context, pagingConfig, contentSearch(null, searchKey, withAttachment), conversationOrder(false))

    /**
     * This is the observed form of the content search over all visible conversations.
     */
    fun searchConversationsByTypeAsLiveData(context: Context, searchKey: String, withAttachment: Boolean): LiveData<List<STWConversation>> =
        conversationLiveData(context, contentSearch(null, searchKey, withAttachment))

    /**
     * companySearch decides whether names or attachment paths are searched, depending on
     * withAttachment.
     */
    fun searchOfCompanyConversationsAsPagingSource(context: Context, searchKey: String, withAttachment: Boolean, ascOrder: Boolean): PagingSource<Int, STWConversation> =
        conversationSource(context, companySearch(searchKey, withAttachment), conversationOrder(ascOrder))

    /**
     * Company name search, observed: call_out 0 with a matching name.
     */
    fun searchCompanyConversationsAsLiveData(context: Context, searchKey: String): LiveData<List<STWConversation>> =
        conversationLiveData(context, nameSearch(false, searchKey))

    /**
     * This is the paged form of the company name search, newest first.
     */
    fun searchCompanyConversationsAsPagingData(context: Context, searchKey: String, pagingConfig: PagingConfig): Flow<PagingData<STWConversation>> =
        conversationPages(context, pagingConfig, nameSearch(false, searchKey), conversationOrder(false))

    /**
     * This is the list form of companySearch, from offset from with pageSize rows.
     */
    suspend fun searchCompanyConversations(context: Context, searchKey: String, withAttachment: Boolean, from: Int, pageSize: Int, ascOrder: Boolean): List<STWConversation> =
        conversationList(context, companySearch(searchKey, withAttachment), conversationOrder(ascOrder), from, pageSize)

    /** Search results of the conversations (ConversationDataProvider.searchConversations), read when collected. */
    fun flowSearchConversations(context: Context, query: String?, onlyUnread: Boolean, ascOrder: Boolean, limit: Int): Flow<List<ConversationSearchResult>> =
        kotlinx.coroutines.flow.flow {
            // A null search result becomes an empty list. The search runs once per collection, on
            // IO.
            emit(app.conversation.ConversationDataProvider.searchConversations(context, query, onlyUnread, ascOrder, limit) ?: emptyList())
        }.flowOn(Dispatchers.IO)

    /** Search results of the messages (ConversationDataProvider.searchMessages), read when collected. */
    fun flowSearchMessages(context: Context, query: String?, contactQuery: String?, mediaFilter: MediaFilter, ascOrder: Boolean, limit: Int): Flow<List<MessageSearchResult>> =
        kotlinx.coroutines.flow.flow {
            // The query, contact query and media filter are passed through unchanged to the data
            // provider.
            emit(app.conversation.ConversationDataProvider.searchMessages(context, query, contactQuery, mediaFilter, ascOrder, limit))
        }.flowOn(Dispatchers.IO)

    /** The conversation of this id, again on each change of the threads table. */
    fun getConversationByIdAsFlow(context: Context, conversationId: Int): Flow<STWConversation> =
        conversationById(context, "thread_id = ?", conversationId).filterNotNull()

    /**
     * filterNotNull skips emissions while the thread is missing, so an observer of a deleted
     * conversation simply receives nothing new.
     */
    fun getConversationByIdAsLiveData(context: Context, conversationId: Int): LiveData<STWConversation> =
        conversationById(context, "thread_id = ?", conversationId).filterNotNull().asLiveData()

    /** The conversation of the server group id (threads.group_id), again on each change. */
    suspend fun getConversationByConversationGroupId(context: Context, conversationGroupId: String): Flow<STWConversation?> =
        conversationById(context, "group_id = ?", conversationGroupId)

    /** The regular administrators (threads.regular_admins, numbers separated by spaces) among the conversation's contacts. */
    private fun adminsOfConversation(context: Context, conversationId: Int): Flow<List<STWSingleContact>?> {
        // The admin numbers come from the threads row, and the contacts come from the
        // conversation. Changes in threads, contacts and phones all cause a new emission.
        val db = DatabaseProvider.getInstance(context)
        // Each change in the three tables runs the query again.
        return LocalQueries.observe(db, arrayOf("threads", "contacts", "phones")) {
            // A NULL regular_admins column reads as "", which leads to an empty admin list. Only a
            // missing thread row gives null.
            db.readRows("SELECT regular_admins FROM threads WHERE thread_id = ?", arrayOf(conversationId)) { if (it.isNull(0)) "" else it.getString(0) }.firstOrNull()
        }.map { admins ->
            val numbers = admins?.split(" ")?.filter { it.isNotEmpty() } ?: return@map null
            // The contacts are read again on each emission. A contact is kept when any of its
            // extracted MSISDNs equals one of the admin numbers exactly. Example: admins "+1 +2"
            // keep a contact whose numbers include +2.
            app.conversation.ConversationDataProvider.getContactsInConversation(context, conversationId)
                .filterIsInstance<STWSingleContact>()
                .filter { contact -> contact.extractMSISDN().orEmpty().any { it in numbers } }
        }
    }

    /**
     * This is the flow form of the admin query, emitting again on each table change.
     */
    fun getAdminsOfConversationAsFlow(context: Context, conversationId: Int): Flow<List<STWSingleContact>?> =
        adminsOfConversation(context, conversationId)

    /**
     * This is the LiveData form of the same admin flow.
     */
    fun getAdminsOfConversationAsLiveData(context: Context, conversationId: Int): LiveData<List<STWSingleContact>?> =
        adminsOfConversation(context, conversationId).asLiveData()

    /** The conversation's groups (ConversationDataProvider.getGroups) that may still communicate (not denied). */
    fun getGroupsInConversationNotSuspended(context: Context, conversationId: Int): MutableList<STWGroup> =
        app.conversation.ConversationDataProvider.getGroups(conversationId, context).filterTo(ArrayList()) { !it.isDenyGroupCommunication }

    /** The number of conversations with unread messages, again on each change of the threads table. */
    fun getUnreadThreadCount(context: Context): LiveData<Int> {
        // The count is taken again on each change of the threads table.
        val db = DatabaseProvider.getInstance(context)
        // Only the threads table is observed. A new message that updates a thread's unread
        // counters changes the count only when that threads row is updated.
        return LocalQueries.observe(db, arrayOf("threads")) {
            // A visible thread counts once when either unread counter is above zero. A thread with
            // 2 unread and 1 unread MGM message still adds only 1.
            LocalQueries.count(db, "SELECT count(*) FROM threads WHERE hidden = 0 AND (unread_count > 0 OR unread_mgm_count > 0)", emptyList())
        }.asLiveData()
    }

    /**
     * The count is read on the caller's thread, since there is no dispatcher switch here.
     */
    fun getNumberOfFavoriteConversations(context: Context): Int =
        LocalQueries.count(DatabaseProvider.getInstance(context), "SELECT count(*) FROM threads WHERE hidden = 0 AND favorite = 1", emptyList())

    /** Stores each given conversation's favorite flag as the caller set it (isFavorite: added; otherwise removed). */
    suspend fun addOrRemoveConversationsFavorites(context: Context, conversations: List<STWConversation>): ApiResult<Int> =
        withContext(Dispatchers.IO) {
            // All updates run on the IO dispatcher through the same database instance.
            val db = DatabaseProvider.getInstance(context)
            // The result is the sum of the rows each update changed. Example: three conversations
            // of which two still exist give Success(2). A conversation with a null threadId
            // changes no row.
            ApiResult.Success(conversations.sumOf { conversation ->
                db.writeRows("UPDATE threads SET favorite = ? WHERE thread_id = ?", arrayOf(if (conversation.isFavorite) 1 else 0, conversation.threadId))
            })
        }

    // Messages of a conversation: the visible ones (hidden = 0) that are not drafts (box type 3), newest first.

    private fun messageOrder(ascOrder: Boolean) =
        if (ascOrder) "server_date ASC, server_message_id ASC, _id ASC" else "server_date DESC, server_message_id DESC, _id DESC"

    /**
     * This WHERE fragment takes one argument, the thread id. Methods that append a type filter
     * rely on it being the only placeholder.
     */
    private const val THREAD_MESSAGES = "ref_thread_id = ? AND hidden = 0 AND box_type <> 3"

    /**
     * The messages of the filter types (MessageFilterType): MGM text or attachment, VoIP calls
     * (type 15), emergency (MGM of a non-zero subtype), emergency on/off (20, 21) and service messages.
     */
    private fun messageTypeFilter(messageFilterTypes: List<Int>): String =
        messageFilterTypes.mapNotNull { type ->
            when (type) {
                // Unknown filter values map to null and are dropped. distinct removes repeats,
                // such as the five VoIP kinds that all give message_type = 15. An empty or
                // all-unknown list yields "()", which becomes "0" so that no row matches. Example:
                // text-only plus two VoIP kinds gives the text condition OR message_type = 15,
                // inside parentheses.
                MessageFilterType.MGM_TEXT_ONLY -> "(message_type = 2 AND IFNULL(message_subtype, 0) = 0 AND ref_attachment_id IS NULL)"
                MessageFilterType.MGM_ATTACHMENT -> "(message_type = 2 AND IFNULL(message_subtype, 0) = 0 AND ref_attachment_id IS NOT NULL)"
                MessageFilterType.VOIP_LIVE_CALL, MessageFilterType.VOIP_VIDEO_CALL, MessageFilterType.VOIP_PTT_CALL,
                MessageFilterType.VOIP_CONFERENCE_CALL, MessageFilterType.VOIP_AMBIENT_LISTENING_CALL -> "message_type = 15"
                MessageFilterType.EMERGENCY -> "(message_type = 2 AND IFNULL(message_subtype, 0) <> 0)"
                MessageFilterType.EMERGENCY_ON_OFF -> "message_type IN (20, 21)"
                MessageFilterType.SERVICE -> "message_type IN (3, 4, 16, 17, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32)"
                else -> null
            }
        }.distinct().joinToString(" OR ", "(", ")").let { if (it == "()") "0" else it }

    /**
     * Each page is read with the given WHERE text and arguments, in the order from messageOrder.
     */
    private fun messageSource(context: Context, where: String, args: List<Any?>, ascOrder: Boolean): PagingSource<Int, STWBaseMessage> {
        val db = DatabaseProvider.getInstance(context)
        // The messages, attachments and voip_session tables are named to the paging source, since
        // message rows are combined with attachment and session data.
        return LocalQueries.pagingSource(db, arrayOf("messages", "attachments", "voip_session")) { offset, limit ->
            LocalQueries.messages(db, where, args, messageOrder(ascOrder), offset, limit)
        }
    }

    /** The conversation's messages page by page, from the messagePosition-th (the newest when null). */
    fun getMessagesByThreadId(context: Context, conversationId: Int, messagePosition: Int?, pagingConfig: PagingConfig): Flow<PagingData<STWBaseMessage>> =
        Pager(pagingConfig, messagePosition) { messageSource(context, THREAD_MESSAGES, listOf(conversationId), false) }.flow

    /** pageSize messages of the conversation from the from-th. */
    suspend fun getMessagesByThreadId(context: Context, conversationId: Int, from: Int, pageSize: Int, ascOrder: Boolean): List<STWBaseMessage> =
        withContext(Dispatchers.IO) {
            // This is the plain list form of the thread's messages, read on IO from offset from
            // with pageSize rows.
            LocalQueries.messages(DatabaseProvider.getInstance(context), THREAD_MESSAGES, listOf(conversationId), messageOrder(ascOrder), from, pageSize)
        }

    /**
     * This is a PagingSource of the thread's messages with the date order chosen by the caller.
     */
    fun getPagedMessagesByThreadId(context: Context, conversationId: Int, ascOrder: Boolean): PagingSource<Int, STWBaseMessage> =
        messageSource(context, THREAD_MESSAGES, listOf(conversationId), ascOrder)

    /** The messages of the filter types in every conversation, page by page. */
    fun getAllMessagesByType(context: Context, messageFilterTypes: List<Int>, messagePosition: Int?, pagingConfig: PagingConfig): Flow<PagingData<STWBaseMessage>> =
        Pager(pagingConfig, messagePosition) {
            // The fragment built from the type filter has no placeholder, so no arguments are
            // passed. Hidden messages and drafts are still left out.
            messageSource(context, "hidden = 0 AND box_type <> 3 AND ${messageTypeFilter(messageFilterTypes)}", emptyList(), false)
        }.flow

    /** The messages of the filter types in the conversation, page by page. */
    fun getMessagesByType(context: Context, messageFilterTypes: List<Int>, conversationId: Int, messagePosition: Int?, pagingConfig: PagingConfig): Flow<PagingData<STWBaseMessage>> =
        Pager(pagingConfig, messagePosition) {
            // The one argument fills the thread id placeholder of THREAD_MESSAGES, since the type
            // filter adds none.
            messageSource(context, "$THREAD_MESSAGES AND ${messageTypeFilter(messageFilterTypes)}", listOf(conversationId), false)
        }.flow

    /** The conversation's draft (its box type 3 message), or null. */
    suspend fun getDraftMessageByConversationId(context: Context, conversationId: Int?): STWBaseMessage? =
        if (conversationId == null) null else withContext(Dispatchers.IO) {
            // A null id returns null without a query. Otherwise the newest box type 3 message of
            // the thread is taken, including hidden ones.
            LocalQueries.messages(DatabaseProvider.getInstance(context), "ref_thread_id = ? AND box_type = 3", listOf(conversationId), messageOrder(false), 0, 1).firstOrNull()
        }

    /** The message of this id, again on each change of the messages table. */
    fun getMessageByMessageIdAsLiveData(context: Context, messageId: Int): LiveData<STWBaseMessage?> {
        // Only the message with this local _id is read.
        val db = DatabaseProvider.getInstance(context)
        // Attachment changes trigger a new emission as well as message changes.
        return LocalQueries.observe(db, arrayOf("messages", "attachments")) {
            // The result is null while no row has this id.
            LocalQueries.messages(db, "_id = ?", listOf(messageId), "_id", 0, 1).firstOrNull()
        }.asLiveData()
    }

    /** The latest visible message carrying a location (attachment type 4), again on each change. */
    fun getLatestLocationPinMessage(): Flow<STWBaseMessage?> {
        // The SDK context is used, since this method takes no context.
        val db = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context)
        // The messages and attachments tables are observed.
        return LocalQueries.observe(db, arrayOf("messages", "attachments")) {
            // Only the newest visible message whose attachment has type 4 is taken, or null when
            // there is none.
            LocalQueries.messages(
                db, "hidden = 0 AND ref_attachment_id IN (SELECT attachment_id FROM attachments WHERE type = 4)", emptyList(), messageOrder(false), 0, 1
            ).firstOrNull()
        }
    }

    /** The delivery reports of the message (those of the given states; all when none is given), read when observed. */
    fun getDeliveryReportListByMessageIdAndStateAsLiveData(context: Context, messageId: String, vararg states: Int): LiveData<List<STWDeliveryReport?>?> =
        androidx.lifecycle.liveData(Dispatchers.IO) {
            // All reports of the message are fetched, and the state filter is applied afterwards.
            val reports = RecipientLoader.fetchRecipients(context, messageId, null, null, true)
            // With no states given, every report is emitted. Otherwise only those whose status is
            // among the given states are kept. A null fetch stays null.
            emit(if (states.isEmpty()) reports else reports?.filter { it.status in states })
        }

    fun getDeliveryReportListByMessageIdAsLiveData(context: Context, messageId: String): LiveData<List<STWDeliveryReport?>?> =
        androidx.lifecycle.liveData(Dispatchers.IO) {
            // This is the same fetch with no state filter, emitted once when observed.
            emit(RecipientLoader.fetchRecipients(context, messageId, null, null, true))
        }

    // Sending.

    /** Saves, updates or deletes the conversation's draft (MessagingRepository2.handleDraftMessage) in the application scope. */
    fun handleDraftMessage(context: Context, conversationId: Int?, text: String?, attachment: Attachment?, isFromNfc: Boolean, callback: CompletionCallback?) {
        // The draft is expressed as a message request. A null conversation id becomes an empty
        // string.
        val request = MessageRequest.Builder().message(text).attachment(attachment).conversationId(conversationId?.toString() ?: "")
            .isFromNfc(isFromNfc).callback(callback).build()
        // The work runs on IO in the application scope, and the outcome goes to the request's
        // callback.
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            MessagingRepository2.handleDraftMessage(context, request)
        }
    }

    /** Sends the stored message again (MessagingRepository2.sendMessageRequest); progressChanged gets the sending progress. */
    fun resendMessage(context: Context, messageId: Int?, completionCallback: CompletionCallback?, progressChanged: ((Int) -> Unit)?) {
        // As in forwardMessage, only the third progress value is passed on, cast to Int.
        val progressListener: Function3<Any?, Any?, Any?, Any?>? =
            progressChanged?.let { onProgress -> { _: Any?, _: Any?, progress: Any? -> onProgress(progress as Int) } }
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            // A null id leaves the message null and leads to the error branch below.
            val message = messageId?.let { DatabaseProvider.getInstance(context).messageDao().getMessageById(it) }
            if (message == null) {
                // A message that is not found is reported as INVALID_PARAMETER, and no send is
                // attempted.
                MessagingRepository2.notifyError(completionCallback, MessagingError(MessagingError.ErrorCode.INVALID_PARAMETER, "message not found!", null))
            } else {
                // The stored message is sent again with the caller's callback and the progress
                // adapter.
                MessagingRepository2.sendMessageRequest(context, message, completionCallback, progressListener)
            }
        }
    }
}
