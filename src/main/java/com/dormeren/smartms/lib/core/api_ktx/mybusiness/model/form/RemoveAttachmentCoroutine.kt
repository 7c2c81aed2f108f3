/*
 * Deletes a file entry's uploaded data on the IO dispatcher under the target item's processUUID:
 * image, video and location entries go to AttachmentAndThumbDeleter keyed by fileName, and every
 * other media type to AttachmentDeleter keyed by fileAttachment.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.mybusiness.process.AttachmentAndThumbDeleter
import app.mybusiness.process.AttachmentDeleter

suspend fun FileDataItem.removeAttachmentCoroutine(target: UploadFileItem) {
    if (mediaType == FileDataItem.FileMediaType.TYPE_IMAGE.type || mediaType == FileDataItem.FileMediaType.TYPE_VIDEO.type || mediaType == FileDataItem.FileMediaType.TYPE_LOCATION.type) {
        // If the key for the chosen branch is null, nothing is deleted and the function returns
        // normally.
        fileName?.let {
            val context = SdkEnvironment.sdkState.context
            // target.processUUID must be non-null once the key exists; the !! throws otherwise,
            // before any deletion starts.
            val processUUID = target.processUUID!!
            withContext(Dispatchers.IO) {
                AttachmentAndThumbDeleter(
                    context,
                    processUUID,
                    it
                ).delete()
            }
        }
    } else {
        fileAttachment?.let {
            val context = SdkEnvironment.sdkState.context
            val processUUID = target.processUUID!!
            withContext(Dispatchers.IO) {
                AttachmentDeleter(
                    context,
                    processUUID,
                    it
                ).delete()
            }
        }
    }
}
