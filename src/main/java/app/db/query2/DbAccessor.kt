/*
 * Applies one page of backend conversation sync to local storage. syncMessagesList reads the
 * conversation id, the more-messages flag and the message list from an already parsed map. Under
 * ConversationRequestHelper.LOCK it removes the matching pending conversation request from
 * preferences, then routes each message by its lowercased messagetype and servicemessagetype
 * headers. DISPLAY messages go to media download or SyncedMessageStore, while service messages
 * become ServiceMessage rows, thread updates, VoIP session records or emergency coroutines. In
 * this role secondaryRef must already hold a Context, and syncMessagesList sets primaryRef to the
 * conversation id before any handler reads it.
 */
package app.db.query2


import android.content.ContentValues
import android.content.Context
import android.util.Base64
import android.util.Pair
import app.di.PreferenceStore
import app.media.CommonUtil
import app.media.DateUtil
import com.dormeren.smartms.scheduling.util.W3CDateFormat
import app.media.RecipientUtil
import app.media.StringUtil
import app.voip3.ConversationRequestHelper
import app.voip3.VoipHelperTask
import app.voip3.VoipParticipantParseHelper
import config.ConfigScope
import downloads.MediaReceiveTask
import com.dormeren.smartms.MainApplication
import calls.EndCallStatusResolver
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.item.ServiceMessage
import com.dormeren.smartms.lib.core.data.item.ThreadItem
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.core.data.provider.VoipSessionProvider
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.voip.MediaType
import com.dormeren.smartms.voip.SessionType
import com.dormeren.smartms.voip.call.Parameters
import app.emergency7.constructServiceMessageOff
import app.emergency7.emergencyAlertOnSync
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import account.response.MessageReceiveModel
import java.nio.charset.StandardCharsets
import java.util.Date

/**
 * Holds two untyped references whose meaning depends on which role the instance serves. Examples
 * are the bound layout and GifView, the client conversation id and Context, the extension provider and its loaded flag, the image reader and
 * PendingRequest, and the session callback and handler. Each method casts the references to the
 * types its role needs, so calling a method meant for another role throws ClassCastException.
 */
class DbAccessor(
    @JvmField var primaryRef: Any?,
    @JvmField var secondaryRef: Any?
) {

    // stores the two arguments in reverse order
    constructor(first: Any?, second: Any?, reversed: Boolean) : this(second, first)


    /**
     * Leaves both references null, so a caller must assign secondaryRef a Context (and the sync
     * path overwrites primaryRef) before syncMessagesList; otherwise the first Context cast
     * throws.
     */
    constructor() : this(null, null)

    companion object {
        // Stores one already-read ServiceMessage of the given messageType per number in admin,
        // with that number as the impacted user and senderMsisdn as the sender. Server dates all
        // share one value, while local dates step down by one millisecond per stored row so rows
        // keep a fixed order. For example, at now = 1000 with reception time 500 and two numbers
        // that both store, the rows get local dates 999 and 998 and server date 500 each.
        @JvmStatic
        fun addServiceMessages(
            context: Context,
            threadId: String?,
            admin: ArrayList<String>?,
            senderMsisdn: String?,
            messageReceptionTime: Date?,
            messageType: Int
        ) {
            // Nothing is stored unless CommonUtil.isNotEmpty accepts the list; the admin!! in the
            // loop relies on this check having turned away null.
            if (!CommonUtil.isNotEmpty(admin)) return

            // timeStamp is derived from the current time before the reception time can replace
            // this string, so local dates always count down from now - 1 and never from the
            // reception time.
            var messageReceptionTimeInMilli = System.currentTimeMillis().toString()
            // each stored message gets a distinct local date, one millisecond below the previous one
            var timeStamp =
                java.lang.Long.parseLong(messageReceptionTimeInMilli) - 1
            // Without a reception time the server date stays the current time captured above, one
            // millisecond after the first local date.
            if (messageReceptionTime != null) {
                messageReceptionTimeInMilli = messageReceptionTime.time.toString()
            }
            // Each number gets its own insert; duplicate numbers in admin produce duplicate rows.
            for (b: String in admin!!) {
                val serviceMessage = ServiceMessage()
                serviceMessage._setThreadId(threadId)
                serviceMessage._setLocalDate(timeStamp.toString())
                serviceMessage._setServerDate(messageReceptionTimeInMilli)
                serviceMessage._setBoxType(1)
                serviceMessage._setRead(true)
                serviceMessage._setMessageType(messageType)
                serviceMessage._setImpactedUserNumber(b)
                serviceMessage._setSenderNumber(senderMsisdn)
                val messageId =
                    MessageDataProvider.getInstance().addMessage(context, serviceMessage)
                Logger.d(
                    Pair.create(
                        "MessageListReceiveTask",
                        "addServiceMessageAddAdminConversation"
                    ),
                    "MESSAGE",
                    " messageId = " + messageId + " : LocalDate = " + timeStamp + " - ServerDate = " + messageReceptionTimeInMilli
                )
                // The local date moves down only after a successful insert (positive id), so a
                // failed row does not use up a value. For three numbers where the second insert
                // fails, the local dates are 999, 998 and 998.
                if (messageId > 0) {
                    timeStamp--
                }
            }
        }
    }

    /**
     * Expects ClientConversationId as a String, MoreMessages as a non-null Boolean and Messages as
     * a list of maps. The steps run in a fixed order: prune the pending conversation request,
     * store or dispatch each message, clear has_more_messages when this is the last page, then
     * notify MessagingManager. A thrown cast or parse error stops all later messages and steps.
     */
    fun syncMessagesList(messagesList: Map<String?, Any?>) {
        // Every later step, including handleVoipSessionEnd and the emergency branch, reads the
        // conversation id from primaryRef, so it must be assigned here first.
        primaryRef = messagesList["ClientConversationId"] as String?
        val moreMessages = messagesList["MoreMessages"] as Boolean
        val listMessages =
            messagesList["Messages"] as List<Map<String, Any?>>?

        //As we have received ClientConversationId, we should not retry sending the CONVERSATION_REQUEST
        val context = secondaryRef as Context
        // An empty or null id skips pruning entirely, so a null id is never compared against the
        // stored requests below.
        val clientConversationId = primaryRef as String?
        synchronized(ConversationRequestHelper.LOCK) {
            if (StringUtil.isEmpty(clientConversationId)) {
                Logger.w(
                    Pair.create("ConversationRequestHelper", "removeConversationRequestFromJsonRetry"),
                    "MESSAGE_SYNC_WITH_BACKEND",
                    "clientConversationId is empty"
                )
            } else {
                // The stored JSON is an object with an optional "date" (epoch milliseconds as a
                // string) and a "requests" list whose entries carry clientConversationId.
                val requestsJson = PreferenceStore.getPreferences(context)
                    .getString("conversation_request_for_retry", "")
                if (StringUtil.isEmpty(requestsJson)) {
                    Logger.d(
                        Pair.create("ConversationRequestHelper", "removeConversationRequestFromJsonRetry"),
                        "MESSAGE_SYNC_WITH_BACKEND",
                        "ConversationRequest json is empty"
                    )
                } else {
                    val jsonConverter = Gson()
                    // Gson parses into an untyped map. JSON strings become String and nested
                    // arrays become lists, which the casts below rely on.
                    val requestsMap =
                        jsonConverter.fromJson(requestsJson, Map::class.java) as MutableMap<Any?, Any?>?
                    if (requestsMap != null && !requestsMap.isEmpty()) {
                        var expired = false
                        if (requestsMap.containsKey("date")) {
                            val date = requestsMap["date"] as String?
                            if (!StringUtil.isEmpty(date)) {
                                // The configured delay is multiplied by 1000 to compare against
                                // millisecond timestamps. With a delay of 3600, a date older than
                                // now - 3,600,000 wipes every pending request, not only this
                                // conversation's.
                                val expirationDelay = PreferenceStore.getPreferences(context)
                                    .getConfigLong(ConfigScope.DEFAULT, "conversation_request_expiration_delay") * 1000
                                // The date string must be numeric; a non-numeric value throws
                                // NumberFormatException out of the synchronized block and out of
                                // syncMessagesList.
                                if (date!!.toLong() < System.currentTimeMillis() - expirationDelay) {
                                    Logger.d(
                                        Pair.create(
                                            "ConversationRequestHelper",
                                            "removeConversationRequestFromJsonRetry"
                                        ),
                                        "MESSAGE_SYNC_WITH_BACKEND",
                                        "ConversationRequests are expired"
                                    )
                                    PreferenceStore.getPreferences(context)
                                        .putString("conversation_request_for_retry", "")
                                    // Once the whole entry has been wiped, there is no list left
                                    // to prune, so the flag skips the per-request removal.
                                    expired = true
                                }
                            }
                        }
                        if (!expired) {
                            if (requestsMap.containsKey("requests")) {
                                val requests = requestsMap["requests"] as MutableList<Any?>?
                                if (requests != null && !requests.isEmpty()) {
                                    // Removal goes through the iterator so the list can shrink
                                    // during the scan, and the break means only the first request
                                    // with this id is dropped.
                                    val iterator = requests.iterator()
                                    while (iterator.hasNext()) {
                                        if (clientConversationId == (iterator.next() as Map<*, *>)["clientConversationId"]) {
                                            Logger.d(
                                                Pair.create(
                                                    "ConversationRequestHelper",
                                                    "removeConversationRequestFromJsonRetry"
                                                ),
                                                "MESSAGE_SYNC_WITH_BACKEND",
                                                "ConversationRequest removed"
                                            )
                                            iterator.remove()
                                            break
                                        }
                                    }
                                    // When the last request is removed, the preference is reset to
                                    // an empty string rather than an object with an empty list, so
                                    // the next call takes the empty-json branch.
                                    if (requests.isEmpty()) {
                                        Logger.d(
                                            Pair.create(
                                                "ConversationRequestHelper",
                                                "removeConversationRequestFromJsonRetry"
                                            ),
                                            "MESSAGE_SYNC_WITH_BACKEND",
                                            "conversationRequestList is empty"
                                        )
                                        PreferenceStore.getPreferences(context)
                                            .putString("conversation_request_for_retry", "")
                                    } else {
                                        // The surviving requests are written back with the
                                        // original "date" untouched, so expiry still counts from
                                        // when that date was stored.
                                        requestsMap["requests"] = requests
                                        val updatedJson = jsonConverter.toJson(requestsMap)
                                        PreferenceStore.getPreferences(context)
                                            .putString("conversation_request_for_retry", updatedJson)
                                    }
                                } else {
                                    Logger.d(
                                        Pair.create(
                                            "ConversationRequestHelper",
                                            "removeConversationRequestFromJsonRetry"
                                        ),
                                        "MESSAGE_SYNC_WITH_BACKEND",
                                        "conversationRequestList is empty"
                                    )
                                    // An empty or null requests list clears the whole preference
                                    // in the same way as an emptied one.
                                    PreferenceStore.getPreferences(context)
                                        .putString("conversation_request_for_retry", "")
                                }
                            } else {
                                Logger.d(
                                    Pair.create(
                                        "ConversationRequestHelper",
                                        "removeConversationRequestFromJsonRetry"
                                    ),
                                    "MESSAGE_SYNC_WITH_BACKEND",
                                    "conversationRequestList is empty"
                                )
                                // A JSON object without a "requests" key is also treated as having
                                // nothing to retry and is cleared.
                                PreferenceStore.getPreferences(context)
                                    .putString("conversation_request_for_retry", "")
                            }
                        }
                    } else {
                        // Reached when the stored string parses to null or to an empty map; the
                        // preference is left as it is.
                        Logger.w(
                            Pair.create("ConversationRequestHelper", "removeConversationRequestFromJsonRetry"),
                            "MESSAGE_SYNC_WITH_BACKEND",
                            "ConversationRequest json is empty"
                        )
                    }
                }
            }
        }

        // A null message list only logs; the has_more_messages update and the completion notice
        // below still run.
        if (listMessages != null) {
            // A stored value of 0 (also the default) turns off the age filter. Otherwise it is a
            // millisecond span that is subtracted from the current time.
            val autoDeletionPeriod = PreferenceStore.getPreferences(
                secondaryRef as Context
            ).getLong(
                0L,
                "setting_storage_auto_deletion_date"
            )

            // Each continue below skips only the current message; the loop goes on with the rest
            // of the page.
            for (listMessage: Map<String, Any?> in listMessages) {
                // Header names are lowercased, as the SIP path does (IncomingSipRequestTask), so
                // MessageReceiveModel's lowercase lookups match.
                val headerMap = HashMap((listMessage["SipHeaders"] as Map<String, Any?>?).orEmpty()
                    .mapKeys { it.key.lowercase(java.util.Locale.getDefault()) })
                // MessageId must be present as a Double, and it is truncated to a Long that serves
                // as the server message id for every branch below.
                val messageId = (listMessage["MessageId"] as Double).toLong()
                val bodyMap = listMessage["Content"] as Map<String, Any?>?
                val thumbnailMap = listMessage["Thumbnail"] as Map<String, Any?>?

                // skip messages that are older than the auto-deletion period
                if (autoDeletionPeriod != 0L && headerMap.containsKey("messagereceptiontime")) {
                    // The filter needs both the header and a non-null value; a message without a
                    // reception time is always kept.
                    val messageReceptionTimeStr =
                        headerMap["messagereceptiontime"] as String?
                    if (messageReceptionTimeStr != null) {
                        val messageAge =
                            (DateUtil.parseDate(messageReceptionTimeStr)).time
                        // A message exactly one period old is dropped because the test is
                        // inclusive. With a 30-day period (2,592,000,000 ms), anything received at
                        // or before now - 2,592,000,000 is skipped.
                        if (messageAge <= System.currentTimeMillis() - autoDeletionPeriod) {
                            Logger.d(
                                Pair.create(
                                    "MessageListReceiveTask",
                                    "handleSyncMessagesList"
                                ),
                                "SIP|SIP_REQUEST",
                                "Ignore current message (messageReceptionTime=" + messageAge + ") since the auto-deletion is started with period = " + autoDeletionPeriod
                            )
                            continue
                        }
                    }
                }

                // A missing key and an explicit null both give null. Only the DISPLAY branch
                // passes delivery reports on, to SyncedMessageStore.
                val deliveryReports =
                    if (listMessage.containsKey("DeliveryReports")
                        && listMessage.get("DeliveryReports") != null
                    ) listMessage["DeliveryReports"] as List<*>
                    else null

                // Only DISPLAY and SERVICE are handled; any other messagetype, or none, leaves the
                // message unprocessed without a log line.
                val messageCategory = headerMap["messagetype"] as String?
                if ("DISPLAY" == messageCategory) {
                    // The model is built from the lowercased headers and the content body, which
                    // is why the header keys were lowercased above.
                    val messageReceiveModel =
                        MessageReceiveModel(headerMap, bodyMap)
                    // Messages with an attachment are handed to MediaReceiveTask instead of being
                    // stored here, so they do not get the thumbnail or server id set below.
                    if (!StringUtil.isEmpty(messageReceiveModel.attachmentId)) {
                        MediaReceiveTask(
                            secondaryRef as Context,
                            messageReceiveModel,
                            false,
                            12
                        ).start(true)
                        continue
                    }
                    // Thumbnail text is Base64-decoded and kept as an ISO_8859_1 String, which
                    // maps each byte to exactly one char. Byte 0xFF becomes the char with code
                    // 0xFF, so the original bytes can be recovered.
                    if ((thumbnailMap != null && !thumbnailMap.isEmpty()
                                && thumbnailMap.containsKey("ThumbnailContent"))
                    ) {
                        messageReceiveModel.thumbnailContent =
                            String(
                                Base64.decode(
                                    thumbnailMap["ThumbnailContent"] as String?,
                                    Base64.DEFAULT
                                ), StandardCharsets.ISO_8859_1
                            )
                    }
                    // The server id is set just before storing; SyncedMessageStore receives the
                    // conversation id from primaryRef and the delivery reports gathered above.
                    messageReceiveModel.serverMessageId =
                        messageId.toString()
                    SyncedMessageStore(
                        secondaryRef as Context,
                        messageReceiveModel,
                        deliveryReports
                    ).store(
                        primaryRef as String?
                    )
                } else if ("SERVICE" == messageCategory) {
                    // Each service subtype runs its own duplicate check before writing, so
                    // re-syncing the same page does not add service rows twice.
                    val serviceMessageType = headerMap["servicemessagetype"] as String?
                    if ("AddConversationAdmin" == serviceMessageType) {
                        // Admin added: handleConversationAdmin stores one service message per
                        // listed number.
                        handleConversationAdmin(
                            headerMap,
                            bodyMap,
                            messageId.toString(),
                            true
                        )
                    } else if ("RemoveConversationAdmin" == serviceMessageType) {
                        // Admin removed: same path as adding, with only the stored message type
                        // differing.
                        handleConversationAdmin(
                            headerMap,
                            bodyMap,
                            messageId.toString(),
                            false
                        )
                    } else if ("RemoveRecipientsFromConversation" == serviceMessageType) {
                        // A message already stored under this server id is skipped, so the whole
                        // recipient-removal batch is written at most once.
                        val serverMessageId = messageId.toString()
                        val messageExist =
                            MessageDataProvider.getInstance().getMessageByServerMessageId(serverMessageId)
                        if (messageExist != null) {
                            Logger.d(
                                Pair.create(
                                    "MessageListReceiveTask",
                                    "handleMessageServiceConversationAdmin"
                                ),
                                "MESSAGE_SYNC_WITH_BACKEND",
                                "Duplicate message received."
                            )
                            continue
                        }
                        // A missing or unparseable reception time falls back to the current time
                        // instead of skipping the message.
                        val messageReceptionTime: Date = try {
                            W3CDateFormat().parse(
                                headerMap["messagereceptiontime"] as String?
                            )
                        } catch (e: Exception) {
                            Date()
                        }
                        // Without a body there is no group to update, so the message is skipped.
                        if (bodyMap == null) continue
                        val groupId = bodyMap["GroupId"] as String?
                        if (StringUtil.isEmpty(groupId)) {
                            Logger.e(
                                Pair.create(
                                    "MessageListReceiveTask",
                                    "handleMessageServiceRemoveFromConversation"
                                ),
                                "SIP|SIP_REQUEST",
                                "Received groupId is null!"
                            )
                            continue
                        }
                        // This branch looks the thread up only by group id, with no fallback to
                        // the conversation id in primaryRef.
                        val mainThreadItem =
                            ThreadDataProvider.getInstance()
                                .getThreadByGroupId(groupId)
                        if (mainThreadItem == null) {
                            Logger.w(
                                Pair.create(
                                    "MessageListReceiveTask",
                                    "handleMessageServiceRemoveFromConversation"
                                ),
                                "SIP|SIP_REQUEST",
                                "No such thread exist for this message!"
                            )
                            continue
                        }
                        // The sender header has the form number@domain and only the part before
                        // the first '@' is kept, so "12345@x" gives "12345"; a missing header
                        // gives a null sender.
                        val messageSenderNumber =
                            headerMap["swfrom"] as String?
                        val messageSenderMsisdn =
                            if (!StringUtil.isEmpty(
                                    messageSenderNumber
                                )
                            ) messageSenderNumber!!.split("@").get(0) else null

                        // Groups entries are converted through JSONArray.getString, so numeric
                        // entries become their decimal text. An entry held as Double 42.0 becomes
                        // "42.0", which is parsed back below. Entries that throw JSONException are
                        // left out of the list.
                        var impactedUserNumbers: List<String?> = ArrayList<String?>()
                        if (bodyMap.containsKey("Groups")) {
                            val groupsObj = bodyMap["Groups"] as List<*>?
                            val jsonArray = JSONArray(groupsObj)
                            val list = ArrayList<String?>()
                            if (groupsObj != null) {
                                for (i in 0 until jsonArray.length()) {
                                    try {
                                        list.add(jsonArray.getString(i))
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                            // A shallow copy, as CommonUtil.copyList makes, kept typed.
                            impactedUserNumbers = ArrayList(list)
                        }

                        // One service message is stored per impacted group. All rows share the
                        // same server id, and local dates come from the clock per row, so rows
                        // written within the same millisecond share a local date.
                        for (impactedUser: String? in impactedUserNumbers) {
                            val messageLocalDate =
                                System.currentTimeMillis().toString()

                            val serviceMessage = ServiceMessage()
                            serviceMessage._setThreadId(mainThreadItem.id)
                            serviceMessage._setGroupId(mainThreadItem.groupId)
                            serviceMessage._setLocalDate(messageLocalDate)
                            serviceMessage._setServerDate(
                                java.lang.Long.toString(
                                    messageReceptionTime.time
                                )
                            )
                            // The value is parsed as a Double and truncated, so "42.0" becomes 42.
                            // A null or non-numeric entry is caught and logged, and the row is
                            // still stored without an impacted group id.
                            try {
                                serviceMessage._setImpactedGroupId(
                                    impactedUser!!.toDouble().toLong()
                                )
                            } catch (e: Exception) {
                                Logger.e(
                                    Pair.create(
                                        "MessageListReceiveTask",
                                        "handleMessageServiceRemoveFromConversation"
                                    ),
                                    e,
                                    "SIP|SIP_REQUEST",
                                    "groupId is in wrong format"
                                )
                            }
                            serviceMessage._setMessageType(27)
                            serviceMessage._setSenderNumber(messageSenderMsisdn)
                            serviceMessage._setServerMessageId(serverMessageId)
                            // Rows here are stored through MainApplication.context, not the
                            // Context held in secondaryRef.
                            MessageDataProvider.getInstance()
                                .addMessage(
                                    MainApplication.context,
                                    serviceMessage
                                )
                        }
                    } else if ("GroupQuit" == serviceMessageType) {
                        // As with the other service messages, a server id that already exists
                        // means the quit was synced before and nothing is written.
                        val serverMessageId = messageId.toString()
                        val messageExist =
                            MessageDataProvider.getInstance().getMessageByServerMessageId(serverMessageId)
                        if (messageExist != null) {
                            Logger.d(
                                Pair.create(
                                    "MessageListReceiveTask",
                                    "handleLeaveGroupMessage"
                                ),
                                "MESSAGE_SYNC_WITH_BACKEND",
                                "Duplicate group quit message received."
                            )
                            continue
                        }
                        val senderPhoneNumber =
                            headerMap["swfrom"] as String?
                        val messageReceptionTimeStr =
                            headerMap["messagereceptiontime"] as String?
                        val sdf = W3CDateFormat()
                        // Falls back to the current time when the reception header is missing or
                        // cannot be parsed.
                        val messageReceptionTime: Date = try {
                            sdf.parse(messageReceptionTimeStr)
                        } catch (e: Exception) {
                            Date()
                        }

                        var adminMsisdn: String? = null
                        var mainThreadItem: ThreadItem? = null

                        // The body is optional here. When present, GroupId picks the thread and
                        // AdminMsisdn, if given, marks the quit as done by an admin.
                        if (bodyMap != null) {
                            val groupId = bodyMap["GroupId"] as String?
                            adminMsisdn =
                                if (bodyMap.containsKey("AdminMsisdn"))
                                    bodyMap["AdminMsisdn"] as String? else null
                            if (!StringUtil.isEmpty(groupId))
                                mainThreadItem = ThreadDataProvider.getInstance().getThreadByGroupId(groupId)
                            else
                                Logger.w(
                                    Pair.create(
                                        "MessageListReceiveTask",
                                        "handleLeaveGroupMessage"
                                    ),
                                    "MESSAGE_SYNC_WITH_BACKEND",
                                    "Received groupId is null!"
                                )
                        }

                        // When no thread matched the group id, the conversation id in primaryRef
                        // is tried as a thread id.
                        if (mainThreadItem == null)
                            mainThreadItem = ThreadDataProvider.getInstance()
                                .getThreadById(primaryRef as String?)

                        if (mainThreadItem == null) {
                            Logger.w(
                                Pair.create("MessageListReceiveTask", "handleLeaveGroupMessage"),
                                "MESSAGE_SYNC_WITH_BACKEND",
                                "No such thread exist for this message!"
                            )
                            continue
                        }

                        // The sender header is required at this point; a null swfrom throws and
                        // ends the whole sync call. Only the part before the first '@' is used.
                        val senderMsisdn = senderPhoneNumber!!.split("@")[0]
                        val messageLocalDate = System.currentTimeMillis().toString()

                        val serviceMessage = ServiceMessage()
                        serviceMessage._setThreadId(mainThreadItem.id)
                        serviceMessage._setGroupId(mainThreadItem.groupId)
                        // Without an admin number, the leaver is both sender and impacted user.
                        // With one, the admin is the sender and the leaver is the impacted user,
                        // stored with the same type as the recipient-removal rows.
                        if (StringUtil.isEmpty(adminMsisdn)) {
                            serviceMessage._setMessageType(4)
                            serviceMessage._setSenderNumber(senderMsisdn)
                            serviceMessage._setImpactedUserNumber(senderMsisdn)
                        } else {
                            serviceMessage._setMessageType(27)
                            serviceMessage._setImpactedUserNumber(senderMsisdn)
                            serviceMessage._setSenderNumber(adminMsisdn)
                        }
                        serviceMessage._setLocalDate(messageLocalDate)
                        serviceMessage._setRead(true)
                        serviceMessage._setServerDate(
                            java.lang.Long.toString(messageReceptionTime.time)
                        )
                        serviceMessage._setServerMessageId(serverMessageId)

                        MessageDataProvider.getInstance()
                            .addMessage(
                                secondaryRef as Context,
                                serviceMessage
                            )

                        // The thread update clears admin_initiator only when the leaver was the
                        // initiator, and it rewrites regular_admins without the leaver only when
                        // the thread has regular admins. updateThread is called even when both
                        // changes are skipped and the values are empty.
                        val values = ContentValues()
                        if (StringUtil.areEqual(mainThreadItem.adminInitiator, senderMsisdn)) {
                            values.putNull("admin_initiator")
                        }

                        if (!StringUtil.isEmpty(mainThreadItem.regularAdmin)) {
                            values.put(
                                "regular_admins",
                                RecipientUtil.getRegularAdminsExcluding(
                                    mainThreadItem.id,
                                    senderMsisdn
                                )
                            )
                        }

                        ThreadDataProvider.getInstance().updateThread(
                            secondaryRef as Context,
                            mainThreadItem,
                            values
                        )
                    } else if ("CloseConversation" == serviceMessageType) {
                        // Duplicate close messages are detected by server id, like the other
                        // service subtypes.
                        val serverMessageId = messageId.toString()
                        val messageExist =
                            MessageDataProvider.getInstance().getMessageByServerMessageId(serverMessageId)
                        if (messageExist != null) {
                            Logger.d(
                                Pair.create(
                                    "MessageListReceiveTask",
                                    "handleCloseGroupMessage"
                                ),
                                "MESSAGE_SYNC_WITH_BACKEND",
                                "Duplicate close group message received."
                            )
                            continue
                        }
                        val senderPhoneNumber =
                            headerMap["swfrom"] as String?
                        val messageReceptionTimeStr =
                            headerMap["messagereceptiontime"] as String?
                        val sdf = W3CDateFormat()
                        val messageReceptionTime: Date = try {
                            sdf.parse(messageReceptionTimeStr)
                        } catch (e: Exception) {
                            Date()
                        }

                        var mainThreadItem: ThreadItem? = null

                        if (bodyMap != null) {
                            // Unlike GroupQuit, the group id for a closed conversation is read
                            // from the ThreadId key of the body.
                            val groupId = bodyMap["ThreadId"] as String?
                            if (!StringUtil.isEmpty(groupId))
                                mainThreadItem = ThreadDataProvider.getInstance().getThreadByGroupId(groupId)
                            else
                                Logger.w(
                                    Pair.create(
                                        "MessageListReceiveTask",
                                        "handleCloseGroupMessage"
                                    ),
                                    "MESSAGE_SYNC_WITH_BACKEND",
                                    "Received groupId is null!"
                                )
                        }

                        // When no thread matched, the conversation id in primaryRef is tried as a
                        // thread id.
                        if (mainThreadItem == null)
                            mainThreadItem = ThreadDataProvider.getInstance()
                                .getThreadById(primaryRef as String?)

                        if (mainThreadItem == null) {
                            Logger.w(
                                Pair.create("MessageListReceiveTask", "handleCloseGroupMessage"),
                                "MESSAGE_SYNC_WITH_BACKEND",
                                "No such thread exist for this message!"
                            )
                            continue
                        }

                        // As in GroupQuit, swfrom must be present and only its part before '@'
                        // becomes the sender.
                        val senderMsisdn = senderPhoneNumber!!.split("@")[0]
                        val messageLocalDate = System.currentTimeMillis().toString()

                        // A single read row is stored for the close, with the closing sender and
                        // no impacted user.
                        val serviceMessage = ServiceMessage()
                        serviceMessage._setServerMessageId(serverMessageId)
                        serviceMessage._setThreadId(mainThreadItem.id)
                        serviceMessage._setGroupId(mainThreadItem.groupId)
                        serviceMessage._setMessageType(30)
                        serviceMessage._setLocalDate(messageLocalDate)
                        serviceMessage._setRead(true)
                        serviceMessage._setServerDate(
                            java.lang.Long.toString(messageReceptionTime.time)
                        )
                        serviceMessage._setSenderNumber(senderMsisdn)

                        MessageDataProvider.getInstance()
                            .addMessage(
                                secondaryRef as Context,
                                serviceMessage
                            )

                        // The thread is marked closed and inactive in one update after the service
                        // row is stored; handleConversationAdmin later refuses closed threads.
                        val values = ContentValues()
                        values.put("is_closed", 1)
                        values.put("active_group", 0)
                        ThreadDataProvider.getInstance().updateThread(
                            secondaryRef as Context,
                            mainThreadItem,
                            values
                        )
                    } else if ("VoipSessionEnd" == serviceMessageType) {
                        // VoIP session ends are handled separately because they write session rows
                        // instead of messages.
                        handleVoipSessionEnd(headerMap, bodyMap, messageId)
                    } else if ("EmergencyAlertOn" == serviceMessageType) {
                        // The reception time defaults to now and is replaced only when the header
                        // is present; here DateUtil.parseDate is used rather than W3CDateFormat
                        // with a fallback.
                        var messageReceptionTime: Date = Date()

                        var senderPhoneNumber: String? = null
                        if (!headerMap.isEmpty()) {
                            val messageReceptionTimeStr =
                                headerMap["messagereceptiontime"] as String?
                            if (messageReceptionTimeStr != null) {
                                messageReceptionTime = DateUtil.parseDate(messageReceptionTimeStr)
                            }

                            val senderPhoneNumberStr =
                                headerMap["swfrom"] as String?
                            if (!StringUtil.isEmpty(senderPhoneNumberStr)) {
                                // dropLastWhile removes trailing empty pieces, so "12345@" gives
                                // ["12345"] and "12345@x" gives ["12345", "x"]; either way the
                                // sender is "12345".
                                val parts = senderPhoneNumberStr!!.split("@").dropLastWhile { it.isEmpty() }
                                if (parts.isNotEmpty())
                                    senderPhoneNumber = parts[0]
                            }
                        }
                        // The conversation id must parse as an Int; a non-numeric or null
                        // primaryRef throws NumberFormatException here and stops the sync.
                        val conversationId = Integer.parseInt(primaryRef as String?)
                        val receiveDate = messageReceptionTime
                        val sender = senderPhoneNumber
                        Logger.d(
                            Pair.create("EmergencySync", "constructServiceMessageOn"),
                            "EMERGENCY",
                            "init construct service message On"
                        )
                        // The alert is applied in a coroutine on Dispatchers.IO, so
                        // syncMessagesList does not wait for it. The values are copied into vals
                        // first so the coroutine captures fixed values.
                        MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO) {
                            emergencyAlertOnSync(conversationId, sender, receiveDate, null, false)
                        }
                    } else if ("EmergencyAlertOff" == serviceMessageType) {
                        // EmergencyAlertOff requires a body; without one the message is ignored.
                        // The GroupId read from it may still be null when the extension is called.
                        if (bodyMap != null) {
                            val groupId = bodyMap["GroupId"] as String?

                            var messageReceptionTime: Date = Date()

                            var senderPhoneNumber: String? = null
                            if (!headerMap.isEmpty()) {
                                val messageReceptionTimeStr =
                                    headerMap["messagereceptiontime"] as String?
                                if (messageReceptionTimeStr != null) {
                                    messageReceptionTime = DateUtil.parseDate(messageReceptionTimeStr)
                                }

                                val senderPhoneNumberStr =
                                    headerMap["swfrom"] as String?
                                if (!StringUtil.isEmpty(senderPhoneNumberStr)) {
                                    val parts = senderPhoneNumberStr!!.split("@").dropLastWhile { it.isEmpty() }
                                    if (parts.isNotEmpty()) {
                                        senderPhoneNumber = parts[0]
                                    }
                                }
                            }
                            // The alert id is the server message id converted to Int, which keeps
                            // only the low 32 bits, so ids above Int.MAX_VALUE wrap.
                            val alertId = messageId.toInt()
                            val receiveDate = messageReceptionTime
                            val sender = senderPhoneNumber
                            Logger.d(
                                Pair.create("EmergencySync", "constructServiceMessageOff"),
                                "EMERGENCY",
                                "init construct emergency message off"
                            )
                            // Like the alert-on case, this runs asynchronously on Dispatchers.IO
                            // without waiting for the result.
                            MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO) {
                                groupId.constructServiceMessageOff(null, receiveDate, sender, alertId, false)
                            }
                        }
                    }
                }
            }
        } else {
            // An absent message list is only logged; it is not treated as an error.
            Logger.d(
                Pair.create("MessageListReceiveTask", "handleSyncMessagesList"),
                "MESSAGE_SYNC_WITH_BACKEND",
                "no messages received for the current conversation"
            )
        }

        // Only the final page clears has_more_messages. The thread is looked up by the
        // conversation id, and the result is passed on even when the lookup returns null.
        if (!moreMessages) {
            // mark that there is no more messages to sync from backend side for the current conversation
            val threadItem: ThreadItem? =
                ThreadDataProvider.getInstance().getThreadById(primaryRef as String?)
            val values = ContentValues()
            values.put("has_more_messages", 0)
            ThreadDataProvider.getInstance().updateThread(
                secondaryRef as Context,
                threadItem,
                values
            )
        }
        // The completion notice is sent after every page, last or not, but only when the
        // conversation id parses as an Int; otherwise nothing is sent.
        primaryRef?.toString()?.toIntOrNull()?.let { app.messaging2.MessagingManager.onConversationSyncCompleted(it) }
    }

    /**
     * Records the end of a VoIP session from a synced service message and returns early when a
     * session with this server id already exists. The caller comes from swfrom, and session
     * details come from the body. Missed calls create a session only when none exists for the
     * session id. Other calls are synced as incoming or outgoing and then updated with timing and
     * end status. Finally, the session found by the resulting local id is marked closed.
     */
    private fun handleVoipSessionEnd(
        headerMap: HashMap<*, *>,
        bodyMap: Map<String, Any?>?,
        messageId: Long
    ) {
        // The conversation id and server id are handed to VoipHelperTask so the session row can be
        // linked back to this conversation and deduplicated later.
        val clientConversationId = primaryRef as String?
        val serverMessageId = messageId.toString()
        val logTag = Pair.create("MessageListReceiveTask", "handleVoipSessionEndMessage")
        Logger.d(logTag, "MESSAGE_SYNC_WITH_BACKEND", "Incoming VoipSessionEnd request")
        Logger.d(logTag, "MESSAGE_SYNC_WITH_BACKEND", "Incoming VoipSessionEnd request, headerMap = " + headerMap)
        Logger.d(logTag, "MESSAGE_SYNC_WITH_BACKEND", "Incoming VoipSessionEnd request, bodyMap = " + bodyMap)
        // The duplicate check uses the server message id, so a replayed page adds no second
        // session.
        if (VoipSessionProvider.instance.getVoipSessionByMessageServerId(serverMessageId) != null) {
            Logger.d(logTag, "MESSAGE_SYNC_WITH_BACKEND", "ignore incoming VoipSessionEnd because already synced")
            return
        }
        // An absent or empty header means false. Otherwise Boolean.parseBoolean applies, so "true"
        // in any letter case is true and any other text is false.
        val wasMessageRead =
            if (!StringUtil.isEmpty(headerMap["wasmessageread"] as CharSequence?))
                java.lang.Boolean.parseBoolean(headerMap["wasmessageread"] as String?)
            else false
        val parameters = Parameters()
        val context = secondaryRef as Context
        // The current user's phone item decides below whether the call was missed, whether it was
        // outgoing and how an incoming end status is resolved.
        val myPhoneItem = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context)
        var receptionDate: Date? = null
        var caller: PhoneItem? = null
        // With any headers present, the reception date and the caller are derived from them; with
        // none, both stay null.
        if (headerMap.size > 0) {
            Logger.d(logTag, "MESSAGE_SYNC_WITH_BACKEND", "VoipSessionEnd")
            val from = headerMap["swfrom"] as String?
            receptionDate = DateUtil.parseDate(headerMap["messagereceptiontime"] as String?)
            val numberAndFqdn = RecipientUtil.parseRecipient(from)
            if (numberAndFqdn == null) {
                Logger.d(
                    Pair.create("VoipSessionEndParseHelper", "getCaller"),
                    "VOIP_SIP|",
                    "internationalNumberAndFqdn is null"
                )
            } else {
                // The caller is looked up or created from the parsed number and domain pair; when
                // parsing fails, caller stays null and is passed on as null.
                caller = PhoneDataProvider.getInstance().getOrCreatePhone(
                    context,
                    numberAndFqdn.first as String?,
                    numberAndFqdn.second as String?,
                    false,
                    false
                )
            }
        }
        // Without a body nothing is stored, even though the caller may already have been created
        // above.
        if (bodyMap == null || bodyMap.size <= 0) return

        val sessionId = bodyMap["SessionId"] as String?
        parameters.setSessionId(sessionId)
        val sessionType = bodyMap["SessionType"] as String?
        val sessionMedia = bodyMap["SessionMedia"] as String?
        val sessionServerIp = bodyMap["SessionServerIp"] as String?
        val sessionGroupId = bodyMap["SessionGroupId"] as String?
        val isEmergencyCall =
            if (bodyMap.containsKey("IsEmergencyCall")) bodyMap["IsEmergencyCall"] as Boolean else false
        val isBroadcastCall =
            if (bodyMap.containsKey("IsBroadcastCall")) bodyMap["IsBroadcastCall"] as Boolean else false
        val callOutState =
            if (bodyMap.containsKey("CallOutState")) bodyMap["CallOutState"] as Boolean else false
        val transferor =
            if (bodyMap.containsKey("Transferor")) bodyMap["Transferor"] as String? else null
        val localIdFromClientSessionIds =
            VoipParticipantParseHelper.getClientSessionId(context, bodyMap)
        Logger.d(
            logTag,
            "MESSAGE_SYNC_WITH_BACKEND",
            "localIdFromClientSessionIds : " + localIdFromClientSessionIds
        )
        parameters.setSessionMedia(MediaType.fromString(sessionMedia))
        parameters.setSessionType(SessionType.fromString(sessionType))
        parameters.setSessionGroupId(sessionGroupId)
        parameters.setEmergencyCall(isEmergencyCall)
        parameters.setBroadcastCall(isBroadcastCall)
        val participants = VoipParticipantParseHelper.getVoipParticipantList(bodyMap, context, callOutState, transferor)
        // A missing invitation time (0) falls back to the reception date. It stays 0 when the
        // headers were empty.
        var invitationTime = VoipParticipantParseHelper.getVoipInvitationTime(context, bodyMap)
        if (invitationTime == 0L) {
            Logger.w(logTag, "MESSAGE_SYNC_WITH_BACKEND", "VoipSessionEnd body : no invitation time found !")
            if (receptionDate != null) {
                invitationTime = receptionDate.time
            }
        }
        val callTimes = VoipParticipantParseHelper.getVoipInCallDuration(context, bodyMap)
        // The call counts as missed when the current user is in the busy, invited or unanswering
        // participant lists.
        val isMissedCall = participants.voipBusyParticipant.contains(myPhoneItem)
                || participants.voipInvitedParticipant.contains(myPhoneItem)
                || participants.voipUnansweringParticipant.contains(myPhoneItem)
        // The same built recipient goes to To for normal sessions and to SwOut when the body marks
        // the call as an outgoing call-out.
        if (!callOutState) {
            parameters.setTo(CommonUtil.buildSessionRecipient(context, bodyMap, sessionId, transferor))
        } else {
            parameters.setSwOut(CommonUtil.buildSessionRecipient(context, bodyMap, sessionId, transferor))
        }
        // Creates a missed-call session only when no session with this session id exists (count
        // 0). A count of -1 is only logged. For any other count no task runs, the local id in
        // parameters stays unset, and the closing step finds no session.
        if (isMissedCall) {
            Logger.d(logTag, "MESSAGE_SYNC_WITH_BACKEND", "it is a missed call session")
            val sessionCount = VoipSessionProvider.instance.getCountSessionId(sessionId)
            if (sessionCount == 0) {
                val voipHelperTask = VoipHelperTask(
                    secondaryRef as Context, invitationTime.toString(), parameters, caller,
                    wasMessageRead, clientConversationId, serverMessageId
                )
                if (parameters.getSessionType() == SessionType.FREECALL) {
                    voipHelperTask.mCallTransferor = transferor
                }
                // Box type 2 (missed) also writes end_call_status 9 on the new session.
                parameters.setLocalId(voipHelperTask.sync(2))
            } else if (sessionCount == -1) {
                Logger.w(logTag, "MESSAGE_SYNC_WITH_BACKEND", "check getCountSessionId method argument")
            }
        } else {
            // The call is outgoing when the caller equals the current user's phone; this 1 or 0
            // flag is passed to both sync and the end-status resolver.
            val isOutgoingCall = if (myPhoneItem.equals(caller)) 1 else 0
            val startTime: Long
            val duration: Long
            // Without call times, start and duration are 0, which makes the start and end times
            // stored below both 0.
            if (callTimes != null) {
                startTime = callTimes.first as Long
                duration = callTimes.second as Long
            } else {
                startTime = 0L
                duration = 0L
            }
            val voipHelperTask = VoipHelperTask(
                secondaryRef as Context, invitationTime.toString(), parameters, caller,
                wasMessageRead, clientConversationId, serverMessageId
            )
            if (parameters.getSessionType() == SessionType.FREECALL) {
                voipHelperTask.mCallTransferor = transferor
            }
            val localId = voipHelperTask.sync(isOutgoingCall)
            val endCallStatus: Int
            // For incoming calls the end status is resolved against the current user's phone.
            if (isOutgoingCall == 0) {
                endCallStatus = EndCallStatusResolver.resolve(isOutgoingCall, participants, myPhoneItem)
                Logger.d(
                    logTag,
                    "MESSAGE_SYNC_WITH_BACKEND",
                    "retrieved end call status for incoming session = " + endCallStatus
                )
            } else {
                // An outgoing To of the form number@host without "group:" counts as one-to-one and
                // is resolved against the recipient's phone, so "12345@x" resolves with "12345". A
                // To such as "group:7@x", or an empty one, takes the fixed value 9.
                val to = parameters.getTo()
                if (!StringUtil.isEmpty(to)) {
                    val parts = to.split("@").dropLastWhile { it.isEmpty() }
                    if (parts.size == 2 && !to.contains("group:")) {
                        val recipientNumber = parameters.getTo().split("@")[0]
                        endCallStatus = EndCallStatusResolver.resolve(
                            isOutgoingCall,
                            participants,
                            PhoneDataProvider.getInstance()
                                .getOrCreatePhone(secondaryRef as Context, recipientNumber, null, false, false)
                        )
                        Logger.d(
                            logTag,
                            "MESSAGE_SYNC_WITH_BACKEND",
                            "retrieved end call status for outgoing 1 to 1 session = " + endCallStatus
                        )
                    } else {
                        Logger.d(
                            logTag,
                            "MESSAGE_SYNC_WITH_BACKEND",
                            "end call status for outgoing 1 to many session is END_CALL_STATUS_SUCCESS = 9"
                        )
                        endCallStatus = 9
                    }
                } else {
                    Logger.d(
                        logTag,
                        "MESSAGE_SYNC_WITH_BACKEND",
                        "end call status for outgoing 1 to many session is END_CALL_STATUS_SUCCESS = 9"
                    )
                    endCallStatus = 9
                }
            }
            // A zero duration forces the start time to 0 as well. Start 5000 with duration 0
            // stores 0 and 0, while start 5000 with duration 1200 stores 5000 and 6200.
            var startCallTime = startTime
            // Timing and end status are written only when the session created by sync can be found
            // by its local id.
            val sessionItem = VoipSessionProvider.instance.getVoipSessionByLocalId(localId)
            if (sessionItem != null) {
                val values = ContentValues()
                values.put("end_call_status", endCallStatus)
                values.put("receive_call_time", invitationTime.toString())
                values.put("session_id", sessionId)
                if (duration == 0L) {
                    startCallTime = 0L
                }
                values.put("start_call_time", startCallTime.toString())
                val endCallTime = startCallTime + duration
                values.put("end_call_time", endCallTime.toString())
                Logger.d(
                    Pair.create("MessageListReceiveTask", "updateEndCallFromWebChatStatus"),
                    "MESSAGE_SYNC_WITH_BACKEND",
                    "updateEndCallFromWebChatStatus : endCallStatus = " + endCallStatus +
                            " - receivedCallTime = " + invitationTime +
                            " - startCallTime = " + startCallTime +
                            " - endCallTime = " + endCallTime +
                            " - duration = " + duration
                )
                VoipSessionProvider.instance.updateVoipSession(context, sessionItem, values)
            }
            parameters.setLocalId(localId)
        }
        // Closing applies to both missed and answered paths. It uses whatever local id ended up in
        // parameters, so a missed call that created no session closes nothing.
        val localId = parameters.getLocalId()
        Logger.d(
            Pair.create("MessageListReceiveTask", "handleCloseVoipSessionItem"),
            "MESSAGE_SYNC_WITH_BACKEND",
            "change VoipSessionItem progress state to CLOSED"
        )
        val sessionItem = VoipSessionProvider.instance.getVoipSessionByLocalId(localId)
        if (sessionItem != null) {
            val values = ContentValues()
            values.put("progress_state", 1)
            VoipSessionProvider.instance.updateVoipSession(context, sessionItem, values)
        }
    }

    /**
     * Turns an admin add or remove service message into one stored service message per listed
     * number, using the add flag to choose the type. Messages already stored under this server id,
     * messages without a body, messages without a ThreadId, messages with no matching thread, and
     * messages for closed threads are skipped.
     */
    fun handleConversationAdmin(
        headerMap: HashMap<*, *>,
        bodyMap: Map<String, Any?>?,
        serverMessageId: String,
        add: Boolean
    ) {
        val messageExist = MessageDataProvider.getInstance()
            .getMessageByServerMessageId(serverMessageId)
        if (messageExist != null) {
            Logger.d(
                Pair.create(
                    "MessageListReceiveTask",
                    "handleMessageServiceConversationAdmin"
                ),
                "MESSAGE_SYNC_WITH_BACKEND",
                "Duplicate message received."
            )
            return
        }
        // A missing or unparseable reception time falls back to the current time.
        val messageReceptionTime: Date = try {
            W3CDateFormat().parse(
                headerMap["messagereceptiontime"] as String?
            )
        } catch (e: Exception) {
            Date()
        }

        if (bodyMap == null) return

        // ThreadId is tried first as a group id and then as a local thread id, so either form
        // finds the thread.
        val groupId = bodyMap["ThreadId"] as String?
        if (StringUtil.isEmpty(groupId)) {
            Logger.e(
                Pair.create(
                    "MessageListReceiveTask",
                    "handleMessageServiceConversationAdmin"
                ),
                "SIP|SIP_REQUEST",
                "Received THREAD_ID is null!"
            )
            return
        }
        var mainThreadItem =
            ThreadDataProvider.getInstance().getThreadByGroupId(groupId)
        if (mainThreadItem == null) {
            mainThreadItem = ThreadDataProvider.getInstance().getThreadById(groupId)
            if (mainThreadItem == null) {
                Logger.w(
                    Pair.create(
                        "MessageListReceiveTask",
                        "handleMessageServiceConversationAdmin"
                    ),
                    "SIP|SIP_REQUEST",
                    "No such thread exist for this message!"
                )
                return
            }
        }
        // Closed threads get no admin change messages.
        if (mainThreadItem.isClosedGroup()) {
            Logger.w(
                Pair.create(
                    "MessageListReceiveTask",
                    "handleMessageServiceConversationAdmin"
                ),
                "SIP|SIP_REQUEST",
                "Thread has been closed"
            )
            return
        }

        val threadId = mainThreadItem.id
        // The admin number becomes the sender of every stored row and may be null when the body
        // lacks AdminMsisdn.
        val admin =
            if (bodyMap.containsKey("AdminMsisdn")) bodyMap.get(
                "AdminMsisdn"
            ) as String? else null

        // Msisdns entries are converted through JSONArray.getString, so numbers become their
        // decimal text and entries that throw are left out. A missing key leaves the list empty.
        var participants: ArrayList<String> = ArrayList<String>()
        if (bodyMap.containsKey("Msisdns")) {
            val groupParticipants: List<*>? =
                bodyMap.get("Msisdns") as List<*>?
            val jsonArray = JSONArray(groupParticipants)
            val arrayList = ArrayList<String>()
            if (groupParticipants != null) {
                for (i in 0 until jsonArray.length()) {
                    try {
                        arrayList.add(jsonArray.getString(i))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
            // A shallow copy, as CommonUtil.copyList makes, kept typed.
            participants = ArrayList(arrayList)
        }

        // An empty participant list makes addServiceMessages return without storing anything.
        // Adding and removing differ only in the message type passed.
        if (add) {
            addServiceMessages(
                secondaryRef as Context,
                threadId,
                participants,
                admin,
                messageReceptionTime,
                28
            )
        } else {
            addServiceMessages(
                secondaryRef as Context,
                threadId,
                participants,
                admin,
                messageReceptionTime,
                29
            )
        }
    }
}
