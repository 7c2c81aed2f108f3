package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import android.content.Intent
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import com.dormeren.smartms.messaging.util.AttachmentUtilKt

/**
 * @param data The intent data holding the calendar event.
 * @param updateUi [Function1] [Attachment] attachment to be displayed on sending.
 */
suspend fun BaseMessagingViewModel.retrieveCalendarCoroutine(
    data: Intent?, updateUi: (Attachment?) -> Unit, context: Context
) {
    // An event model carried directly in the intent wins. The uri is parsed only when none is
    // found, and that uri may itself be null.
    val calendar = (AttachmentUtilKt.retrieveLocalCalendarEventModel(data) ?: AttachmentUtilKt.retrieveCalendarFromUri(
        context, AttachmentUtilKt.retrieveUriFromData(data)
    ))
    // The callback is invoked even when no calendar was found, so it must accept null.
    updateUi(calendar)
}
