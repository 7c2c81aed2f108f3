/*
 * String tags saying the direct mode service started or stopped. These are strings, unlike the Int
 * codes in DirectModeConnectionState.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

@Retention(AnnotationRetention.SOURCE)
annotation class DirectModeEvents {
    companion object{
        const val DIRECT_MODE_SERVICE_STARTED = "direct.mode.service.started"
        const val DIRECT_MODE_SERVICE_STOPPED = "direct.mode.service.stopped"
    }
}
