/*
 * Builds a search result for one matching message together with the thread it belongs to. The
 * constructor converts the message and, for one to one threads only, resolves the recipient
 * contact and phone field. It then calls fillAttributes, which derives the type, id, sub type and
 * name from the thread entity. That order matters because the one to one name is read from the
 * recipient fields set just before.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.search.model

import app.data.entity.LiteMessageSearchApiHolder
import app.data.entity.ThreadEntity

import com.dormeren.smartms.lib.core.api_ktx.messages.model.toMessage
import com.dormeren.smartms.lib.core.api_ktx.contact.model.toSTWSingleContact

import core.SdkEnvironment

class MessageSearchResult() : SearchResult() {
    var messageDate: String? = null

    constructor(liteMessageSearchApiHolder: LiteMessageSearchApiHolder) : this() {
        val liteThreadSearchApiHolder = liteMessageSearchApiHolder.liteThreadSearchApiHolder
        // The result id comes from the thread entity's priority field, not from a thread id.
        id = liteThreadSearchApiHolder.threadEntity.priority
        message = liteMessageSearchApiHolder.message.toMessage()
        messageDate = message?.serverdate
        messageId = liteMessageSearchApiHolder.message.toMessage().messageId?.toLong()
        // The one to one recipient is only filled for one to one threads
        liteThreadSearchApiHolder
            .threadEntity.let { m ->
                if (m.threadType == 0L) m else null
            }?.also {
                recipientOneToOne =
                    liteThreadSearchApiHolder.litePhoneWithContact?.toSTWSingleContact(SdkEnvironment.sdkState.context)
                recipientOneToOnePhoneNumber = it.recipientIds
            }
        fillAttributes(liteThreadSearchApiHolder.threadEntity)
    }

    internal fun fillAttributes(threadEntity: ThreadEntity) {
        // Conversation types: 0 one to one, 1 many to many, 2 group
        this.conversationType = when (threadEntity.threadType) {
            0L -> 0
            1L -> 1
            else -> 2
        }

        // Only groups key on groupId; types 0 and 1 both use the thread uuid.
        this.conversationId =
            if (conversationType == 2) threadEntity.groupId else threadEntity.threadUuid

        // Sub types: 1 call out, 2 process template, 3 to 6 alert types, 7 broadcast group call
        this.conversationSubType = when {
            // Conditions are checked in order and the first match wins, so a call-out thread that
            // also has an alert type still gets 1.
            threadEntity.callOut == 1L -> 1

            !threadEntity.processTemplateIcon.isNullOrEmpty() -> 2

            threadEntity.alertType == 1L -> 3
            threadEntity.alertType == 2L -> 4
            threadEntity.alertType == 3L -> 5
            threadEntity.alertType == 4L -> 6
            threadEntity.broadcastGroupCall == 1L -> 7

            else -> 0
        }

        this.conversationName = when (conversationType) {
            1 -> getOneToManyConversationTitle(threadEntity)
            2 -> threadEntity.groupName
            else -> recipientOneToOne?.displayName ?: recipientOneToOnePhoneNumber
        }
        // Runs after the constructor's assignment, so once construction finishes messageId holds
        // the thread's lastMessageId.
        this.messageId = threadEntity.lastMessageId
        this.conversationDate = threadEntity.date
    }
}
