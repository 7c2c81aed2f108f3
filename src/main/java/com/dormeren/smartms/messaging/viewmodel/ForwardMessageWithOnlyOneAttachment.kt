/*
 * Passes the selected messages and the email-intent callback unchanged to
 * MessageForwardUitl.shareMessages. The body matches the multiple-attachment variant, so the
 * one-attachment case gets no separate handling here.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import android.net.Uri
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.messaging.util.MessageForwardUitl

private suspend fun MessageActivityViewModel.forwardMessageWithOnlyOneAttachment(
    context: Context,
    selectedMessages: ArrayList<STWBaseMessage>,
    openEmailIntent: (String, String, ArrayList<Uri>) -> Unit
) {
    MessageForwardUitl.shareMessages(context, selectedMessages, openEmailIntent)

}
