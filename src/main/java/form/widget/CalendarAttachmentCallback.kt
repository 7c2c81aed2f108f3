/*
 * Receives the outcome of loading a calendar attachment for an UploadFileWidget. On success the
 * attachment is saved on the widget as a calendar file. On failure the error is logged and a short
 * generic toast is shown. Both paths close the widget's progress dialog.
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

class CalendarAttachmentCallback(private val widget: UploadFileWidget) : IAttachmentLoaderCallback {

    override fun onComplete(attachment: BaseAttachment) {
        val type = FileDataItem.FileMediaType.TYPE_CALENDAR
        // The attachment is saved before the progress dialog closes, so the dialog stays up until
        // the widget holds the attachment.
        widget.saveAttachment(attachment, type)
        widget.dismissProgressDialog()
    }

    override fun onError(error: MessagingError) {
        widget.dismissProgressDialog()
        LogHelper.logValue(
            "Error while loading event: ",
            error.message,
            STWLoggerHelper.LOGGER,
            Pair.create("UploadFileWidget", "onError"),
            "MY_BUSINESSWIDGET"
        )
        Toast.makeText(widget.context, R.string.error_adding_files, Toast.LENGTH_SHORT).show()
    }
}
