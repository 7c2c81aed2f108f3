/*
 * Integer connection states, ordered from DISCONNECTED at 0 up to CONNECTED at 2.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

@Retention(AnnotationRetention.SOURCE)
annotation class SipPhoneConnectionState {

    companion object {
        const val DISCONNECTED = 0
        const val CONNECTING = 1
        const val CONNECTED = 2
    }
}
