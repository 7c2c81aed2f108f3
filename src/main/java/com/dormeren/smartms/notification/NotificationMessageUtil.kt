package com.dormeren.smartms.notification

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Each call starts its own coroutine scope that nothing keeps or cancels, so a load keeps running
 * and delivers its callback even after the caller has gone away.
 */
object NotificationMessageUtil {

    // Loads the conversation in a coroutine and hands it to the callback on the main thread.
    fun getConversationById(context: Context, conversationId: Int, result: (STWConversation?) -> Unit) {
        // The lookup runs on the IO dispatcher so the blocking API call stays off the main thread;
        // only the callback is switched back to Main.
        CoroutineScope(Dispatchers.IO).launch {
            val conversation = STWMessagesApi.getConversationById(context, conversationId)
            // Callers can touch views in the callback because it is always invoked on the main
            // dispatcher.
            withContext(Dispatchers.Main) {
                result(conversation)
            }
        }
    }

    // Loads the conversation's draft in a coroutine and hands it to the callback on the main thread.
    fun getDraftMessageById(context: Context, conversationId: Int, result: (STWBaseMessage?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val message = STWMessagesApi.getDraftMessageByConversationId(context, conversationId)
            withContext(Dispatchers.Main) {
                result(message)
            }
        }
    }

    // Loads the message in a coroutine and hands it to the callback on the main thread.
    fun getMessageById(context: Context, messageId: Int, result: (STWBaseMessage?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val message = STWMessagesApi.getMessageByMessageId(context, messageId)
            withContext(Dispatchers.Main) {
                result(message)
            }
        }
    }

}
