/*
 * Listener interface with loading and ready notifications for an attachment, which also takes
 * MessagingError failures through ErrorListener.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.callback

import com.dormeren.smartms.lib.core.api_ktx.ErrorListener
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError

interface AttachmentCallback : ErrorListener<MessagingError> {
    fun loading()

    fun ready()
}
