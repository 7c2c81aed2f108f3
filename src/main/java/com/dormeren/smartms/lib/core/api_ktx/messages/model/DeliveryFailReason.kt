package com.dormeren.smartms.lib.core.api_ktx.messages.model

import androidx.annotation.StringDef

/**
 * Each value is the same text as its name. Because these are strings, matching is exact and
 * case-sensitive, so changing a value changes which stored or received reasons it matches. The
 * StringDef is source-retained, so lint flags unknown literals, but arbitrary strings still pass
 * at runtime.
 */
@StringDef(DeliveryFailReason.CUG_PERMISSION,
    DeliveryFailReason.USER_FALSE,
    DeliveryFailReason.INVALID_MESSAGE,
    DeliveryFailReason.RECIPIENT_QUOTA_MESSAGE,
    DeliveryFailReason.RECIPIENT_QUOTA_ATTACHMENT,
    DeliveryFailReason.RETRY_LIMIT_REACHED,
    DeliveryFailReason.INTERNAL_ERROR,
    DeliveryFailReason.REJECTED_BY_FILTERING_SYSTEM)
@Retention(AnnotationRetention.SOURCE)
annotation class DeliveryFailReason {
    companion object {

        /**
         * fail reason CUG reason
         */
        const val CUG_PERMISSION = "CUG_PERMISSION"

        /**
         * fail reason USER_FALSE reason
         */
        const val USER_FALSE = "USER_FALSE"

        /**
         * fail reason INVALID_MESSAGE reason
         */
        const val INVALID_MESSAGE = "INVALID_MESSAGE"

        /**
         * fail reason RECIPIENT_QUOTA_MESSAGE reason
         */
        const val RECIPIENT_QUOTA_MESSAGE = "RECIPIENT_QUOTA_MESSAGE"

        /**
         * fail reason RECIPIENT_QUOTA_ATTACHMENT reason
         */
        const val RECIPIENT_QUOTA_ATTACHMENT = "RECIPIENT_QUOTA_ATTACHMENT"

        /**
         * fail reason RETRY_LIMIT_REACHED reason
         */
        const val RETRY_LIMIT_REACHED = "RETRY_LIMIT_REACHED"

        /**
         * fail reason INTERNAL_ERROR reason
         */
        const val INTERNAL_ERROR = "INTERNAL_ERROR"

        /**
         * fail reason REJECTED_BY_FILTERING_SYSTEM reason
         */
        const val REJECTED_BY_FILTERING_SYSTEM = "REJECTED_BY_FILTERING_SYSTEM"
    }
}
