/*
 * Source-only annotation for message delivery states, numbered 1 to 8: queued, sent, failed,
 * delivered, seen, acknowledged, could not be delivered and infected.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.model

@Retention(AnnotationRetention.SOURCE)
annotation class MessageStatus {
    companion object {
        const val QUEUED = 1

        const val SENT = 2

        const val FAILED = 3

        const val DELIVERED = 4

        const val SEEN = 5

        const val ACKNOWLEDGED = 6
        const val COULD_NOT_BE_DELIVERED = 7
        const val INFECTED = 8
    }
}
