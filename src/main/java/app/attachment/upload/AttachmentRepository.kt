/*
 * A no-argument factory whose kind decides what to produce for sessionId. Kinds 0 and 2 look the
 * id up as a process attachment, write attachment_status 3 when it exists and return the item.
 * Kind 1 writes status 4 and returns the parent process found by the attachment's processUUID.
 * When no attachment has that id, these kinds return null and write nothing. The remaining kinds
 * touch no storage and only wrap sessionId in view or paging objects.
 */
package app.attachment.upload

import android.content.ContentValues
import app.config3.PageFetcherSource
import app.contacts5.CanHideView
import app.contacts5.DirectoryContactsFetcher
import app.contacts5.NavigateUp
import app.contacts8.DirectoryContactsLoader
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem
import com.dormeren.smartms.lib.core.data.item.ProcessItem
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper
import com.dormeren.smartms.lib.core.data.provider.ProcessAttachmentDataProvider

class AttachmentRepository(
    private val sessionId: String,
    private val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val attachmentProvider = ProcessAttachmentDataProvider.getInstance()
                val attachmentItem: ProcessAttachmentItem? =
                    attachmentProvider.getProcessAttachmentById(sessionId)
                if (attachmentItem != null) {
                    val attachment = ContentValues()
                    attachment.put("attachment_status", 3)
                    ProcessAttachmentDataProvider.getInstance().updateAttachment(attachmentItem, attachment)
                }
                attachmentItem
            }
            1 -> {
                // The status update happens before the process lookup, so it stays written
                // whatever getProcessByUuid returns.
                var processItem: ProcessItem? = null
                val attachmentProvider = ProcessAttachmentDataProvider.getInstance()
                val attachmentItem: ProcessAttachmentItem? =
                    attachmentProvider.getProcessAttachmentById(sessionId)
                if (attachmentItem != null) {
                    val attachment = ContentValues()
                    attachment.put("attachment_status", 4)
                    ProcessAttachmentDataProvider.getInstance().updateAttachment(attachmentItem, attachment)
                    processItem = NotificationHelper.getInstance().getProcessByUuid(attachmentItem.processUUID)
                }
                processItem
            }
            // Same steps and result as kind 0.
            2 -> {
                val attachmentProvider = ProcessAttachmentDataProvider.getInstance()
                val attachmentItem: ProcessAttachmentItem? =
                    attachmentProvider.getProcessAttachmentById(sessionId)
                if (attachmentItem != null) {
                    val attachment = ContentValues()
                    attachment.put("attachment_status", 3)
                    ProcessAttachmentDataProvider.getInstance().updateAttachment(attachmentItem, attachment)
                }
                attachmentItem
            }
            4 -> {
                NavigateUp(sessionId)
            }
            5 -> {
                CanHideView(sessionId)
            }
            6 -> {
                // Each fetch(offset, limit) builds a new DirectoryContactsFetcher, whereas the
                // default branch gives PageFetcherSource one DirectoryContactsLoader instance.
                PageFetcherSource { offset, limit -> DirectoryContactsFetcher(sessionId).fetch(offset, limit) }
            }
            else -> {
                // Reached by kind 3 and by any kind outside 0 to 6.
                PageFetcherSource(DirectoryContactsLoader(sessionId))
            }
        }
    }
}
