package com.dormeren.smartms.lib.core.api_ktx.emergency

/**
 * isAlertModeOn compares against PROCESSING and PENDING. Changing these numbers changes which
 * conversations count as being in alert mode.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class STWEmergencyState {
    companion object {

        /**
         * None Emergency state .
         */
        const val INIT = 0

        /**
         * Emergency state that correspond to Emergency message received when the message is in pending mode.
         */
        const val PENDING = 1

        /**
         * Emergency state used when delivering the Emergency message and interrupting the call stream.
         */
        const val STARTED = 2

        /**
         * Emergency state used when suspending the message propagation and call.
         */
        const val PROCESSING = 3
    }
}
