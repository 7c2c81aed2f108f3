/*
 * Source-only annotation that lists filter codes 1 to 10, which sort messages by kind: group text
 * or attachment messages, five call kinds, two emergency codes and service messages.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.model

@Retention(AnnotationRetention.SOURCE)
annotation class MessageFilterType {

    companion object {
        const val MGM_TEXT_ONLY = 1
        const val MGM_ATTACHMENT = 2
        const val VOIP_LIVE_CALL = 3
        const val VOIP_VIDEO_CALL = 4
        const val VOIP_PTT_CALL = 5
        const val VOIP_CONFERENCE_CALL = 6
        const val VOIP_AMBIENT_LISTENING_CALL = 7
        const val EMERGENCY = 8
        const val EMERGENCY_ON_OFF = 9
        const val SERVICE = 10
    }
}
