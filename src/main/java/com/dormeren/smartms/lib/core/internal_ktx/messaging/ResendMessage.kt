/*
 * Passes a message to the repository for resending; completion goes to the callback and progress
 * to progressChanged, with no dispatcher switch here.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import android.content.Context

import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback

import model.Message
import app.messaging2.MessagingRepository2

suspend fun resendMessage(context: Context, message: Message, completionCallback: CompletionCallback, progressChanged: (key: Int, index: Int, progress: Int) -> Unit) {
    MessagingRepository2.resend(context, message, completionCallback, progressChanged)
}
