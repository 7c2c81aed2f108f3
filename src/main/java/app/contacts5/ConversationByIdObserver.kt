package app.contacts5

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi

internal class ConversationByIdObserver(
    private val context: Context,
    private val id: Int,
    private val callback: (STWDiscussionItem?) -> Unit,
) {

    suspend operator fun invoke() {
        STWMessagesApi.getConversationByIdAsFlow(
            context,
            id,
        ).collect { discussion ->
            discussion?.let {
                callback(it)
            }
        }
    }
}
