/*
 * Handles one kind of incoming SIP server request per instance, chosen by the integer task type
 * given at construction. doLogic branches on that type and turns the header and body maps into
 * local effects: preference writes, JSON rows queued for sync, thread or template updates, or a
 * reach-back event sent through CallManager. Several branches share one pattern. A non-blank
 * "attachmentid" header queues only the attachment reference and returns, and otherwise the body
 * itself is serialized and queued. showSilentMessageNotifications and getNotificationTag branch on
 * the same task type to drive notification behaviour.
 */
package app.config

import android.content.ContentValues
import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.call.events.RenvaVelRequestEvent
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWRenvaVelRequestReceived
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.data.item.ThreadItem
import com.dormeren.smartms.lib.core.data.provider.AudioOutputItemBinding
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.core.data.sync.item.CloudStorageSettings
import com.dormeren.smartms.lib.core.exception.EmptyProtocolException
import com.dormeren.smartms.lib.core.network.sip.request.incoming.ReceiveTaskException
import com.dormeren.smartms.lib.logger.Logger
import app.contacts.LocalDao
import com.dormeren.smartms.lib.core.api.messaging.ProviderAccess
import app.json.JsonSerializer
import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageByClientId
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessageMapper
import app.di.PreferenceStore
import app.task.BaseTask
import app.media.DateUtil
import app.media.StringUtil
import app.voip2.CallManager

/**
 * Each instance handles exactly one request kind; taskType is one of the companion constants 0 to
 * 8, and any other value is routed to the favorites branch in doLogic.
 */
class SipReceiveTask(
    context: Context,
    val taskType: Int
) : BaseTask(context) {

    /**
     * Processes one request by task type. Only the reach-back branch throws the declared
     * exceptions, for a null or an empty body; other branches log and return when input is
     * missing.
     */
    @Throws(EmptyProtocolException::class, ReceiveTaskException::class)
    @Suppress("UNCHECKED_CAST")
    override suspend fun doLogic(headerMap: Map<String, Any?>?, bodyMap: Map<String, Any?>?) {
        // These generic casts are unchecked, so a wrongly typed value only fails later, where a
        // branch casts that entry to a concrete type.
        val headers = headerMap as Map<String, Any>?
        val body = bodyMap as Map<String, Any>?

        val context = context!!
        // AVAILABILITY and PROCESS_TEMPLATE_SETTINGS_REQUEST have branches that do no processing,
        // so those types do not fall through to the favorites handling in else.
        when (taskType) {
            CLOUD_STORAGE_SERVER_EVENT -> {
                CloudStorageSettings.handleCloudStorageQuotaStatusReceived(body)
            }
            REACH_BACK_REQUEST_SERVER_EVENT -> {

                Logger.d(
                    Pair.create(TAG_REACH_BACK, "doLogic"), "SIP-VOIP",
                    "RenvaVelRequestReceiveTask : incoming RenvaVelRequest"
                )

                // A null body and an empty body are reported with different exception types, so
                // the caller can tell them apart.
                if (body == null) {
                    Logger.w(Pair.create(TAG_REACH_BACK, "doLogic"), "SIP-VOIP", "bodyMap is null!")
                    throw ReceiveTaskException()
                }
                if (body.isEmpty()) {
                    Logger.w(Pair.create(TAG_REACH_BACK, "doLogic"), "SIP-VOIP", "bodyMap is empty!")
                    throw EmptyProtocolException()
                }

                // The reception time header must be present, because the !! below throws if it is
                // missing.
                val from = headers?.get("swfrom") as String?
                val messageReceptionTime = headers?.get("messagereceptiontime") as String?
                val receptionDate = DateUtil.parseDate(messageReceptionTime!!)
                val receptionTimestamp = receptionDate.time
                val groupIdValue = body["GroupId"]
                Logger.d(
                    Pair.create(TAG_REACH_BACK, "doLogic"), "SIP-VOIP",
                    "RenvaVelRequestReceiveTask : groupId = $groupIdValue"
                )
                val groupId = groupIdValue.toString().toDouble().toInt()
                // A missing or non-Boolean "Urgent" entry makes this cast throw.
                val isUrgent = body["Urgent"] as Boolean
                // the recipient number is the part of the sender address before '@'
                val recipientPhoneNumber = from?.split("@".toRegex())?.get(0)

                // Without a "swfrom" header no event is stored or sent.
                if (recipientPhoneNumber != null) {
                    val event = STWRenvaVelRequestReceived(
                        groupId.toString(), recipientPhoneNumber, receptionTimestamp, isUrgent
                    )

                    // eventBus is just another name for the CallManager object that also holds
                    // renvaVelRequests.
                    val eventBus = CallManager
                    // The request is stored in renvaVelRequests before it is emitted, so
                    // collectors reacting to the event already find it in the list.
                    CallManager.renvaVelRequests.add(event)
                    eventBus.dispatchEvent(RenvaVelRequestEvent.RenvaVelRequest("reach_back_request.received", event))
                }
            }
            CONVERSATION_LIST_SERVER_EVENT -> {
                Logger.d(
                    Pair.create(TAG_CONVERSATIONS_LIST, "doLogic"), "MESSAGE_SYNC_WITH_BACKEND",
                    "ConversationList request received"
                )

                // read header
                if (headers != null) {
                    // parseBoolean is true only for "true", ignoring case, so a null or any other
                    // value counts as no more conversations and clears the remote flag.
                    if (headers.containsKey("moreconversations")) {
                        // true if we still have more conversations to get
                        val moreConversations =
                            java.lang.Boolean.parseBoolean(headers["moreconversations"] as String?)
                        Logger.d(
                            Pair.create(TAG_CONVERSATIONS_LIST, "doLogic"), "MESSAGE_SYNC_WITH_BACKEND",
                            "moreConversations : $moreConversations"
                        )
                        if (!moreConversations) {
                            PreferenceStore.getPreferences(context).put("has_remote_conversations", false)
                        }
                    }

                    // if attachment header exist, don't read body
                    Logger.d(
                        Pair.create(TAG_CONVERSATIONS_LIST, "doLogic"), "SIP|SIP_REQUEST",
                        "HEADER_ATTACHMENT_ID = " + headers["attachmentid"] as String?
                    )
                    // When the payload comes as an attachment, only its id is queued under sync
                    // kind 2 and the body is ignored. The same kind number is used when the body
                    // is stored directly below.
                    if (headers.containsKey("attachmentid") && !StringUtil.isBlank(
                            headers["attachmentid"] as String?
                        )
                    ) {
                        LocalDao.insertSyncJson(
                            2, 1,
                            headers["attachmentid"] as String?
                        )
                        return
                    }
                }

                // get the content
                if (body != null) {

                    // The whole body map is serialized and queued as one sync JSON row of kind 2;
                    // a null body queues nothing.
                    val res = JsonSerializer().toJson(body)
                    DataProvider.getInstance().insertSyncJson(2, res)
                }
            }
            SIP_INSTANT_MESSAGE -> {

                // Both maps are needed, because the client id comes from the body and the thread
                // update needs the context of a full request.
                if (body == null || headers == null) {
                    Logger.e(
                        Pair.create(TAG_LARGE_CONVERSATION, "doLogic"), "SIP|SIP_REQUEST",
                        "header and/or body are null!"
                    )
                    return
                }

                val messageInfo: ThreadItem?
                val containsKey = body.containsKey("MessageClientId")
                if (containsKey) {
                    // A "MessageClientId" key with a null value makes the !! throw rather than be
                    // treated as an unknown message.
                    val messageId = body["MessageClientId"] as String?
                    val messageWithRelations = ProviderAccess.getInstance(context).messageDao()
                        .getMessageByClientId(messageId!!)
                    val message = messageWithRelations
                    messageInfo = if (message != null) {
                        // The message's thread is looked up through its refThreadId; a message
                        // without one makes the !! throw.
                        ThreadDataProvider.getInstance().getThreadById(message.refThreadId!!.toString())
                    } else {
                        null
                    }
                } else {
                    messageInfo = null
                }

                if (messageInfo == null) Logger.w(
                    Pair.create(TAG_LARGE_CONVERSATION, "doLogic"), "SIP|SIP_REQUEST",
                    "No such thread exist for this message!"
                )
                else if (!messageInfo.isLargeConversationGroup) {
                    Logger.i(
                        Pair.create(TAG_LARGE_CONVERSATION, "doLogic"), "SIP|SIP_REQUEST",
                        "Update large conversation group, thread ID : " + messageInfo.id
                    )
                    // Only the large_conversation_group column is set to 1; other thread fields
                    // are left as they are.
                    val cv = ContentValues()
                    cv.put("large_conversation_group", 1)
                    ThreadDataProvider.getInstance().updateThread(context, messageInfo, cv)
                }
            }
            AVAILABILITY -> {
            }
            PROCESS_TEMPLATE_SETTINGS_REQUEST -> {
                if (headers == null) {
                    Logger.w(Pair.create(TAG_PROCESS_TEMPLATES_SETTINGS, "doLogic"), "SIP|SIP_REQUEST", "header is null")
                }
            }
            PROCESS_TEMPLATES_REQUEST -> {
                // read header
                if (headers != null) {
                    // if attachment header exist, don't read body
                    Logger.d(
                        Pair.create(TAG_PROCESS_TEMPLATES, "doLogic"), "SIP|SIP_REQUEST",
                        "HEADER_ATTACHMENT_ID = " + headers["attachmentid"] as String?
                    )
                    // The attachment path uses sync kind 3, the same kind used below for the
                    // inline templates body.
                    if (headers.containsKey("attachmentid") && !StringUtil.isBlank(
                            headers["attachmentid"] as String?
                        )
                    ) {
                        LocalDao.insertSyncJson(3,
                            1, headers["attachmentid"] as String?
                        )
                        return
                    }
                }

                // get the content
                if (body != null) {
                    // Both timestamps arrive as Double and are truncated to Long; a missing key
                    // makes the !! throw. For example, 1.7E12 becomes 1700000000000.
                    val fromTimestamp = (body["FromTimestamp"] as Double?)!!.toLong()
                    val toTimestamp = (body["ToTimestamp"]  as Double?)!!.toLong()

                    // Equal bounds mean an empty range, so no preferences are written and nothing
                    // is queued.
                    if (fromTimestamp != toTimestamp) {
                        PreferenceStore.getPreferences(context).put ("FromTimestamp", fromTimestamp)
                        PreferenceStore.getPreferences(context).put ("ToTimestamp", toTimestamp)

                        // The end of the range is also stored as a string under a separate key,
                        // besides the Long under "ToTimestamp".
                        PreferenceStore.getPreferences(context).put ("ProcessTemplatesTimestamp", toTimestamp.toString())

                        val res = JsonSerializer().toJson(body)
                        DataProvider.getInstance().insertSyncJson(3, res)
                        Logger.d(
                            Pair.create(TAG_PROCESS_TEMPLATES, "doLogic"), "SYNC", "Insert TemplatesSYNC"
                        )
                    }
                }
            }
            PROCESS_TEMPLATES_RECENT_REQUEST -> {
                // check the body
                if (body == null) {
                    Logger.w(Pair.create(TAG_RECENT_TEMPLATES, "doLogic"), "SIP|SIP_REQUEST", "body is null")
                    return
                }

                if (headers == null) {
                    Logger.w(Pair.create(TAG_RECENT_TEMPLATES, "doLogic"), "SIP|SIP_REQUEST", "header is null")
                    return
                }

                if (!body.containsKey("ProcessTemplates")) {
                    Logger.w(Pair.create(TAG_RECENT_TEMPLATES, "doLogic"), "SIP|SIP_REQUEST", "ProcessTemplates is null")
                    return
                }
                // The body is checked for the key, but the value may still be null, and an empty
                // or null list is handled further down.
                val processTemplatesList =
                    body["ProcessTemplates"] as List<Map<String, Any>>?
                AudioOutputItemBinding.getInstance().clearRecent()
                if (processTemplatesList != null && !processTemplatesList.isEmpty()) {
                    for (templateInfo in processTemplatesList) {
                        // search local item
                        val lastDateValue =
                            DateUtil.parseDate(templateInfo["Date"] as String?)
                                .time.toString()
                        val templateUUID =
                            templateInfo["ProcessTemplateId"] as String?
                        val templateItem =
                            AudioOutputItemBinding.getInstance().getProcessTemplateByTemplateUUID(templateUUID)
                        // Templates unknown locally are logged and skipped; the loop goes on with
                        // the next entry.
                        if (templateItem != null) {
                            val cv = ContentValues()
                            cv.put("last_usage_date", lastDateValue)
                            AudioOutputItemBinding.getInstance().updateProcessTemplate(context, templateItem, cv)
                            Logger.i(
                                Pair.create(TAG_RECENT_TEMPLATES, "doLogic"), "MY_BUSINESS",
                                "Last usage date :${templateInfo["Date"] as String?}"
                            )
                        } else {
                            Logger.e(
                                Pair.create(TAG_RECENT_TEMPLATES, "doLogic"), "MY_BUSINESS",
                                "templateItem is null for templateUUID : $templateUUID"
                            )
                        }
                    }
                } else {
                    Logger.d(Pair.create(TAG_RECENT_TEMPLATES, "doLogic"), "SIP|SIP_REQUEST", "processTemplatesList is empty")
                }
            }
            PROCESSES_LIST_REQUEST -> {
                Logger.d(
                    Pair.create(TAG_PROCESSES_LIST, "doLogic"), "SIP|SIP_REQUEST", "ProcessesList Received "
                )
                // read header
                if (headers != null) {
                    // if attachment header exist, don't read body
                    Logger.d(
                        Pair.create(TAG_PROCESSES_LIST, "doLogic"), "SIP|SIP_REQUEST",
                        "HEADER_ATTACHMENT_ID = " + headers["attachmentid"] as String?
                    )
                    // Like the inline path further down, this path clears "sync_process_list"
                    // after queuing, here with sync kind 4 and only the attachment id.
                    if (headers.containsKey("attachmentid") && !StringUtil.isBlank(
                            headers["attachmentid"] as String?
                        )
                    ) {
                        LocalDao.insertSyncJson(4, 1,
                            headers["attachmentid"] as String?
                        )
                        PreferenceStore.getPreferences(context).put("sync_process_list", false)
                        return
                    }
                }

                // get the content
                if (body == null) {
                    Logger.w(Pair.create(TAG_PROCESSES_LIST, "doLogic"), "SIP|SIP_REQUEST", "body is null")
                } else if (body.containsKey("Processes")) {
                    // The body is queued only when "Processes" holds at least one entry; otherwise
                    // "sync_process_list" is left unchanged.
                    val processList = body["Processes"] as List<*>?
                    if (processList != null && !processList.isEmpty()) {
                        val res = JsonSerializer().toJson(body)
                        DataProvider.getInstance().insertSyncJson(4, res)
                        PreferenceStore.getPreferences(context).put("sync_process_list", false)
                        Logger.d(
                            Pair.create(TAG_PROCESSES_LIST, "doLogic"), "SYNC", "Insert ProcessesSYNC"
                        )
                    }
                }
            }
            else -> {
                // check the body
                if (body != null) {
                    // Favorites are cleared first, so a body without "ProcessTemplates" leaves no
                    // favorites at all, while a null body leaves them untouched.
                    val processTemplates = body["ProcessTemplates"] as List<String>?
                    AudioOutputItemBinding.getInstance().clearFavorites()
                    if (processTemplates != null) {
                        // The list is walked from last to first, so for ["A", "B", "C"] the order
                        // is C, B, A, and the first UUID in the list is the last one given rank 0.
                        for (i in processTemplates.indices.reversed()) {
                            val processTemplateUUID = processTemplates[i]
                            // search local item
                            val templateItem =
                                AudioOutputItemBinding.getInstance().getProcessTemplateByTemplateUUID(processTemplateUUID)
                            if (templateItem != null) {
                                val templateProvider = AudioOutputItemBinding.getInstance()
                                val cv = ContentValues()
                                cv.put("favorite_set", 1)
                                cv.put("favorite_rank", 0)
                                // updateFavoriteOrders is called before each template is written
                                // with rank 0, once for every UUID found locally.
                                LocalDao.updateFavoriteOrders(0L, true)
                                templateProvider.updateProcessTemplate(context, templateItem, cv)
                            } else {
                                // UUIDs with no local template are logged and take no part in the
                                // ranking.
                                Logger.e(
                                    Pair.create(TAG_PROCESS_TEMPLATE_FAVORITES, "doLogic"), "MY_BUSINESS|SIP",
                                    "templateItem is null for templateUUID : $processTemplateUUID"
                                )
                            }
                        }
                    }
                }
            }

        }
    }

    private fun handleHeaders(headers: Map<*, *>?, body: Map<*, *>?) {}

    /**
     * Conversation list and availability requests never show silent notifications. For other types
     * the result is true only when neither "messageswaiting" nor "iswebchatactive" is "true". A
     * missing header counts as false, because toBoolean on a null String returns false.
     */
    override fun showSilentMessageNotifications(headers: Map<String, Any?>): Boolean =
        when (taskType) {
            CONVERSATION_LIST_SERVER_EVENT -> false
            AVAILABILITY -> false
            else -> {
                val messageAck = (headers["messageswaiting"] as String?).toBoolean()
                val channelActive = (headers["iswebchatactive"] as String?).toBoolean()
                (!messageAck && !channelActive)
            }
        }

    /**
     * Maps each task type to a fixed tag pair with a null second element; any type outside the
     * constants shares the else value.
     */
    override fun getNotificationTag(): Pair<Int, Any?> = when (taskType) {
            CLOUD_STORAGE_SERVER_EVENT -> Pair(153, null)
            REACH_BACK_REQUEST_SERVER_EVENT -> Pair(352, null)
            CONVERSATION_LIST_SERVER_EVENT -> Pair(2, null)
            SIP_INSTANT_MESSAGE -> Pair(336, null)
            AVAILABILITY -> Pair(32, null)
            PROCESS_TEMPLATE_SETTINGS_REQUEST -> Pair(62, null)
            PROCESS_TEMPLATES_REQUEST -> Pair(3, null)
            PROCESS_TEMPLATES_RECENT_REQUEST -> Pair(61, null)
            PROCESSES_LIST_REQUEST -> Pair(150, null)
            else -> Pair(313, null)
        }

    /**
     * The TAG_* names are the first part of the Logger pairs used in each branch, and the integer
     * constants are the task types that select a branch.
     */
    companion object {

        // incoming SIP REQUEST
        const val TAG_LARGE_CONVERSATION = "LargeConversationGroupReportTask"
        const val TAG_RECENT_TEMPLATES = "ProcessTemplateRecentReceiveTask"
        private const val TAG_REACH_BACK = "RenvaVelRequestReceiveTask"
        private const val TAG_CONVERSATIONS_LIST = "ConversationsListReceiveTask"
        private const val TAG_PROCESS_TEMPLATE_FAVORITES = "TemplateFavoriteReceiveTask"
        private const val TAG_PROCESS_TEMPLATES_SETTINGS = "ProcessTemplateSettingsReceiveTast"
        private const val TAG_PROCESS_TEMPLATES = "ProcessTemplatesReceiveTask"
        private const val TAG_PROCESSES_LIST = "ProcessesListReceiveTask"

        const val CLOUD_STORAGE_SERVER_EVENT = 0
        const val REACH_BACK_REQUEST_SERVER_EVENT = 1
        const val CONVERSATION_LIST_SERVER_EVENT = 2
        const val SIP_INSTANT_MESSAGE = 3
        const val AVAILABILITY = 4
        const val PROCESS_TEMPLATES_RECENT_REQUEST = 5
        const val PROCESS_TEMPLATE_SETTINGS_REQUEST = 6
        const val PROCESS_TEMPLATES_REQUEST = 7
        const val PROCESSES_LIST_REQUEST = 8
    }
}
