/*
 * Cleans up a pending attachment held in a shared reference cell: it deletes the file at the
 * stored path when isFilePath is set, and otherwise cancels the job it holds if that job is still
 * active.
 */
package app.attachment

import app.media.FileUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

class AttachmentCleanupTask(
    private val isFilePath: Boolean,
    private val pendingAttachment: Ref.ObjectRef<*>
) : Function0<Unit> {
    override fun invoke() {
        when {
            isFilePath ->
                FileUtils.deleteFileByPath(pendingAttachment.element as String?)
            (pendingAttachment.element as Job?)?.isActive == true -> {
                (pendingAttachment.element as Job?)?.cancel()
            }
        }
    }

}
