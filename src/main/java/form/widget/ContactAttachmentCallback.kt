/*
 * Receives the outcome of loading a contact attachment for an UploadFileWidget. Success stores the
 * attachment on the widget typed as a contact. Failure logs the message and shows the generic
 * add-files error toast. The widget's progress dialog is dismissed on either path.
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

class ContactAttachmentCallback(private val widget: UploadFileWidget) : IAttachmentLoaderCallback {

    override fun onComplete(attachment: BaseAttachment) {
        val type = FileDataItem.FileMediaType.TYPE_CONTACT
        widget.saveAttachment(attachment, type)
        widget.dismissProgressDialog()
    }

    override fun onError(error: MessagingError) {
        // The dialog is dismissed first, so it is gone before the toast appears. Every error,
        // whatever its code, gets the same generic message.
        widget.dismissProgressDialog()
        LogHelper.logValue(
            "Error while loading Vcard: ",
            error.message,
            STWLoggerHelper.LOGGER,
            Pair.create("UploadFileWidget", "onError"),
            "MY_BUSINESSWIDGET"
        )
        Toast.makeText(widget.context, R.string.error_adding_files, Toast.LENGTH_SHORT).show()
    }
}
