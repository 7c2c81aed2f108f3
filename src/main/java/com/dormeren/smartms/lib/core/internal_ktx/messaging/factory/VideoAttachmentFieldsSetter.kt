/*
 * Copies the fields of a video attachment callback into caller-owned Ref holders, so the values
 * outlive the call and can be read afterwards.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging.factory

import kotlin.jvm.internal.Ref

internal class VideoAttachmentFieldsSetter(
    private val attachmentFileName: Ref.ObjectRef<String?>,
    private val attachmentFileSize: Ref.LongRef,
    private val attachmentMimeType: Ref.ObjectRef<String?>,
    private val attachmentFilePath: Ref.ObjectRef<String?>,
    private val attachmentThumbnailFilePath: Ref.ObjectRef<String?>,
    private val attachmentBigThumbnailFilePath: Ref.ObjectRef<String?>
) : Function7<String?, Long, String?, String, String?, String?, Long, Unit> {

    // The duration argument is not kept.
    override fun invoke(
        fileName: String?, fileSize: Long, mimeType: String?, filePath: String,
        thumbnailFilePath: String?, videoBigThumbnailPath: String?, fileDuration: Long
    ) {
        attachmentFileName.element = fileName
        attachmentFileSize.element = fileSize
        attachmentMimeType.element = mimeType
        // filePath is non-null in the signature, unlike the other paths, so this holder always
        // holds a String after a call.
        attachmentFilePath.element = filePath
        attachmentThumbnailFilePath.element = thumbnailFilePath
        // Each call overwrites every holder, so only the last callback's values remain.
        attachmentBigThumbnailFilePath.element = videoBigThumbnailPath
    }
}
