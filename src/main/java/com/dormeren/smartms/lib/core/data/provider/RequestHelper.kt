/*
 * Stores outgoing server requests as RequestRecord rows so they can be sent again, and rebuilds
 * and requeues them from those rows. saveRequest maps a request's numeric request code to a stored
 * request type. It flattens the payload into the record's text fields: token, messageId,
 * recipients, groupRecipients, attachmentIds and extra. resendRequest reads those fields back by
 * type, rebuilds the matching request and queues it on SipManager or hands it to a sender. The
 * token is the shared key: saveRequest writes it into the request's uuid, resendRequest copies it
 * back, and deleteRequest removes the row by that same value.
 */
package com.dormeren.smartms.lib.core.data.provider

import kotlinx.coroutines.Dispatchers

import android.content.Context
import android.util.Pair

import core.SdkEnvironment

import account.response.ResponseResolver

import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.AttachmentMapper
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment
import com.dormeren.smartms.lib.core.data.item.ContactItem
import com.dormeren.smartms.lib.core.data.item.ImageAttachment
import com.dormeren.smartms.lib.core.data.item.MgmMessage
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.item.ThreadItem
import com.dormeren.smartms.lib.core.data.sync.item.ValviRoSettings
import com.dormeren.smartms.lib.core.service.SmartMSSender
import com.dormeren.smartms.lib.logger.Logger

import config.AppResources

import app.di.PreferenceStore

import database.DatabaseProvider

import json.JsonObjectBuilder

import java.util.ArrayList
import java.util.HashMap
import java.util.UUID

import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// The retry records name each request by its code (BaseRequest.getRequestCode); the aliases below
// keep the names this file was written with: 1 AckMessagesRequest, 9 DeleteMessageRequest,
// 17 MessageRequest2, 22 ReadMessagesRequest, 41 MessageSipRequest, 42 AckMessagesSipRequest,
// 43 ReadMessagesSipRequest, 44 ReadReceiptSipRequest, 48 ConversationFavoriteRequest.
import app.sip.request.AttachmentDownloadedRequest
import app.sip.request.BeaconDataBatchRequest
import app.sip.request.DeleteMessageRequest as BeaconMessageRequest
import app.sip.request.CancelAttachmentRequest
import app.sip.request.ConversationRequest2
import app.sip.request.DeleteAttachmentRequest
import app.sip.request.DeleteConversationRequest
import app.sip.request.GuestContactListRequest
import app.sip.request.MyBusinessRequest
import app.sip.request.ConversationFavoriteRequest as PinConversationRequest
import app.sip.request.PlayedAudioClipsRequest
import app.sip.request.ReadReceiptRequest
import app.sip.request.MessageRequest2 as SendMessageRequest
import app.sip.request.SettingsMessageRequest
import app.sip.request.ReadMessagesRequest as SipMessagesRequest
import app.sip.request.SubscriberDataRequest
import app.sip.request.AckMessagesRequest as SwToRequest
import app.sip.request.UserActivityRequest

import app.sip.RequestContext
import app.sip.RequestRecord
import app.sip.SipManager

import app.messaging2.MessagingRepository2
import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageById

import app.sip.request2.MessageSipRequest as AckSipRequest
import app.sip.request2.AttachmentDownloadedSipRequest
import app.sip.request2.ConversationMuteSipRequest
import app.sip.request2.DeleteConversationSipRequest
import app.sip.request2.DeleteMessageSipRequest
import app.sip.request2.EmergencyAlertOffSipRequest
import app.sip.request2.ReadMessagesSipRequest as SipSessionRequest
import app.sip.request2.SubscriberDataBatchRequest
import app.sip.request2.AckMessagesSipRequest as SwToSipRequest
import app.sip.request2.ReadReceiptSipRequest as SwToSipRequest2

import app.media.StringUtil

object RequestHelper {

    /**
     * Walks the stored records in list order. For each one it rebuilds a request from the fields
     * that saveRequest wrote for the same type, sets the request uuid to the record's token, and
     * queues it. A record is deleted here only in the branches that find its message or attachment
     * ids gone, or its feature switched off. In every other case, including a skipped or
     * unparsable record, the row stays in storage. A type that matches no branch is passed over.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun resendRequest(context: Context, failedRequests: ArrayList<RequestRecord?>?) {

            // Both the list and each entry must be non-null. The !! here and on the entry below
            // throw NullPointerException otherwise, which ends the whole pass.
            for (request in failedRequests!!) {
                Logger.d(
                    Pair.create(
                        "RequestHelper",
                        "resendRequest"
                    ),
                    "RETRY",
                    "Retry Request " + RequestRecord::class.java.name + " retrieved from Local DB"
                )
                // requestType is the stored type number, not the request code. saveRequest maps
                // codes to types, for example code 17 to type 0 and code 41 to type 26. Each
                // branch below reads exactly the fields that the matching saveRequest branch
                // wrote.
                when (request!!.requestType) {

                    // send message
                    0 -> {
                        // Type 0 comes from saveRequest's code-17 branch, where messageId holds
                        // the local message id. If that message no longer exists in
                        // MessageDataProvider, the record is removed through the DAO directly and
                        // the loop moves on, so nothing is sent for a deleted message.
                        val messageId = request.messageId
                        val messageItem = MessageDataProvider.getInstance().getMessageById(messageId) as MgmMessage?
                        if (messageItem == null) {
                            RequestsProvider.getInstance().dbRequestsDao.deleteRequest(request)
                            continue
                        }

                        // recipients is the list of international numbers that saveRequest joins
                        // with a comma after every entry. Splitting and then dropping trailing
                        // empty pieces turns "111,222," into ["111", "222"].
                        val recipients = request.recipients
                        var phones: MutableList<PhoneItem?>? = null
                        if (!StringUtil.isBlank(recipients)) {
                            val internationalNumberArray =
                                recipients!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                                    .toTypedArray()
                            // A number that no longer resolves to a PhoneItem is skipped rather
                            // than failing the send. phones is created on the first hit, so it
                            // stays null when the string is blank or no number resolves.
                            for (internationalNumber in internationalNumberArray) {
                                val phoneItem = PhoneDataProvider.getInstance()
                                    .getPhoneByNumber(internationalNumber)
                                if (phoneItem != null) {
                                    if (phones == null) {
                                        phones = ArrayList()
                                    }
                                    phones.add(phoneItem)
                                }
                            }
                        }
                        // The stored message carries only the attachment id, so the attachment
                        // object is looked up and set on the message before sending. If the lookup
                        // finds nothing, the message is sent with no attachment object set.
                        val attachmentId = messageItem.getAttachmentId()
                        if (!StringUtil.isBlank(attachmentId)) {
                            val attachmentItem = AttachmentDataProvider.getInstance()
                                    .getAttachmentById(attachmentId)
                            if (attachmentItem != null) {
                                messageItem._setAttachment(attachmentItem)
                            }
                        }
                        // groupRecipients holds group ids joined the same way, so "5,9," becomes
                        // ["5", "9"]. Each piece must parse as a Long. toLong throws
                        // NumberFormatException on anything else, and nothing in this method
                        // catches it, so the remaining records in this pass are not reached.
                        val groupIds = request.groupRecipients
                        var groupRecipients: MutableList<ContactItem?>? = null
                        if (!StringUtil.isBlank(groupIds)) {
                            val groupIdArray = groupIds!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                                    .toTypedArray()
                            for (i in groupIdArray.indices) {
                                // Group lookups need the Context. A group that no longer maps to a
                                // ContactItem is dropped, and the list stays null if none match.
                                val contactItem = ContactDataProvider.getInstance()
                                        .getContactByGroupId(context, groupIdArray[i].toLong())
                                if (contactItem != null) {
                                    if (groupRecipients == null) {
                                        groupRecipients = ArrayList()
                                    }
                                    groupRecipients.add(contactItem)
                                }
                            }
                        }
                        Logger.d(
                            Pair.create(
                                "RequestHelper",
                                "resendRequest"
                            ), "RETRY", "send retry message request"
                        )
                        // A send-message retry does not build a SipManager request here. It goes
                        // back through SmartMSSender with the rebuilt recipients and message.
                        // phones and groupRecipients may be null when nothing resolved.
                        SmartMSSender.getInstance()
                                .sendMessage(phones, groupRecipients, messageItem, true, null, null, null)
                    }
                    // delete attachment
                    3 -> {
                        // Type 3 comes from saveRequest's code-7 branch. There, attachmentIds is
                        // either one server id or several joined by commas with no trailing comma.
                        // A blank value means there is nothing to delete, so the record is skipped
                        // and left in storage.
                        val attachmentIdsString = request.attachmentIds
                        if (StringUtil.isBlank(attachmentIdsString)) {
                            Logger.d(
                                Pair.create(
                                    "RequestHelper",
                                    "resendRequest"
                                ),
                                "RETRY",
                                "attachmentIds doesn't exist in db, no need to retry request"
                            )
                            continue
                        }
                        // Worked cases: "a" gives one element and the single-id constructor.
                        // "a,,b" gives ["a", "", "b"] and the list constructor with ["a", "b"].
                        // "," splits into two empty pieces that dropLastWhile removes entirely, so
                        // the size is 0; the else branch then runs and finds no valid id.
                        val attachmentIds = attachmentIdsString!!
                            .split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                        if (attachmentIds.size == 1) {
                            val attachmentId = attachmentIds[0]
                            if (StringUtil.isBlank(attachmentId)) {
                                Logger.d(
                                    Pair.create(
                                        "RequestHelper",
                                        "resendRequest"
                                    ),
                                    "RETRY",
                                    "attachmentId doesn't exist in db, no need to retry request"
                                )
                                continue
                            }

                            val attachmentItem = ImageAttachment()
                            attachmentItem.serverId = attachmentId

                            // Whichever DeleteAttachmentRequest constructor is chosen, the
                            // record's token becomes the request uuid. deleteRequest removes by
                            // request uuid for this code, so it hits this same row.
                            val deleteAttachmentRequest = DeleteAttachmentRequest(context, attachmentId)
                            deleteAttachmentRequest.uuid = request.token
                            val requestContext = RequestContext(
                                deleteAttachmentRequest,
                                null,
                                null
                            )
                            // The RequestContext carries no callback and no response resolver.
                            // Only the two batch branches further down pass both.
                            SipManager.getInstance().addRequest(requestContext)
                        } else {
                            // Blank pieces inside the list are filtered out so that the request's
                            // list holds no blank id. If none remain, the record is skipped.
                            val attachmentIdsValid = ArrayList<String>()
                            for (attachmentId in attachmentIds) {
                                if (!StringUtil.isBlank(attachmentId)) {
                                    attachmentIdsValid.add(attachmentId)
                                }
                            }
                            if (attachmentIdsValid.isEmpty()) {
                                Logger.d(
                                    Pair.create(
                                        "RequestHelper",
                                        "resendRequest"
                                    ),
                                    "RETRY",
                                    "attachmentIds doesn't exist in db, no need to retry request"
                                )
                                continue
                            }
                            val deleteAttachmentRequest = DeleteAttachmentRequest(context, attachmentIdsValid)
                            deleteAttachmentRequest.uuid = request.token
                            val requestContext = RequestContext(
                                deleteAttachmentRequest,
                                null,
                                null
                            )
                            SipManager.getInstance().addRequest(requestContext)
                        }

                    }

                    // attachment downloaded
                    6 -> {
                        // Type 6 comes from saveRequest's code-2 branch, which returns early for a
                        // blank id, so attachmentIds holds a single server id. Only the first
                        // comma-separated piece is used, and a null value makes the !! throw.
                        val attachmentId = request.attachmentIds!!.split(",".toRegex())
                                .dropLastWhile { it.isEmpty() }
                                .toTypedArray()[0]
                        // AttachmentDownloadedRequest takes an attachment object, so a bare
                        // ImageAttachment is built that carries only the server id. No other
                        // attachment field is restored.
                        val attachmentItem = ImageAttachment()
                        attachmentItem.serverId = attachmentId

                        val attachmentDownloadedRequest = AttachmentDownloadedRequest(
                            context,
                            attachmentItem
                        )
                        attachmentDownloadedRequest.uuid = request.token
                        val requestContext = RequestContext(attachmentDownloadedRequest, null, null)
                        SipManager.getInstance().addRequest(requestContext)
                    }

                    // cancel attachment
                    5 -> {
                        // Type 5 comes from saveRequest's code-4 branch, which stores the
                        // attachment id without checking it. A blank value leaves nothing to
                        // cancel, so the record is deleted from storage and removed from
                        // SipManager's queue, both by the same token.
                        val attachmentIdsString = request.attachmentIds
                        if (!StringUtil.isBlank(attachmentIdsString)) {
                            val attachmentId = attachmentIdsString!!.split(",".toRegex())
                                    .dropLastWhile { it.isEmpty() }.toTypedArray()[0]

                            val cancelAttachmentRequest = CancelAttachmentRequest(context, attachmentId)
                            cancelAttachmentRequest.uuid = request.token
                            val requestContext = RequestContext(
                                cancelAttachmentRequest,
                                null,
                                null
                            )
                            SipManager.getInstance().addRequest(requestContext)
                        } else {
                            RequestsProvider.getInstance().deleteRequest(request.token)
                            SipManager.getInstance().removeRequestFromQueue(request.token)
                        }
                    }

                    // beacon message
                    7 -> {
                        // Type 7 comes from saveRequest's code-9 branch, whose extra is a JSON
                        // object with extra_message_uuid and extra_box_type. optInt returns 0 when
                        // the box type key is absent. A blank extra, a blank uuid or malformed
                        // JSON each leave the record untouched and queue nothing.
                        val extraData = request.extra
                        if (StringUtil.isBlank(extraData)) {
                            continue
                        }

                        try {
                            val jsonObject = JSONObject(extraData)
                            val messageUuid = jsonObject.optString("extra_message_uuid")
                            val boxType = jsonObject.optInt("extra_box_type")
                            if (!StringUtil.isBlank(messageUuid)) {
                                // Only the uuid and box type are restored into a fresh MgmMessage,
                                // because those are the only message fields the saved extra
                                // carries.
                                val messageToAck = MgmMessage()
                                messageToAck._setUuid(messageUuid)
                                messageToAck._setBoxType(boxType)
                                val beaconMessageRequest = BeaconMessageRequest(
                                    context,
                                    messageToAck
                                )
                                beaconMessageRequest.uuid = request.token
                                val requestContext = RequestContext(beaconMessageRequest, null, null)
                                SipManager.getInstance().addRequest(requestContext)
                            }
                        } catch (jsonException: JSONException) {
                        }

                    }

                    // delete conversation
                    8 -> {
                        // Type 8 comes from saveRequest's code-8 branch. Absent keys are not an
                        // error: optString yields an empty string and optInt yields 0, so a partly
                        // written extra still produces a request with those defaults. Only
                        // unparsable JSON is dropped, by the empty catch.
                        val extraData = request.extra
                        if (StringUtil.isBlank(extraData)) {
                            continue
                        }

                        try {
                            val jsonObject = JSONObject(extraData)
                            val threadUuid = jsonObject.optString("extra_thread_uuid")
                            val groupId = jsonObject.optString("extra_group_id")
                            val recipientIds = jsonObject.optString("extra_recipient")
                            val threadType = jsonObject.optInt("extra_thread_type")
                            val threadItem = ThreadItem()
                            threadItem._setThreadUuid(threadUuid)
                            threadItem._setGroupId(groupId)
                            threadItem._setRecipientIds(recipientIds)
                            threadItem._setThreadType(threadType)
                            val deleteConversationRequest = DeleteConversationRequest(
                                context,
                                threadItem
                            )
                            deleteConversationRequest.uuid = request.token
                            val requestContext = RequestContext(deleteConversationRequest, null, null)
                            SipManager.getInstance().addRequest(requestContext)
                        } catch (jsonException: JSONException) {
                        }
                    }

                    // unread messages
                    9 -> {
                        // Type 9 comes from saveRequest's code-22 branch. Two extra layouts are
                        // accepted. A bare JSON array of message ids is tried first. The object
                        // layout that saveRequest writes, with tag_mgm_messages_uuid and
                        // tag_voip_session_ids arrays, is tried second.
                        val extraData = request.extra
                        if (StringUtil.isBlank(extraData)) {
                            continue
                        }

                        var messageIdsToAck: ArrayList<String>? = null
                        var testMessageIds: ArrayList<String>? = null
                        try {
                            // Example: the extra ["m1","m2"] parses here and gives messageIdsToAck
                            // [m1, m2]. The extra {"tag_mgm_messages_uuid":["m1"]} is not an
                            // array, so the constructor throws and the object path in the catch
                            // runs instead.
                            val jsonArray = JSONArray(extraData)
                            for (i in 0 until jsonArray.length()) {
                                val messageId = jsonArray.getString(i)
                                if (messageIdsToAck == null) {
                                    messageIdsToAck = ArrayList()
                                }
                                messageIdsToAck.add(messageId)
                            }
                        } catch (arrayException: JSONException) {
                            Logger.w(
                                Pair.create(
                                    "RequestHelper",
                                    "resendRequest"
                                ), "RETRY", "unread messages is in old format, try to use new format"
                            )
                            // The object path fills the two lists independently. An absent key
                            // leaves its list null, and an empty object leaves both null. Text
                            // that parses in neither layout is swallowed by the inner catch.
                            try {
                                val jsonObject = JSONObject(extraData)
                                if (jsonObject.length() > 0) {
                                    val unreadMessage = jsonObject.optJSONArray("tag_mgm_messages_uuid")
                                    if (unreadMessage != null) {
                                        for (i in 0 until unreadMessage.length()) {
                                            val messageId = unreadMessage.optString(i)
                                            if (messageIdsToAck == null) {
                                                messageIdsToAck = ArrayList()
                                            }
                                            messageIdsToAck.add(messageId)
                                        }
                                    }
                                    val unreadCallMessage = jsonObject.optJSONArray("tag_voip_session_ids")
                                    if (unreadCallMessage != null) {
                                        for (i in 0 until unreadCallMessage.length()) {
                                            val testMessageId = unreadCallMessage.optString(i)
                                            if (testMessageIds == null) {
                                                testMessageIds = ArrayList()
                                            }
                                            testMessageIds.add(testMessageId)
                                        }
                                    }
                                }
                            } catch (objectException: JSONException) {
                            }
                        }

                        // A list is non-null only once an id has been added to it. The request is
                        // therefore queued when at least one list has ids, and the other list may
                        // still be passed as null.
                        if (messageIdsToAck == null && testMessageIds == null) {
                            continue
                        }
                        val sipMessagesRequest = SipMessagesRequest(
                            context,
                            messageIdsToAck,
                            testMessageIds
                        )
                        sipMessagesRequest.uuid = request.token
                        val requestContext = RequestContext(sipMessagesRequest, null, null)
                        SipManager.getInstance().addRequest(requestContext)
                    }

                    // subscriber data
                    10 -> {
                        // Type 10 comes from saveRequest's code-25 branch, which stores
                        // subscriberDataRequest.toJson() as extra. fromJson rebuilds the request,
                        // and a null result skips the record without deleting it.
                        val extraData = request.extra

                        if (StringUtil.isBlank(extraData)) {
                            Logger.d(
                                Pair.create(
                                    "RequestHelper",
                                    "resendRequest"
                                ), "RETRY", "requestExtra in subscriberDataRequest is empty"
                            )
                            continue
                        }

                        val subscriberDataRequest = SubscriberDataRequest.fromJson(context, extraData)
                        if (subscriberDataRequest != null) {
                            subscriberDataRequest.uuid = request.token
                            val requestContext = RequestContext(subscriberDataRequest, null, null)
                            SipManager.getInstance().addRequest(requestContext)
                        }
                    }
                    // settings message
                    11 -> {
                        // Type 11 comes from saveRequest's code-23 branch, whose extra is
                        // SettingsMessageRequest.toJsonString(). parseSettings turns it back into
                        // the parameter map that the constructor takes.
                        val extra = request.extra

                        if (StringUtil.isBlank(extra)) {
                            Logger.w(
                                    Pair.create("RequestHelper", "resendRequest"),
                                    "RETRY",
                                    "requestExtra in SettingsMessageRequest is empty")
                            continue
                        }

                        Logger.d(Pair.create("RequestHelper", "resendRequest"), "RETRY", "retry REQUEST_TYPE_SETTING_MESSAGE_REQUEST with uuid = " + request.token + " extra = " + extra)

                        val paramsMap = SettingsMessageRequest.parseSettings(extra)
                        val settingsMessageRequest = SettingsMessageRequest(context, paramsMap)
                        settingsMessageRequest.uuid = request.token

                        val requestContext = RequestContext(settingsMessageRequest, null, null)
                        SipManager.getInstance().addRequest(requestContext)
                    }
                    // conversation
                    12 -> {
                        // Type 12 comes from saveRequest's code-6 branch, whose extra is
                        // ConversationRequest2.buildJsonString(). parseJsonMap turns it back into
                        // a map, and a null map skips the record.
                        val extra = request.extra

                        if (StringUtil.isBlank(extra)) {
                            Logger.w(
                                    Pair.create("RequestHelper", "resendRequest"),
                                    "RETRY",
                                    "requestExtra in ConversationRequest is empty")
                            continue
                        }

                        Logger.d(Pair.create("RequestHelper", "resendRequest"), "RETRY",
                                 "retry REQUEST_TYPE_CONVERSATION_REQUEST with uuid = " + request.token
                                 + " extra = " + extra)

                        val paramsMap = ConversationRequest2.parseJsonMap(extra)
                        if (paramsMap == null) {
                            Logger.w(Pair.create("RequestHelper", "resendRequest"), "SIP|SIP_REQUEST", "paramsMap for ConversationRequest is null")
                            continue
                        }

                        // The message count is not stored in the record. It is read from
                        // preferences at resend time, falling back to
                        // AppResources.twentyFirstIntValue, so a changed setting also applies to
                        // retries.
                        val maxNumber = PreferenceStore.getPreferences(context)
                                .getInt("maximum_messages_to_retrieve", AppResources.twentyFirstIntValue)
                        // Blank or absent ids become 0L. Otherwise the value must be a String
                        // holding a number, because the cast and toLong throw on anything else.
                        // Example: serverConversationId "1200" gives sseId 1200, and an empty
                        // string gives 0.
                        val sseId = if (StringUtil.isBlank(paramsMap["serverConversationId"] as CharSequence?)) 0L else
                            (paramsMap["serverConversationId"] as String).toLong()
                        // clientUuid is null when the map has no clientConversationId entry, and
                        // it is passed on as null.
                        val clientUuid = paramsMap["clientConversationId"] as String?
                        val oldestSseId = if (StringUtil.isBlank(paramsMap["oldestServerMessageId"] as CharSequence?)) 0L else
                            (paramsMap["oldestServerMessageId"] as String).toLong()

                        val conversationRequest = ConversationRequest2(context, sseId, maxNumber, clientUuid, oldestSseId)
                        conversationRequest.uuid = request.token
                        val requestContext = RequestContext(conversationRequest, null, null)
                        SipManager.getInstance().addRequest(requestContext)
                    }
                    // emergency alert off, resent asynchronously
                    13 -> {
                        // Type 13 comes from saveRequest's code-12 branch. The whole record is
                        // handed to EmergencyAlertOffResender on the IO dispatcher of the
                        // application coroutine scope. The loop does not wait, so this resend may
                        // still be running after resendRequest returns, and its failures happen in
                        // that coroutine rather than in this loop.
                        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                            app.scheduling.EmergencyAlertOffResender().sendEmergencyAlertOffRequest(request)
                        }
                    }
                    // my business
                    14 -> {
                        // Type 14 comes from saveRequest's code-18 branch, whose extra has the
                        // shape {"header":{...},"body":{...}}.
                        val extra = request.extra

                        if (StringUtil.isBlank(extra)) {
                            Logger.w(
                                    Pair.create("RequestHelper", "resendRequest"),
                                    "RETRY",
                                    "requestExtra in MY_BUSINESS_REQUEST is empty")
                            continue
                        }

                        Logger.d(Pair.create("RequestHelper", "resendRequest"),
                                 "RETRY",
                                 "retry REQUEST_TYPE_MY_BUSINESS_REQUEST with uuid = " + request.token
                                 + " extra = " + extra)

                        val paramsBody: HashMap<String, Any?>
                        val headers: HashMap<String, String>

                        val header: JSONObject
                        val body: JSONObject?

                        headers = HashMap()
                        // Both maps start empty and are filled as far as parsing gets. If a
                        // JSONException is thrown part-way, the entries copied so far are kept,
                        // and the request is still built and queued with them.
                        paramsBody = HashMap()

                        try {
                            val jsonObject = JSONObject(extra)
                            header = jsonObject.optJSONObject("header")
                            body = jsonObject.optJSONObject("body")
                            // Header values must be JSON strings. The cast throws
                            // ClassCastException for any other type, and that exception is not the
                            // JSONException caught below.
                            val keysHeader = header.keys()
                            while (keysHeader.hasNext()) {
                                val key = keysHeader.next()
                                headers[key] = header[key] as String
                            }
                            if (body != null) {
                                val keysBody = body.keys()
                                while (keysBody.hasNext()) {
                                    val key = keysBody.next()
                                    val value = body[key]
                                    // Body values keep their JSON types, with four exceptions.
                                    // Recipients and Participants are read as JSONArray, and
                                    // SubscriberNames and GroupNames as JSONObject. optJSONArray
                                    // and optJSONObject give null when the stored value has
                                    // another type.
                                    when (key) {
                                        "Recipients", "Participants" -> paramsBody[key] = body.optJSONArray(key)
                                        "SubscriberNames", "GroupNames" -> paramsBody[key] = body.optJSONObject(key)
                                        else -> paramsBody[key] = value
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            Logger.e(Pair.create("RequestHelper", "resendRequest"), e, "RETRY", "Error when parsing body and header")
                        }
                        val myBusinessRequest = MyBusinessRequest(context, headers, paramsBody)
                        myBusinessRequest.uuid = request.token

                        val requestContext = RequestContext(myBusinessRequest, null, null)
                        SipManager.getInstance().addRequest(requestContext)
                    }
                    // subscriber data batch
                    15 -> {
                        // Type 15 comes from saveRequest's code-24 branch, whose extra is the
                        // batch's batchJson. If that text does not parse, the error is logged and
                        // an empty JSONArray is sent in its place; the record is not skipped.
                        val extraData = request.extra

                        if (StringUtil.isBlank(extraData)) {
                            Logger.d(
                                    Pair.create("RequestHelper", "resendRequest"),
                                    "RETRY", "requestExtra in subscriberDataBatchRequest is empty")
                            continue
                        }

                        var jsonArray = JSONArray()
                        try {
                            jsonArray = JSONArray(extraData)
                        } catch (e: JSONException) {
                            Logger.e(
                                    Pair.create("RequestHelper", "resendRequest"),
                                    e, "RETRY", "JSONException")
                        }

                        val request1 = SubscriberDataBatchRequest(context, jsonArray)
                        request1.uuid = request.token

                        // This branch and the beacon batch branch are the only ones that attach a
                        // callback. On success, the DataProvider removes stored batch records
                        // through deleteFailedSubscriberDataBatchRequests, passing this record.
                        val requestContext = RequestContext(request1, object : DataProvider(24) {
                            override fun onSuccess(result: Any?) {
                                RequestsProvider.getInstance().deleteFailedSubscriberDataBatchRequests(request)
                            }
                        }, ResponseResolver(1))
                        SipManager.getInstance().addRequest(requestContext)
                    }

                    // beacon data batch
                    21 -> {
                        // Type 21 comes from saveRequest's code-34 branch, which stores
                        // batch.toString(). It is handled exactly like the subscriber batch: an
                        // empty array on a parse failure, and deleteFailedBeaconDataBatchRequests
                        // on success.
                        val extraData = request.extra

                        if (StringUtil.isBlank(extraData)) {
                            Logger.d(
                                    Pair.create("RequestHelper", "resendRequest"),
                                    "RETRY", "requestExtra in beaconDataBatchRequest is empty")
                            continue
                        }

                        var jsonArray = JSONArray()
                        try {
                            jsonArray = JSONArray(extraData)
                        } catch (e: JSONException) {
                            Logger.e(Pair.create("RequestHelper", "resendRequest"), e, "RETRY", "JSONException")
                        }

                        val request1 = BeaconDataBatchRequest(context, jsonArray)
                        request1.uuid = request.token
                        val requestContext = RequestContext(request1, object : DataProvider(24) {
                            override fun onSuccess(result: Any?) {
                                RequestsProvider.getInstance().deleteFailedBeaconDataBatchRequests(request)
                            }
                        }, ResponseResolver(1))
                        SipManager.getInstance().addRequest(requestContext)
                    }

                    // swto
                    16 -> {
                        // Type 16 comes from saveRequest's code-1 branch. tag_swto is read with
                        // getString, which throws when the key is absent. The catch then sets swto
                        // to "" and leaves messageIdsToAck null, so nothing is queued. saveRequest
                        // writes tag_swto only for a non-blank value, so a record saved with a
                        // blank swto is not requeued by this branch.
                        val extraData = request.extra
                        if (StringUtil.isBlank(extraData)) {
                            continue
                        }
                        var swto: String?
                        var messageIdsToAck: ArrayList<String>? = null
                        try {
                            val jsonObject = JSONObject(extraData)
                            if (jsonObject.length() > 0) {
                                swto = jsonObject.getString("tag_swto")
                                val unreadMessage = jsonObject.optJSONArray("tag_mgm_messages_uuid")
                                if (unreadMessage != null) {
                                    for (i in 0 until unreadMessage.length()) {
                                        val messageId = unreadMessage.optString(i)
                                        if (messageIdsToAck == null) {
                                            messageIdsToAck = ArrayList()
                                        }
                                        messageIdsToAck.add(messageId)
                                    }
                                }
                            } else {
                                // An empty object also leaves the id list null, which queues
                                // nothing.
                                swto = ""
                            }
                        } catch (objectException: JSONException) {
                            swto = ""
                        }
                        // Only the id list gates the send. When the list is non-null, getString
                        // has succeeded, so the queued request carries the stored tag_swto value.
                        if(messageIdsToAck != null) {
                            val swToRequest = SwToRequest(context, swto, messageIdsToAck)
                            swToRequest.uuid = request.token
                            val requestContext = RequestContext(swToRequest, null, null)
                            SipManager.getInstance().addRequest(requestContext)
                        }
                    }
                    // user activity
                    17 -> {
                        // Type 17 comes from saveRequest's code-28 branch. The resend happens only
                        // when the SendUserActivity preference is on (true when unset) and
                        // ValviRoSettings.getValviRoStatus() equals 1. Kotlin's == on the boxed
                        // Long compares values, so a null status counts as off.
                        val homeSettings = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                        val isLWEnabled = homeSettings.getBoolean("SendUserActivity", true)
                        val mValviRoFeature = ValviRoSettings.getValviRoStatus()

                        if (isLWEnabled && java.lang.Long.valueOf(1) == mValviRoFeature) {
                            val extra = request.extra

                            if (StringUtil.isBlank(extra)) {
                                Logger.w(
                                        Pair.create("RequestHelper", "resendRequest"),
                                        "RETRY",
                                        "requestExtra in USER_ACTIVITY_REQUEST is empty")
                                continue
                            }

                            Logger.d(Pair.create("RequestHelper", "resendRequest"), "RETRY", "retry REQUEST_TYPE_USER_ACTIVITY_REQUEST with uuid = " + request.token + " extra = " + extra)

                            var eventJson: String? = null
                            var dateJson: String? = null
                            // -1 stays the value only if parsing fails before
                            // DradaVoAngularSensibility is read. optInt alone gives 0 for a
                            // missing key.
                            var DradaVoJson = -1
                            try {
                                val jsonObject = JSONObject(extra)
                                // optString and optInt do not throw on absent keys, so the catch
                                // runs only when extra is not a JSON object. eventJson and
                                // dateJson then stay null and are passed to the request that way.
                                eventJson = jsonObject.optString("EventType")
                                dateJson = jsonObject.optString("EventDate")
                                DradaVoJson = jsonObject.optInt("DradaVoAngularSensibility")

                                Logger.d(Pair.create("RequestHelper", "resendRequest"), "RETRY", "retry REQUEST_TYPE_USER_ACTIVITY_REQUEST with uuid = " + request.token + " extra = " + extra)

                            } catch (e: JSONException) {

                                Logger.e(Pair.create("RequestHelper", "resendRequest"), e, "RETRY", " Error")
                            }

                            val userActivityRequest = UserActivityRequest(context, eventJson, dateJson, DradaVoJson)
                            userActivityRequest.uuid = request.token

                            val requestContext = RequestContext(userActivityRequest, null, null)
                            SipManager.getInstance().addRequest(requestContext)
                        } else {
                            Logger.d(Pair.create("RequestHelper", "resendRequest"), "RETRY", "Ignore REQUEST_TYPE_USER_ACTIVITY_REQUEST Since Feature is Disabled")
                            // With the feature off, the record is deleted rather than kept. This
                            // stored activity is therefore not sent even if the feature is
                            // switched on later.
                            RequestsProvider.getInstance().deleteRequest(request.token)
                        }
                    }

                    // played audio clips
                    19 -> {
                        // Type 19 comes from saveRequest's code-32 branch, whose extra is a bare
                        // JSON array of message client ids. Parse errors are swallowed, and the
                        // request is queued only when the array held at least one id.
                        val extraData = request.extra
                        if (StringUtil.isBlank(extraData)) {
                            continue
                        }
                        var playedAudioClipsPushesForAck: ArrayList<String>? = null
                        try {
                            val jsonArray = JSONArray(extraData)
                            for (i in 0 until jsonArray.length()) {
                                val messageId = jsonArray.getString(i)
                                if (playedAudioClipsPushesForAck == null) {
                                    playedAudioClipsPushesForAck = ArrayList()
                                }
                                playedAudioClipsPushesForAck.add(messageId)
                            }
                        } catch (arrayException: JSONException) { }

                        if(playedAudioClipsPushesForAck != null) {
                            val playedAudioClipsRequest = PlayedAudioClipsRequest(context, playedAudioClipsPushesForAck)
                            playedAudioClipsRequest.uuid = request.token
                            val requestContext = RequestContext(playedAudioClipsRequest, null, null)
                            SipManager.getInstance().addRequest(requestContext)
                        }
                    }
                    // read receipt
                    20 -> {
                        // Type 20 comes from saveRequest's code-33 branch, which stores the ids
                        // under tag_mgm_messages_uuid and the thread id under tag_sw_to. Both are
                        // required. optString returns "" for an absent tag_sw_to, and the isBlank
                        // check below then skips the record.
                        var swto: String? = null
                        val extraData = request.extra
                        if (StringUtil.isBlank(extraData)) {
                            continue
                        }
                        var readReceiptMessageIdsToAck: ArrayList<String>? = null
                        try {
                            val jsonObject = JSONObject(extraData)
                            if (jsonObject.length() > 0) {
                                val readReceiptMessage = jsonObject.optJSONArray("tag_mgm_messages_uuid")
                                if (readReceiptMessage != null) {
                                    for (i in 0 until readReceiptMessage.length()) {
                                        val messageId = readReceiptMessage.optString(i)
                                        if (readReceiptMessageIdsToAck == null) {
                                            readReceiptMessageIdsToAck = ArrayList()
                                        }
                                        readReceiptMessageIdsToAck.add(messageId)
                                    }
                                }
                                swto = jsonObject.optString("tag_sw_to")
                            }
                        } catch (objectException: JSONException) {
                            swto = null
                        }

                        if(readReceiptMessageIdsToAck != null && !StringUtil.isBlank(swto)) {
                            val readReceiptRequest = ReadReceiptRequest(context, swto, readReceiptMessageIdsToAck)
                            readReceiptRequest.uuid = request.token
                            val requestContext = RequestContext(readReceiptRequest, null, null)
                            SipManager.getInstance().addRequest(requestContext)
                        }
                    }

                    // guest contact list
                    25 -> {
                        // Type 25 comes from saveRequest's code-40 branch, which stores the guest
                        // contact map as a JSON object. Every value is flattened with toString. A
                        // nested array or object therefore reaches the request as its JSON text,
                        // and a JSON null becomes the text "null".
                        val extra = request.extra

                        if (StringUtil.isBlank(extra)) {
                            continue
                        }

                        val paramsBody: HashMap<String, String>

                        paramsBody = HashMap()

                        try {
                            val jsonObject = JSONObject(extra)
                            val keysBody = jsonObject.keys()
                            while (keysBody.hasNext()) {
                                val key = keysBody.next()
                                val value = jsonObject[key]
                                paramsBody[key] = value.toString()
                            }
                        } catch (e: JSONException) {
                            Logger.e(Pair.create("RequestHelper", "resendRequest"), e, "RETRY", "Error when parsing body and header")
                        }
                        val guestContactListRequest = GuestContactListRequest(context, paramsBody)
                        guestContactListRequest.uuid = request.token

                        val requestContext = RequestContext(guestContactListRequest, null, null)
                        SipManager.getInstance().addRequest(requestContext)
                    }

                    // send message through the queue manager
                    26 -> {
                        // Type 26 comes from saveRequest's code-41 branch, where messageId is the
                        // Room message id as text. Integer.parseInt throws NumberFormatException
                        // if that text is not a decimal that fits an Int. A null id, or a message
                        // no longer in the database, removes the record instead.
                        if (request.messageId == null) {
                            RequestsProvider.getInstance().dbRequestsDao.deleteRequest(request)
                            continue
                        }
                        val messageItem = DatabaseProvider.getInstance(context).messageDao()
                                .getMessageById(Integer.parseInt(request.messageId))
                        if (messageItem == null) {
                            RequestsProvider.getInstance().dbRequestsDao.deleteRequest(request)
                            continue
                        }
                        // For this type, attachmentIds holds one numeric Room attachment id, not a
                        // comma list. The row found is mapped to an STWBaseAttachment. A blank id
                        // or an absent row sends the message with a null attachment.
                        val attachmentIdStr = request.attachmentIds
                        var attachmentDbItem: STWBaseAttachment? = null
                        if (!StringUtil.isBlank(attachmentIdStr)) {
                            val attachmentId = Integer.parseInt(attachmentIdStr)
                            val attachmentItem = DatabaseProvider.getInstance(context)
                                    .attachmentDao().findAttachmentById(attachmentId)
                            if (attachmentItem != null) {
                                attachmentDbItem = AttachmentMapper.toSTWAttachment(attachmentItem)
                            }
                        }
                        Logger.d(Pair.create("RequestHelper", "resendRequest"), "RETRY", "send retry message request")
                        // The send is launched in the application coroutine scope without waiting,
                        // so the loop moves to the next record right away.
                        SdkEnvironment.mApplicationCoroutineScope.launch {
                            MessagingRepository2.sendAttachmentMessage(context, messageItem, attachmentDbItem)
                        }
                    }
                    // swto over sip
                    27 -> {
                        // Type 27 comes from saveRequest's code-42 branch and follows the same
                        // rules as type 16. tag_swto is required by getString, and only a
                        // non-empty id list queues a request. The Elvis operator hands the SIP
                        // constructor a non-null String.
                        val extraData = request.extra
                        if (StringUtil.isBlank(extraData)) {
                            continue
                        }
                        var swto: String?
                        var messageIdsToAck: ArrayList<String>? = null
                        try {
                            val jsonObject = JSONObject(extraData)
                            if (jsonObject.length() > 0) {
                                swto = jsonObject.getString("tag_swto")
                                val unreadMessage = jsonObject.optJSONArray("tag_mgm_messages_uuid")
                                if (unreadMessage != null) {
                                    for (i in 0 until unreadMessage.length()) {
                                        val messageId = unreadMessage.optString(i)
                                        if (messageIdsToAck == null) {
                                            messageIdsToAck = ArrayList()
                                        }
                                        messageIdsToAck.add(messageId)
                                    }
                                }
                            } else {
                                swto = ""
                            }
                        } catch (objectException: JSONException) {
                            swto = ""
                        }

                        if(messageIdsToAck != null) {
                            val swToSipRequest = SwToSipRequest(context, swto ?: "", messageIdsToAck)
                            swToSipRequest.uuid = request.token
                            val requestContext = RequestContext(swToSipRequest, null, null)
                            SipManager.getInstance().addRequest(requestContext)
                        }
                    }

                    // unread messages over sip
                    28 -> {
                        // Type 28 comes from saveRequest's code-43 branch. Unlike type 9, it
                        // accepts only the object layout; a bare array fails to parse, and the
                        // record is skipped.
                        val extraData = request.extra
                        if (StringUtil.isBlank(extraData)) {
                            continue
                        }

                        var messageIdsToAck: ArrayList<String>? = null
                        var testMessageIds: ArrayList<String>? = null
                        try {
                            val jsonObject = JSONObject(extraData)
                            if (jsonObject.length() > 0) {
                                val unreadMessage = jsonObject.optJSONArray("tag_mgm_messages_uuid")
                                if (unreadMessage != null) {
                                    for (i in 0 until unreadMessage.length()) {
                                        val messageId = unreadMessage.optString(i)
                                        if (messageIdsToAck == null) {
                                            messageIdsToAck = ArrayList()
                                        }
                                        messageIdsToAck.add(messageId)
                                    }
                                }
                                val unreadCallMessage = jsonObject.optJSONArray("tag_voip_session_ids")
                                if (unreadCallMessage != null) {
                                    for (i in 0 until unreadCallMessage.length()) {
                                        val testMessageId = unreadCallMessage.optString(i)
                                        if (testMessageIds == null) {
                                            testMessageIds = ArrayList()
                                        }
                                        testMessageIds.add(testMessageId)
                                    }
                                }
                            }
                        } catch (objectException: JSONException) { }

                        if (messageIdsToAck == null && testMessageIds == null) {
                            continue
                        }
                        val sipSessionRequest = SipSessionRequest(context, messageIdsToAck, testMessageIds)
                        sipSessionRequest.uuid = request.token
                        val requestContext = RequestContext(sipSessionRequest, null, null)
                        SipManager.getInstance().addRequest(requestContext)

                    }

                    // read receipt over sip
                    29 -> {
                        // Type 29 comes from saveRequest's code-44 branch. Like type 20, it needs
                        // both a non-empty id list and a non-blank tag_sw_to. After the check
                        // below, swto is therefore non-null.
                        val extraData = request.extra
                        if (StringUtil.isBlank(extraData)) {
                            continue
                        }
                        var mgmMessageIdsToAck: ArrayList<String>? = null
                        var swto: String? = null
                        try {
                            val jsonObject = JSONObject(extraData)
                            if (jsonObject.length() > 0) {
                                val unreadMessage = jsonObject.optJSONArray("tag_mgm_messages_uuid")
                                if (unreadMessage != null) {
                                    for (i in 0 until unreadMessage.length()) {
                                        val messageId = unreadMessage.optString(i)
                                        if (mgmMessageIdsToAck == null) {
                                            mgmMessageIdsToAck = ArrayList()
                                        }
                                        mgmMessageIdsToAck.add(messageId)
                                    }
                                }
                                swto = jsonObject.optString("tag_sw_to")
                            }
                        } catch (objectException: JSONException) { }

                        if (mgmMessageIdsToAck == null || StringUtil.isBlank(swto)) {
                            continue
                        }
                        val swToSipRequest2 = SwToSipRequest2(context, swto!!, mgmMessageIdsToAck)
                        swToSipRequest2.uuid = request.token
                        val requestContext = RequestContext(swToSipRequest2, null, null)
                        SipManager.getInstance().addRequest(requestContext)

                    }

                    // delete message over sip
                    30 -> {
                        // Type 30 comes from saveRequest's code-45 branch. optBoolean gives false
                        // when extra_is_outgoing is absent. The last two constructor arguments are
                        // fixed values, not read from the record.
                        val extraData = request.extra
                        if (StringUtil.isBlank(extraData)) {
                            continue
                        }

                        try {
                            val jsonObject = JSONObject(extraData)
                            val messageUuid = jsonObject.optString("extra_message_uuid")
                            val isOutgoing = jsonObject.optBoolean("extra_is_outgoing")
                            if (!StringUtil.isBlank(messageUuid)) {
                                val deleteMessageSipRequest = DeleteMessageSipRequest(
                                        context,
                                        messageUuid,
                                        isOutgoing, false, -1)
                                deleteMessageSipRequest.uuid = request.token
                                val requestContext = RequestContext(deleteMessageSipRequest, null, null)
                                SipManager.getInstance().addRequest(requestContext)
                            }
                        } catch (jsonException: JSONException) { }
                    }

                    // attachment downloaded over sip
                    31 -> {
                        // Type 31 comes from saveRequest's code-46 branch. A blank attachmentIds
                        // removes the record. Otherwise the first comma-separated piece is the
                        // attachment server id.
                        val attachmentIdsString = request.attachmentIds
                        if (StringUtil.isBlank(attachmentIdsString)) {
                            RequestsProvider.getInstance().dbRequestsDao.deleteRequest(request)
                            continue
                        }
                        val attachmentId = attachmentIdsString!!.split(",".toRegex())
                                .dropLastWhile { it.isEmpty() }
                                .toTypedArray()[0]
                        val attachmentDownloadedSipRequest = AttachmentDownloadedSipRequest(context, attachmentId)
                        // The token is set locally and assigned to the request's requestId.
                        if (StringUtil.isBlank(request.token)) {
                            request.token = UUID.randomUUID().toString()
                        }
                        // Example: a record whose token is "" gets a random UUID string, and that
                        // string becomes the request uuid. deleteRequest for this request then
                        // looks up that new value.
                        attachmentDownloadedSipRequest.uuid = request.token
                        val requestContext = RequestContext(attachmentDownloadedSipRequest, null, null)
                        SipManager.getInstance().addRequest(requestContext)
                    }

                    // delete conversation over sip
                    32 -> {
                        // Type 32 comes from saveRequest's code-47 branch, which stores the Pair's
                        // first and second values as extra_delete_conversation_key and
                        // extra_delete_conversation_value. The pair is rebuilt with string values,
                        // and optString yields "" for either key when absent.
                        val extraData = request.extra
                        if (StringUtil.isBlank(extraData)) {
                            continue
                        }

                        try {
                            val jsonObject = JSONObject(extraData)
                            val TYPE = jsonObject.optString("extra_delete_conversation_key")
                            val SUB_TYPE = jsonObject.optString("extra_delete_conversation_value")
                            val pair = Pair<String, Any>(TYPE, SUB_TYPE)
                            val deleteConversationSipRequest = DeleteConversationSipRequest(context, pair)
                            deleteConversationSipRequest.uuid = request.token
                            val requestContext = RequestContext(deleteConversationSipRequest, null, null)
                            SipManager.getInstance().addRequest(requestContext)
                        } catch (jsonException: JSONException) { }
                    }

                    // mute conversation over sip
                    34 -> {
                        // Type 34 comes from saveRequest's code-49 branch. Only
                        // extra_mute_conversation_value is read; it holds the body text that
                        // saveRequest stored. The fixed extra_mute_conversation_key is ignored.
                        val extraData = request.extra
                        if (StringUtil.isBlank(extraData)) {
                            continue
                        }
                        try {
                            val jsonObject = JSONObject(extraData)
                            val muteConversationValue = jsonObject.optString("extra_mute_conversation_value")
                            val conversationMuteSipRequest = ConversationMuteSipRequest(context, muteConversationValue)
                            conversationMuteSipRequest.uuid = request.token
                            val requestContext = RequestContext(conversationMuteSipRequest, null, null)
                            SipManager.getInstance().addRequest(requestContext)
                        } catch (jsonException: JSONException) { }
                    }
                }
            }

    }

    /**
     * Removes the stored record of a request. The key must match the token that saveRequest used:
     * the message uuid for code 17, the model's messageUUID for code 41, and the request's uuid
     * for every other code. saveRequest fills that uuid when it was blank.
     */
    @JvmStatic
    fun deleteRequest(requestContext: RequestContext) {
        Logger.d(Pair.create("RequestHelper", "deleteRequest"), "REQUEST_DB_OPERATION", "delete Request : " + requestContext.request.javaClass.name)
        val request = requestContext.request
        if (request == null) {
            Logger.e(Pair.create("RequestHelper", "deleteRequest"), "REQUEST_DB_OPERATION", "request is null")
            return
        }
        // the stored token depends on the request kind
        if (request.requestCode == 17) {
            // The casts assume that code 17 is always a SendMessageRequest and code 41 always an
            // AckSipRequest. A different class carrying either code throws ClassCastException.
            val sendMessageRequest = request as SendMessageRequest
            RequestsProvider.getInstance().deleteRequest(sendMessageRequest.message.getUuid())
        } else if (request.requestCode == 41) {
            val messageDeliveryAckSipRequest = request as AckSipRequest
            RequestsProvider.getInstance().deleteRequest(messageDeliveryAckSipRequest.model.messageUUID)
        } else {
            RequestsProvider.getInstance().deleteRequest(request.uuid)
        }
    }

    /**
     * Stores a retry record for a request, keyed by a token. For each known code it first makes
     * sure the request has a uuid, generating a random UUID and writing it back into the request
     * when blank. It then serialises the fields that the matching resendRequest branch reads. A
     * row is added only when requestExists reports none for that token, so saving the same request
     * twice keeps one row. A code with no branch below stores nothing.
     */
    @JvmStatic
    fun saveRequest(requestContext: RequestContext) {
        Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", "Save Request " + requestContext.request.javaClass.name)

        val request = requestContext.request
        if (request == null) {
            Logger.e(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", "request is null")
            return
        }
        // Code 17 is stored as type 0. The message id, recipient numbers and group ids are kept so
        // that the type-0 resend can rebuild the send through SmartMSSender.
        if (request.requestCode == 17) {
            val sendMessageRequest = request as SendMessageRequest
            val messageItem = sendMessageRequest.message

            // For a message with an attachment, saving stops here unless the attachment is absent
            // from AttachmentDataProvider or passes the check below.
            val messageAttachmentId = messageItem.getAttachmentId()
            if (!StringUtil.isBlank(messageAttachmentId)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", "message has attachment no need to retry if attachment not uploaded")
                val attachmentItem = AttachmentDataProvider.getInstance().getAttachmentById(messageAttachmentId)
                // only type 12 attachments or attachments in status 5 let the message be retried
                if (attachmentItem != null && attachmentItem.attachmentType() != 12 && attachmentItem.getAttachmentStatus() != 5) {
                    return
                }
            }
            // Here the token is always the message uuid, not a random one. That is also the key
            // deleteRequest uses for code 17, so the row and a later delete agree.
            sendMessageRequest.uuid = messageItem.getUuid()
            if (!RequestsProvider.getInstance().requestExists(messageItem.getUuid())) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"),
                        "REQUEST_DB_OPERATION",
                        "request " + messageItem.getUuid() + " does not exist in local DB -> add it")
                val requestRecord = RequestRecord()
                requestRecord.messageId = messageItem.getId()
                requestRecord.token = messageItem.getUuid()
                requestRecord.setRequestType(0)
                val phones = sendMessageRequest.recipients
                // i < phones.size holds for every index, so each number is followed by a comma:
                // ["111","222"] is stored as "111,222,". The type-0 resend drops the trailing
                // empty piece when it splits. An empty list stores "". Each element must be a
                // PhoneItem, or the cast throws.
                val recipients = StringBuffer()
                if (phones != null) {
                    for (i in 0 until phones.size) {
                        recipients.append((phones[i] as PhoneItem).getInternationalNumber())
                        if (i < phones.size) {
                            recipients.append(",")
                        }
                    }
                    requestRecord.recipients = recipients.toString()
                }

                // Group ids are joined the same way, with a trailing comma, so groups with ids 5
                // and 9 give "5,9,". Each element must be a ContactItem, or the cast throws.
                val groups = sendMessageRequest.groups
                if (groups != null) {
                    val groupIds = StringBuffer()
                    for (i in groups.indices) {
                        groupIds.append((groups[i] as ContactItem).groupId)
                        if (i < groups.size) {
                            groupIds.append(",")
                        }
                    }
                    requestRecord.setGroupRecipients(groupIds.toString())
                }

                // The start date is wall-clock milliseconds at save time. Every branch sets it
                // just before adding the record.
                requestRecord.setStartDate(System.currentTimeMillis())
                RequestsProvider.getInstance().addRequest(requestRecord)
            }
        }

        // Code 7 is stored as type 3. A single attachmentServerId takes precedence. When it is
        // blank, the attachmentServerIds list is joined with commas and no trailing comma, so
        // ["a","b"] becomes "a,b". A null or empty list gives null, and with no id at all nothing
        // is stored.
        if (request.requestCode == 7) {
            val deleteAttachmentRequest = request as DeleteAttachmentRequest
            val attachmentIdString = deleteAttachmentRequest.attachmentServerId
            val attachmentIds: String? =
                    if (StringUtil.isBlank(attachmentIdString)) {
                        val attachmentIdList = deleteAttachmentRequest.attachmentServerIds

                        val strBuilder = StringBuffer()
                        if (attachmentIdList != null && !attachmentIdList.isEmpty()) {
                            // delimiter starts empty and becomes a comma after the first id, so
                            // only the gaps between ids get a separator.
                            var delimiter = ""
                            for (attachmentId in attachmentIdList) {
                                strBuilder.append(delimiter).append(attachmentId)
                                delimiter = ","
                            }
                            strBuilder.toString()
                        } else {
                            null
                        }
                    } else {
                        attachmentIdString
                    }
            if (StringUtil.isBlank(attachmentIds)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", " attachment is empty or null, no need to retry")
                return
            }
            // The uuid is written back into the request so that the resend branch and
            // deleteRequest, which deletes by request uuid for this code, use the same token as
            // the stored row. The same steps recur in every later branch except code 41.
            var requestId = deleteAttachmentRequest.uuid
            if (StringUtil.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString()
                deleteAttachmentRequest.uuid = requestId
            }
            // requestExists checks the token only, not the type, so when two requests share a
            // token, the first stored row is kept.
            if (!RequestsProvider.getInstance().requestExists(requestId)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", "request " + requestId + " does not exist in local DB -> add it")
                val requestRecord = RequestRecord()
                requestRecord.token = requestId
                requestRecord.attachmentIds = attachmentIds
                requestRecord.setRequestType(3)
                requestRecord.setStartDate(System.currentTimeMillis())
                RequestsProvider.getInstance().addRequest(requestRecord)
            }
        }

        // Code 2 is stored as type 6, with the attachment's server id in attachmentIds. Nothing is
        // stored for a blank server id.
        if (request.requestCode == 2) {
            val attachmentDownloadedRequest = request as AttachmentDownloadedRequest
            val attachmentItem = attachmentDownloadedRequest.attachment
            val attachmentId = attachmentItem.getServerId()
            if (StringUtil.isBlank(attachmentId)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", " attachment is empty or null, no need to retry")
                return
            }
            var requestId = attachmentDownloadedRequest.uuid
            if (StringUtil.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString()
                attachmentDownloadedRequest.uuid = requestId
            }
            if (!RequestsProvider.getInstance().requestExists(requestId)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", "request " + requestId + " does not exist in local DB -> add it")
                val requestRecord = RequestRecord()
                requestRecord.token = requestId
                requestRecord.attachmentIds = attachmentId
                requestRecord.setRequestType(6)
                requestRecord.setStartDate(System.currentTimeMillis())
                RequestsProvider.getInstance().addRequest(requestRecord)
            }
        } else if (request.requestCode == 9) {
            // Code 9 is stored as type 7. Only the message uuid and box type are kept, as a JSON
            // object under extra_message_uuid and extra_box_type. The extra is built before the
            // existence check, even when no row is added.
            val beaconMessageRequest = request as BeaconMessageRequest
            val messageToAck = beaconMessageRequest.message
            var requestId = beaconMessageRequest.uuid
            if (StringUtil.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString()
                beaconMessageRequest.uuid = requestId
            }
            val jsonBuilder = JsonObjectBuilder()
            jsonBuilder.putString("extra_message_uuid",
                    messageToAck.getUuid())
            jsonBuilder.putInt("extra_box_type", messageToAck.getBoxType())
            val extraMessage = jsonBuilder.toString()
            if (!RequestsProvider.getInstance().requestExists(requestId)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"),
                        "REQUEST_DB_OPERATION",
                        "request " + requestId + " does not exist in local DB -> add it")
                val requestRecord = RequestRecord()
                requestRecord.token = requestId
                requestRecord.setExtra(extraMessage)
                requestRecord.setRequestType(7)
                requestRecord.setStartDate(System.currentTimeMillis())
                RequestsProvider.getInstance().addRequest(requestRecord)
            }
        } else if (request.requestCode == 8) {
            // Code 8 is stored as type 8. The thread's uuid, group id, type and recipient ids go
            // into a JSON extra; these are the four fields the resend copies into a new
            // ThreadItem.
            val deleteConversationRequest = request as DeleteConversationRequest
            val threadItem = deleteConversationRequest.thread
            var requestId = deleteConversationRequest.uuid
            if (StringUtil.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString()
                deleteConversationRequest.uuid = requestId
            }
            val jsonBuilder = JsonObjectBuilder()
            jsonBuilder.putString("extra_thread_uuid",
                    threadItem.getThreadUuid())
            jsonBuilder.putString("extra_group_id",
                    threadItem.getGroupId())
            jsonBuilder.putInt("extra_thread_type",
                    threadItem.getThreadType())
            jsonBuilder.putString("extra_recipient",
                    threadItem.getRecipientIds())
            val extraMessage = jsonBuilder.toString()
            if (!RequestsProvider.getInstance().requestExists(requestId)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"),
                        "REQUEST_DB_OPERATION",
                        "request " + requestId + " does not exist in local DB -> add it")
                val requestRecord = RequestRecord()
                requestRecord.token = requestId
                requestRecord.setExtra(extraMessage)
                requestRecord.setRequestType(8)
                requestRecord.setStartDate(System.currentTimeMillis())
                RequestsProvider.getInstance().addRequest(requestRecord)
            }
        } else if (request.requestCode == 22) {
            // Code 22 is stored as type 9 in the object layout. Each list is written only when
            // non-empty, and if neither is, extra is null. The type-9 resend skips a blank extra.
            // Example: ids [m1] and no session ids give {"tag_mgm_messages_uuid":["m1"]}.
            val sipMessagesRequest = request as SipMessagesRequest
            var requestId = sipMessagesRequest.uuid
            if (StringUtil.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString()
                sipMessagesRequest.uuid = requestId
            }
            // JSONArray(collection) copies the ids. A null list gives a null array, and its key is
            // left out.
            val messagesToAck = sipMessagesRequest.messageClientIds?.let { JSONArray(it) }
            val callsToAck = sipMessagesRequest.sessionIds?.let { JSONArray(it) }
            val requestExtra = JSONObject()
            try {
                if (messagesToAck != null && messagesToAck.length() > 0) {
                    requestExtra.put("tag_mgm_messages_uuid", messagesToAck)
                }
                if (callsToAck != null && callsToAck.length() > 0) {
                    requestExtra.put("tag_voip_session_ids", callsToAck)
                }
            } catch (jsonException: JSONException) {
                STWLoggerHelper.LOGGER.e(Pair.create("RequestHelper", "saveRequest"), jsonException, "REQUEST", "an error occurred ")
            }
            val extra: String? =
                    if (requestExtra.length() > 0) {
                        requestExtra.toString()
                    } else {
                        null
                    }

            if (!RequestsProvider.getInstance().requestExists(requestId)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"),
                        "REQUEST_DB_OPERATION",
                        "request " + requestId + " does not exist in local DB -> add it")
                val requestRecord = RequestRecord()
                requestRecord.token = requestId
                requestRecord.setExtra(extra)
                requestRecord.setRequestType(9)
                requestRecord.setStartDate(System.currentTimeMillis())
                RequestsProvider.getInstance().addRequest(requestRecord)
            }
        } else if (request.requestCode == 1) {
            // Code 1 is stored as type 16, with swTo under tag_swto and the ids under
            // tag_mgm_messages_uuid, each only when present. The type-16 resend needs both to
            // queue anything.
            val swToRequest = request as SwToRequest
            var requestId = swToRequest.uuid
            if (StringUtil.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString()
                swToRequest.uuid = requestId
            }
            val messagesToAck = swToRequest.clientIds?.let { JSONArray(it) }
            val swto = swToRequest.swTo
            val requestExtra = JSONObject()
            try {
                if (!StringUtil.isBlank(swto)) {
                    requestExtra.put("tag_swto", swto)
                }
                if (messagesToAck != null && messagesToAck.length() > 0) {
                    requestExtra.put("tag_mgm_messages_uuid", messagesToAck)
                }
            } catch (jsonException: JSONException) {
                STWLoggerHelper.LOGGER.e(Pair.create("RequestHelper", "saveRequest"), jsonException, "REQUEST", "an error occurred ")
            }
            val extra: String? =
                    if (requestExtra.length() > 0) {
                        requestExtra.toString()
                    } else {
                        null
                    }

            if (!RequestsProvider.getInstance().requestExists(requestId)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"),
                        "REQUEST_DB_OPERATION",
                        "request " + requestId + " does not exist in local DB -> add it")
                val requestRecord = RequestRecord()
                requestRecord.token = requestId
                requestRecord.setExtra(extra)
                requestRecord.setRequestType(16)
                requestRecord.setStartDate(System.currentTimeMillis())
                RequestsProvider.getInstance().addRequest(requestRecord)
            }
        } else if (request.requestCode == 4) {
            // Code 4 is stored as type 5 with the attachment id as it is, even when blank; the
            // type-5 resend deletes such a row.
            val cancelAttachmentRequest = request as CancelAttachmentRequest
            var requestId = cancelAttachmentRequest.uuid
            if (StringUtil.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString()
                cancelAttachmentRequest.uuid = requestId
            }
            val attachmentId = cancelAttachmentRequest.attachmentId

            if (!RequestsProvider.getInstance().requestExists(requestId)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", "request " + requestId + " does not exist in local DB -> add it")
                val requestRecord = RequestRecord()
                requestRecord.token = requestId
                requestRecord.attachmentIds = attachmentId
                requestRecord.setRequestType(5)
                requestRecord.setStartDate(System.currentTimeMillis())
                RequestsProvider.getInstance().addRequest(requestRecord)
            }
        } else if (request.requestCode == 25) {
            // Code 25 is stored as type 10, and maximum_subscriber_data_to_save decides whether
            // positions are kept. -1, the default, stores nothing. A positive value caps the
            // stored count. 0, or any value below -1, stores with no cap.
            val subscriberDataRequest = request as SubscriberDataRequest
            val maxNbPoint = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                    .getInt("maximum_subscriber_data_to_save", -1)

            if (maxNbPoint == -1) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", " saving position deactivated  ")
                return
            } else if (maxNbPoint > 0) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", ConfigurationLabelHelper.getLabel("maxGeolocPositionsToSave = ", maxNbPoint))
                val failedRequests = RequestsProvider.getInstance().getFailedSubscriberDataRequests()

                // keep at most maxNbPoint - 1 stored positions before adding the new one
                if (failedRequests != null && failedRequests.size >= maxNbPoint) {
                    Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", "delete FailedSubscriberDataRequests = " + (failedRequests.size - maxNbPoint + 1))
                    // Worked numbers: with maxNbPoint 3 and five stored records, indices 2 to 4
                    // are removed from SipManager's queue, and the log reports 5 - 3 + 1 = 3. The
                    // record at index 2 is passed to deleteFailedSubscriberDataRequests. Which
                    // records those indices hold depends on the order that
                    // getFailedSubscriberDataRequests returns.
                    for (i in maxNbPoint - 1 until failedRequests.size) {
                        SipManager.getInstance().removeRequestFromQueue((failedRequests[i] as RequestRecord).token)
                    }
                    RequestsProvider.getInstance().deleteFailedSubscriberDataRequests(failedRequests[maxNbPoint - 1] as RequestRecord)
                }
            }

            var requestId = subscriberDataRequest.uuid
            if (StringUtil.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString()
                subscriberDataRequest.uuid = requestId
            }
            if (!RequestsProvider.getInstance().requestExists(requestId)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", "request " + requestId + " does not exist in local DB -> add it")
                val requestRecord = RequestRecord()
                requestRecord.token = requestId
                requestRecord.setRequestType(10)
                // The extra is the request's own toJson output, which the type-10 resend hands
                // back to SubscriberDataRequest.fromJson.
                requestRecord.setExtra(subscriberDataRequest.toJson())
                requestRecord.setStartDate(System.currentTimeMillis())
                RequestsProvider.getInstance().addRequest(requestRecord)
            }
        } else if (request.requestCode == 23) {
            // Code 23 is stored as type 11. The JSON extra is built only when no row exists yet.
            // If it is blank, nothing is stored, though the request keeps the uuid assigned above.
            val settingsMessageRequest = request as SettingsMessageRequest
            var requestId = settingsMessageRequest.uuid
            if (StringUtil.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString()
                settingsMessageRequest.uuid = requestId
            }
            if (!RequestsProvider.getInstance().requestExists(requestId)) {
                val requestExtra = settingsMessageRequest.toJsonString()
                if (StringUtil.isBlank(requestExtra)) {
                    Logger.w(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", "SettingsMessageRequest extra is empty!")
                    return
                }
                Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", "request " + requestId + " does not exist in local DB -> add it")
                val requestRecord = RequestRecord()
                requestRecord.token = requestId
                requestRecord.setRequestType(11)
                requestRecord.setExtra(requestExtra)
                requestRecord.setStartDate(System.currentTimeMillis())
                RequestsProvider.getInstance().addRequest(requestRecord)
            }
        } else if (request.requestCode == 6) {
            // Code 6 is stored as type 12, with buildJsonString as extra. The type-12 resend reads
            // the conversation ids back through parseJsonMap; the message count comes from
            // preferences at resend time instead.
            val conversationRequest = request as ConversationRequest2
            var requestId = conversationRequest.uuid
            if (StringUtil.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString()
                conversationRequest.uuid = requestId
            }
            if (!RequestsProvider.getInstance().requestExists(requestId)) {
                val extra = conversationRequest.buildJsonString()
                if (StringUtil.isBlank(extra)) {
                  Logger.w(Pair.create("RequestHelper", "saveRequest"),
                      "REQUEST_DB_OPERATION", "ConversationRequest extra is empty!")
                  return
                }
                Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", "request " + requestId + " does not exist in local DB -> add it")
                val requestRecord = RequestRecord()
                requestRecord.token = requestId
                requestRecord.setRequestType(12)
                requestRecord.setExtra(extra)
                requestRecord.setStartDate(System.currentTimeMillis())
                RequestsProvider.getInstance().addRequest(requestRecord)
            }
        } else if (request.requestCode == 12) {
            // Code 12 is stored as type 13 and needs a non-blank groupId, which is kept in the
            // record's messageId field. Recipients are split by class: each single recipient's
            // international number goes into recipients, followed by a comma.
            val eaOffSipRequest = request as EmergencyAlertOffSipRequest
            var requestId = eaOffSipRequest.uuid
            if (StringUtil.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString()
                eaOffSipRequest.uuid = requestId
            }
            if (!RequestsProvider.getInstance().requestExists(requestId)) {

                val recipientIds = eaOffSipRequest.groupId
                if (StringUtil.isBlank(recipientIds)) {
                  Logger.w(Pair.create("RequestHelper", "saveRequest"),
                      "REQUEST_DB_OPERATION", "EmergencyAlertOffRequest groupId is empty!")
                  return
                }
                val requestRecord = RequestRecord()
                val recipients = eaOffSipRequest.recipients
                val recipientsIds = StringBuffer()
                val groupIds = StringBuffer()
                if (recipients != null) {
                    for (i in 0 until recipients.size) {
                        val recipient = recipients[i] as STWRecipient
                        if (recipient is STWRecipientSingle) {
                            recipientsIds.append(recipient.internationalNumber)
                            if (i < recipients.size) {
                                recipientsIds.append(",")
                            }
                        } else if (recipient is STWRecipientGroup) {
                            groupIds.append(recipient.groupId)
                            if (i < recipients.size) {
                                groupIds.append(",")
                            }
                        }
                    }
                    requestRecord.recipients = recipientsIds.toString()
                }

                Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", "request " + requestId + " does not exist in local DB -> add it")
                requestRecord.token = requestId
                requestRecord.setRequestType(13)
                // AlertType and AlerterMsisdn go into the extra as a JSON object. The type-13
                // resend is handed the whole record, so these fields, the recipients and the
                // groupId in messageId are what it has to work with.
                val alertTypeJson = JSONObject()
                try {
                    alertTypeJson.put("AlertType", eaOffSipRequest.alertType)
                    alertTypeJson.put("AlerterMsisdn", eaOffSipRequest.alerterMsisdn)
                } catch (jsonException: JSONException) {
                  Logger.e(Pair.create("RequestHelper", "saveRequest"),
                      jsonException, "REQUEST_DB_OPERATION", " Error")
                }

                requestRecord.setExtra(alertTypeJson.toString())
                requestRecord.messageId = recipientIds
                requestRecord.setStartDate(System.currentTimeMillis())
                RequestsProvider.getInstance().addRequest(requestRecord)
            }
        } else if (request.requestCode == 18) {
            // Code 18 is stored as type 14, but only when the request reports isRetryable;
            // otherwise nothing is saved.
            Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", "REQUEST_MY_BUSINESS ")

            if(!request.isRetryable) {
                return
            }

            var requestId = request.uuid
            // The header and body maps are wrapped as {"header":{...},"body":{...}}, the layout
            // the type-14 resend parses. A null map becomes an empty object. This text is built
            // before the uuid check, even when the row already exists.
            val params = (request as MyBusinessRequest).let { JSONObject().put("header", JSONObject(it.header ?: emptyMap<String, Any>())).put("body", JSONObject(it.body ?: emptyMap<String, Any>())).toString() }
            if (StringUtil.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString()
                request.uuid = requestId
            }
            if (!RequestsProvider.getInstance().requestExists(requestId)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", "request " + requestId + " does not exist in local DB -> add it")
                val requestRecord = RequestRecord()
                requestRecord.token = requestId
                requestRecord.setRequestType(14)
                requestRecord.setExtra(params)
                requestRecord.setStartDate(System.currentTimeMillis())
                RequestsProvider.getInstance().addRequest(requestRecord)
            }
        } else if (request.requestCode == 24) {
            // Code 24 is stored as type 15. The cap is read first from the long preference
            // MaximumSubscriberDataToSave, where -2 means the key is unset. In that case the int
            // preference maximum_subscriber_data_to_save, default -1, is used instead. Example: no
            // long value and an int value of 10 give a cap of 10.
            val subscriberDataBatchRequest = request as SubscriberDataBatchRequest
            var maxNbPoint = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                    .getLong("MaximumSubscriberDataToSave", -2L).toInt()
            if (maxNbPoint == -2) {
                maxNbPoint = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
                        .getInt("maximum_subscriber_data_to_save", -1)
            }

            Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", ConfigurationLabelHelper.getLabel("maxGeolocPositionsToSave = ", maxNbPoint))
            if (maxNbPoint == -1) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", "Saving position batch deactivated")
                return
            } else if (maxNbPoint > 0) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", ConfigurationLabelHelper.getLabel("maxGeolocPositionsToSave = ", maxNbPoint))
                val failedRequests = RequestsProvider.getInstance().getFailedSubscriberDataBatchRequests()

                if (failedRequests != null && failedRequests.size >= maxNbPoint) {
                    Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", "delete FailedSubscriberDataBatchRequests = " + (failedRequests.size - maxNbPoint + 1))

                    // Trimming works as for code 25, but on the batch records. With a cap of 2 and
                    // four stored records, indices 1 to 3 leave SipManager's queue, and the record
                    // at index 1 is passed to deleteFailedSubscriberDataBatchRequests.
                    for (i in maxNbPoint - 1 until failedRequests.size) {
                        SipManager.getInstance().removeRequestFromQueue((failedRequests[i] as RequestRecord).token)
                    }
                    RequestsProvider.getInstance().deleteFailedSubscriberDataBatchRequests(failedRequests[maxNbPoint - 1] as RequestRecord)
                }
            }

            var requestId = subscriberDataBatchRequest.uuid
            if (StringUtil.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString()
                subscriberDataBatchRequest.uuid = requestId
            }
            if (!RequestsProvider.getInstance().requestExists(requestId)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", "request " + requestId + " does not exist in local DB -> add it")
                val requestRecord = RequestRecord()
                requestRecord.token = requestId
                requestRecord.setRequestType(15)
                // batchJson is stored as it is, and the type-15 resend parses it back into a
                // JSONArray.
                requestRecord.setExtra(subscriberDataBatchRequest.batchJson)
                requestRecord.setStartDate(System.currentTimeMillis())
                RequestsProvider.getInstance().addRequest(requestRecord)

            }
        } else if (request.requestCode == 28) {
            Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", "REQUEST_USER_ACTIVITY ")

            // Code 28 is stored as type 17. EventType, EventDate and DradaVoAngularSensibility go
            // into a JSON extra; these are the three keys the type-17 resend reads.
            var requestId = request.uuid
            if (StringUtil.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString()
                request.uuid = requestId
            }
            val jsonBuilder = JSONObject()
            try {
                jsonBuilder.put("EventType", (request as UserActivityRequest).eventType)
                jsonBuilder.put("EventDate", (request as UserActivityRequest).eventDate)
                jsonBuilder.put("DradaVoAngularSensibility", (request as UserActivityRequest).angularSensibility)
            } catch (e: JSONException) {
                Logger.e(Pair.create("RequestHelper", "saveRequest"), e, "REQUEST_DB_OPERATION", " Error")
            }

            val extra = jsonBuilder.toString()
            if (!RequestsProvider.getInstance().requestExists(requestId)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", "request " + requestId + " does not exist in local DB -> add it")
                val requestRecord = RequestRecord()
                requestRecord.token = requestId
                requestRecord.setRequestType(17)
                requestRecord.setExtra(extra)
                requestRecord.setStartDate(System.currentTimeMillis())
                RequestsProvider.getInstance().addRequest(requestRecord)
            }

        } else if (request.requestCode == 32) {
            // Code 32 is stored as type 19 as a bare JSON array of message client ids, not an
            // object. An empty list stores a null extra, which the resend skips.
            val playedAudioClipsRequest = request as PlayedAudioClipsRequest
            var requestId = playedAudioClipsRequest.uuid
            if (StringUtil.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString()
                playedAudioClipsRequest.uuid = requestId
            }
            val audioMsgToPlayedAck = JSONArray(playedAudioClipsRequest.messageClientIds)
            val requestExtra: String? =
                    if (audioMsgToPlayedAck.length() > 0) {
                        audioMsgToPlayedAck.toString()
                    } else {
                        null
                    }
            if (!RequestsProvider.getInstance().requestExists(requestId)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"),
                        "REQUEST_DB_OPERATION",
                        "request " + requestId + " does not exist in local DB -> add it")
                val requestRecord = RequestRecord()
                requestRecord.token = requestId
                requestRecord.setExtra(requestExtra)
                requestRecord.setRequestType(19)
                requestRecord.setStartDate(System.currentTimeMillis())
                RequestsProvider.getInstance().addRequest(requestRecord)
            }
        } else if (request.requestCode == 33) {
            // Code 33 is stored as type 20. The message ids go under tag_mgm_messages_uuid and the
            // threadId under tag_sw_to, each only when present.
            val mgmReadReceiptRequest = request as ReadReceiptRequest
            var requestId = mgmReadReceiptRequest.uuid
            if (StringUtil.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString()
                mgmReadReceiptRequest.uuid = requestId
            }
            val messagesToAck = mgmReadReceiptRequest.messageIds?.let { JSONArray(it) }
            val swto = mgmReadReceiptRequest.threadId
            val requestExtra = JSONObject()
            try {
                if (messagesToAck != null && messagesToAck.length() > 0) {
                    requestExtra.put("tag_mgm_messages_uuid", messagesToAck)
                }
                if (!StringUtil.isBlank(swto)) {
                    requestExtra.put("tag_sw_to", swto)
                }
            } catch (jsonException: JSONException) {
                STWLoggerHelper.LOGGER.e(Pair.create("RequestHelper", "saveRequest"), jsonException, "REQUEST", "an error occurred ")
            }

            val extra: String? =
                    if (requestExtra.length() > 0) {
                        requestExtra.toString()
                    } else {
                        null
                    }
            if (!RequestsProvider.getInstance().requestExists(requestId)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"),
                        "REQUEST_DB_OPERATION",
                        "request " + requestId + " does not exist in local DB -> add it")
                val requestRecord = RequestRecord()
                requestRecord.token = requestId
                requestRecord.setExtra(extra)
                requestRecord.setRequestType(20)
                requestRecord.setStartDate(System.currentTimeMillis())
                RequestsProvider.getInstance().addRequest(requestRecord)
            }
        } else if (request.requestCode == 34) {
            // Code 34 is stored as type 21, with batch.toString() as extra; the resend parses it
            // back into a JSONArray.
            val beaconDataBatchRequest = request as BeaconDataBatchRequest
            var requestId = beaconDataBatchRequest.uuid
            if (StringUtil.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString()
                beaconDataBatchRequest.uuid = requestId
            }
            if (!RequestsProvider.getInstance().requestExists(requestId)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", "request " + requestId + " does not exist in local DB -> add it")
                val requestRecord = RequestRecord()
                requestRecord.token = requestId
                requestRecord.setRequestType(21)
                requestRecord.setExtra(beaconDataBatchRequest.batch.toString())
                requestRecord.setStartDate(System.currentTimeMillis())
                RequestsProvider.getInstance().addRequest(requestRecord)
            }
        } else if (request.requestCode == 40) {
            // Code 40 is stored as type 25. The guestContacts map becomes a JSON object, and the
            // resend turns each of its values back into a string.
            val guestContactListRequest = request as GuestContactListRequest
            var requestId = guestContactListRequest.uuid
            if (StringUtil.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString()
                guestContactListRequest.uuid = requestId
            }
            if (!RequestsProvider.getInstance().requestExists(requestId)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", "request " + requestId + " does not exist in local DB -> add it")
                val requestRecord = RequestRecord()
                requestRecord.token = requestId
                requestRecord.setExtra(JSONObject(guestContactListRequest.guestContacts as Map<*, *>).toString())
                requestRecord.setRequestType(25)
                requestRecord.setStartDate(System.currentTimeMillis())
                RequestsProvider.getInstance().addRequest(requestRecord)
            }
        } else if (request.requestCode == 41) {
            // Code 41 is stored as type 26. Like code 17, it is keyed by the message uuid instead
            // of a random one, which matches deleteRequest. The attachment check uses the Room
            // attachment row, and an id with no row still lets the message be stored.
            val sendMessageSipQueueManager = request as AckSipRequest
            val messageItem = sendMessageSipQueueManager.model
            val attachmentLongId = messageItem.attachmentId
            if (attachmentLongId != null) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", "message has attachment no need to retry if attachment not uploaded")
                val attachmentItem = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).attachmentDao().findAttachmentById(attachmentLongId)
                // only type 12 attachments or attachments in status 5 let the message be retried
                if (attachmentItem != null && attachmentItem.type != 12L && attachmentItem.attachmentStatus != 5L) {
                    return
                }
            }
            val messageUuid = messageItem.messageUUID
            if (messageUuid != null) {
                // A null messageUUID leaves the request's uuid and the record's token unset by
                // this branch.
                sendMessageSipQueueManager.uuid = messageUuid
            }
            if (!RequestsProvider.getInstance().requestExists(messageUuid)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"),
                        "REQUEST_DB_OPERATION",
                        "request " + messageUuid + " does not exist in local DB -> add it")
                val requestRecord = RequestRecord()
                // messageId and attachmentId are stored as decimal text. The type-26 resend parses
                // both with Integer.parseInt, so the values must fit an Int.
                val messageId = messageItem.messageId
                if (messageId != null) {
                    requestRecord.messageId = messageId.toString()
                }
                if (messageUuid != null) {
                    requestRecord.token = messageUuid
                }
                requestRecord.setRequestType(26)

                requestRecord.setStartDate(System.currentTimeMillis())
                if (attachmentLongId != null) {
                    requestRecord.attachmentIds = attachmentLongId.toString()
                }
                RequestsProvider.getInstance().addRequest(requestRecord)
            }
        } else if (request.requestCode == 42) {
            // Code 42 is stored as type 27. The ids are not read from a field but from the body
            // the request produces: fillBodyParam fills a scratch JSONObject, and its
            // MessageClientIds array is taken.
            val swToRequest = request as SwToSipRequest
            var requestId = swToRequest.uuid
            if (StringUtil.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString()
                swToRequest.uuid = requestId
            }
            val messagesToAck = JSONObject().also { swToRequest.fillBodyParam(it) }.optJSONArray("MessageClientIds")
            // sipAddress is "<phone number>@<current fqdn>"; the retry rebuilds it from the number.
            val swto = swToRequest.sipAddress.substringBefore("@")
            val requestExtra = JSONObject()
            try {
                // substringBefore returns the whole string when there is no "@", so "111@host" and
                // "111" both give "111". tag_swto is written only when the result is non-blank.
                if (!StringUtil.isBlank(swto)) {
                    requestExtra.put("tag_swto", swto)
                }
                if (messagesToAck != null && messagesToAck.length() > 0) {
                    requestExtra.put("tag_mgm_messages_uuid", messagesToAck)
                }
            } catch (jsonException: JSONException) {
                STWLoggerHelper.LOGGER.e(Pair.create("RequestHelper", "saveRequest"), jsonException, "REQUEST", "an error occurred ")
            }
            val extra: String? =
                    if (requestExtra.length() > 0) {
                        requestExtra.toString()
                    } else {
                        null
                    }

            if (!RequestsProvider.getInstance().requestExists(requestId)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"),
                        "REQUEST_DB_OPERATION",
                        "request " + requestId + " does not exist in local DB -> add it")
                val requestRecord = RequestRecord()
                requestRecord.token = requestId
                if (extra != null) {
                    requestRecord.setExtra(extra)
                }
                requestRecord.setRequestType(27)
                requestRecord.setStartDate(System.currentTimeMillis())
                RequestsProvider.getInstance().addRequest(requestRecord)
            }
        } else if (request.requestCode == 44) {
            // Code 44 is stored as type 29 with clientIds and swTo, under the same keys as the
            // code-33 read receipt. The type-29 resend needs both.
            val swToSipRequest2 = request as SwToSipRequest2
            var requestId = swToSipRequest2.uuid
            if (StringUtil.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString()
                swToSipRequest2.uuid = requestId
            }
            val mgmMessageIdsToAck = swToSipRequest2.clientIds?.let { JSONArray(it) }
            val swto = swToSipRequest2.swTo
            val requestExtra = JSONObject()
            try {
                if (mgmMessageIdsToAck!= null && mgmMessageIdsToAck.length() > 0) {
                    requestExtra.put("tag_mgm_messages_uuid", mgmMessageIdsToAck)
                }
                if (!StringUtil.isBlank(swto)) {
                    requestExtra.put("tag_sw_to", swto)
                }
            } catch (jsonException: JSONException) {
                STWLoggerHelper.LOGGER.e(Pair.create("RequestHelper", "saveRequest"), jsonException, "REQUEST", "an error occurred ")
            }
            val extra: String? =
                    if (requestExtra.length() > 0) {
                        requestExtra.toString()
                    } else {
                        null
                    }

            if (!RequestsProvider.getInstance().requestExists(requestId)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"),
                        "REQUEST_DB_OPERATION",
                        "request " + requestId + " does not exist in local DB -> add it")
                val requestRecord = RequestRecord()
                requestRecord.token = requestId
                if (extra != null) {
                    requestRecord.setExtra(extra)
                }
                requestRecord.setRequestType(29)
                requestRecord.setStartDate(System.currentTimeMillis())
                RequestsProvider.getInstance().addRequest(requestRecord)
            }
        } else if (request.requestCode == 45) {
            // Code 45 is stored as type 30 with the client message id and the outgoing flag. The
            // other constructor arguments that the resend passes are fixed, not stored.
            val deleteMessageSipRequest = request as DeleteMessageSipRequest
            val messageUuid = deleteMessageSipRequest.clientMessageId
            val isOutgoing = deleteMessageSipRequest.outgoing
            var requestId = deleteMessageSipRequest.uuid
            if (StringUtil.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString()
                deleteMessageSipRequest.uuid = requestId
            }

            val jsonBuilder = JsonObjectBuilder()
            jsonBuilder.putString("extra_message_uuid", messageUuid)
            jsonBuilder.putBoolean("extra_is_outgoing", isOutgoing)
            val extraMessage = jsonBuilder.toString()
            if (!RequestsProvider.getInstance().requestExists(requestId)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"),
                        "REQUEST_DB_OPERATION",
                        "request " + requestId + " does not exist in local DB -> add it")
                val requestRecord = RequestRecord()
                requestRecord.token = requestId
                requestRecord.setExtra(extraMessage)
                requestRecord.setRequestType(30)
                requestRecord.setStartDate(System.currentTimeMillis())
                RequestsProvider.getInstance().addRequest(requestRecord)
            }
        } else if (request.requestCode == 46) {
            // Code 46 is stored as type 31, with the server id in attachmentIds. Nothing is stored
            // for a blank id.
            val attachmentDownloadedSipRequest = request as AttachmentDownloadedSipRequest
            val attachmentId = attachmentDownloadedSipRequest.attachmentServerId
            if (StringUtil.isBlank(attachmentId)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", " attachment is empty or null, no need to retry")
                return
            }
            var requestId = attachmentDownloadedSipRequest.uuid
            if (StringUtil.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString()
                attachmentDownloadedSipRequest.uuid = requestId
            }
            if (!RequestsProvider.getInstance().requestExists(requestId)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", "request " + requestId + " does not exist in local DB -> add it")
                val requestRecord = RequestRecord()
                requestRecord.token = requestId
                requestRecord.attachmentIds = attachmentId
                requestRecord.setRequestType(31)
                requestRecord.setStartDate(System.currentTimeMillis())
                RequestsProvider.getInstance().addRequest(requestRecord)
            }
        } else if (request.requestCode == 43) {
            // Code 43 is stored as type 28 in the same object layout as code 22: clientIds under
            // tag_mgm_messages_uuid and sessionIds under tag_voip_session_ids.
            val sipSessionRequest = request as SipSessionRequest
            var requestId = sipSessionRequest.uuid
            if (StringUtil.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString()
                sipSessionRequest.uuid = requestId
            }
            val mgmMessageIdsToAck = sipSessionRequest.clientIds?.let { JSONArray(it) }
            val swToSipMessageIdsToAck = sipSessionRequest.sessionIds?.let { JSONArray(it) }
            val requestExtra = JSONObject()
            try {
                if (mgmMessageIdsToAck != null && mgmMessageIdsToAck.length() > 0) {
                    requestExtra.put("tag_mgm_messages_uuid", mgmMessageIdsToAck)
                }
                if (swToSipMessageIdsToAck != null && swToSipMessageIdsToAck.length() > 0) {
                    requestExtra.put("tag_voip_session_ids", swToSipMessageIdsToAck)
                }
            } catch (jsonException: JSONException) {
                STWLoggerHelper.LOGGER.e(Pair.create("RequestHelper", "saveRequest"), jsonException, "REQUEST", "an error occurred ")
            }
            val extra: String? =
                    if (requestExtra.length() > 0) {
                        requestExtra.toString()
                    } else {
                        null
                    }

            if (!RequestsProvider.getInstance().requestExists(requestId)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"),
                        "REQUEST_DB_OPERATION",
                        "request " + requestId + " does not exist in local DB -> add it")
                val requestRecord = RequestRecord()
                requestRecord.token = requestId
                if (extra != null) {
                    requestRecord.setExtra(extra)
                }
                requestRecord.setRequestType(28)
                requestRecord.setStartDate(System.currentTimeMillis())
                RequestsProvider.getInstance().addRequest(requestRecord)
            }
        } else if (request.requestCode == 47) {
            // Code 47 is stored as type 32. Both parts of the Pair are cast to String?, so a
            // second value of another type throws ClassCastException here.
            val deleteConversationSipRequest = request as DeleteConversationSipRequest
            val pair = deleteConversationSipRequest.param
            var requestId = deleteConversationSipRequest.uuid
            if (StringUtil.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString()
                deleteConversationSipRequest.uuid = requestId
            }

            val jsonBuilder = JsonObjectBuilder()
            jsonBuilder.putString("extra_delete_conversation_key", pair.first as String?)
            jsonBuilder.putString("extra_delete_conversation_value", pair.second as String?)
            val extraMessage = jsonBuilder.toString()
            if (!RequestsProvider.getInstance().requestExists(requestId)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"),
                        "REQUEST_DB_OPERATION",
                        "request " + requestId + " does not exist in local DB -> add it")
                val requestRecord = RequestRecord()
                requestRecord.token = requestId
                requestRecord.setExtra(extraMessage)
                requestRecord.setRequestType(32)
                requestRecord.setStartDate(System.currentTimeMillis())
                RequestsProvider.getInstance().addRequest(requestRecord)
            }
        } else if (request.requestCode == 48) {
            Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", "start save request pin conversations")
            // Code 48 is stored as type 33. The conversations JSON goes under
            // extra_pin_conversation_value, with the fixed text "conversations" under
            // extra_pin_conversation_key.
            val pinConversationRequest = request as PinConversationRequest
            val sipIds = pinConversationRequest.conversationsJson
            var requestId = pinConversationRequest.uuid
            if (StringUtil.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString()
                pinConversationRequest.uuid = requestId
            }

            val jsonBuilder = JsonObjectBuilder()
            jsonBuilder.putString("extra_pin_conversation_key", "conversations")
            jsonBuilder.putString("extra_pin_conversation_value", sipIds)
            val extraMessage = jsonBuilder.toString()
            if (!RequestsProvider.getInstance().requestExists(requestId)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"),
                        "REQUEST_DB_OPERATION",
                        "request " + requestId + " does not exist in local DB -> add it")
                val requestRecord = RequestRecord()
                requestRecord.token = requestId
                requestRecord.setExtra(extraMessage)
                requestRecord.setRequestType(33)
                requestRecord.setStartDate(System.currentTimeMillis())
                RequestsProvider.getInstance().addRequest(requestRecord)
            }
        } else if (request.requestCode == 49) {
            Logger.d(Pair.create("RequestHelper", "saveRequest"), "REQUEST_DB_OPERATION", "start save request mute conversation")
            // Code 49 is stored as type 34. bodyText is used when set. Otherwise the body is
            // rebuilt by letting the request fill a new JSONObject, so the stored value is the
            // request's body text either way, and the resend passes it back to
            // ConversationMuteSipRequest.
            val muteConversationSipRequest = request as ConversationMuteSipRequest
            val sipIds = muteConversationSipRequest.bodyText ?: JSONObject().also { muteConversationSipRequest.fillBodyParam(it) }.toString()
            var requestId = muteConversationSipRequest.uuid
            if (StringUtil.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString()
                muteConversationSipRequest.uuid = requestId
            }

            val jsonBuilder = JsonObjectBuilder()
            jsonBuilder.putString("extra_mute_conversation_key", "conversations")
            jsonBuilder.putString("extra_mute_conversation_value", sipIds)
            val extraMessage = jsonBuilder.toString()
            if (!RequestsProvider.getInstance().requestExists(requestId)) {
                Logger.d(Pair.create("RequestHelper", "saveRequest"),
                        "REQUEST_DB_OPERATION",
                        "request " + requestId + " does not exist in local DB -> add it")
                val requestRecord = RequestRecord()
                requestRecord.token = requestId
                requestRecord.setExtra(extraMessage)
                requestRecord.setRequestType(34)
                requestRecord.setStartDate(System.currentTimeMillis())
                RequestsProvider.getInstance().addRequest(requestRecord)
            }
        }

    }

}
