/*
 * Has the same seven-argument callback shape, but records only the name, size and path into shared
 * reference cells, so whoever holds the cells sees the values from the latest call.
 */
package app.attachment

import kotlin.jvm.internal.Ref

class FileAttachmentSetter(
    private val attachmentFileName: Ref.ObjectRef<String?>,
    private val attachmentFileSize: Ref.LongRef,
    private val attachmentFilePath: Ref.ObjectRef<String>
): Function7<String?, Long, String?, String, String?, String?, String?, Unit> {
    override fun invoke(
        fileName: String?,
        fileSize: Long,
        mimeType: String?,
        filePath: String,
        thumbnailFilePath: String?,
        bigThumbnailFilePath: String?,
        sendingTranslatedText: String?
    ) {
        // The name may be null, and a null replaces the earlier name.
        attachmentFileName.element = fileName
        attachmentFileSize.element = fileSize
        attachmentFilePath.element = filePath
    }

}
