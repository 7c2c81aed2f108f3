package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.net.Uri
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.media.MimeTypes
import app.media.CommonUtil
import app.mybusiness.process.AddProcessAttachment

/**
 * Upload a calendar (.ics) file to the process. When the upload is successful,
 * a [FileDataItem] will be created, and added to the [UploadFileItem.getCurrentValue].
 * Also notifies the caller via the given callbacks.
 *
 * @receiver the upload file item that the file belongs to; nothing is done when it
 * is not assigned to a process.
 * @param context Context to be used when uploading the file.
 * @param contentFile the file to upload.
 * @param fileName name of the file, used as both the attachment name and the file name.
 * @param eventSummary summary will be added to the [FileDataItem.getEventSummary]
 * @param eventStart the start date of the event [FileDataItem.getEventStartDate]
 * @param onSuccess callback to be executed when upload was successful.
 * @param onError callback to be executed when upload failed.
 */
suspend fun UploadFileItem.uploadCalendarFile(context: Context,
                                              contentFile: File,
                                              fileName: String,
                                              eventSummary: String?,
                                              eventStart: String,
                                              onSuccess: (() -> Unit)?,
                                              onError: ((error: MyBusinessError) -> Unit)?) {

    // no process assigned, nothing to upload to
    val processUUID = this.processUUID ?: return

    // upload the file
    val result = withContext(Dispatchers.IO) { AddProcessAttachment(fileName,
            context, processUUID, contentFile, fileName)() }

    // now check if it was a success, or an error
    if (result is ApiResult.Success<*>) {
        // Keep this block after the upload check: a FileDataItem is built and added to the current
        // value only when the upload succeeds.
        val fileDataItem = FileDataItem().apply {
            fileUri = result.data as Uri?
            fileAttachment = fileName
            this.fileName = fileName
            // The MIME type always comes from the fixed "ics" extension, never from fileName, so
            // any name gets the calendar type.
            mimeType = MimeTypes.getMimeType("ics")
            mediaType = FileDataItem.FileMediaType.TYPE_CALENDAR.type
            // This reads fileUri, so it must stay after the fileUri assignment above. A null URI
            // leaves the calendar model null.
            calendarEventModel = fileUri?.let { CommonUtil.getCalendarEventFromUri(it) }
            // The explicit this is required because the parameters have the same names as these
            // properties. Without it, the name would resolve to the parameter, not the property.
            this.eventSummary = eventSummary
            this.eventStartDate = eventStart
        }

        // add to current value
        addFileToCurrentValue(fileDataItem)

        // notify caller about success
        onSuccess?.invoke()

        // otherwise, notify caller of error
    } else if (result is ApiResult.Error<*>) onError?.invoke(result.error as MyBusinessError)
}
