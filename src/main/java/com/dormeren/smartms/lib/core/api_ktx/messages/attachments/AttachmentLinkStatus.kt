/*
 * Integer codes for whether an attachment link's download has started or finished.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.attachments

@Retention(AnnotationRetention.SOURCE)
annotation class AttachmentLinkStatus {
    companion object {
        const val DOWNLOAD_NOT_STARTED = 0
        const val DOWNLOAD_FINISHED = 1
    }

}
