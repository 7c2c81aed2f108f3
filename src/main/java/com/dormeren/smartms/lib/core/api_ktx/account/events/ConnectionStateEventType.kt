/*
 * Holds the one event-type string for connection state changes, on an annotation kept at runtime
 * so reflection can read it.
 */
package com.dormeren.smartms.lib.core.api_ktx.account.events

@Retention(AnnotationRetention.RUNTIME)
annotation class ConnectionStateEventType {
    companion object {
        const val CONNECTION_STATE_CHANGES = "account.connection.state.changed"
    }
}
