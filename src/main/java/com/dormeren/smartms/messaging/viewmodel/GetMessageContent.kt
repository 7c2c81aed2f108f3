/*
 * Turns a conversation's last message into a short preview text and hands it to a suspend callback
 * launched on the main dispatcher in the caller's scope. Only STWMGMMessage previews change after
 * emoji replacement; for them the status, the conversation type, the box type and the sender
 * decide between plain, sender-prefixed and deleted-by texts, and every path ends in at least one
 * launch.
 */
package com.dormeren.smartms.messaging.viewmodel

import app.util.EmojiSpanner
import app.util.PhoneNumberHelper
import app.util.ViewHelper
import android.content.Context
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWEmergencyOnOffMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWServiceMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWVoIPMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Computes the formatted preview content for a conversation's last message.
 *
 * The content is built from the message type (service, MGM, VoIP or emergency
 * notification; any other type gives an empty content), clipped to the current
 * suggestion maximum length, enriched with emojis through [EmojiSpanner.replaceWithEmojis],
 * and prefixed with the sender name when the [STWConversation]
 * is a group conversation. Deleted messages display a dedicated "message deleted"
 * content. The result is emitted back to the caller on the main dispatcher through [callback].
 */
fun ThreadViewModel.getMessageContent(
    scope: CoroutineScope,
    lastMessage: STWBaseMessage,
    context: Context,
    incomingPttStringRes: Int,
    multipleIncomingPttStringRes: Int,
    outgoingPttStringRes: Int,
    multipleOutgoingPttStringRes: Int,
    missedPttStringRes: Int,
    multipleMissedPttStringRes: Int,
    conversation: STWConversation?,
    callback: (suspend CharSequence?.() -> Unit?)
) {
    // A deleted-by-sender MGM message yields "" here; its preview is built later through
    // getMessageDeletedContent.
    var content: String? = when (lastMessage) {
        is STWServiceMessage -> contentForServiceMessage(context, lastMessage)
        is STWMGMMessage -> {
            if (!lastMessage.isDeletedBySender)
                contentForMgmMessage(context, lastMessage)
            else
                ""
        }

        is STWVoIPMessage -> contentForVoIPMessage(
            context,
            lastMessage,
            incomingPttStringRes,
            multipleIncomingPttStringRes,
            outgoingPttStringRes,
            multipleOutgoingPttStringRes,
            missedPttStringRes,
            multipleMissedPttStringRes,
        )

        is STWEmergencyOnOffMessage -> contentForEmergencyMessage(context, lastMessage)
        else -> ""
    }

    // Setting null to "" lets the compiler treat content as non-null below, so content.length and
    // substring need no null checks.
    if (content.isNullOrEmpty()) {
        content = ""
    }
    var maxLength = ViewHelper.getSuggestionHeight(context)
    // Clips only when longer: a 50-character content with maxLength 30 keeps the first 30
    // characters, while 30 or fewer stay unchanged.
    if (maxLength < content.length) {
        content = content.substring(0, maxLength)
    }
    // Emoji replacement runs after clipping, so the limit counts characters of the raw text, not
    // of the spanned result.
    var spann = EmojiSpanner.replaceWithEmojis(context, content)
    if (lastMessage is STWMGMMessage) {
        val messageStatus = lastMessage.status
        // status 8: the message has been deleted
        if (messageStatus != null && messageStatus == 8) {
            // Status 8 swaps in the deleted-message string and launches a callback at once; the
            // branches below still run and launch a second callback with their own text.
            spann = EmojiSpanner.replaceWithEmojis(
                context,
                context.resources.getString(R.string.message_deleted)
            )
            scope.launch(Dispatchers.Main) {
                callback(spann)
            }
        }
        // conversation type 2: group conversation
        if (conversation?.conversationType == 2) {
            var sender: String? = null
            // Box type 1 labels the sender with the R.string.me text; other box types use the
            // sender contact, or the formatted phone number when there is no contact.
            when (lastMessage.boxType) {
                1 -> sender =
                    context.resources.getString(R.string.me)

                else -> {
                    val senderContact = lastMessage.sender
                    if (senderContact != null) {
                        // A subscriber whose isMe check passes for this context also gets the
                        // R.string.me label instead of its display name.
                        if (senderContact is STWSubscriber && senderContact.isMe(context))
                            sender = context.resources.getString(R.string.me)
                        else
                            sender = senderContact.displayName
                    } else {
                        // With neither contact nor phone number, sender stays null and the preview
                        // carries no prefix.
                        lastMessage.senderPhoneNumber?.let {
                            sender = PhoneNumberHelper.toNationalFormat(
                                context,
                                it
                            )
                        }
                    }
                }
            }
            // Example: sender "Ann" and spann "Hi" give "Ann : Hi", which goes through emoji
            // replacement again.
            val senderContent = if (!sender.isNullOrEmpty())
                EmojiSpanner.replaceWithEmojis(context, "$sender : $spann")
            else
                spann
            // Deleted-by-sender wins over the sender-prefixed text, and the sender name is passed
            // to getMessageDeletedContent.
            if (lastMessage.isDeletedBySender) {
                val deletedByContent = getMessageDeletedContent(context, sender)
                scope.launch(Dispatchers.Main) {
                    callback(deletedByContent)
                }
            } else
                scope.launch(Dispatchers.Main) {
                    callback(senderContent)
                }
        } else {
            if (lastMessage.isDeletedBySender) {
                // Outside group conversations the deleted text gets no sender.
                val deletedContent = getMessageDeletedContent(context, null)
                scope.launch(Dispatchers.Main) {
                    callback(deletedContent)
                }
            } else scope.launch(Dispatchers.Main) {
                callback(spann)
            }
        }

    } else scope.launch(Dispatchers.Main) {
        // Every message type other than STWMGMMessage gets the clipped, emoji-replaced text
        // unchanged.
        callback(spann)
    }
}
