/*
 * Builds the ordered list of context actions shown for a long-pressed message. It first handles
 * sender-deleted messages, then branches on messageType 1 or 3; any other type gets only details.
 * invoke calls three private helpers. isAttachmentInTransfer and isDeleteForEveryOneEnabled decide
 * which delete entries appear. checkIfLinkAttachmentNeedToBeForwardedOrNot decides, from the
 * caller level and a priority read through stwCallApi, whether a shared channel link may be copied
 * or forwarded. A boolean resource switches e-mail forwarding off, and nothing is kept between
 * calls besides the two injected APIs.
 */
package com.dormeren.smartms.messaging.usecase

import com.dormeren.smartms.R

import app.config5.ContextAction
import android.content.Context
import android.util.Pair
import app.attachment5.AttachmentViewRegistry
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLinkAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWLocationAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage
import java.util.ArrayList

/**
 * [RetrieveMessageOptionsUseCase] use case is responsible for returning available options
 * when user long hold a message in conversation
 * @param stwCallApi api of the library used to get the shared channel link priority
 * @param stwMessagesApi api of the library used to get the message deletion for everyone rights
 */
class RetrieveMessageOptionsUseCase(
    private val stwCallApi: STWCallApi,
    private val stwMessagesApi: STWMessagesApi
) {

    /**
     * CLASS_NAME is the tag for every log call in invoke; the link helper logs under its own
     * literal tag instead.
     */
    companion object {
        const val CLASS_NAME = "RetrieveMessageOptionsUseCase"

        /**
         * Marker searched for in a link's text; the segment after it, up to the next slash, is
         * compared with the current conversation id.
         */
        private const val SHARE_CHANNEL_PREFIX = "sharechannel/"
    }

    /**
     * [invoke] return message options according to message type
     * @param context context
     * @param baseMessage message
     * @param conversation conversation
     * @param isGroupDeniedTransmission is group or other group got denied transmission
     * @param myLevel the caller level
     * @param isEveryoneMessageDeletionAllowed true if the message deletion for everyone is allowed
     */
    fun invoke(
        context: Context,
        baseMessage: STWBaseMessage?,
        conversation: STWConversation?,
        isGroupDeniedTransmission: Boolean,
        myLevel: Long,
        isEveryoneMessageDeletionAllowed: Boolean
    ): ArrayList<ContextAction> {
        // Only messageType 1 and 3 are cast to STWMGMMessage, here and below. For either type, a
        // sender-deleted message returns a one-item list with only DELETE_MESSAGE_FOR_ME, so it
        // gets no details, resend or other option.
        if (baseMessage?.messageType == 1 || baseMessage?.messageType == 3) {
            if ((baseMessage as STWMGMMessage).isDeletedBySender) {
                return arrayListOf(ContextAction.DELETE_MESSAGE_FOR_ME)
            }
        }
        val messageActionList = ArrayList<ContextAction>()
        // When this resource is true, FORWARD_BY_E_MAIL is never added in any branch; the other
        // options are unaffected.
        val isSOEnable = context.resources.getBoolean(R.bool.store_and_forward_enabled)
        when {
            // Resend is added before MESSAGE_DETAILS so it heads the list; e.g. a type 1 message
            // with status 3 starts with RESEND_MESSAGE, MESSAGE_DETAILS.
            baseMessage?.messageType == 1 -> {
                if ((baseMessage as STWMGMMessage).status == 3) {
                    messageActionList.add(ContextAction.RESEND_MESSAGE)
                }
            }
        }
        // Every message past the early return gets details, so a null message or any type other
        // than 1 and 3 yields just [MESSAGE_DETAILS].
        messageActionList.add(ContextAction.MESSAGE_DETAILS)
        when {
            baseMessage?.messageType == 3 -> {
                val message = baseMessage as STWMGMMessage

                // With emergencyAlertState 1 or 3 no delete option is offered and the decision is
                // only logged; a null conversation counts as neither state.
                val isEmergencyMessageWhenStatusOff = conversation != null &&
                        (conversation.emergencyAlertState == 3 || conversation.emergencyAlertState == 1)
                if (isEmergencyMessageWhenStatusOff) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create(CLASS_NAME, "retrieveMessageLongClickDialogItems"),
                        "MESSAGE",
                        "can not delete messageEmergencyAlert when status of alert is Pending or on"
                    )
                }else {
                    // This unbraced if takes the whole if-else below as its body. So no delete
                    // option of either kind is added while the message status is 1 or the
                    // attachment status is 1, 2 or 3 (isAttachmentInTransfer); a null attachment
                    // counts as not in transfer.
                    if ( message.status != 1 && !isAttachmentInTransfer(
                            message
                        )
                    )
                    // When delete-for-everyone is granted there are two entries, for me and for
                    // everyone; otherwise there is a single plain DELETE_MESSAGE.
                    if (isDeleteForEveryOneEnabled(context, stwMessagesApi, isEveryoneMessageDeletionAllowed, conversation, message)) {
                        messageActionList.add(ContextAction.DELETE_MESSAGE_FOR_ME)
                        messageActionList.add(ContextAction.DELETE_MESSAGE_FOR_EVERYONE)
                    } else {
                        messageActionList.add(ContextAction.DELETE_MESSAGE)
                    }
                }
                val attachment = message.attachment
                // Unlike type 1, this branch never runs the shared-link check, so its forward
                // options are not filtered by link type or caller level.
                when (attachment) {
                    null -> {
                        // A type 3 message without an attachment can be copied and forwarded with
                        // no further check.
                        messageActionList.add(ContextAction.COPY_TEXT)
                        messageActionList.add(ContextAction.FORWARD_ON_TEAM_ON_THE_RUN)
                        if (!isSOEnable) {
                            messageActionList.add(ContextAction.FORWARD_BY_E_MAIL)
                        }
                    }

                    else -> {
                        when (attachment) {
                            is STWLocationAttachment -> {
                                messageActionList.add(ContextAction.COPY)
                            }
                        }
                        when {
                            // An attachment is forwardable only with status 5 and a local uri; any
                            // other status, or a missing uri, adds no forward option.
                            attachment.status == 5 &&
                                    attachment.uri != null -> {
                                messageActionList.add(ContextAction.FORWARD_ON_TEAM_ON_THE_RUN)
                                if (!isSOEnable) {
                                    messageActionList.add(ContextAction.FORWARD_BY_E_MAIL)
                                }
                            }
                        }
                    }
                }
            }

            baseMessage?.messageType == 1 -> {
                val message = baseMessage as STWMGMMessage
                if (message.status != 1 && !isAttachmentInTransfer(
                        message
                    )
                ) {
                    // isGroupDeniedTransmission is tested first, so when it is true the rights
                    // lookup is skipped and only DELETE_MESSAGE is offered.
                    if (isGroupDeniedTransmission ||
                        !isDeleteForEveryOneEnabled(context, stwMessagesApi, isEveryoneMessageDeletionAllowed, conversation, message)) {
                        messageActionList.add(ContextAction.DELETE_MESSAGE)
                    } else {
                        messageActionList.add(ContextAction.DELETE_MESSAGE_FOR_ME)
                        messageActionList.add(ContextAction.DELETE_MESSAGE_FOR_EVERYONE)
                    }
                }

                val attachment = message.attachment
                val bodyAdapted = message.body
                // An attachment with status 6 and no body text returns an empty list. This
                // discards MESSAGE_DETAILS and any delete options already added, so the caller
                // gets no options at all.
                if (attachment != null && bodyAdapted.isNullOrEmpty()
                ) {
                    if (attachment.status == 6) {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create(
                                CLASS_NAME, "retrieveMessageLongClickDialogItems"
                            ), "MESSAGE", "attachment not available"
                        )
                        return arrayListOf()
                    }
                }

                // Status 8 skips every copy and forward option; the list keeps details and any
                // delete entries.
                if (message.status != 8) {
                    // Text can be copied when the body has characters or the attachment is a link;
                    // the check below can still drop it for a shared channel link the caller may
                    // not pass on.
                    if (bodyAdapted?.isNotEmpty() == true || attachment is STWLinkAttachment) {
                        if (conversation != null && attachment != null &&
                            !checkIfLinkAttachmentNeedToBeForwardedOrNot(
                                context,
                                conversation,
                                attachment,
                                myLevel
                            )
                        ) {
                            STWLoggerHelper.LOGGER.d(
                                Pair.create(CLASS_NAME, "retrieveMessageLongClickDialogItems"),
                                "MESSAGE",
                                "no need to COPY_TEXT the shared link channel"
                            )
                        } else {
                            messageActionList.add(ContextAction.COPY_TEXT)
                        }
                    }
                    // COPY for a location attachment is added separately from COPY_TEXT, so a
                    // location message with body text can get both.
                    when (attachment) {
                        is STWLocationAttachment -> {
                            messageActionList.add(ContextAction.COPY)
                        }
                    }

                    val attachmentViewClasses = AttachmentViewRegistry.viewClasses
                    // Attachment types whose file has to be available before being forwarded
                    val isDownloadableAttachment = attachment != null &&
                            (attachment.type == 3 || attachment.type == 5 || attachment.type == 9 ||
                                    attachment.type == 1 || attachment.type == 2 || attachment.type == 7 ||
                                    attachment.type == 10 || attachment.type == 15 || attachment.type == 16 ||
                                    attachment.type == 17)
                    // An attachment counts as not downloaded only when all of these hold: no uri,
                    // a type in the list above, status neither 5 nor 6, and transferType not 0.
                    // For example type 3 with uri null, status 4 and transferType 1 is not
                    // downloaded and blocks forwarding.
                    val isAttachmentNotDownloaded = attachment != null && attachment.uri == null &&
                            isDownloadableAttachment &&
                            (attachment.status != 5 &&
                                    attachment.status != 6 &&
                                    attachment.transferType != 0)
                    // True for any present attachment not caught above, including types outside
                    // the list such as locations and links, whatever their uri.
                    val isDownloadedOrIsLocationAttachmentOrUnknownAttachment =
                        attachment != null && !isAttachmentNotDownloaded

                    // Reduced, forwarding needs either a body with no attachment, or an attachment
                    // that is not pending download; body text alone does not unlock forwarding
                    // while a listed file is still undownloaded.
                    if ((bodyAdapted?.isNotEmpty() == true && (isDownloadedOrIsLocationAttachmentOrUnknownAttachment || attachment == null)) ||
                        ((bodyAdapted?.isEmpty() != false) && isDownloadedOrIsLocationAttachmentOrUnknownAttachment)
                    ) {
                        // The link check runs again here and once more for e-mail, so the shared
                        // channel priority may be fetched up to three times per invoke.
                        if (conversation != null && attachment != null &&
                            !checkIfLinkAttachmentNeedToBeForwardedOrNot(
                                context,
                                conversation,
                                attachment,
                                myLevel
                            )
                        ) {
                            STWLoggerHelper.LOGGER.d(
                                Pair.create(CLASS_NAME, "retrieveMessageLongClickDialogItems"),
                                "MESSAGE",
                                "no need to forward the shared link channel"
                            )
                        } else {
                            messageActionList.add(ContextAction.FORWARD_ON_TEAM_ON_THE_RUN)
                        }

                        // E-mail forwarding needs both the resource check and the same link check
                        // that in-app forwarding uses.
                        if (!isSOEnable) {
                            if (attachment != null && conversation != null &&
                                !checkIfLinkAttachmentNeedToBeForwardedOrNot(
                                    context,
                                    conversation,
                                    attachment,
                                    myLevel
                                )
                            ) {
                                STWLoggerHelper.LOGGER.d(
                                    Pair.create(
                                        CLASS_NAME,
                                        "retrieveMessageLongClickDialogItems"
                                    ),
                                    "MESSAGE",
                                    "remove share via mail for shared channel link"
                                )
                            } else {
                                messageActionList.add(ContextAction.FORWARD_BY_E_MAIL)
                            }
                        }
                    }
                }
            }
        }
        // Entries are returned in the order they were added, which fixes the order the caller
        // receives.
        return messageActionList
    }

    /**
     * [checkIfLinkAttachmentNeedToBeForwardedOrNot] check if user can copy or forward shared channel link.
     * when attachment is a channel link, the state of the linked conversation and the user level are checked.
     * @param context context
     * @param conversation conversation
     * @param attachment attachment
     * @param myLevel the  level of user who tries to copy or forward
     */
    private fun checkIfLinkAttachmentNeedToBeForwardedOrNot(
        context: Context,
        conversation: STWConversation,
        attachment: STWBaseAttachment,
        myLevel: Long
    ): Boolean {
        // Returns true, meaning allowed, for every attachment except a link with linkType 2; only
        // such links are tested against conversation state and caller level.
        if (attachment is STWLinkAttachment) {
            if (attachment.linkType == 2) {
                val sharedChannelOrBuddyName =
                    attachment.link?.run {
                        // Takes the text after the first prefix, or the whole link if the prefix
                        // is absent, then cuts at the next slash; e.g. "a/sharechannel/chan1/x"
                        // gives "chan1". A null link gives null.
                        substringAfter(SHARE_CHANNEL_PREFIX, this).substringBefore("/")
                    }

                // The comparison is case-sensitive because ignoreCase is false. Only when the link
                // points at the conversation it is shown in do closed state and admin rights
                // matter, and either one refuses.
                if (conversation.conversationId.equals(sharedChannelOrBuddyName, false)) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create(
                            "MessageUtil",
                            "checkIfLinkAttachmentNeedToBeForwardedOrNot"
                        ), "MESSAGE", " isClosed = ${conversation.isClosed} iamAdmin = ${conversation.iAmAdmin}"
                    )
                    if (conversation.isClosed) {
                        return false
                    }

                    if (!conversation.iAmAdmin) {
                        return false
                    }
                }

                // Reached for links to other conversations, and for the current one when it is
                // open and the caller is admin, so every linkType 2 link faces the level check.
                val sharedChannelLinkPriority =
                    stwCallApi.getSharedChannelLinkPriority(context)
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "MessageUtil",
                        "checkIfLinkAttachmentNeedToBeForwardedOrNot"
                    ), "MESSAGE", " myLevel = $myLevel sharedChannelLinkPriority = $sharedChannelLinkPriority"
                )
                // verify sharedChannelLinkPriority with my level
                if (myLevel >= sharedChannelLinkPriority) {
                    // Equal values allow: myLevel 5 with priority 5 returns true, while myLevel 4
                    // falls through to false.
                    return true
                }
                return false
            }
        }
        return true
    }

    /**
     * [isAttachmentInTransfer] check if attachment of message still in transfer or not
     * @param message message
     */
    private fun isAttachmentInTransfer(message: STWMGMMessage) =
        arrayOf(
            2,
            3,
            1
        ).toList().contains(message.attachment?.status)

    /**
     * [isDeleteForEveryOneEnabled] check if the message can be deleted for everyone according to the
     * conversation type and the message deletion rights :
     * the sender, the conversation administrator, or both
     * @param context context
     * @param conversation conversation
     * @param stwMessagesApi api used to get the message deletion for everyone rights
     * @param isEveryoneMessageDeletionAllowed true if message deletion feature of everyone is allowed
     * @param message message
     */
    private fun isDeleteForEveryOneEnabled(
        context: Context,
        stwMessagesApi: STWMessagesApi,
        isEveryoneMessageDeletionAllowed: Boolean,
        conversation: STWConversation?,
        message: STWMGMMessage
    ): Boolean {
        // The caller's flag overrides everything: when it is false, no conversation type or rights
        // setting can grant deletion for everyone.
        if (!isEveryoneMessageDeletionAllowed) return false

        conversation?.let {
            // Conversation type 0 bypasses the configured rights: only boxType 1 qualifies, and a
            // null boxType refuses. A null conversation skips this test and goes on to the rights
            // lookup.
            if (it.conversationType == 0) {
                return message.boxType?.let { messageBoxType -> messageBoxType == 1 }
                    ?: false
            }
        }

        // The rights value is fetched on every call, and any value other than the three strings
        // below refuses.
        when (stwMessagesApi.getMessageDeletionForEveryOneRights(context)) {
            "conversation-administrator" -> {
                // A null conversation counts as not admin.
                return conversation?.iAmAdmin ?: false
            }
            "sender" -> {
                return message.boxType?.let { messageBoxType -> messageBoxType == 1 }
                    ?: false
            }
            "conversation-administrator-and-sender" -> {
                // Admin rights grant first; otherwise the same boxType 1 test as the sender rule
                // decides.
                return if (conversation?.iAmAdmin == true)
                    true
                else
                    message.boxType?.let { messageBoxType ->
                        messageBoxType == 1
                    } ?: false
            }
            else -> return false
        }
    }
}
