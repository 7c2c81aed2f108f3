/*
 * Holds the auto-forward type string that ForwardEvent always uses as its tag.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

@Retention(AnnotationRetention.SOURCE)
annotation class ForwardEventType {
    companion object {
        const val VOIP_CALL_SESSION_AUTO_FORWARDED = "voip.session.auto.forwarded"
    }
}
