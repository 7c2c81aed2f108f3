/*
 * Integer codes 0 to 8 for an attachment's status, from initial through transfer to success,
 * failure or cancel; AttachmentMapper stores them as a Long.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.attachments

@Retention(AnnotationRetention.SOURCE)
annotation class AttachmentStatus {

    companion object {
        const val INITIAL = 0
        const val WAITING = 1
        const val TRANSFER = 2
        const val PENDING = 3
        const val FAILED = 4
        const val SUCCESS = 5
        const val NOT_AVAILABLE = 6
        const val INFECTED = 7
        const val CANCEL = 8
    }
}
