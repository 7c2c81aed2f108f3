/*
 * Handles the result of loading a picked image for an UploadFileWidget. Success saves the
 * attachment typed as an image and then dismisses the progress dialog. Failure logs the message,
 * dismisses the dialog and picks a toast from the error code.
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

class ImageAttachmentCallback(private val widget: UploadFileWidget) : IAttachmentLoaderCallback {

    override fun onComplete(attachment: BaseAttachment) {
        val type = FileDataItem.FileMediaType.TYPE_IMAGE
        // The type is fixed to image without checking the attachment's own type code.
        widget.saveAttachment(attachment, type)
        widget.dismissProgressDialog()
    }

    override fun onError(error: MessagingError) {
        LogHelper.logValue(
            "Error while loading image: ",
            error.message,
            STWLoggerHelper.LOGGER,
            Pair.create("UploadFileWidget", "onError"),
            "MY_BUSINESSWIDGET"
        )
        widget.dismissProgressDialog()
        // 27: attachment size limit reached
        if (error.code == 27) {
            // Code 27 gets a warning log and the size-specific toast, while any other code gets an
            // error log and the generic toast. Exactly one toast is shown per failure.
            STWLoggerHelper.LOGGER.w(Pair.create("UploadFileWidget", "onError"), "MY_BUSINESS", "File size limit reached")
            Toast.makeText(widget.context, R.string.error_adding_files_size, Toast.LENGTH_SHORT).show()
        } else {
            STWLoggerHelper.LOGGER.e(
                Pair.create("UploadFileWidget", "onError"),
                "MY_BUSINESSWIDGET",
                "Attachment error : the selected file appears to be unsupported or corrupted"
            )
            Toast.makeText(widget.context, R.string.error_adding_files, Toast.LENGTH_SHORT).show()
        }
    }
}
