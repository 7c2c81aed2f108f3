/*
 * Wraps a Context as a function that takes a message id string, forwards it to handleMessageUpdate
 * and returns that call's result.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import android.content.Context
import manager.MessageSenderProvider

internal class ContextMessageSenderTrigger(private val context: Context) : (String) -> Any? {

    override fun invoke(messageId: String): Any? {
        return MessageSenderProvider.getInstance().handleMessageUpdate(context, messageId)
    }

}
