package com.dormeren.smartms.messaging.util

import android.content.Context
import android.net.Uri
import android.util.Pair
import com.dormeren.smartms.R
import app.util.DateUtils2
import app.util.FileUtil
import app.util.LanguageUtil
import app.util.StringUtils
import com.dormeren.smartms.lib.core.api.environment.link.ExternalLinkHelper
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWGifAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWImageAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLinkAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLocationAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWVideoAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWEmergencyMgmMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Date

object MessageForwardUitl {
    private const val CLASS_NAME = "MessageForwardUitl"


    /**
     * Prepares subject and body text of email to send from multiple selected messages
     *
     * @param context the activity context to open instance related resources
     * @param selectedMessages the message base selected to send by email
     */
    suspend fun shareMessages(context: Context, selectedMessages: List<STWBaseMessage>, openEmailIntent: (String, String, ArrayList<Uri>) -> Unit) {
        if (!context.resources.getBoolean(R.bool.workwide)) {
            val datePattern = DateUtils2.getDatePattern(context)
            val timePattern = DateUtils2.getTimePattern(context)
            // Messages are written to the email in ascending server date order, whatever order the
            // selection came in.
            selectedMessages.sortedBy { it.serverdate }.let { sortedBaseMessage ->
                val bodyText = StringBuilder()
                val attachmentFiles = ArrayList<Uri>()
                var countTextBody = 0
                var countLocationBody = 0
                sortedBaseMessage.forEach { baseMessage ->
                    var messageSendByText: String?
                    val messageTimeStamp = baseMessage.serverdate
                    // With no server date, the date line is filled with an empty value, so the
                    // header still has its blank line slot.
                    val date: String? = if (messageTimeStamp != null) {
                        val formatDateTime = "$datePattern, $timePattern"
                        DateUtils2.formatWithLocale(

                            Date(messageTimeStamp.toLong()), formatDateTime, LanguageUtil.getSupportedLocale())
                    } else {
                        ""
                    }
                    // define the sender text of the message (box type 2 uses the message sender)
                    if (baseMessage.boxType != 2) {
                        val subscriber = STWContactApi.getMyContactSuspended(context) as STWSubscriber?
                        messageSendByText = if (subscriber != null) subscriber.displayName else context.resources.getString(R.string.me_text)
                    } else {
                        // This path assumes that every box type 2 message is an STWMGMMessage.
                        messageSendByText = getMessageReceiveRecipientName(baseMessage as STWMGMMessage)
                    }
                    // The emergency branch comes first. An emergency message that also matches
                    // STWMGMMessage must not fall into the generic body and attachment handling
                    // below.
                    when (baseMessage) {
                        is STWEmergencyMgmMessage -> {
                            // verify if it's emergency alert attachment msg
                            val emergencySubType = baseMessage.emergencySubType
                            // Only emergency subtypes 2 and 3 without an attachment id add text
                            // here. Other emergency messages add nothing to the email.
                            if (emergencySubType == 2 || emergencySubType == 3) {
                                if (baseMessage.attachmentId == null) {
                                    // The counter rises only when a localized body exists and was
                                    // appended. The let returns the builder, never null, in that
                                    // case.
                                    val localizedBody = MessageUtil.getLocalizedBody(context, baseMessage)?.let {
                                        bodyText.append("\n").append(date).append("\n").append(messageSendByText).append(" ").append(context.resources.getString(R.string.info_text)).append("\n").append(it).append("\n")
                                    }
                                    if (localizedBody != null) {
                                        countTextBody++
                                    }
                                }
                            }
                        }

                        is STWMGMMessage -> {

                            // add message body to body text
                            val body = baseMessage.body
                            if (!body.isNullOrEmpty()) {
                                val localizedBody = MessageUtil.getLocalizedBody(context, baseMessage)?.let {
                                    bodyText.append("\n").append(date).append("\n").append(messageSendByText).append(" ").append(context.resources.getString(R.string.info_text)).append("\n").append(it).append("\n")
                                }
                                if (localizedBody != null) {
                                    countTextBody++
                                }
                            }
                            val messageAttachment = baseMessage.attachment
                            if (messageAttachment != null) {
                                val messageType = messageAttachment.type
                                STWLoggerHelper.LOGGER.d(
                                        Pair.create(CLASS_NAME, "forwardMultipleMessageByEmail"), "MESSAGE", "attachmentType : $messageType")
                                // Type 12 counts as text even when the link is skipped below
                                // because it equals the body. This keeps the subject on the text
                                // variant.
                                if (messageType != null && messageType == 12) {
                                    countTextBody++
                                    // add link attachment to body text of the message
                                    val link = if (messageAttachment is STWLinkAttachment) messageAttachment.link else null
                                    // The link is added only when it is not empty and differs from
                                    // the body, case-sensitive. This avoids printing the same URL
                                    // twice.
                                    if (!baseMessage.body.equals(link, ignoreCase = false) && (link != null && link.isNotEmpty())) {
                                        bodyText.append("\n").append(date).append("\n").append(messageSendByText).append(" ").append(context.resources.getString(R.string.info_text)).append("\n").append(link).append("\n")
                                    }
                                } else if (messageType != null && messageType == 4) {
                                    // verify is simple location attachment
                                    val isSimpleAttachment = messageAttachment is STWLocationAttachment
                                    // prepare locations items
                                    val locationList = if (isSimpleAttachment) (messageAttachment as STWLocationAttachment).locationsList else null
                                    // add info title of message item
                                    bodyText.append("\n" + date + "\n" + messageSendByText + " " + context.resources.getString(R.string.info_text) + "\n")
                                    // add body of location item
                                    if (!locationList.isNullOrEmpty()) {
                                        // This counts messages that have location items, not the
                                        // items themselves.
                                        countLocationBody++
                                        locationList.sortedBy { it.info }.forEach { stwLocationItem ->
                                            var infoText = stwLocationItem.info
                                            // This builds the label as "info : address" when both
                                            // are present. Otherwise it uses whichever one is
                                            // present.
                                            infoText = if (!StringUtils.isEmpty(infoText)) {
                                                if (!StringUtils.isEmpty(stwLocationItem.address)) "$infoText : ${stwLocationItem.address}" else infoText
                                            } else {
                                                if (!StringUtils.isEmpty(stwLocationItem.address)) stwLocationItem.address else infoText
                                            }
                                            val latitude = stwLocationItem.latitude
                                            val longitude = stwLocationItem.longitude
                                            // Items missing either coordinate are skipped
                                            // entirely, including their label.
                                            if (latitude != null && longitude != null) {
                                                setLocationText(bodyText, latitude, longitude, infoText)
                                            }
                                        }
                                    } else {
                                        // case : old location type , add location to body text
                                        val latitude = if (isSimpleAttachment) (messageAttachment as STWLocationAttachment).latitude else ""
                                        val longitude = if (isSimpleAttachment) (messageAttachment as STWLocationAttachment).longitude else ""
                                        val infoText = if (isSimpleAttachment) (messageAttachment as STWLocationAttachment).address else ""
                                        setLocationText(bodyText, latitude, longitude, infoText)
                                    }
                                }
                                // Every attachment with a URI is attached to the email, whatever
                                // its type, including links and locations.
                                val attachmentUri = messageAttachment.uri
                                if (attachmentUri != null) {
                                    attachmentFiles.add(attachmentUri)
                                } else {
                                    STWLoggerHelper.LOGGER.w(
                                            Pair.create(CLASS_NAME, "shareMessages"), "SETTINGS|SETTINGS_USER", "The attachmentFile is null")
                                }
                            }
                        }

                    }
                }
                // prepare subject text
                val appName = STWAccountManagerKt.getAppName(context, context.resources.getString(R.string.app_name_two))
                // The location subject is used only when at least one message added location items
                // and no message added text or link content. Otherwise the text subject applies,
                // including when nothing was collected at all.
                val subject = if (countLocationBody <= 0 || countTextBody != 0) {
                    "$appName: ${context.resources.getString(R.string.email_subject_body_text)}"
                } else {
                    "$appName: ${context.resources.getString(R.string.email_subject_body_location)}"
                }
                // The callback runs on the main dispatcher, so it may touch views or start an
                // activity. The work before it stays in the caller's coroutine context.
                withContext(Dispatchers.Main) {
                    // send by email

                    openEmailIntent(subject, bodyText.toString(), attachmentFiles)

                }
            }
        }
    }

    /**
     * Builds one combined text from all selected messages and forwards it together with at most
     * one attachment. It alerts when two or more messages carry an attachment, or when the text is
     * too large.
     */
    fun transferMultipleMessageWithOneAttachmentToContact(context: Context, selectedMessages: List<STWBaseMessage>,
                                                          openSelectContacts: (String, Int?) -> Unit,
                                                          showAlertSizeSelectedMessagesInvalid: () -> Unit,
                                                          showAlertAttachmentLimitation: () -> Unit,
    ) {
        // multiple messages transfer only one message with attachment
        val countMessageHasAttachment = getCountMessageHasAttachment(selectedMessages)
        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "transferMultipleMessageToContact"),
                "MESSAGE", "transfer messages size = ${selectedMessages.size} and  " +
                "countMessageHasAttachment = $countMessageHasAttachment")
        // enable transfer for message selected have condition : at most one attachment per messaging area
        if (countMessageHasAttachment <= 1) {
            // prepare body text of all massages includes into selected
            val bodyText = StringBuilder()
            // This keeps the id of the last qualifying attachment. Because of the count check, at
            // most one MGM attachment exists.
            var attachmentId: Int? = null
            var sizeAttachment = 0L
            var isThumbnailAttachmentFile = false
            // Messages are joined in selection order, one per line. The separator is added before
            // every message after the first non-empty text, even when that message adds no text.
            selectedMessages.forEach { baseMessage ->
                when (baseMessage) {

                    is STWEmergencyMgmMessage -> {
                        // verify if it's emergency alert attachment msg
                        if (bodyText.isNotEmpty()) bodyText.append("\n")
                        val emergencySubType = baseMessage.emergencySubType
                        if (emergencySubType != null) {
                            // Emergency subtypes 2 and 3 use the alert attachment body. Other
                            // subtypes use the localized body. A null subtype adds no text.
                            if (emergencySubType != 2 && emergencySubType != 3) {
                                val localizedBody = MessageUtil.getLocalizedBody(context, baseMessage)
                                if (localizedBody != null) {
                                    bodyText.append(localizedBody)
                                }
                            } else {
                                val bodyAttachmentMessage = MessageUtil.constructBodyMessageEmergencyAlert(context, baseMessage)
                                if (bodyAttachmentMessage != null) {
                                    bodyText.append(bodyAttachmentMessage)
                                }
                            }
                        }
                        val messageAttachment = baseMessage.attachment
                        if (messageAttachment != null) {
                            // Attachments with status 6 are not forwarded, so no id is passed for
                            // them.
                            if (messageAttachment.status != 6) {
                                attachmentId = messageAttachment.attachmentId
                            }
                        }
                    }

                    is STWMGMMessage -> {
                        if (bodyText.isNotEmpty()) bodyText.append("\n")
                        // add message body to body text
                        val localizedBody = MessageUtil.getLocalizedBody(context, baseMessage)
                        STWLoggerHelper.LOGGER.d(
	                        Pair.create(CLASS_NAME, "transferMultipleMessageToContact"), "MESSAGE",
	                        "localizedBody = $localizedBody")
                        if (localizedBody != null) {
                            bodyText.append(localizedBody)
                        }

                        val messageAttachment = baseMessage.attachment
                        if (messageAttachment != null) {
                            if (messageAttachment.status != 6) {
                                attachmentId = messageAttachment.attachmentId
	                            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "transferMultipleMessageToContact"),
                                        "MESSAGE", "attachment type is ${messageAttachment.type}")
                                // detect type file attachment
                                isThumbnailAttachmentFile = (messageAttachment is STWImageAttachment
                                        || messageAttachment is STWGifAttachment
                                        || messageAttachment is STWVideoAttachment)
                                if (isThumbnailAttachmentFile) {
                                    sizeAttachment = FileUtil.getUriFileSize(context, messageAttachment.uri)
                                }
                            }
                        }
                    }

                    else -> {
                        STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "transferMultipleMessageToContact"),
	                        "MESSAGE", "do nothing, default action")
                    }
                }
            }
            // verify validity size selected messages
            if (isValidSizeMessage(context, bodyText.toString(), isThumbnailAttachmentFile, sizeAttachment)) {
                STWLoggerHelper.LOGGER.d(
						Pair.create(CLASS_NAME, "transferMultipleMessageToContact"),
					    "MESSAGE", "isValidMess with text $bodyText and  attachment id = $attachmentId")
                openSelectContacts(bodyText.toString(), attachmentId)
            } else {
                showAlertSizeSelectedMessagesInvalid()
            }
        } else {
            // two or more messages with attachment
            showAlertAttachmentLimitation()
        }
    }

    /**
     * Transfer multiple selected messages and forward it to contacts.
     *
     * @param context the activity context to open instance related resources
     * @param selectedMessages the messages base selected from messaging area
     */
    fun transferMultipleMessagesAndMultipleAttachmentsToContact(context: Context, selectedMessages: List<STWBaseMessage>,
                                                                openSelectContacts: (Collection<Int>) -> Unit,
                                                                showAlertSizeSelectedMessagesInvalid: () -> Unit,
    ) {
        val bodyText = StringBuilder()
        var isThumbnailAttachmentFile = false
        var sizeAttachments = 0L
        selectedMessages.forEach { baseMessage ->
            if (baseMessage is STWMGMMessage) {
                // verify if message contains attachment
                val messageAttachment = baseMessage.attachment
                if (messageAttachment != null) {
                    //  verify if attachment file exist
                    if (messageAttachment.status != 6) {
                        isThumbnailAttachmentFile = (messageAttachment is STWImageAttachment
                                || messageAttachment is STWGifAttachment
                                || messageAttachment is STWVideoAttachment)
                        if (isThumbnailAttachmentFile) {
                            // The sizes of all image, gif and video attachments are added up.
                            // Attachments with status 6 are left out.
                            sizeAttachments += FileUtil.getUriFileSize(context, messageAttachment.uri)
                        }
                    }
                }
            }
        }

        // The text is checked against the size limit for thumbnail attachments, using the summed
        // file size.
        if (isValidSizeMessage(context, bodyText.toString(), isThumbnailAttachmentFile, sizeAttachments)) {
            //  call select contacts view page
            val messages = arrayListOf<Int>()
            selectedMessages.forEach { baseMessage ->
                baseMessage.messageId?.let {
                    messages.add(it)
                }
            }
            openSelectContacts(messages)
        } else {
            showAlertSizeSelectedMessagesInvalid()

        }
    }

    /**
     * Function used to get messages having attachment from selected messages
     * @param baseMessageSelected : all base messages selected
     * @return the count of messages having attachment
     */
    private fun getCountMessageHasAttachment(baseMessageSelected: List<STWBaseMessage>): Int {
        //  find message having attachment
        val messageHasAttachmentList: MutableList<STWBaseMessage> = ArrayList()
        // Only STWMGMMessage instances with a non-null attachment are counted. The attachment
        // status is not checked here.
        for (baseMessage in baseMessageSelected) {
            if (baseMessage is STWMGMMessage && baseMessage.attachment != null) {
                messageHasAttachmentList.add(baseMessage)
            }
        }
        return messageHasAttachmentList.size
    }

    /**
     * Function used to get [STWMGMMessage] tel number or the display name
     * @param messageToForward : the message to use to get recipient
     * @return the recipient display name or tel number
     */
    private fun getMessageReceiveRecipientName(messageToForward: STWMGMMessage): String? {
        val sender = messageToForward.sender
        if (sender == null) {
            STWLoggerHelper.LOGGER.e(
                    Pair.create(CLASS_NAME, "getMessageReceiveRecipientName"), "MESSAGE", "sender is null")
            // A null sender gives a null label. It is then written into the email header as it is.
            return null
        }//  case that it is a simple sender message
        //  display sender name or if null the tel number
        val senderDisplayName = sender.displayName
        // An empty or null display name falls back to the sender phone number, which may itself be
        // null.
        val contactName = if (senderDisplayName == null || senderDisplayName.isEmpty()) {
            messageToForward.senderPhoneNumber
        } else {
            senderDisplayName
        }
        return contactName
    }

    /**
     * Verify the size of selected messages
     *
     * @param context : the activity context to open instance related resources
     * @param bodyText                          : the body text message
     * @param isThumbnailAttachmentFile          : if attachment is image, gif or video file
     * @param fileSize                      : the file size of attachment file
     * @return is the message validity
     */
    private fun isValidSizeMessage(
            context: Context,
            bodyText: String?, isThumbnailAttachmentFile: Boolean, fileSize: Long,
    ): Boolean {
        // Blank or null text always passes. Attachment size alone never makes the selection
        // invalid here.
        if (bodyText != null && !bodyText.isBlank()) {
            val maxTextBodySize = STWMessagingManager.getInstance().getSipMaxTextBodySize(context, isThumbnailAttachmentFile, fileSize)
            // The limit is compared with the size returned by StringUtils.getTextSize, not with
            // the character count.
            return StringUtils.getTextSize(bodyText) <= maxTextBodySize
        } else {
            // empty text message message
            return true
        }
    }

    /**
     * Inflate the location info to the body text
     *
     * @param bodyText  the text body to display it in email message
     * @param latitude  the latitude of the location simple item
     * @param longitude the longitude of the location simple item
     * @param infoText  the address info of the location simple item
     */
    private fun setLocationText(bodyText: StringBuilder, latitude: String?, longitude: String?, infoText: String?): StringBuilder {
        STWLoggerHelper.LOGGER.d(
                Pair.create(CLASS_NAME, "setLocationText"),
                "ATTACHMENT",
                "Set location text")
        // Output is the info line, then "lat ; long " on its own line, then the external link.
        // Each part is omitted when its value is empty.
        if (!StringUtils.isEmpty(infoText)) {
            bodyText.append(infoText)
            bodyText.append("\n")
        }
        if (!StringUtils.isEmpty(latitude) && !StringUtils.isEmpty(longitude)) {
            bodyText.append(latitude).append(" ; ").append(longitude).append(" \n")
        }
        // append the external location link
        val link = ExternalLinkHelper.getExternalLink()?.constructLocationAttachmentLink(latitude, longitude)
        if (!StringUtils.isEmpty(link)) {
            bodyText.append(link)
        }
        return bodyText
    }

}
