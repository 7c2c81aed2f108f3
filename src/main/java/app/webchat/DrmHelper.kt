/*
 * Sends message-sync requests to the server and runs a one-at-a-time task queue. Each sender
 * builds a request, wraps it in a RequestContext with a result logger and a ResponseResolver, and
 * hands it to SmartMSSender. notifyStatus and sendSeenSync first check preferences, and
 * handleConversationRetry replays conversation requests stored as JSON in preferences.
 * processQueue drains the queue of a DrmHelper built with the int constructor: it marks the head
 * as running, runs it on the main thread, then removes it on an IO thread and recurses until the
 * queue is empty. getInstance hands out one shared DrmHelper, built with the no-argument
 * constructor.
 */
package app.webchat

import android.util.Pair
import com.dormeren.smartms.lib.core.api.mybusiness.JsonHelper
import com.dormeren.smartms.lib.core.data.item.MessageDelivery
import com.dormeren.smartms.lib.core.data.item.MgmMessage
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.data.provider.MessageDeliveryDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.core.service.SmartMSSender
import com.dormeren.smartms.lib.logger.Logger
import config.AppResources
import app.voip3.ConversationRequestHelper
import core.SdkEnvironment
import java.util.PriorityQueue
import app.json.JsonSerializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.messaging2.ResultLogger
import app.di.PreferenceStore
import app.sip.request.ConversationRequest2
import app.sip.request.ReadReceiptRequest
import app.sip.request.DeleteMessageRequest
import app.sip.request.DeleteConversationRequest
import com.dormeren.smartms.lib.core.data.item.ThreadItem
import account.response.ResponseResolver
import app.model2.SessionKey
import app.beacon.SipResponseCallback
import app.media.StringUtil
import app.sip.RequestContext

/**
 * The message sync manager (read receipts, seen sync, conversation retry) and, built with an int,
 * the job queue of the migration: sessionForClearTypes holds the task queue, sessionForClearPeek
 * the running task and timeRemainingMs the coroutine scope. The fields are untyped; each method
 * casts them to what it expects.
 */
class DrmHelper() {

    /**
     * Non-null while processQueue runs a task. A second processQueue call returns at once while it
     * is set, and it is cleared only after that task has been removed from the queue.
     */
    @JvmField
    var sessionForClearPeek: Any? = null

    /**
     * Stays null under the no-argument constructor. Only the int constructor fills it, and
     * processQueue casts it to PriorityQueue<SessionKey>.
     */
    @JvmField
    var sessionForClearTypes: Any? = null

    /**
     * Nothing in DrmHelper reads it. processQueue switches threads with withContext, not through
     * this scope.
     */
    @JvmField
    var timeRemainingMs: Any? = null

    /**
     * Sets up a task queue with initial capacity 11 ordered by QueuedTask.COMPARATOR, plus a
     * Default-dispatcher scope. The int is not read.
     */
    constructor(i: Int) : this() {
        // A PriorityQueue keeps its least element at the head under the
        // SessionKey.SIGNATURE_WIDGET comparator. So the peek in processQueue returns that task
        // first, not the one added earliest.
        sessionForClearTypes = PriorityQueue<SessionKey>(11, SessionKey.SIGNATURE_WIDGET)
        timeRemainingMs = CoroutineScope(Dispatchers.Default)
    }

    /**
     * Tells the server that the conversation of [threadItem] was deleted (DeleteConversationTask calls it for each deleted
     * thread it qualifies): a DeleteConversationRequest, whose body names the thread by its type (Msisdn, ThreadId or
     * GroupId), sent as notifyStatus sends its delete; ResultLogger kind 2 logs it as "sendDeletedConversation".
     */
    fun sendDeleteConversationRequest(threadItem: ThreadItem?) {
        val appInstance = SdkEnvironment.sdkState
        // Unlike notifyStatus, no preference is checked here, so a request is sent on every call.
        val deleteRequest = DeleteConversationRequest(appInstance.context, threadItem)
        val requestContext = RequestContext(deleteRequest, ResultLogger(2), ResponseResolver(3))
        SmartMSSender.getInstance().sendNetMessage(requestContext, null)
    }

    companion object {

        @JvmField
        var instance: DrmHelper? = null

        /**
         * Suspends while draining the queue of [manager] one task at a time. Example with tasks A
         * then B: A is stored as running and its runnable runs on Main. Then, on IO, A is removed,
         * the mark is cleared, and the recursive call does the same for B. When the queue is empty
         * the call returns. A call made while a task is marked running returns at once, so the
         * first call's recursion picks up tasks added meanwhile.
         */
        @JvmStatic
        suspend fun processQueue(manager: DrmHelper) {
            if (manager.sessionForClearPeek as SessionKey? != null) {
                return
            }
            val queue = manager.sessionForClearTypes as PriorityQueue<SessionKey>
            if (queue.isEmpty()) {
                return
            }
            // This is peek, not poll, so the task stays queued while it runs and is removed only
            // after its runnable has finished.
            val task = queue.peek()
            manager.sessionForClearPeek = task
            if (task == null) {
                return
            }
            withContext(Dispatchers.Main) {
                task.cancelable.run()
            }
            withContext(Dispatchers.IO) {
                // remove drops one element equal to task. An equal duplicate left in the queue
                // runs on a later pass.
                queue.remove(task)
                manager.sessionForClearPeek = null
                // The recursion runs inside the IO context, so each next task's hop to Main is
                // nested inside the previous call's withContext.
                processQueue(manager)
            }
        }

        /**
         * Creates the shared helper lazily under the class lock, so concurrent first calls all get
         * the same object. It uses the no-argument constructor, which leaves the queue fields
         * null.
         */
        @JvmStatic
        fun getInstance(): DrmHelper {
            val helper: DrmHelper
            synchronized(DrmHelper::class.java) {
                if (instance == null) {
                    instance = DrmHelper()
                }
                helper = instance!!
            }
            return helper
        }

        @JvmStatic
        fun notifyStatus(message: MgmMessage?) {
            val appInstance = SdkEnvironment.sdkState
            // The preference defaults to false, so unless true has been stored, nothing is sent.
            if (PreferenceStore.getPreferences(appInstance.context).getBoolean("SynchronizeWithOtherDevices", false)) {
                // The deletion is synchronized: ResultLogger(23) logs it as sendDeleteMessageRequest.
                val syncRequest = DeleteMessageRequest(appInstance.context, message)
                val resultLogger = ResultLogger(23)
                val resolver = ResponseResolver(3)
                val requestContext = RequestContext(syncRequest, resultLogger, resolver)
                SmartMSSender.getInstance().sendNetMessage(requestContext, null)
            }
        }

        /**
         * Sends read receipts for the messages with the given UUIDs, one ReadReceiptRequest per
         * destination. Example: message A delivered to X and Y, plus message B delivered to X,
         * gives X→[A, B] and Y→[A], so two requests go out. Messages that are not found or do not
         * request a read receipt are skipped. Nothing is sent when the read-receipt preference is
         * off or the list is empty.
         */
        @JvmStatic
        fun sendSeenSync(
            list: ArrayList<String>?
        ) {
            if (list == null) {
                Logger.w(
                    Pair.create(
                        "MessagingSyncManager",
                        "sendSynSeenMessage"
                    ), "SYNC", "mgmMessageUUIDList is null"
                )
                return
            }
            // get parameter for read status
            val readReceiptStatus = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBoolean(
                "ReadReceiptStatus",
                AppResources.DEFAULT_READ_RECEIPT_STATUS
            )
            val destinationMap = HashMap<String?, MutableList<String>>()
            // This if has no braces, so it guards only the collecting loop. The sending loop below
            // still runs, but it finds an empty map when the status is off.
            if (readReceiptStatus)

                for (mgmMessageUUID in list) {

                    val messageItem = MessageDataProvider.getInstance().getMessageByUUID(mgmMessageUUID) as MgmMessage?
                    if (messageItem != null && messageItem.isRequestReadReceipt) {
                        val deliveryList = MessageDeliveryDataProvider.getInstance().getDeliveryList(
                            SdkEnvironment.sdkState.context,
                            messageItem.id
                        ) as List<MessageDelivery>?
                        if (deliveryList == null) {
                            Logger.w(
                                Pair.create(
                                    "MessagingSyncManager",
                                    "sendSynSeenMessage"
                                ),
                                "SYNC",
                                "deliveryList is null for message with uuid = " + messageItem.uuid
                            )
                            continue
                        }

                        for (delivery in deliveryList) {
                            // Stays null when no phone matches the recipient. HashMap accepts a
                            // null key, so all such UUIDs share one request with a null
                            // destination.
                            var destinationKey: String? = null
                            // get recipient number from  MessageDelivery
                            val recipientNumber = delivery.recipientAddress
                            // get phone item object from recipient number
                            val phoneItem = PhoneDataProvider.getInstance().getPhoneByNumber(recipientNumber)
                            // destinationkey ->  internationalNumber + "@" + fqdn
                            if (phoneItem != null)
                                destinationKey = phoneItem.internationalNumber + "@" + phoneItem.fqdn
                            val uuids: MutableList<String>
                            if (destinationMap.containsKey(destinationKey))
                                uuids = destinationMap[destinationKey]!!
                            else
                                uuids = ArrayList()

                            // A message with two deliveries to the same destination adds its UUID
                            // twice to that list.
                            uuids.add(messageItem.uuid)

                            // Needed for a new list; for an existing one it stores the same list
                            // again.
                            destinationMap[destinationKey] = uuids
                        }
                    }
                }
            for ((destination, value) in destinationMap) {
                val readReceiptRequest = ReadReceiptRequest(SdkEnvironment.sdkState.context, destination, value)
                val resultLogger = ResultLogger(26)
                val resolver = ResponseResolver(3)
                val requestContext = RequestContext(readReceiptRequest, resultLogger, resolver)
                SmartMSSender.getInstance().sendNetMessage(requestContext, null)

            }
        }

        /**
         * Resends each conversation request stored under conversation_request_for_retry. The JSON
         * must be a map whose requests entry is a list of maps holding serverConversationId and
         * clientConversationId strings. A blank string, a null or empty map, or a missing or empty
         * list only logs and returns. Each entry becomes a ConversationRequest2 asking for up to
         * maxMessagesToRetrieve messages.
         */
        @JvmStatic
        fun handleConversationRetry() {
            val appInstance = SdkEnvironment.sdkState
            // get pending conversation request from preferences
            val conversationRequestString = PreferenceStore.getPreferences(appInstance.context).getString(
                "conversation_request_for_retry",
                ""
            )
            if (StringUtil.isBlank(conversationRequestString)) {
                Logger.d(
                    Pair.create("MessagingSyncManager", "handleSendMultipleConversationListRequest"),
                    "MESSAGE_SYNC_WITH_BACKEND",
                    "ConversationRequest json is empty"
                )
                return
            }

            // creation of data set
            val conversationRequestDataListMap =
                JsonHelper.fromJson(conversationRequestString, Map::class.java) as Map<*, *>?

            if (conversationRequestDataListMap == null || conversationRequestDataListMap.isEmpty()) {
                Logger.w(
                    Pair.create("MessagingSyncManager", "handleSendMultipleConversationListRequest"),
                    "MESSAGE_SYNC_WITH_BACKEND",
                    "ConversationRequest json is empty"
                )
                return
            }
            if (!conversationRequestDataListMap.containsKey("requests")) {
                Logger.d(
                    Pair.create("MessagingSyncManager", "handleSendMultipleConversationListRequest"),
                    "MESSAGE_SYNC_WITH_BACKEND",
                    "conversationRequestList is empty"
                )
                return
            }

            val conversationRequestList = conversationRequestDataListMap["requests"] as List<Map<*, *>>?
            if (conversationRequestList != null && !conversationRequestList.isEmpty()) {
                val maxMessagesToRetrieve =
                        PreferenceStore.getPreferences(appInstance.context).getInt(
                                AppResources.twentyFirstIntValue,
                                "maximum_messages_to_retrieve"
                        )
                Logger.d(
                    Pair.create("MessagingSyncManager", "handleSendMultipleConversationListRequest"),
                    "MESSAGE_SYNC_WITH_BACKEND",
                    "maxMessagesToRetrieve : $maxMessagesToRetrieve"
                )
                for (conversationRequestData in conversationRequestList) {
                    val serverConversationId = conversationRequestData["serverConversationId"] as String?
                    val clientConversationId = conversationRequestData["clientConversationId"] as String?

                    Logger.d(
                        Pair.create("MessagingSyncManager", "handleSendMultipleConversationListRequest"),
                        "MESSAGE_SYNC_WITH_BACKEND",
                        "( serverConversationId : $serverConversationId, clientConversationId : $clientConversationId)"
                    )

                    // add timestamp to item in preference first
                    val context = SdkEnvironment.sdkState.context
                    // The stored JSON is read again under ConversationRequestHelper.LOCK, so the
                    // date goes into the latest stored value and not into the copy parsed above.
                    // At most one pass adds date; later passes find it present and only log. A
                    // blank stored value, or a null or empty map, is left unchanged.
                    synchronized(ConversationRequestHelper.LOCK) {
                        val storedRequest = PreferenceStore.getPreferences(context).getString("conversation_request_for_retry", "")
                        val serializer = JsonSerializer()
                        val storedMap: MutableMap<Any?, Any?>?
                        if (!StringUtil.isBlank(storedRequest)) {
                            storedMap = serializer.fromJson(Map::class.java, storedRequest) as MutableMap<Any?, Any?>?
                        } else {
                            storedMap = null
                        }
                        if (storedMap == null) {
                            Logger.d(
                                Pair.create("ConversationRequestHelper", "addConversationRequestDate"),
                                "MESSAGE_SYNC_WITH_BACKEND", "map is null"
                            )
                        } else if (storedMap.isEmpty()) {
                            Logger.d(
                                Pair.create("ConversationRequestHelper", "addConversationRequestDate"),
                                "MESSAGE_SYNC_WITH_BACKEND", "map is empty"
                            )
                        } else if (storedMap.containsKey("date")) {
                            Logger.d(
                                Pair.create("ConversationRequestHelper", "addConversationRequestDate"),
                                "MESSAGE_SYNC_WITH_BACKEND", "date already exist in preference"
                            )
                        } else {
                            // The value is System.currentTimeMillis() written as a decimal string.
                            storedMap["date"] = System.currentTimeMillis().toString()
                            Logger.d(
                                Pair.create("ConversationRequestHelper", "addConversationRequestDate"),
                                "MESSAGE_SYNC_WITH_BACKEND", "add data parameter to ConversationList json pref"
                            )
                            val json = serializer.toJson(storedMap)
                            PreferenceStore.getPreferences(context).putString("conversation_request_for_retry", json)
                        }
                    }

                    // serverConversationId must be a decimal long. Long.valueOf throws
                    // NumberFormatException for null or other text, which ends the loop and leaves
                    // later entries unsent.
                    val conversationIdValue = java.lang.Long.valueOf(serverConversationId)

                    // create conversation request
                    val conversationRequest = ConversationRequest2(
                        context,
                        conversationIdValue.toLong(),
                        maxMessagesToRetrieve,
                        clientConversationId,
                        0L
                    )
                    val responseCallback = SipResponseCallback(null, 10)
                    val resolver = ResponseResolver(3)
                    val requestContext = RequestContext(conversationRequest, responseCallback, resolver)
                    // The stored JSON is not removed here; only its date field is set above.
                    SmartMSSender.getInstance().sendNetMessage(requestContext, null)
                }
            } else
                Logger.d(
                    Pair.create("MessagingSyncManager", "handleSendMultipleConversationListRequest"),
                    "MESSAGE_SYNC_WITH_BACKEND",
                    "conversationRequestList is empty"
                )
        }
    }
}
