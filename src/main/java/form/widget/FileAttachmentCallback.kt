/*
 * Handles the result of loading an arbitrary picked file for an UploadFileWidget. On success the
 * media type is chosen from the attachment's own type code before saving. On failure the progress
 * dialog is dismissed, the message is logged and the toast is chosen by error code: code 27 gets a
 * size-specific message and every other code a generic one.
 */
package form.widget

import com.dormeren.smartms.R

import android.util.Pair
import android.widget.Toast
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.messaging.IAttachmentLoaderCallback
import com.dormeren.smartms.lib.core.api.messaging.MessagingError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FileDataItem
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import logging.LogHelper

class FileAttachmentCallback(private val widget: UploadFileWidget) : IAttachmentLoaderCallback {

    override fun onComplete(attachment: BaseAttachment) {
        // The type starts as a plain file and is overridden for only two codes: attachmentType 1
        // is saved as an image and 5 as a contact. Any other value, for example 3, stays
        // TYPE_FILE.
        var fileType = FileDataItem.FileMediaType.TYPE_FILE
        when (attachment.attachmentType()) {
            1 -> fileType = FileDataItem.FileMediaType.TYPE_IMAGE
            5 -> fileType = FileDataItem.FileMediaType.TYPE_CONTACT
        }
        widget.saveAttachment(attachment, fileType)
        widget.dismissProgressDialog()
    }

    override fun onError(error: MessagingError) {
        widget.dismissProgressDialog()
        LogHelper.logValue(
            "Error while loading file: ",
            error.message,
            STWLoggerHelper.LOGGER,
            Pair.create("UploadFileWidget", "onError"),
            "MY_BUSINESSWIDGET"
        )
        // 27: attachment size limit reached
        if (error.code == 27) {
            STWLoggerHelper.LOGGER.w(Pair.create("UploadFileWidget", "onError"), "MY_BUSINESS", "File size limit reached")
            Toast.makeText(widget.context, R.string.error_adding_files_size, Toast.LENGTH_SHORT).show()
        } else {
            // Every error code other than 27 is logged as an unsupported or corrupted file and
            // shown with the generic toast.
            STWLoggerHelper.LOGGER.e(
                Pair.create("UploadFileWidget", "onError"),
                "MY_BUSINESSWIDGET",
                "Attachment error : the selected file appears to be unsupported or corrupted"
            )
            Toast.makeText(widget.context, R.string.error_adding_files, Toast.LENGTH_SHORT).show()
        }
    }
}
