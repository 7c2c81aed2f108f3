/*
 * A callback that records a received attachment's name, size, MIME type, path and both thumbnail
 * paths into shared reference cells, for callers that need the thumbnails as well as the file
 * details.
 */
package app.attachment

import kotlin.jvm.internal.Ref

class ThumbnailAttachmentSetter(
    private val attachmentFileName: Ref.ObjectRef<String?>,
    private val attachmentFileSize: Ref.LongRef,
    private val attachmentMimeType: Ref.ObjectRef<String?>,
    private val attachmentFilePath: Ref.ObjectRef<String>,
    private val attachmentThumbnailFilePath: Ref.ObjectRef<String?>,
    private val attachmentBigThumbnailFilePath: Ref.ObjectRef<String?>
): Function7<String?, Long, String?, String, String?, String?, String?, Unit> {
    override fun invoke(
        fileName: String?, fileSize: Long, mimeType: String?, filePath: String, thumbnailFilePath: String?, bigThumbnailFilePath: String?,sendingTranslatedText: String?
    ) {
        attachmentFileName.element = fileName
        attachmentFileSize.element = fileSize
        attachmentMimeType.element = mimeType
        attachmentFilePath.element = filePath
        // Either thumbnail path may be null, and a null replaces any path left from an earlier
        // call; all six cells are overwritten on each call.
        attachmentThumbnailFilePath.element = thumbnailFilePath
        attachmentBigThumbnailFilePath.element = bigThumbnailFilePath
    }

}
