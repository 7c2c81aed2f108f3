/*
 * Forwards the selected messages by passing them and the email-intent callback straight to
 * MessageForwardUitl.shareMessages, with nothing added here.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import android.net.Uri
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.messaging.util.MessageForwardUitl

/**
 * Being private, it can be called only from within this file.
 */
private suspend fun MessageActivityViewModel.forwardMessageWithMultipleAttachment(
    context: Context,
    selectedMessages: ArrayList<STWBaseMessage>,
    openEmailIntent: (String, String, ArrayList<Uri>) -> Unit
) {
    MessageForwardUitl.shareMessages(context, selectedMessages, openEmailIntent)

}
