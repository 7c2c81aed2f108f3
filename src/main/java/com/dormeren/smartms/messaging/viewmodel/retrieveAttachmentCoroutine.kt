package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import com.dormeren.smartms.messaging.util.AttachmentUtilKt
import app.util.FileUtil

/**
 * @param data the intent result from choosing an attachment
 * @param context the current context
 * @param openMediaPreview [Function1] [Uri] uri of media attachments to be displayed before sending for preview.
 * @param updateUi [Function1] [Attachment] attachment to be displayed on sending.
 * @param contactPermissionRequired [Function0] permission for contacts attachment is required.
 */
suspend fun BaseMessagingViewModel.retrieveAttachmentCoroutine(
    data: Intent?,
    context: Context,
    openMediaPreview: (Uri) -> Unit,
    updateUi: (Attachment?) -> Unit,
    contactPermissionRequired: () -> Unit,
) {
    val uri = AttachmentUtilKt.retrieveUriFromData(data)
    STWLoggerHelper.LOGGER.d(
        Pair.create(
            "BaseMessagingViewModel", "retrieveAttachmentFromData"
        ), "MESSAGE", "get Attachment from uri = $uri"
    )
    // A null uri ends the call silently; neither callback runs.
    if (uri != null) {
        // Falls back to resolving the type from the uri when the intent carries none
        val type = data?.type ?: FileUtil.getMimeType(context, uri)
        STWLoggerHelper.LOGGER.d(
            Pair.create("BaseMessagingViewModel", "retrieveAttachmentFromData"),
            "MESSAGE",
            "attachment type = $type"
        )
        // GIFs, other images and videos all open the preview first. Any other type, or a type that
        // could not be resolved, takes the generic attachment path.
        if (type != null && (
                    type.startsWith("image/gif")
                            || type.startsWith("image/")
                            || type.startsWith("video/")
                    )
        ) {
            openMediaPreview(uri)
        } else {
            // The type may still be null here and is passed on unchanged. A contacts attachment
            // can trigger the permission callback instead of updating the UI.
            retrieveOtherAttachmentFromUri(
                context,
                uri,
                type,
                updateUi,
                contactPermissionRequired = { contactPermissionRequired() }
            )
        }
    }
}
