/*
 * Int codes for the direct mode connection state: 0 means started and 1 means stopped.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

@Retention(AnnotationRetention.SOURCE)
annotation class DirectModeConnectionState {
    companion object {
        const val STARTED = 0
        const val STOPPED = 1
    }
}
