/*
 * Adds an image attachment to a form's upload item. The file name must carry an extension; the
 * file is then uploaded through RoomCoroutineHelper under the item's processUUID. On success a
 * FileDataItem is built from the returned Uri, the caption, a MIME type derived from the extension
 * and the file size, and appended to the item before onDone runs. A missing extension or a failed
 * upload goes to onError, and a null processUUID skips the upload and both callbacks.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.net.Uri
import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.logger.Logger
import java.io.File
import app.media.FileUtils
import app.media.MimeTypes
import app.category.RoomCoroutineHelper

suspend fun addImageAttachmentCoroutine(
    fileName: String,
    onError: ((MyBusinessError) -> Unit)?,
    fileItem: UploadFileItem,
    context: Context,
    fileUri: File,
    captionText: String?,
    fileMediaType: FileDataItem.FileMediaType,
    onDone: (() -> Unit)?
) {
    // Only the part after the last dot is used, so "a.b.png" yields the extension "png".
    val fileExtension = if (fileName.isNotEmpty() && fileName.contains("."))
        fileName.substringAfterLast(".")
    else
        null

    // An empty extension also lands here, as in "photo.", where the part after the last dot is "".
    if (fileExtension.isNullOrEmpty()) {
        Logger.w(
            Pair.create("FileItem", "addImageAttachment"),
            "MY_BUSINESSWIDGET",
            "The file name does not contain extension"
        )

        onError?.invoke(MyBusinessError(1, "File name must contain the extension"))
        return
    }

    fileItem.processUUID?.also { itm ->
        val apiResult = RoomCoroutineHelper.uploadAttachment(
            context,
            itm,
            fileUri,
            fileName
        )
        if (apiResult is ApiResult.Success<*>) {
            // add file
            val fileDataItem = FileDataItem()
            fileDataItem.fileUri = apiResult.data as Uri?

            fileDataItem.fileAttachment = fileName
            // fileAttachment keeps the uploaded name while fileName holds the caption, which may
            // be null.
            fileDataItem.fileName = captionText
            fileDataItem.mimeType = MimeTypes.fromExtension(fileExtension)
            fileDataItem.mediaType = fileMediaType.type
            // Get file size
            fileDataItem.fileSize = FileUtils.getFileSize(context, fileDataItem.fileUri)

            fileItem.addFileToCurrentValue(fileDataItem)
            onDone?.invoke()
        } else if (apiResult is ApiResult.Error<*>)
            // A result that is neither Success nor Error triggers no callback.
            onError?.invoke(apiResult.error as MyBusinessError)
    }
}
