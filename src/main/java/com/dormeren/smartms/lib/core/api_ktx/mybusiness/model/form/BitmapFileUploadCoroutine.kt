/*
 * Saves a bitmap as a PNG attachment of the item's process, then stores the saved file as the
 * item's only value and reports the outcome through optional callbacks. The attachment call runs
 * on Dispatchers.IO, and the result is handled on the caller's context once withContext returns.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.mybusiness.process.AddProcessImageAttachment
import java.util.UUID

/**
 * If the item has no processUUID, the function returns at once and calls neither callback. A
 * random UUID plus ".png" serves as both the stored attachment name and the display name.
 */
suspend fun BitmapFileUploadCoroutine(
        item: UploadFileItem,
        context: Context,
        bitmap: Bitmap,
        onSuccess: (() -> Unit)?,
        onError: ((MyBusinessError) -> Unit)?
) {
    // Fetch ProcessUUID
    val processUUID = item.processUUID ?: return
    // Generate a random attachment file name
    val filename = "${UUID.randomUUID()}.png"
    withContext(Dispatchers.IO) {
        AddProcessImageAttachment(
                context = context,
                processUuid = processUUID,
                bitmap = bitmap,
                fileName = filename
        )()
    }.also { result ->
        if (result is ApiResult.Success<*>) {
            // Create FileDataItem object from the saved file
            val fileItem = arrayOf(
                    FileDataItem().also {
                        // The success payload is read as the saved file's Uri, and null is
                        // allowed.
                        it.fileUri = result.data as Uri?
                        it.fileAttachment = filename
                        it.fileName = filename
                        it.mimeType = "image/png"
                        it.mediaType = "image"
                    }
            )
            // This replaces the item's current value with a one-element list holding only the new
            // file.
            item.updateCurrentValue(ArrayList(fileItem.toList()))

            // onSuccess runs only after the item has been updated.
            onSuccess?.invoke()
        } else if (result is ApiResult.Error<*>) {
            // A result that is neither Success nor Error leaves the item unchanged and calls no
            // callback.
            onError?.invoke(result.error as MyBusinessError)
        }
    }
}
