/*
 * Holds the type tag that AudibleCallChangedEvent passes to VoipEvents.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

@Retention(AnnotationRetention.SOURCE)
annotation class AudioEventType {
    companion object {
        const val AUDIBLE_CALL_CHANGED = "audible.call.changed"
	}
}
