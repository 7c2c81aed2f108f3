/*
 * Deletes the file at the path held in a shared Ref, reading the path at call time, not
 * construction.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging.factory

import app.media.FileUtilImpl
import kotlin.jvm.internal.Ref

internal class VideoAttachmentBigThumbnailDeleter(
    private val attachmentBigThumbnailFilePath: Ref.ObjectRef<String?>
) : Function0<Unit> {

    override fun invoke() {
        FileUtilImpl.deleteFile(attachmentBigThumbnailFilePath.element)
    }
}
