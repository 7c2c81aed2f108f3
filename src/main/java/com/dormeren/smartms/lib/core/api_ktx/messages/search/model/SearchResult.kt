/*
 * Holds the fields shared by conversation and message search results, plus the helpers both
 * subclasses use to fill them. The helpers turn thread flag columns into a sub type code and build
 * a many to many title from the group name or the participant names.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.search.model

import app.data.entity.LiteThread
import app.data.entity.ThreadEntity

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage

abstract class SearchResult {

    var id: Int? = null
    var conversationId: String? = null
    var message: STWBaseMessage? = null
    var messageId: Long? = null
    /**
     * Defaults to 0, the one to one code, until a subclass sets it.
     */
    var conversationType: Int = 0
    var conversationSubType: Int = 0
    var conversationName: String? = null
    var conversationDate: String? = null
    var recipientOneToOne: STWSingleContact? = null
    var recipientOneToOnePhoneNumber: String? = null

    // Sub types: 1 call out, 2 process template, 3 to 6 alert types, 7 broadcast group call
    internal fun getConversationSubType(liteThread: LiteThread) = when {
        // The first matching condition wins; for example, callOut 1 with alertType 3 yields 1, and
        // alertType 3 alone yields 5.
        liteThread.callOut == 1L -> 1

        !liteThread.processTemplateIcon.isNullOrEmpty() -> 2

        liteThread.alertType == 1L -> 3
        liteThread.alertType == 2L -> 4
        liteThread.alertType == 3L -> 5
        liteThread.alertType == 4L -> 6
        liteThread.broadcastGroupCall == 1L -> 7

        else -> 0
    }

    internal fun getOneToManyConversationTitle(liteThread: LiteThread): String? {
        // An empty group name counts as missing. For example, groupName "" with participants
        // "Ann\r\nBob" gives "Ann, Bob", and null participants give null.
        return if (liteThread.groupName != null && liteThread.groupName!!.isNotEmpty()) {
            liteThread.groupName
        } else {
            // Participant names are stored one per line
            val participants = liteThread.threadParticipantsName
            participants?.split("\r\n")?.joinToString(", ")
        }
    }

    internal fun getOneToManyConversationTitle(threadEntity: ThreadEntity): String? {
        // Applies the same title rule to full thread entities, for message results.
        return if (threadEntity.groupName != null && threadEntity.groupName!!.isNotEmpty()) {
            threadEntity.groupName
        } else {
            val participants = threadEntity.threadParticipantsName
            participants?.split("\r\n")?.joinToString(", ")
        }
    }
}
