/*
 * Integer codes for why an attachment was removed, stored by AttachmentMapper as a Long; 0 means
 * no reason.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.attachments

@Retention(AnnotationRetention.SOURCE)
annotation class AttachmentRemovedReason {
    companion object {
        const val NO_REASON = 0
        const val REMOVED_BECAUSE_OF_QUOTA = 1
        const val REMOVED_BY_USER = 2
        const val REMOVED_BY_AUTO_DELETION_FROM_DISK = 3
    }
}
