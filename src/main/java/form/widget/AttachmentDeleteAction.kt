package form.widget

import com.dormeren.smartms.lib.core.data.item.BaseAttachment

/**
 * The selector has no effect, because both branches delete the old thumbnail.
 */
class AttachmentDeleteAction(
    private val widget: UploadFileWidget,
    private val attachment: BaseAttachment,
    private val selector: Int
) : () -> Any? {

    override fun invoke(): Any? {
        when (selector) {
            0 -> UploadFileWidget.deleteOldThumbnail(attachment)
            else -> UploadFileWidget.deleteOldThumbnail(attachment)
        }
        return Unit
    }
}
