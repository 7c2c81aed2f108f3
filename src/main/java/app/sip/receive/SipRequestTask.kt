/*
 * Processes one kind of incoming SIP request, chosen by the type code given at construction, and
 * turns it into local data changes plus an observer notification. doLogic reads the header and
 * body maps, writes to the thread, message, delivery, phone and business-process stores, and sets
 * targetId and payload. getNotificationTag then packs those two fields under an event id, so it
 * only carries real values after doLogic has run. Type codes 0 to 4 have their own branches; any
 * other code is handled as a read receipt, which collects the matching messages into an ArrayList
 * payload. showSilentMessageNotifications depends only on two header flags.
 */
package app.sip.receive

import android.content.ContentValues
import android.content.Context
import android.util.Pair
import android.util.Pair.create
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.MyBusinessSingleRecipient
import com.dormeren.smartms.lib.core.data.item.BaseMessage
import com.dormeren.smartms.lib.core.data.item.MessageDelivery
import com.dormeren.smartms.lib.core.data.item.MgmMessage
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.item.ServiceMessage
import com.dormeren.smartms.lib.core.data.item.ThreadItem
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.data.provider.MessageDeliveryDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.SessionType
import core.SdkEnvironment
import app.emergency7.emergencyAlertOnSync
import app.async.tasks.SuspendTask
import kotlinx.coroutines.CoroutineScope
import app.util.CallbackWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.mybusiness.MyBusinessManager
import app.mybusiness.ProcessDuplicationInvoker
import org.json.JSONArray
import org.json.JSONException
import app.task.BaseTask
import app.media.DateUtil
import com.dormeren.smartms.scheduling.util.W3CDateFormat
import app.media.RecipientUtil
import app.media.StringUtil
import java.io.Serializable
import java.util.ArrayList
import java.util.Date
import java.util.HashSet

/**
 * Handles an incoming SIP request; [type] selects which request is handled.
 */
class SipRequestTask(context: Context, val type: Int) : BaseTask(context) {

    /**
     * Holds a String (reason, sender number or action) for types 0 to 4, or an
     * ArrayList<BaseMessage> in the read-receipt branch. getNotificationTag casts it to whichever
     * of these matches the type, so storing any other kind of value makes that cast throw.
     */
    var payload: Serializable? = null
    /**
     * Depending on the type, this is a session id, a local thread id, a process id or the sender
     * number. It stays null when doLogic returns early.
     */
    var targetId: String? = null

    // Observer event id paired with the target id and the payload
    override fun getNotificationTag(): Pair<*, *> = when (type) {
            // Each branch pairs targetId with payload cast to String. Only the fallback branch
            // casts to ArrayList, which matches what the read-receipt branch of doLogic stores.
            INCOMING_VOIP_SESSION_INVITATION_ANSWERED -> Pair(37, Pair(targetId, payload as String?))
            INCOMING_CLOSE_GROUP -> Pair(333, Pair.create(targetId, payload as String?))
            INCOMING_PROCESS_UPDATE_FAILURE -> Pair(64, Pair.create(
                targetId, payload as String?))
            INCOMING_PROCESS_UPDATE_SUCCESS -> Pair(65, Pair.create(
                targetId, payload as String?))
            INCOMING_PROCESS_UPDATED -> {
                // This log runs every time the tag is requested for a PROCESS_UPDATED task, not
                // only once.
                Logger.d(create(TAG_PROCESS_UPDATED_REC, LOG_DO_LOGIC), TAG_MY_BUSINESS,
                    "Observer : PROCESS_UPDATED")
                Pair(63, Pair.create(targetId, payload as String?))
            }
            else -> Pair(296, Pair.create(targetId, payload as ArrayList<*>?))
        }

    /**
     * Every branch computes the same result: silent only when neither header flag reads "true".
     * String?.toBoolean ignores case and treats null as false. For example, messageswaiting =
     * "TRUE" gives false, and two missing headers give true. A header value that is not a String
     * makes the cast throw.
     */
    override fun showSilentMessageNotifications(header: Map<String, Any?>): Boolean {
        return when (type) {
            INCOMING_VOIP_SESSION_INVITATION_ANSWERED -> {
                val hasMoreMessages = (header[HEADER_R_MESSAGES_WAITING] as String?).toBoolean()
                val isWebchat = (header[HEADER_R_IS_WEBCHAT_ACTIVE] as String?).toBoolean()
                !hasMoreMessages && !isWebchat
            }
            INCOMING_CLOSE_GROUP -> {
                val hasMoreMessages = (header[HEADER_R_MESSAGES_WAITING] as String?).toBoolean()
                val isWebchat = (header[HEADER_R_IS_WEBCHAT_ACTIVE] as String?).toBoolean()
                !hasMoreMessages && !isWebchat
            }
            INCOMING_PROCESS_UPDATE_FAILURE -> {
                val hasMoreMessages = (header[HEADER_R_MESSAGES_WAITING] as String?).toBoolean()
                val isWebchat = (header[HEADER_R_IS_WEBCHAT_ACTIVE] as String?).toBoolean()
                !hasMoreMessages && !isWebchat
            }
            INCOMING_PROCESS_UPDATE_SUCCESS -> {
                val hasMoreMessages = (header[HEADER_R_MESSAGES_WAITING] as String?).toBoolean()
                val isWebchat = (header[HEADER_R_IS_WEBCHAT_ACTIVE] as String?).toBoolean()
                !hasMoreMessages && !isWebchat
            }
            INCOMING_PROCESS_UPDATED -> {
                val hasMoreMessages = (header[HEADER_R_MESSAGES_WAITING] as String?).toBoolean()
                val isWebchat = (header[HEADER_R_IS_WEBCHAT_ACTIVE] as String?).toBoolean()
                !hasMoreMessages && !isWebchat
            }
            else -> {
                val hasMoreMessages = (header[HEADER_R_MESSAGES_WAITING] as String?).toBoolean()
                val isWebchat = (header[HEADER_R_IS_WEBCHAT_ACTIVE] as String?).toBoolean()
                !hasMoreMessages && !isWebchat
            }
        }
    }

    /**
     * Dispatches on type. A branch that returns early leaves targetId and payload as they were, so
     * the notification tag carries nulls.
     */
    override suspend fun doLogic(header: Map<String, Any?>?, body: Map<String, Any?>?) {

        when(type) {
            INCOMING_VOIP_SESSION_INVITATION_ANSWERED -> {
                Logger.d(create(TAG_VOIP_SESSION_INVITATION_ANSWERED, LOG_DO_LOGIC), TAG_VOIP_SIP,
                    "$TAG_VOIP_SESSION_INVITATION_ANSWERED : incoming VoipSessionInvitation answered from other device")

                // With a null or empty body nothing is read, and both fields stay null.
                if (body != null && body.size > 0) {
                    targetId = body["SessionId"] as String?
                    payload = body["Reason"] as String?

                    if (body.containsKey("SessionType")) {
                        val sessionType = body["SessionType"] as String?
                        if (sessionType != null) {
                            SessionType.fromString(sessionType)
                        }
                    }
                }
            }
            INCOMING_CLOSE_GROUP -> {
                //handle close group process
                if (body == null || header == null) {
                    Logger.e(create(TAG_CLOSE_GROUP, LOG_DO_LOGIC), TAG_SIP_REQUEST, "header and/or body are null!")
                    return
                }
                // The body's ThreadId is matched against the thread's group id, not its local id.
                // A missing key and an unknown group both end in the warning below.
                val thread: ThreadItem? = if (body.containsKey("ThreadId")) {
                    ThreadDataProvider.getInstance()
                        .getThreadByGroupId(body["ThreadId"] as String?)
                } else {
                    null
                }
                if (thread == null) {
                    Logger.w(create(TAG_CLOSE_GROUP, LOG_DO_LOGIC), TAG_SIP_REQUEST,
                        "No such thread exist for this message!")
                    return
                }
                targetId = thread.id

                // get message information
                payload = (header["swfrom"] as String).split("@".toRegex(),
                    limit = 0).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                // The local date is the current epoch time in milliseconds, stored as a decimal
                // string.
                val localDate = System.currentTimeMillis().toString()
                val serverReceptionDate = header["messagereceptiontime"] as String?
                val format = W3CDateFormat()
                var serverDate: Date
                // Any exception from parsing, such as one from a malformed reception time, falls
                // back to the current time. This means serverDate is always set before it is used
                // below.
                try {
                    serverDate = format.parse(serverReceptionDate) // Date parsed from received string
                } catch (e: Exception) {
                    serverDate = Date()
                }

                // create service message
                Logger.d(create(TAG_CLOSE_GROUP, LOG_DO_LOGIC), TAG_SIP_REQUEST, "Create a close group message")
                // The closed-group service message is stored already read. Its server date is the
                // parsed time in epoch milliseconds, and its sender is the number taken from
                // swfrom.
                val message = ServiceMessage()
                message._setThreadId(targetId)
                message._setGroupId(thread.groupId)
                message._setMessageType(30)
                message._setLocalDate(localDate)
                message._setRead(true)
                message._setServerDate(serverDate.time.toString())
                message._setSenderNumber(payload as String?)
                val appContext = context as Context
                // Only a positive return value is logged. The thread update and call teardown
                // below run whatever addMessage returns.
                val uri = MessageDataProvider.getInstance().addMessage(appContext, message)

                if (uri > 0) {
                    Logger.d(create(TAG_CLOSE_GROUP, LOG_DO_LOGIC), TAG_SIP_REQUEST,
                        "Service message added with type = MESSAGE_TYPE_SERVICE_GROUP_CONVERSATION_CLOSED")
                }

                // update thread information
                val updatedInfo = ContentValues()
                // The thread is flagged closed and its group inactive after the service message
                // has been written.
                updatedInfo.put("is_closed", 1)
                updatedInfo.put("active_group", 0)
                ThreadDataProvider.getInstance().updateThread(appContext, thread, updatedInfo)

                // Any active VoIP session on this thread is stopped, but only if it has a session
                // id to look up the call by.
                val voipSessionItem = STWCallManager.getInstance()
                    .getActiveVoipSessionByThreadId(appContext, thread.id)
                if (voipSessionItem != null && voipSessionItem.sessionId !=
                    null) {
                    val stwvCall = STWCallManager.getInstance()
                        .getCallWithID(voipSessionItem.sessionId)
                    STWCallManager.getInstance().stopCall(appContext, stwvCall)
                }
            }
            // Both maps are required. The body is checked first, so with both missing only "body
            // is null" is logged.
            INCOMING_PROCESS_UPDATE_FAILURE -> {
                if (body == null) {
                    Logger.w(create(TAG_PROCESS_UPDATE_FAILURE, LOG_DO_LOGIC), TAG_SIP_REQUEST, "body is null")
                    return
                }
                if (header == null) {
                    Logger.w(create(TAG_PROCESS_UPDATE_FAILURE, LOG_DO_LOGIC), TAG_SIP_REQUEST,
                        "header is null")
                    return
                }

                // The message type and service message type are only logged; nothing below
                // branches on them.
                val messageType = header["messagetype"] as String?
                val serviceMessageType = header["servicemessagetype"] as String?
                Logger.d(create(TAG_PROCESS_UPDATE_FAILURE, LOG_DO_LOGIC), TAG_SIP_REQUEST,
                    "MessageType : $messageType")
                Logger.d(create(TAG_PROCESS_UPDATE_FAILURE, LOG_DO_LOGIC), TAG_SIP_REQUEST,
                    "ServiceMessageType : $serviceMessageType")

                // The request id and reason go to MyBusinessManager. ProcessId and Action only
                // feed the notification tag.
                val requestId = header["requestid"] as String?

                val processId = body["ProcessId"] as String?
                targetId = processId
                val reason = body["Reason"] as String?
                payload = body["Action"] as String?

                MyBusinessManager.getInstance()
                    .handleProcessUpdateFailure(context as Context, reason, requestId)
            }
            // Success is handled in one of two ways. If SubscriberNames is present, handling is
            // deferred until a coroutine completes; otherwise handleProcessUpdateSuccess is called
            // directly with the same arguments.
            INCOMING_PROCESS_UPDATE_SUCCESS -> {
                if (body == null) {
                    Logger.w(create(TAG_PROCESS_UPDATE_SUCCESS, LOG_DO_LOGIC), TAG_SIP_REQUEST, "body is null")
                    return
                }
                if (header == null) {
                    Logger.w(create(TAG_PROCESS_UPDATE_SUCCESS, LOG_DO_LOGIC), TAG_SIP_REQUEST,
                        "header is null")
                    return
                }

                val messageType = header["messagetype"] as String?
                val serviceMessageType = header["servicemessagetype"] as String?
                Logger.d(create(TAG_PROCESS_UPDATE_SUCCESS, LOG_DO_LOGIC), TAG_SIP_REQUEST,
                    "MessageType : $messageType")
                Logger.d(create(TAG_PROCESS_UPDATE_SUCCESS, LOG_DO_LOGIC), TAG_SIP_REQUEST,
                    "ServiceMessageType : $serviceMessageType")

                val requestId = header["requestid"] as String?

                val processId = body["ProcessId"] as String?
                targetId = processId
                // creationDate is "" when the key is absent, but null when the key is present with
                // a null value.
                val serverDate = body["ServerDate"] as String?
                payload = body["Action"] as String?
                val creationDate = if (body.containsKey("CreationDate")) body["CreationDate"] as String? else ""
                // These casts do not check element types at runtime. A list holding non-strings
                // only fails later, where an element is read as a String.
                val recipientsNotAllowed = body["RecipientsNotAllowed"] as List<String>?
                val recipients = body["Recipients"] as List<String>?
                val participants = body["Participants"] as List<String>?
                val subscriberNames = body["SubscriberNames"] as Map<String, Map<String, String>>?

                val instance = MyBusinessManager.getInstance()
                val appContext = context as Context
                // Each SubscriberNames entry maps a "number@fqdn" key to a map of FN and LN names,
                // and becomes one MyBusinessSingleRecipient.
                if (subscriberNames != null) {
                    val singleRecipients = HashSet<MyBusinessSingleRecipient>()
                    for ((key, subscriberMap) in subscriberNames) {
                        var phoneNumber = ""
                        var fqdn = ""
                        val firstName = subscriberMap["FN"]
                        val lastName = subscriberMap["LN"]

                        val split = key.split("@".toRegex(), limit = 0).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (split.size > 1) {
                            phoneNumber = split[0]
                            fqdn = split[1]
                        }

                        val recipient = MyBusinessSingleRecipient(phoneNumber, fqdn, firstName, lastName)
                        singleRecipients.add(recipient)
                    }
                    // This invoker holds the same arguments that the else branch passes straight
                    // to handleProcessUpdateSuccess, so success handling runs only once the
                    // recipient task has finished.
                    val callback = ProcessDuplicationInvoker(instance, appContext, serverDate,
                        requestId, creationDate,
                        recipientsNotAllowed,
                        recipients, participants)
                    // SuspendTask is used as the coroutine body and receives the recipient set
                    // built above.
                    val myBusinessFormUtil = SuspendTask(singleRecipients, appContext, null, 11)
                    // invokeOnCompletion fires on normal completion, failure or cancellation, so
                    // the callback runs in every case. doLogic returns without waiting for it.
                    SdkEnvironment.mApplicationCoroutineScope.launch(block = myBusinessFormUtil as suspend CoroutineScope.() -> Unit)
                        .invokeOnCompletion(CallbackWrapper<Throwable?>(9, callback as () -> Unit))
                } else {
                    instance
                        .handleProcessUpdateSuccess(appContext, serverDate, requestId, creationDate,
                            recipientsNotAllowed,
                            recipients, participants)
                }
            }
            // Header is checked before body here. The full maps are handed to
            // handleProcessUpdated, and this task keeps only ProcessId and Action for the
            // notification.
            INCOMING_PROCESS_UPDATED -> {
                if (header == null) {
                    Logger.w(create(TAG_PROCESS_UPDATED_REC, LOG_DO_LOGIC), TAG_SIP_REQUEST, "header is null")
                    return
                }
                if (body == null) {
                    Logger.w(create(TAG_PROCESS_UPDATED_REC, LOG_DO_LOGIC), TAG_SIP_REQUEST, "body is null")
                    return
                }

                payload = body["Action"] as String?
                targetId = body["ProcessId"] as String?

                MyBusinessManager.getInstance().handleProcessUpdated(context as Context, false, header, body, null, -1)
            }
            else -> {
                // The read-receipt branch needs both maps; either one being null throws at the !!
                // operator. MessageClientIds lists the client ids of the messages reported as
                // read.
                val uuids = body!!["MessageClientIds"] as List<*>?
                val sender = header!!["swfrom"] as String?
                val serverReceptionDate =
                    DateUtil.parseDate(header["messagereceptiontime"] as String?)
                // The sender address is split into a number and an fqdn. The number drives the
                // phone lookup and the delivery matching below.
                val recipientParsed = RecipientUtil.parseRecipient(sender)
                val senderNumber = recipientParsed.first as String?
                val senderFqdn = recipientParsed.second as String?

                if (StringUtil.isBlank(senderNumber)) {
                    // With a blank sender number nothing is written, and targetId and payload stay
                    // unset.
                    Logger.d(create(TAG_READ_MESSAGE, LOG_DO_LOGIC), TAG_SIP_REQUEST,
                        "doLogic : message with empty international number")
                } else {
                    // generate or retrieve phone
                    var phone: PhoneItem? = PhoneDataProvider.getInstance()
                        .getPhoneByNumber(senderNumber)
                    // An existing phone is reused; one is created only when the lookup by number
                    // finds nothing.
                    if (phone == null) {
                        phone = PhoneDataProvider.getInstance()
                            .getOrCreatePhone(context as Context, senderNumber, null, false,
                                false)
                    }

                    val info = ContentValues()
                    val appContext = context as Context
                    // The stored fqdn is overwritten only when the received one is non-blank and
                    // differs from it.
                    if (!StringUtil.isBlank(senderFqdn) && senderFqdn != phone!!.fqdn) {
                        info.put("fqdn", senderFqdn)
                        PhoneDataProvider.getInstance().updatePhone(appContext, phone, info)
                    }

                    try {
                        val uuidArray = JSONArray(uuids) // message client ids

                        // An empty id list returns before targetId is set, so the notification
                        // carries a null target.
                        if (uuidArray.length() == 0) {
                            Logger.w(create(TAG_READ_MESSAGE, LOG_DO_LOGIC), TAG_SIP_REQUEST, "MessageClientIds is empty")
                            return
                        }

                        var messageDelivery: MessageDelivery?
                        for (i in 0 until uuidArray.length()) {
                            // Retrieve the message by its UUID
                            val uuid = uuidArray.getString(i)
                            // Ids with no stored message, and messages whose type is not 2, are
                            // skipped without logging.
                            val message = MessageDataProvider.getInstance().getMessageByUUID(uuid)

                            // only conversation messages (type 2) are handled
                            if (message != null && message.messageType == 2) {
                                // Accumulate the messages that have been read
                                if (payload == null) {
                                    // The list is created on the first matching message, so the
                                    // payload stays null if no id matches.
                                    payload = ArrayList<BaseMessage>()
                                }

                                Logger.d(create(TAG_READ_MESSAGE, LOG_DO_LOGIC), TAG_SIP_REQUEST,
                                    "read status received")
                                // Messages with box type 1 have a single delivery looked up by
                                // message id. All others are matched on both message id and sender
                                // number.
                                if (message.boxType == 1) {
                                    messageDelivery = MessageDeliveryDataProvider.getInstance()
                                        .getSingleDelivery(appContext, message.id)
                                } else {
                                    messageDelivery = MessageDeliveryDataProvider.getInstance()
                                        .findMessageDelivery(message.id, senderNumber)
                                }

                                if (messageDelivery != null) {
                                    // Update messageDelivery of message
                                    Logger.d(create(TAG_READ_MESSAGE, LOG_DO_LOGIC), TAG_SIP_REQUEST,
                                        "messageDelivery != null")
                                    val deliveryValues = ContentValues()
                                    // A delivery already at 3 keeps that value. In every case the
                                    // server date is refreshed and the fallback uuid is cleared.
                                    if (messageDelivery.delivery != 3) {
                                        // mark as read
                                        deliveryValues.put("delivery", 4)
                                    }

                                    deliveryValues.put("delivery_server_date", serverReceptionDate.time.toString())
                                    deliveryValues.put("delivery_fallback_uuid", "")
                                    MessageDeliveryDataProvider.getInstance()
                                        .updateMessageDelivery(appContext, messageDelivery, deliveryValues)

                                    // Subtypes 2 and 3 without an attachment also trigger an
                                    // emergency sync. Because of short-circuiting, the MgmMessage
                                    // cast is only reached for those subtypes.
                                    if ((message.messageSubType == 2 || message.messageSubType == 3)
                                        && StringUtil.isBlank((message as MgmMessage).attachmentId)
                                    ) {
                                        //construct service message ON or OFF
                                        var str = message.getThreadId()
                                        // The thread id string must be numeric. A
                                        // NumberFormatException here is not caught by the
                                        // JSONException handler, so it leaves doLogic.
                                        val threadId = str.toInt()
                                        val isOnAlarm = message.messageSubType == 2
                                        Logger.d(create(
                                            TAG_EMERGENCY_SYNC,
                                            LOG_CONSTRUCT_SERVICE_MESSAGE_ON), TAG_EMERGENCY,
                                            "init construct service message On")
                                        // The sync runs on the IO dispatcher and is not awaited.
                                        // Subtype 2 passes isOnAlarm = true and subtype 3 passes
                                        // false.
                                        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                                            emergencyAlertOnSync(threadId, null, serverReceptionDate, null, isOnAlarm) }
                                    }
                                } else {
                                    // create messageDelivery for message
                                    Logger.d(create(TAG_READ_MESSAGE, LOG_DO_LOGIC), TAG_SIP_REQUEST,
                                        "messageDelivery is null")
                                    // When no delivery exists, one is created already at value 4.
                                    // The sender is stored as the recipient address, and the
                                    // message's local date is reused.
                                    messageDelivery = MessageDelivery()
                                    messageDelivery.delivery = 4
                                    messageDelivery.fallbackUuid = ""
                                    messageDelivery.localDate = message.localDate
                                    messageDelivery.messageId = message.id
                                    messageDelivery.recipientAddress = senderNumber
                                    messageDelivery.serverDate = serverReceptionDate.time.toString()

                                    MessageDeliveryDataProvider.getInstance().addMessageDelivery(appContext,
                                        messageDelivery)
                                }

                                //update message box Type
                                if (message.boxType != 1 && message.boxType != 8
                                   && message.boxType != 9) {
                                    // Box types 1, 8 and 9 are left alone; any other box type is
                                    // moved to 8. A repeated receipt for the same message
                                    // therefore does not rewrite it.
                                    Logger.d(create(TAG_READ_MESSAGE, LOG_DO_LOGIC), TAG_SIP_REQUEST,
                                        "message OUT with id = " + message.id + " will be update to box type = SEEN")
                                    val messageValues = ContentValues()
                                    messageValues.put("box_type", 8)
                                    MessageDataProvider.getInstance()
                                        .updateMessage(appContext, message, messageValues, false)
                                }

                                (payload as ArrayList<BaseMessage>).add(message)
                            }
                        }
                    } catch (e: JSONException) {
                        // Messages processed before the failure stay in payload, and targetId is
                        // still set below.
                        Logger.w(create(TAG_READ_MESSAGE, LOG_DO_LOGIC), TAG_SIP_REQUEST, "Invalid body format")
                    }

                    // The sender becomes the target even when no id matched a message.
                    targetId = senderNumber
                }
            }
        }
    }

    /**
     * Type codes 0 to 4 select the dedicated branches; any other value goes to the read-receipt
     * branch in doLogic and getNotificationTag.
     */
    companion object {

        private val TAG_READ_MESSAGE = "ReadMessageReceiveTask"
        private val TAG_CLOSE_GROUP = "CloseGroupReceiveTask"
        private val TAG_VOIP_SESSION_INVITATION_ANSWERED = "VoipSessionInvitationAnsweredTask"
        private val TAG_PROCESS_UPDATE_FAILURE = "ProcessUpdateFailureReceiveTask"
        private val TAG_PROCESS_UPDATE_SUCCESS = "ProcessUpdateSuccessReceiveTask"
        private val TAG_PROCESS_UPDATED_REC = "ProcessUpdatedReceiveTask"
        private val TAG_EMERGENCY_SYNC = "EmergencySync"
        private val TAG_EMERGENCY = "EMERGENCY"
        private val INCOMING_VOIP_SESSION_INVITATION_ANSWERED = 0
        private val INCOMING_CLOSE_GROUP = 1
        private val INCOMING_PROCESS_UPDATE_FAILURE = 2
        private val INCOMING_PROCESS_UPDATE_SUCCESS = 3
        private val INCOMING_PROCESS_UPDATED = 4

        private val TAG_SIP_REQUEST = "SIP|SIP_REQUEST"
        private val TAG_VOIP_SIP = "VOIP_SIP|"
        private val TAG_MY_BUSINESS = "MY_BUSINESS"

        /**
         * These two header keys are the only inputs to showSilentMessageNotifications.
         */
        private val HEADER_R_MESSAGES_WAITING = "messageswaiting"
        private val HEADER_R_IS_WEBCHAT_ACTIVE = "iswebchatactive"

        private val LOG_DO_LOGIC = "doLogic"
        private val LOG_CONSTRUCT_SERVICE_MESSAGE_ON = "constructServiceMessageOn"
    }
}
