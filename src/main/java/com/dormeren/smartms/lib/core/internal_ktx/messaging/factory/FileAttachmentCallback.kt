/*
 * Copies the name, size and path from a seven-argument file callback into Ref holders shared with
 * the caller; the MIME type, thumbnail path, width and height it also receives are not stored.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging.factory

import kotlin.jvm.internal.Ref

class FileAttachmentCallback(
    private val attachmentFileName: Ref.ObjectRef<String?>,
    private val attachmentFileSize: Ref.LongRef,
    private val attachmentFilePath: Ref.ObjectRef<String>
) : Function7<String?, Long, String?, String, String?, Int, Int, Unit> {

    override fun invoke(
        fileName: String?,
        fileSize: Long,
        mimeType: String?,
        filePath: String,
        thumbnailPath: String?,
        width: Int,
        height: Int
    ) {
        attachmentFileName.element = fileName
        attachmentFileSize.element = fileSize
        attachmentFilePath.element = filePath
    }
}
