/*
 * Acts as a no-argument callback that deletes the given attachment's old thumbnail through
 * UploadFileWidget's static helper, whatever the selector value.
 */
package form.widget

import com.dormeren.smartms.lib.core.data.item.BaseAttachment

class AttachmentDeleteAction(
    private val widget: UploadFileWidget,
    private val attachment: BaseAttachment,
    private val selector: Int
) : () -> Unit {

    override fun invoke() {
        when (selector) {
            0 -> UploadFileWidget.deleteOldThumbnail(attachment)
            else -> UploadFileWidget.deleteOldThumbnail(attachment)
        }
        return Unit
    }
}
