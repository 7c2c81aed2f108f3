/*
 * Handles an incoming delivery report for a sent message. doLogic reads the report fields from
 * logicData and the reception time from requestPreconditions. It hands a filter rejection or an
 * "ANY" recipient to handleAnyDeliveryReport, and processes a single-recipient report itself. Both
 * paths look the message up by its client id, change its box type only when its messageType is 2,
 * save it through updateMessage, and insert or update rows in the message delivery table. The
 * message, deliveryReport and itemUpdated fields are filled while doLogic runs and read afterwards
 * by getNotificationTag, so the tag reflects a report only after doLogic has run.
 */
package app.messaging.tasks

import app.task.BaseTask
import org.json.JSONObject
import android.content.ContentValues
import android.content.Context
import android.util.Pair
import app.data.entity.MessageEntity
import app.media.DateUtil
import app.media.FileUtils
import app.media.StringUtil
import app.storage2.AppStorage
import account.AccountManager
import core.SdkEnvironment
import app.emergency7.emergencyAlertOnSync
import database.DatabaseProvider.DatabaseHolder
import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageByClientId
import com.dormeren.smartms.lib.core.api.messaging.item.DeliveryReport
import com.dormeren.smartms.lib.core.api.messaging.item.DeliveryReportAny
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import com.dormeren.smartms.lib.core.data.item.GifAttachment
import com.dormeren.smartms.lib.core.data.item.MessageDelivery
import com.dormeren.smartms.lib.core.data.item.VideoAttachment
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.data.provider.MessageDeliveryDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.logger.Logger
import java.util.Date

/**
 * Manage message delivery
 */
class DeliveryReportReceiveTask(context: Context) :
    BaseTask(context) {

    /**
     * Message found for the report's client id, or null when no id was given or nothing matched.
     * Both report paths set it, and getNotificationTag reads it.
     */
    var message: MessageEntity? = null
    /**
     * Summary of the report, built once the message is found: a DeliveryReportAny for filter and
     * "ANY" reports, a DeliveryReport otherwise. It keeps its previous value when processing
     * returns early.
     */
    var deliveryReport: DeliveryReport? = null
    /**
     * Set to true only when doLogic writes fqdn or mgm_type changes to the recipient's phone row;
     * this class never resets it to false.
     */
    var itemUpdated = false

    /**
     * Returns true only when both entries are the exact string "false". A missing key or any other
     * value, such as a Boolean false, gives false.
     */
    override fun showSilentMessageNotifications(map: Map<String, Any?>): Boolean {
        return (map.get("messageswaiting") == "false") && (map["iswebchatactive"] == "false")
    }

    /**
     * Applies one outcome to every recipient of the message. It updates or creates each delivery
     * row with delivery 1 and moves the message to box type 10 or 11 unless it is already in one
     * of them. For filter rejections it also deletes the attachment files and resets the
     * attachment row. It returns early, leaving deliveryReport untouched, when the id is null, the
     * message is missing or its messageType is not 2.
     */
    fun handleAnyDeliveryReport(messageClientId: String?, errorStatut: String?, serverDate: Date, filterReason: String?) {
        // Throws when the task has no context.
        val ctx: Context = context!!

        message = if (messageClientId != null) {
            DatabaseHolder.getInstance(ctx).messageDao().getMessageByClientId(messageClientId)
        } else {
            null
        }

        if (message == null || message!!.messageType != 2L) {
            return
        }

        // Shared values for updating existing delivery rows. filter_reason is written only for
        // filter rejections, so other failures leave any stored filter reason as it was.
        val values = ContentValues()
        values.put("delivery", 1)
        values.put("fail_reason", errorStatut)
        if (errorStatut == "REJECTED_BY_FILTERING_SYSTEM")
            values.put("filter_reason", filterReason)
        values.put("delivery_server_date", serverDate.time.toString())
        values.put("delivery_fallback_uuid", "")

        // Delivery rows are keyed by the message's retryCount as a string, the same key doLogic
        // passes to findMessageDelivery.
        val messageId = message!!.retryCount.toString()
        val deliveryList = MessageDeliveryDataProvider.getInstance().getDeliveryList(ctx, messageId)

        val localDate = message!!.localDate

        // A null list touches no delivery rows, but the box type and attachment steps below still
        // run.
        if (deliveryList != null) {
            for (delivery in deliveryList) {
                // An entry with a blank id has no stored row yet, so a new row is inserted for
                // that recipient. Entries with an id are updated with the shared values.
                if (StringUtil.isBlank(delivery.id)) {
                    val dataModel = MessageDelivery()
                    dataModel.delivery = 1
                    dataModel.failReason = errorStatut
                    dataModel.fallbackUuid = ""
                    dataModel.localDate = localDate
                    dataModel.messageId = messageId
                    if (errorStatut == "REJECTED_BY_FILTERING_SYSTEM")
                        dataModel.filterReason = filterReason
                    dataModel.recipientAddress = delivery.recipientAddress
                    dataModel.serverDate = serverDate.time.toString()
                    MessageDeliveryDataProvider.getInstance().addMessageDelivery(ctx, dataModel)
                } else
                    MessageDeliveryDataProvider.getInstance().updateMessageDelivery(ctx, delivery, values)
            }
        }

        // A missing reason or filter reason is passed as an empty string. doLogic passes "" as the
        // filter reason for "ANY" reports.
        deliveryReport = DeliveryReportAny(errorStatut ?: "", filterReason ?: "")

        // box types 10 (could not be delivered) and 11 (infected) are final
        if (!listOf(10L, 11L).contains(message!!.boxType)) {
            // A filter rejection moves the message to 11 (infected). Any other reason, including a
            // null one, moves it to 10.
            if (errorStatut == "REJECTED_BY_FILTERING_SYSTEM") {
                Logger.d(
                    Pair.create("DeliveryReportReceiveTask", "handleAnyDeliveryReport"),
                    "SIP|SIP_REQUEST",
                    "message with id = " + message!!.retryCount + " will be update to box type = INFECTED"
                )
                message!!.boxType = 11L
            } else {
                Logger.d(
                    Pair.create("DeliveryReportReceiveTask", "handleAnyDeliveryReport"),
                    "SIP|SIP_REQUEST",
                    "message with id = " + message!!.retryCount + " will be update to box type = COULD_NOT_BE_DELIVERED"
                )
                message!!.boxType = 10L
            }

            // Saved only inside this branch, so a message already at 10 or 11 is not rewritten and
            // never switches between the two.
            updateMessage(message!!)
        }

        // Delete the infected attachment files

        if (errorStatut == "REJECTED_BY_FILTERING_SYSTEM") {

            // Attachment cleanup runs even when the box type was already final. A null
            // refAttachmentId is passed on as a null id.
            val baseAttachment: BaseAttachment? = AttachmentDataProvider.getInstance()
                .getAttachmentById(message!!.refAttachmentId?.toString())

            if (baseAttachment == null)
                Logger.w(
                    Pair.create("DeliveryReportReceiveTask", "deleteInfectedAttachment"),
                    "SIP|SIP_REQUEST",
                    "baseAttachment is null"
                )
            else {
                // delete all related attachment files if exist
                Logger.w(
                    Pair.create("DeliveryReportReceiveTask", "deleteRelatedAttachmentFiles"),
                    "SIP|SIP_REQUEST",
                    "delete all related attachment files"
                )

                // delete thumbnail file
                FileUtils.deleteFileByPath(baseAttachment.thumbnailPath)
                // delete original file
                val attachmentPath = baseAttachment.attachmentPath
                // The original file is deleted only when its path is non-blank and AppStorage
                // reports it as local. The thumbnail is deleted without that check.
                if (!StringUtil.isBlank(attachmentPath) && AppStorage.isLocalPath(attachmentPath!!))
                    FileUtils.deleteFileByPath(attachmentPath)
                // Type 2 is cast to VideoAttachment and type 10 to GifAttachment. Each deletes its
                // extra preview file and rewrites extra to a JSON object that holds only fileName,
                // e.g. {"fileName":"clip.mp4"}.
                if (baseAttachment.attachmentType == 2) {
                    // delete big thumbnail file
                    val bigThumbnailPath = (baseAttachment as VideoAttachment).bigThumbnail
                    FileUtils.deleteFileByPath(bigThumbnailPath)
                    // reset extra content
                    val objectBuilder = JSONObject()
                    objectBuilder.put("fileName", baseAttachment.fileName)
                    val extraValues = ContentValues()
                    extraValues.put("extra", objectBuilder.toString())
                    AttachmentDataProvider.getInstance()
                        .updateAttachment(ctx, baseAttachment, extraValues)
                } else if (baseAttachment.attachmentType == 10) {
                    // delete low gif file
                    val gifLowPath = (baseAttachment as GifAttachment).lowGifFramePath
                    FileUtils.deleteFileByPath(gifLowPath)
                    // reset extra content
                    val objectBuilder = JSONObject()
                    objectBuilder.put("fileName", baseAttachment.fileName)
                    val extraValues = ContentValues()
                    extraValues.put("extra", objectBuilder.toString())
                    AttachmentDataProvider.getInstance()
                        .updateAttachment(ctx, baseAttachment, extraValues)
                }
                // reset attachment fields
                val values2 = ContentValues()
                // Every attachment type then loses both paths and gets size 0 and status 7, so the
                // row remains but points to no file.
                values2.putNull("original_path")
                values2.putNull("thumbnail_path")
                values2.put("attachment_size", 0)
                values2.put("attachment_status", 7)
                AttachmentDataProvider.getInstance()
                    .updateAttachment(ctx, baseAttachment, values2)
            }
        }
    }

    fun updateMessage(messageModel: MessageEntity) {
        // Saves the message, then drops the cached messages and the cached thread for its thread
        // id so later reads see the new state. A null refThreadId turns into the string "null" as
        // the key.
        DatabaseHolder.getInstance(context!!).messageDao().update(messageModel)
        MessageDataProvider.getInstance()
            .removeFromCaches(messageModel.refThreadId.toString())
        ThreadDataProvider.getInstance()
            .removeThreadById(messageModel.refThreadId.toString())
    }

    override fun getNotificationTag(): Pair<*, *> {
        // The tag is 27, then itemUpdated, then the pair of message and report. Either of the last
        // two can be null when doLogic returned before setting it.
        return Pair(
            27,
            Pair(
                itemUpdated,
                Pair.create(message, deliveryReport)
            )
        )
    }

    /**
     * The reception time must be a string under messagereceptiontime. A filter report or an "ANY"
     * recipient goes to handleAnyDeliveryReport. Otherwise the recipient's phone row is updated,
     * the box type is moved, and a delivery row is written. For a successful emergency alert
     * without an attachment, emergencyAlertOnSync is called. Always returns Unit.
     */
    override suspend fun doLogic(
        requestPreconditions: Map<String, Any?>?,
        logicData: Map<String, Any?>?
    ): Any? {
        val messageClientId = logicData?.get("MessageClientId") as String?
        Logger.d(
            Pair.create("DeliveryReportReceiveTask", "doLogic"),
            "SIP|SIP_REQUEST",
            "Processing delivery report for the given message"
        )
        var recipient = logicData?.get("Recipient") as String?
        val dlrStatus = logicData?.get("Delivered") as Boolean?
        val isUser = logicData?.get("User") as Boolean?
        val serverDate: Date = DateUtil.parseDate(requestPreconditions?.get("messagereceptiontime") as String)
        var errorStatut = logicData?.get("Reason") as String?
        val filterReason = logicData?.get("FilterReason") as String?
        val isFromFilter = logicData?.get("IsFromFilter") as Boolean? ?: false

        // IsFromFilter takes precedence over every other field: the reason is forced to the
        // filtering-system value and the recipient is ignored.
        if (isFromFilter) {
            handleAnyDeliveryReport(messageClientId, "REJECTED_BY_FILTERING_SYSTEM", serverDate, filterReason)
            return Unit
        }

        var fqdn = ""

        if (recipient != null && recipient.contains("@", false)) {
            val recipientPart = recipient.split("@")
            if (recipientPart.size == 2) {
                recipient = recipientPart.first()
                fqdn = recipientPart[1]
            } else {
                recipient = ""
            }
        } else if (recipient == null) {
            recipient = ""
        }

        // This check runs after the split, so "ANY@host" counts as well. Its filter reason is
        // always empty.
        if (recipient == "ANY") {
            handleAnyDeliveryReport(messageClientId, errorStatut, serverDate, "")
            return Unit
        }

        val ctx = context

        // A null, malformed or empty recipient stops here, before any phone row or message is
        // touched.
        if (StringUtil.isBlank(recipient)) {
            Logger.d(
                Pair.create("DeliveryReportReceiveTask", "doLogic"),
                "SIP|SIP_REQUEST",
                "doLogic : delivery report international number is empty"
            )
            return Unit
        }

        //////////////////////////////////////////////////
        // Preconditions analysis
        //////////////////////////////////////////////////

        var phoneItem = PhoneDataProvider.getInstance().getPhoneByNumber(recipient)
        // The phone row is created when it is missing, so it exists before its fqdn or mgm_type
        // can be changed.
        if (phoneItem == null) { // new phone item
            phoneItem = PhoneDataProvider.getInstance()
                .getOrCreatePhone(ctx, recipient, null, false, false)
        }
        val values = ContentValues()

        if (!StringUtil.isBlank(fqdn) && fqdn != phoneItem!!.fqdn) { // update fqdn for contact
            values.put("fqdn", fqdn)
        }

        // When the row has adminType 0 and mgmType 1 but the report says the recipient is not a
        // user, mgm_type is cleared and the reason becomes USER_FALSE. User must be present in
        // logicData when this condition is evaluated.
        if (phoneItem!!.adminType == 0 && !isUser!! &&
            phoneItem.mgmType == 1) {
            values.put("mgm_type", 0)
            errorStatut = "USER_FALSE"
        }

        // All phone changes go in a single update, and itemUpdated flags the change for the
        // notification tag.
        if (values.size() > 0) {
            PhoneDataProvider.getInstance().updatePhone(ctx, phoneItem, values)
            itemUpdated = true
        }

        //////////////////////////////////////////////////
        // Handle Delivery report
        //////////////////////////////////////////////////

        if (messageClientId == null) {
            // Without a client id no message can be matched. message is cleared so the tag carries
            // null, but the phone update above has already been applied.
            Logger.w(
                Pair.create("DeliveryReportReceiveTask", "handleDeliveryReport"),
                "SIP|SIP_REQUEST",
                "handleDeliveryReport : wrong delivery report (DLR for my phone in OneToOne)!"
            )
            message = null
            return Unit
        }

        message = DatabaseHolder.getInstance(ctx!!).messageDao().getMessageByClientId(messageClientId)
        // Only messages of messageType 2 change box type. Any other found message still gets a
        // delivery row below.
        if (message != null && message!!.messageType == 2L) {
            val refThreadId = message!!.refThreadId ?: 0
            val threadModel = DatabaseHolder.getInstance(ctx!!).threadDao().findById(refThreadId)
            val myNumber: String = AccountManager.getUserName(SdkEnvironment.sdkState.context)
            var updateMessage = false

            // In a type 0 thread, a report naming the user's own number is logged and skips the
            // box changes. The delivery row below is still written for it.
            if (threadModel != null && threadModel.threadType == 0L &&
                recipient == myNumber) { // Delivery report of my phone
                Logger.w(
                    Pair.create("DeliveryReportReceiveTask", "handleDeliveryReport"),
                    "SIP|SIP_REQUEST",
                    "handleDeliveryReport : wrong delivery report (DLR for my phone in OneToOne)!"
                )
            } else {
                // A failed report moves the message to 10 only in a type 0 thread. In other
                // threads, or when Delivered is missing, the box type stays as it is and the
                // outcome is kept only in the delivery row.
                if (threadModel != null && threadModel.threadType == 0L &&
                    dlrStatus == false
                ) { // Delivery report of failed message
                    Logger.d(
                        Pair.create("DeliveryReportReceiveTask", "doLogic"),
                        "SIP|SIP_REQUEST",
                        "message 1to1 with id = " + message!!.retryCount + " will be update to box type = COULD_NOT_BE_DELIVERED"
                    )
                    message!!.boxType = 10L
                    updateMessage = true
                } else if (dlrStatus == true) { // Delivery report of success message
                    // Update message status
                    if (!listOf(7L, 8L, 9L).contains(message!!.boxType)) {
                        // A success moves the message to 7 unless it is already at 7, 8 or 9, so
                        // those states are never overwritten.
                        Logger.d(
                            Pair.create("DeliveryReportReceiveTask", "doLogic"),
                            "SIP|SIP_REQUEST",
                            "message with id = " + message!!.retryCount + " will be update to box type = RECEIVED"
                        )
                        message!!.boxType = 7L
                        updateMessage = true
                    }
                    // Update EA message ACK
                    if (message!!.messageSubtype == 2L) {
                        // For messageSubtype 2 the acknowledged flag changes from 0 to 1; any
                        // other value is left as it is.
                        if (message!!.wasEmergencyAlertAcknowledged == 0L) {
                            message!!.wasEmergencyAlertAcknowledged = 1L
                            updateMessage = true
                        }
                    }
                }
                // Box type and flag changes are saved together in one update, and only when at
                // least one of them changed.
                if (updateMessage) {
                    updateMessage(message!!)
                }
            }
        }

        if (message != null) {
            Logger.d(
                Pair.create("DeliveryReportReceiveTask", "doLogic"),
                "SIP|SIP_REQUEST",
                "DLR status received (DLR=$dlrStatus) for the given message"
            )

            // Update / Insert messagedelivery
            val messageDelivery = MessageDeliveryDataProvider.getInstance()
                .findMessageDelivery(message!!.retryCount.toString(), recipient)

            // An existing row for this message and recipient is updated in place; otherwise a new
            // one is inserted. Both paths treat a false or missing Delivered as a failure.
            if (messageDelivery != null) { // message already added to the messageDelivery table

                // 0 on success, 1 otherwise
                val deliveryStatus = if (dlrStatus == true) 0 else 1

                run {
                    val messageDeliveryValues = ContentValues()
                    messageDeliveryValues.put("delivery", deliveryStatus)
                    messageDeliveryValues.put("fail_reason", errorStatut)
                    messageDeliveryValues.put("delivery_server_date", serverDate.time.toString())
                    messageDeliveryValues.put("delivery_fallback_uuid", "")
                    MessageDeliveryDataProvider.getInstance()
                        .updateMessageDelivery(ctx, messageDelivery, messageDeliveryValues)
                }
            } else { // message not added to the messageDelivery table
                val messageDelivery2 = MessageDelivery()
                // 0 on success, 1 otherwise
                val deliveryStatus2 = if (dlrStatus == true) 0 else 1
                messageDelivery2.delivery = deliveryStatus2
                // A null reason leaves failReason at the MessageDelivery default instead of
                // setting it.
                if (errorStatut != null)
                    messageDelivery2.failReason = errorStatut
                messageDelivery2.fallbackUuid = ""
                messageDelivery2.localDate = message!!.localDate // message date (ex : when sending message1)
                messageDelivery2.messageId = message!!.retryCount.toString() // Base message Id (ex : messageClientId)
                messageDelivery2.recipientAddress = recipient
                messageDelivery2.serverDate = serverDate.time.toString() // reception date of the DLR
                MessageDeliveryDataProvider.getInstance().addMessageDelivery(ctx, messageDelivery2)
            }

            // A missing Delivered value is reported as false. errorStatut may already be
            // USER_FALSE from the phone check above.
            deliveryReport =
                DeliveryReport(recipient, dlrStatus ?: false, errorStatut)

            // Sync runs only for a successful report of subtype 2 or 3 with no attachment. The
            // last argument separates subtype 2 from 3, and a null thread id is sent as 0.
            if (dlrStatus == true && (message!!.messageSubtype == 2L ||
                        message!!.messageSubtype == 3L) &&
                message!!.refAttachmentId == null) {
                emergencyAlertOnSync(
                    message!!.refThreadId ?: 0, null, serverDate,
                    null, message!!.messageSubtype == 2L
                )
            }
        }
        return Unit
    }
}
