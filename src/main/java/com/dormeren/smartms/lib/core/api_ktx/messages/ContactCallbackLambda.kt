/*
 * Runs one conversation lookup for a single contact and hands the result to a callback. The
 * context and contact are fixed at construction, and each call to invoke does one lookup.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import app.conversation.ConversationDataProvider
import kotlinx.coroutines.CoroutineScope

class ContactCallbackLambda : suspend (CoroutineScope) -> Unit {
    val onResult: Function1<Any?, Unit>
    val context: Context
    val contact: STWContact

    constructor(onResult: Function1<Any?, Unit>, context: Context, contact: STWContact) {
        this.onResult = onResult
        this.context = context
        this.contact = contact
    }

    /**
     * The scope argument is not used. Whatever getConversationBySingleContact returns goes untyped
     * to onResult, on the coroutine that calls invoke.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val conversation =
            ConversationDataProvider.getConversationBySingleContact(context, contact)
        onResult.invoke(conversation)
    }
}
