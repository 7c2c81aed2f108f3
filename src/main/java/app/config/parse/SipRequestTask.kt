/*
 * Handles an incoming SIP request in one of two ways, chosen by taskType. Type 0 walks the body's
 * "field_array". It builds a sub-task for each entry through ReceiveTaskFactories and runs it,
 * gathers the sub-tasks' notification tags in results, and writes a JSON of server message ids
 * split into Success and Refused into responseData. Any other type treats the request as a
 * delivery acknowledgement. It makes sure the sender's phone record exists and updates its FQDN.
 * It then marks each listed message as delivered, updates its ack or box flag, and collects it in
 * results. getNotificationTag reads results and logTag, which doLogic fills, so its value depends
 * on doLogic having run.
 */
package app.config.parse

import android.content.ContentValues
import android.content.Context
import android.util.Pair
import app.di.PreferenceStore
import logging.LogHelper
import app.media.DateUtil
import app.media.RecipientUtil
import app.media.StringUtil
import app.task.BaseTask
import app.sip.ReceiveTaskFactories
import com.dormeren.smartms.lib.core.data.item.MessageDelivery
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.data.provider.MessageDeliveryDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Task type 0 processes a batch of SIP messages ("MessageListBatchTask"),
 * any other type processes a message acknowledgement ("AckMessageReceiveTask").
 */
class SipRequestTask(context: Context?, val taskType: Int) : BaseTask(context) {

    /**
     * For every type except 1 this holds a fixed tag; the acknowledgement branch overwrites it
     * with the last recipient number.
     */
    var logTag: String? = null

    /**
     * Created at construction for every type except 1; type 1 creates it only when the first
     * acknowledged message is handled, so it may stay null.
     */
    var results: ArrayList<Any>? = null

    /** Type 0's answer: the server message ids of the batch, split into Success and Refused. */
    var responseData: String? = null

    init {
        if (taskType != 1) {
            logTag = "MessageListBatchTask"
            results = ArrayList()
        }
    }

    /**
     * For type 0 the result is true only when neither "messageswaiting" nor "iswebchatactive"
     * parses as true; a missing header parses as false. Other types defer to
     * BaseTask.isValidHeaders.
     */
    @Suppress("UNCHECKED_CAST")
    override fun showSilentMessageNotifications(headers: Map<String, Any?>): Boolean {
        val headerMap = headers as Map<String, String>
        return when (taskType) {
        0 -> java.lang.Boolean.parseBoolean(headerMap["messageswaiting"]).not() &&
                java.lang.Boolean.parseBoolean(headerMap["iswebchatactive"]).not()

        else -> BaseTask.isValidHeaders(headerMap)
        }
    }

    /**
     * Type 0 returns the collected sub-task tags. Other types nest the acknowledged messages and
     * logTag, which is by then the recipient number, inside a pair that starts with false.
     */
    override fun getNotificationTag(): Pair<*, *> = when (taskType) {
        0 -> Pair(
                337,
                results
        )

        else -> Pair(
                24,
                Pair.create(false, Pair.create(results, logTag))
        )
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun doLogic(headers: Map<String, Any?>?, body: Map<String, Any?>?): Any {
        val headerMap = headers as Map<String, String>?
        val bodyMap = body as Map<String, Any>?
        if (taskType == 0) {
            // Without a body or a "field_array" list the batch is skipped, and responseData stays
            // null.
            if (bodyMap == null) {
                Logger.w(Pair.create(logTag, "doLogic"), "SIP|SIP_REQUEST", "headerMap is null!")
                return Unit
            }
            val taskResponseMap = HashMap<String, Boolean>()
            val fieldArray = bodyMap["field_array"] as List<*>? ?: return Unit

            for (i in 0 until fieldArray.size) {
                val field = fieldArray[i] as Map<*, *>
                // An entry without a SipHeaders map makes the !! below throw, which ends the whole
                // batch.
                val sipHeaders = field["SipHeaders"] as MutableMap<String, String>?
                val content = field["Content"] as MutableMap<String, Any>?
                sipHeaders!!
                val messageType = sipHeaders["messagetype"]
                val serviceMessageType = sipHeaders["servicemessagetype"]
                val sipServerMessageId = sipHeaders["sip_servermessageid"]
                Logger.d(Pair.create(logTag, "doLogic"), "SIP|SIP_REQUEST", "MessageType : $messageType",
                        arrayOf<Any?>("ServiceMessageType : $serviceMessageType",
                                "sipServerMessageId : $sipServerMessageId"))

                // The sub-task is chosen by service message type and message type. When no factory
                // or task exists, the entry is only logged and its id appears in neither Success
                // nor Refused.
                val mOperationFactory = ReceiveTaskFactories.forRequest(serviceMessageType, messageType)
                val factoredTask = mOperationFactory?.buildTask(context, serviceMessageType, content as MutableMap<String?, Any?>?)
                if (factoredTask != null) {
                    // A sub-task that throws counts as Refused instead of stopping the batch, and
                    // its notification tag is still collected. Entries without sip_servermessageid
                    // run but are not reported. A repeated id keeps the last outcome.
                    val taskResponse = try { factoredTask.doLogic(sipHeaders, content); true } catch (e: Exception) { false }
                    val pair = factoredTask.getNotificationTag()
                    if (sipServerMessageId != null) {
                        taskResponseMap[sipServerMessageId] = taskResponse
                    }
                    pair?.let { results!!.add(it) }
                } else {
                    Logger.w(Pair.create(logTag, "doLogic"), "SIP|SIP_REQUEST", "Task is null!")
                }
            }

            // Example: outcomes a→true, b→false and c→true give
            // {"Success":["a","c"],"Refused":["b"]}. Order inside each array follows HashMap
            // iteration, not batch order.
            if (taskResponseMap.isNotEmpty()) {
                val trueSet: MutableList<String> = ArrayList()
                val falseSet: MutableList<String> = ArrayList()

                for (key in taskResponseMap.keys) {
                    if (taskResponseMap[key] == true)
                        trueSet.add(key)
                    else
                        falseSet.add(key)
                }

                responseData = JSONObject().apply {
                    put("Success", JSONArray(trueSet))
                    put("Refused", JSONArray(falseSet))
                }.toString()

                Logger.d(Pair.create(logTag, "getResponseData"),
                        "SIP", LogHelper.withPrefix(responseData, "ResponseData : "))
            } else
                Logger.w(Pair.create(logTag, "doLogic"),
                        "SIP|SIP_REQUEST", "The responses tasks is empty!")
        } else {
            // This branch requires a body and a "messagereceptiontime" header; without them the !!
            // operators throw.
            val messageClientIds = bodyMap!!["MessageClientIds"] as List<*>?
            Logger.d(Pair.create("AckMessageReceiveTask", "doLogic"),
                    "SIP|SIP_REQUEST", "Processing delivery report")
            headerMap!!

            val senderPhoneNumber = headerMap["swfrom"]
            val receptionTime = headerMap["messagereceptiontime"]!!
            val requestDate = DateUtil.parseDate(receptionTime)
            // A null parse result throws. The first part is used as the phone number and the
            // second as the FQDN.
            val parsedRecipient = RecipientUtil.parseRecipient(senderPhoneNumber)!!
            val recipientPhoneNumber = parsedRecipient.first
            val recipientFQDN = parsedRecipient.second

            if (StringUtil.isBlank(recipientPhoneNumber)) {
                Logger.d(Pair.create("AckMessageReceiveTask", "doLogic"),
                        "SIP|SIP_REQUEST", "doLogic : messageAck with empty international number")
            } else {
                // The phone record is looked up first and created only when absent, so repeated
                // acknowledgements do not add duplicate phones.
                var phoneItem = PhoneDataProvider.getInstance().getPhoneByNumber(recipientPhoneNumber)
                if (phoneItem == null) {
                    phoneItem = PhoneDataProvider.getInstance().getOrCreatePhone(context!!, recipientPhoneNumber, null, false, false)
                }
                // The FQDN is written only when it is non-blank and differs from the stored one,
                // so an acknowledgement without an FQDN never clears it.
                if (StringUtil.isBlank(recipientFQDN).not()) {
                    if (recipientFQDN != phoneItem!!.fqdn) {
                        PhoneDataProvider.getInstance().updatePhone(
                                context!!, phoneItem,
                                PreferenceStore.contentValuesOf("fqdn", recipientFQDN)
                        )
                    }
                }
                try {
                    val clientArray = JSONArray(messageClientIds)
                    if (clientArray.length() == 0) {
                        Logger.w(Pair.create("AckMessageReceiveTask", "doLogic"),
                                "SIP|SIP_REQUEST", "MessageClientIds is empty")
                    } else
                        for (i in 0 until clientArray.length()) {
                            val messageUUID = clientArray.getString(i)
                            val message = MessageDataProvider.getInstance().getMessageByUUID(messageUUID)
                            if (message != null) {
                                // Messages of any other messageType, and ids with no stored
                                // message, are skipped without a log line.
                                if (message.messageType == 2) {
                                    if (results == null) results = ArrayList()
                                    Logger.d(Pair.create("AckMessageReceiveTask", "doLogic"),
                                            "SIP|SIP_REQUEST", "Ack status received")
                                    // For boxType 1 the message's single delivery is used; for
                                    // other box types, the delivery for this recipient number.
                                    val delivery = if (message.boxType == 1) {
                                        MessageDeliveryDataProvider.getInstance().getSingleDelivery(
                                                context!!, message.id
                                        )
                                    } else {
                                        MessageDeliveryDataProvider.getInstance().findMessageDelivery(
                                                message.id, recipientPhoneNumber
                                        )
                                    }
                                    // An existing delivery is set to state 3, with the server date
                                    // as epoch milliseconds in text and the fallback uuid cleared.
                                    // Otherwise a new delivery is added with the same values plus
                                    // the local date, message id and recipient.
                                    if (delivery != null) {
                                        val values = ContentValues()
                                        values.put("delivery", 3)
                                        values.put("delivery_server_date", requestDate.time.toString())
                                        values.put("delivery_fallback_uuid", "")
                                        MessageDeliveryDataProvider.getInstance().updateMessageDelivery(
                                                context!!, delivery, values
                                        )
                                    } else {
                                        val newDelivery = MessageDelivery()
                                        newDelivery.setDelivery(3)
                                        newDelivery.setFallbackUuid("")
                                        // A message without a local date or id makes these !!
                                        // operators throw.
                                        newDelivery.setLocalDate(message.localDate!!)
                                        newDelivery.setMessageId(message.id!!)
                                        newDelivery.setRecipientAddress(recipientPhoneNumber)
                                        newDelivery.setServerDate(requestDate.time.toString())

                                        MessageDeliveryDataProvider.getInstance().addMessageDelivery(context!!, newDelivery)
                                    }
                                    // Incoming messages (boxType 1) get ack_sent set to 1. Others
                                    // move to box type 9 unless already there, so repeated
                                    // acknowledgements do not rewrite them.
                                    if (message.boxType == 1) {
                                        Logger.d(Pair.create("AckMessageReceiveTask", "doLogic"),
                                                "SIP|SIP_REQUEST", "message IN with id = " + message.id + " will be update to ack_sent = ACK_SENT")
                                        val values: ContentValues = ContentValues()
                                        values.put("ack_sent", 1)
                                        MessageDataProvider.getInstance().updateMessage(context!!, message, values,
                                                false)
                                    } else if (message.boxType != 9) {
                                        Logger.d(Pair.create("AckMessageReceiveTask", "doLogic"),
                                                "SIP|SIP_REQUEST", "message OUT with id = " + message.id + " will be update to box type = ACKNOWLEDGED")
                                        val values: ContentValues = ContentValues()
                                        values.put("box_type", 9)
                                        MessageDataProvider.getInstance().updateMessage(context!!, message, values, false)
                                    }
                                    results!!.add(message)
                                    // Overwrites the tag with the recipient number, which
                                    // getNotificationTag then returns.
                                    logTag = recipientPhoneNumber
                                }
                            }
                        }
                } catch (jsonException: JSONException) {
                    Logger.w(Pair.create("AckMessageReceiveTask", "doLogic"),
                            "SIP", "Invalid body format")
                }
            }
        }

        return Unit
    }
}
