/*
 * Uploads a media file and then its thumbnail through RoomCoroutineHelper.uploadAttachment under
 * the owning item's processUUID, and only when both uploads succeed appends a FileDataItem built
 * from the two returned values to the current value. The extension check runs first and stops
 * everything before any upload. Failures reach the caller through onError, except a missing
 * processUUID, which returns with no callback at all.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.logger.Logger
import app.audio3.DbUtil
import logging.LogHelper
import app.media.MimeTypes
import app.category.RoomCoroutineHelper
import java.io.File

/**
 * Upload a file with its thumbnail to the attachment server and add it to the UploadFileItem
 * The [fullFileName] must contain an extension, while the [displayedName] is stored as the file name of the item.
 */
suspend fun UploadFileItem.addMediaAttachmentWithThumbnail(
    context: Context,
    fullFileName: String,
    displayedName: String,
    uploadFile: File,
    thumbnail: File,
    mediaType: FileDataItem.FileMediaType,
    onError: ((MyBusinessError) -> Unit)?,
    onSuccess: (() -> Unit)?
) {
    // Only the text after the last dot is used, so "clip.final.mp4" yields "mp4".
    val extension =
        if (fullFileName.isNotEmpty() && fullFileName.contains(".")) {
            val split = fullFileName.split(".")
            LogHelper.withPrefix(split.last(), ".")
        } else {
            null
        }

    // A name without a dot gives null here, so it is rejected with error code 1 before any network
    // call is made.
    if (extension.isNullOrEmpty()) {
        Logger.w(
            Pair.create("FileItem", "addMediaAttachmentWithThumbnail"),
            "MY_BUSINESSWIDGET",
            "The file name does not contain extension"
        )
        onError?.invoke(
            MyBusinessError(
                1,
                "File name must contain the extension"
            )
        )
        return
    }

    // Without a processUUID the function returns quietly: neither onError nor onSuccess runs, so a
    // caller waiting on a callback gets none.
    val processUUID = this.processUUID ?: return

    // The main file is uploaded first and the thumbnail is sent only after this succeeds, so a
    // failed main upload never uploads a thumbnail.
    val attachmentResult = RoomCoroutineHelper.uploadAttachment(
        context,
        processUUID,
        uploadFile,
        fullFileName
    )

    when (attachmentResult) {
        is ApiResult.Success<*> -> {
            //upload thumbnail
            val fullAttachmentName = attachmentResult.data
            // The thumbnail's upload name comes from fullFileName passed through
            // DbUtil.toSafeFileName, not from the thumbnail file's own name.
            val thumbResult = RoomCoroutineHelper.uploadAttachment(
                context,
                processUUID,
                thumbnail,
                DbUtil.toSafeFileName(fullFileName)
            )

            when (thumbResult) {
                is ApiResult.Success<*> -> {
                    // Reached only when both uploads succeed; if the thumbnail upload fails, the
                    // main file stays uploaded on the server but no item is added here.
                    addFileToCurrentValue(FileDataItem().apply {
                        fileUri = fullAttachmentName
                        this.thumbnailUri = thumbResult.data
                        this.fileAttachment = fullFileName
                        this.fileName = displayedName
                        // The MIME type is looked up from the extension computed at the top, not
                        // from the file contents.
                        mimeType = MimeTypes.getMimeType(extension)
                        this.mediaType = mediaType.type
                    })
                    onSuccess?.invoke()
                }
                is ApiResult.Error<*> -> {
                    // The error is cast, so any ApiResult.Error returned here must carry a
                    // MyBusinessError.
                    onError?.invoke(thumbResult.error as MyBusinessError)
                }
            }
        }
        is ApiResult.Error<*> -> {
            onError?.invoke(attachmentResult.error as MyBusinessError)
        }
    }
}
