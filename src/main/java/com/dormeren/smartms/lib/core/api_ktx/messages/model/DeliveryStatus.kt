package com.dormeren.smartms.lib.core.api_ktx.messages.model

import androidx.annotation.IntDef

/**
 * Values are not ordered by progress: READ is 4 while ACKNOWLEDGED is 3, and PENDING is -1.
 * Compare by equality, not by magnitude.
 */
@IntDef(DeliveryStatus.DELIVERY_SUCCESS, DeliveryStatus.DELIVERY_FAIL, DeliveryStatus.DELIVERY_SERVER_SUCCESS, DeliveryStatus.DELIVERY_READ, DeliveryStatus.DELIVERY_ACKNOWLEDGED, DeliveryStatus.DELIVERY_PENDING)
@Retention(AnnotationRetention.SOURCE)
annotation class DeliveryStatus {
    companion object {

        /**
         * delivery success
         */
        const val DELIVERY_SUCCESS = 0

        /**
         * delivery failed
         */
        const val DELIVERY_FAIL = 1

        /**
         * delivery successfully reached the server
         */
        const val DELIVERY_SERVER_SUCCESS = 2

        /**
         * delivery message read
         */
        const val DELIVERY_READ = 4

        /**
         * Emergency message acknowledged successfully
         */
        const val DELIVERY_ACKNOWLEDGED = 3

        /**
         * Invalid delivery status (waiting to set value)
         */
        const val DELIVERY_PENDING = -1
    }
}
