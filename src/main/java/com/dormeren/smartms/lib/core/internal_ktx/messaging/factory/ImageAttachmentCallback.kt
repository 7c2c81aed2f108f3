/*
 * Copies the name, size, MIME type, path and thumbnail path from a seven-argument callback into
 * Ref holders the caller also holds and reads later; width and height are received but not kept.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging.factory

import kotlin.jvm.internal.Ref

class ImageAttachmentCallback(
    private val attachmentFileName: Ref.ObjectRef<String?>,
    private val attachmentFileSize: Ref.LongRef,
    private val attachmentMimeType: Ref.ObjectRef<String?>,
    private val attachmentFilePath: Ref.ObjectRef<String>,
    private val attachmentThumbnailFilePath: Ref.ObjectRef<String?>
) : Function7<String?, Long, String?, String, String?, Int, Int, Unit> {
    override fun invoke(
        fileName: String?,
        fileSize: Long,
        mimeType: String?,
        filePath: String,
        thumbnailFilePath: String?,
        width: Int,
        height: Int
    ) {
        attachmentFileName.element = fileName
        attachmentFileSize.element = fileSize
        attachmentMimeType.element = mimeType
        attachmentFilePath.element = filePath
        // A null thumbnail path is stored as is and replaces any earlier value in the holder.
        attachmentThumbnailFilePath.element = thumbnailFilePath
    }
}
