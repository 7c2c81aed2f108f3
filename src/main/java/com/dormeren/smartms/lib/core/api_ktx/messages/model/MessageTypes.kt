/*
 * Source-only annotation for message type codes 1 to 6. This numbering differs from the raw
 * messageType values that MessageMapper branches on, where MGM is 2.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.model

@Retention(AnnotationRetention.SOURCE)
annotation class MessageTypes {
    companion object {
        const val MGM = 1
        const val VOIP = 2
        const val EMERGENCY = 3
        const val SERVICE = 4
        const val EMERGENCY_ON_OFF = 5
        const val UNSUPPORTED_MSG = 6
    }
}
