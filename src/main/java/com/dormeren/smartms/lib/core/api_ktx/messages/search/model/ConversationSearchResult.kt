/*
 * Builds a conversation-level search result from a lite thread holder, either through the
 * secondary constructor or by calling fillAttributes on an empty instance. fillAttributes branches
 * on the thread type to pick the conversation id, name and recipient fields. It then copies the
 * thread's shared flags, counters and last message. It uses the sub type and title helpers from
 * SearchResult, so the inherited fields follow the same rules as message results.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.search.model

import app.data.entity.LiteThreadApiHolder

import com.dormeren.smartms.lib.core.api_ktx.messages.model.toMessage
import com.dormeren.smartms.lib.core.api_ktx.contact.model.toSTWSingleContact

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

import core.SdkEnvironment

class ConversationSearchResult() : SearchResult() {

    var iAmAdmin: Boolean = false
    var isAvailableOnlyRecipientActive: Boolean = false
    /**
     * Kept private and set only in the group branch, so other thread types leave it null.
     */
    private var recipientIds: String? = null
    var isAudioConferenceInProgress: Boolean = false
    var isClosed: Boolean = false
    var unreadCount: Long = 0
    var threadParticipantName: String? = null
    /**
     * Defaults to true and is overwritten only for group threads, where activeGroup 1 means
     * active.
     */
    var isActive: Boolean = true
    var isCallInProgress: Boolean = false
    var hasDraft: Boolean = false
    var emergencyAlertLevel: Int? = null
    var emergencyAlertState: Int = 0
    var adminInitiator: STWSingleContact? = null
    var adminInitiatorNumber: String? = null
    var processTemplateIcon: String? = null

    constructor(liteThreadApiHolder: LiteThreadApiHolder) : this() {
        fillAttributes(liteThreadApiHolder)
    }

    internal fun fillAttributes(liteThreadApiHolder: LiteThreadApiHolder) {
        val liteThread = liteThreadApiHolder.liteThread
        id = liteThread.threadId
        val threadType = liteThread.threadType
        val recipientList = liteThread.recipientIds
        val audioConferenceInProgress = liteThread.audioConferenceInProgress
        val groupId = liteThread.groupId
        // Conversation types: 0 one to one, 1 many to many, 2 group
        if (threadType == 2L) {
            // For groups the conversation id is the group id and the name is the stored group
            // name, which may be null.
            conversationType = 2
            this.conversationId = groupId
            conversationName = liteThread.groupName
            this.isActive = liteThread.activeGroup == 1L
            isAudioConferenceInProgress = audioConferenceInProgress == 1L
            recipientIds = recipientList
        } else if (threadType == 1L) {
            // Many to many threads also key on groupId, but their title falls back to the joined
            // participant names when the group name is null or empty.
            conversationType = 1
            this.conversationId = groupId
            conversationName = getOneToManyConversationTitle(liteThread)
            isAudioConferenceInProgress = audioConferenceInProgress == 1L
        } else {
            // Any type other than 1 or 2 lands here, including unexpected values. The contact is
            // resolved first because the name below prefers its display name and falls back to the
            // raw recipient ids string.
            recipientOneToOne = liteThreadApiHolder.recipient?.toSTWSingleContact(SdkEnvironment.sdkState.context)
            conversationType = 0
            recipientOneToOnePhoneNumber = recipientList
            // One to one threads are keyed by the thread uuid rather than a group id.
            this.conversationId = liteThread.threadUuid
            conversationName =
                recipientOneToOne?.displayName ?: recipientOneToOnePhoneNumber
        }
        message = liteThreadApiHolder.lastMessage?.toMessage()
        messageId = liteThread.lastMessageId

        conversationDate = liteThread.date
        unreadCount = liteThread.unreadMgmCount
        hasDraft = liteThread.hasDraft == 1L
        isCallInProgress = liteThread.callInProgress == 1L
        processTemplateIcon = liteThread.processTemplateIcon
        threadParticipantName = liteThread.threadParticipantsName
        isAvailableOnlyRecipientActive = liteThread.availableOnlyRecipient == 1L
        conversationSubType = getConversationSubType(liteThread)
        // Known states 1 to 4 pass through as Int; anything else, such as null or 7, becomes 0.
        emergencyAlertState = when (liteThread.emergencyAlertState) {
            1L -> 1
            2L -> 2
            3L -> 3
            4L -> 4
            else -> 0
        }
        // Uses the same 1 to 4 mapping, but unknown levels become null instead of 0.
        emergencyAlertLevel = when (liteThread.emergencyAlertLevel) {
            1L -> 1
            2L -> 2
            3L -> 3
            4L -> 4
            else -> null
        }
    }
}
