/*
 * Gathers three quota event-type strings, two for limits reached and one for received cloud
 * storage, on a runtime-retained annotation.
 */
package com.dormeren.smartms.lib.core.api_ktx.account.events

@Retention(AnnotationRetention.RUNTIME)
annotation class QuotaStatusChangedEventType {
    companion object {
        /**
         * Unlike the account event strings, these start with "quota." rather than "account.".
         */
        const val QUOTA_STATUS_ATTACHMENT_REACHED = "quota.status.attachment.reached"
        const val QUOTA_STATUS_CLOUD_STORAGE_REACHED = "quota.status.cloud.storage.reached"
        const val QUOTA_STATUS_CLOUD_STORAGE_RECEIVED = "quota.status.cloud.storage.received"
    }
}
