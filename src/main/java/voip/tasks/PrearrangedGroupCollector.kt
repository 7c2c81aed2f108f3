/*
 * Resolves the group behind a message thread. It logs the thread id, reads the conversation's
 * recipients using the holder's context, and emits a group only when the recipient mix passes the
 * filter; otherwise the flow ends without emitting anything.
 */
package voip.tasks

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import kotlinx.coroutines.flow.FlowCollector

class PrearrangedGroupCollector(
    private val threadId: Int,
    private val holder: WaitingVoipRepositoryImpl
) {

    suspend fun FlowCollector<STWGroup?>.collect() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("WaitingVoipRepositoryImpl", "getPrearrangedGroupFromThread"),
            "VOIP",
            "threadId = $threadId"
        )
        val context = holder.context
        STWMessagesApi.getRecipientsInConversation(context, threadId).let {
            // Emits only for a conversation with exactly one group and at most one single contact
            if (it.filterIsInstance<STWGroup>().size == 1 && it.filterIsInstance<STWSingleContact>().size <= 1) {
                // The single group is picked only if its isMember is true. A group whose isMember
                // is false or null makes the flow emit null.
                val group = it.firstOrNull {
                    (it as? STWGroup)?.isMember == true
                } as? STWGroup
                emit(group)
            }
        }
    }
}
