/*
 * Picks an Attachment subtype for the given Uri from its MIME type, using FileUtil's lookup when
 * no type is supplied, and hands the result to sendMessage.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import android.net.Uri
import app.util.FileUtil
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment

internal class MediaPreviewSender(
    private val mimeType: String?,
    private val context: Context,
    private val attachmentUri: Uri,
    private val sendMessage: (Attachment?) -> Unit
) {
    suspend operator fun invoke() {
        val type = mimeType ?: FileUtil.getMimeType(context, attachmentUri)
        val attachment = when {
            type == null -> null
            // GIFs are checked before the wider image prefix so they become Gif rather than Image;
            // null or unmatched types still call sendMessage, with null.
            type.startsWith("image/gif") -> Attachment.Gif(attachmentUri)
            type.startsWith("video/") -> Attachment.Video(attachmentUri)
            type.startsWith("audio/") -> Attachment.Audio(attachmentUri)
            type.startsWith("image/") -> Attachment.Image(attachmentUri)
            else -> {
                null
            }
        }

        sendMessage(attachment)
    }
}
