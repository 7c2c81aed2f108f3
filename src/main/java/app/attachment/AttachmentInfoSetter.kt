/*
 * A seven-argument callback that copies the attachment details it receives into shared reference
 * cells, so any code holding the same cells can read them after the callback has run.
 */
package app.attachment

import kotlin.jvm.internal.Ref

class AttachmentInfoSetter(
    private val attachmentFileName: Ref.ObjectRef<String?>,
    private val attachmentFileSize: Ref.LongRef,
    private val attachmentMimeType: Ref.ObjectRef<String?>,
    private val attachmentFilePath: Ref.ObjectRef<String>,
    private val attachmentThumbnailFilePath: Ref.ObjectRef<String?>
): Function7<String?, Long, String?, String, String?, String?, String?, Unit> {
    override fun invoke(
        fileName: String?,
        fileSize: Long,
        mimeType: String?,
        filePath: String,
        thumbnailFilePath: String?,
        bigThumbnailFilePath: String?,
        descritpion: String?
    ) {
        // Each call overwrites all five cells, so a later call replaces every value from an
        // earlier one, and a null argument replaces any earlier value with null.
        attachmentFileName.element = fileName
        attachmentFileSize.element = fileSize
        attachmentMimeType.element = mimeType
        attachmentFilePath.element = filePath
        attachmentThumbnailFilePath.element = thumbnailFilePath
    }
}
