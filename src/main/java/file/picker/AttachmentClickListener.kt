/*
 * Routes a tap on one of the attachment buttons to the matching pick action on the widget that the
 * FilePickerView holds. Each listener is built with a fixed index, and every tap first logs which
 * button was pressed. If the view's clickListener is set, the listener casts it to
 * UploadFileWidget and calls the picker for that index. When clickListener is null, only the log
 * entry is written.
 */
package file.picker

import android.util.Pair
import android.view.View
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.mybusiness.form.widget.file.FilePickerView
import form.widget.UploadFileWidget

class AttachmentClickListener(val view: FilePickerView, val index: Int): View.OnClickListener{

    override fun onClick(v: View?) {
        // Index 0 is image, 1 video, 2 location, 3 document and 4 contact. Any other value,
        // including negative ones or anything above 4, falls through to the calendar event picker.
        when (index) {
            0 -> {
                // Every branch logs the same tag pair and category, so only the message text tells
                // the buttons apart in the log.
                STWLoggerHelper.LOGGER.i(
                    Pair(
                        "UploadFileAttachmentView",
                        "initEvent"
                    ), "MY_BUSINESSWIDGET", "Image Button attachment is pressed"
                )
                // Null skips the call without error. A non-null listener that is not an
                // UploadFileWidget throws ClassCastException here, and the same holds in every
                // branch below.
                view.clickListener?.let { (it as UploadFileWidget).pickImage() }
            }
            1 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair(
                        "UploadFileAttachmentView",
                        "initEvent"
                    ), "MY_BUSINESSWIDGET", "Video Button attachment is pressed"
                )
                view.clickListener?.let { (it as UploadFileWidget).pickVideo() }
            }
            2 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair(
                        "UploadFileAttachmentView",
                        "initEvent"
                    ), "MY_BUSINESSWIDGET", "Map Button attachment is pressed"
                )
                view.clickListener?.let { (it as UploadFileWidget).pickLocation() }
            }
            3 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair(
                        "UploadFileAttachmentView",
                        "initEvent"
                    ), "MY_BUSINESSWIDGET", "File Button attachment is pressed"
                )
                view.clickListener?.let { (it as UploadFileWidget).pickDocument() }
            }
            4 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair(
                        "UploadFileAttachmentView",
                        "initEvent"
                    ), "MY_BUSINESSWIDGET", "Contact Button attachment is pressed"
                )
                view.clickListener?.let { (it as UploadFileWidget).pickContact() }
            }
            else -> {
                STWLoggerHelper.LOGGER.i(
                    Pair(
                        "UploadFileAttachmentView",
                        "initEvent"
                    ), "MY_BUSINESSWIDGET", "Calender Button attachment is pressed"
                )
                view.clickListener?.let { (it as UploadFileWidget).pickCalendarEvent() }
            }
        }
    }
}
