/*
 * Looks up a conversation by thread id and records who the call is to: the one-to-one recipient,
 * or for a group conversation the group flag plus, when groupCallType is 1, its first STWGroup
 * recipient. A null conversation changes nothing.
 */
package app.voip.onetoone

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi

suspend fun computeCalledPartySuspend(context: Context, threadId: Int, repository: GroupCallRepositoryImp) {
    STWMessagesApi.getConversationById(context, threadId)?.let { conversation ->
        STWLoggerHelper.LOGGER.d(Pair.create("GroupCallRepositoryImp", "computeCalledPartyFromThread"), "VOIP", "threadId = $threadId")

        // Only conversationType 0 counts as one-to-one; every other value is treated as a group.
        if (conversation.conversationType == 0) {
            repository.calledPartyFlow.value = conversation.recipientOneToOne
        } else {
            repository.isGroupCallFlow.value = true
            if (conversation.groupCallType == 1) {
                val threadId2 = conversation.threadId
                if (threadId2 != null) {
                    val recipients = STWMessagesApi.getRecipientsInConversation(context, threadId2.toInt())
                    // When no recipient is an STWGroup, calledPartyFlow becomes null.
                    repository.calledPartyFlow.value = recipients.firstOrNull { it is STWGroup } as? STWGroup
                    STWLoggerHelper.LOGGER.d(Pair.create("GroupCallRepositoryImp", "computeCalledPartyFromThread"), "VOIP", "preArrangedGroup = ${repository.calledPartyFlow.value} ")
                }
            }
        }
    }
}
