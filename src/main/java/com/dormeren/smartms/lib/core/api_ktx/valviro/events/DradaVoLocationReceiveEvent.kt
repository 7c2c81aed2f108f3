package com.dormeren.smartms.lib.core.api_ktx.valviro.events

/**
 * Used when a location of distressed user is received
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class DradaVoLocationReceiveEvent {
    companion object {
        /**
         * Listeners match on this exact string, so changing it stops them receiving the event.
         */
        const val MAN_DOWN_LOCATION_RECEIVED = "man_down_location_received"
    }
}
