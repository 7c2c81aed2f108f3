/*
 * Watches one conversation by id through STWMessagesApi's flow and calls back with each non-null
 * emission.
 */
package app.contacts5

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation

internal class ConversationByIdObserver(
    private val context: Context,
    private val id: Int,
    private val callback: (STWConversation?) -> Any?,
) {

    suspend operator fun invoke() {
        STWMessagesApi.getConversationByIdAsFlow(
            context,
            id,
        ).collect { discussion ->
            discussion?.let {
                // Null emissions are skipped, so the callback never receives null despite its
                // nullable parameter, and its return value is ignored.
                callback(it)
            }
        }
    }
}
