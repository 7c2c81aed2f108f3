/*
 * Integer codes for an attachment's transfer direction: 0 for upload, 1 for download.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.attachments

@Retention(AnnotationRetention.SOURCE)
annotation class AttachmentTransferTypes {
    companion object {
        const val UPLOAD = 0
        const val DOWNLOAD = 1
    }
}
