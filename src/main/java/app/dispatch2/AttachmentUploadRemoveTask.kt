package app.dispatch2

import com.dormeren.smartms.lib.core.data.item.AttachmentUpload
import com.dormeren.smartms.lib.core.data.provider.AttachmentUploadProvider

/**
 * Removes the started upload from the pending uploads of AttachmentUploadProvider. (Kind 2 of
 * ViewActionTask.)
 */
class AttachmentUploadRemoveTask(@JvmField val upload: AttachmentUpload) : () -> Any? {

    override fun invoke(): Any? = run {
        AttachmentUploadProvider.getInstance().deleteAttachmentById(upload.id)
        Unit
    }
}
