/*
 * Looks up the conversation for one contact through STWMessagesApi and passes the result, which
 * may be null, to the given callback.
 */
package com.dormeren.smartms.ui.viewmodel

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getConversationBySingleContact(
    context: Context,
    contact: STWContact,
    completion: (STWConversation?) -> Unit
) {
    with(
        STWMessagesApi.getConversationBySingleContact(context, contact)
    ) {
        // The lookup runs on the caller's dispatcher, and only the completion call is switched to
        // Dispatchers.Main.
        withContext(Dispatchers.Main) {
            completion(this@with)
        }
    }


}
