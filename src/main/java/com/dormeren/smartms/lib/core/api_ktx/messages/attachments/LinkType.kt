/*
 * Defines the four integer link kinds as a source-retained IntDef, so Int values annotated with
 * LinkType are lint-checked against these constants.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.attachments

import androidx.annotation.IntDef

@Retention(AnnotationRetention.SOURCE)
@IntDef(value = [LinkType.Companion.DEFAULT, LinkType.Companion.VIDEO_CONFERENCE, LinkType.Companion.CHANNEL_INVITATION, LinkType.Companion.MEETING_ROOMS])
annotation class LinkType(val value: Int) {
    companion object {
        const val DEFAULT: Int = 0
        const val VIDEO_CONFERENCE: Int = 1
        const val CHANNEL_INVITATION: Int = 2
        const val MEETING_ROOMS: Int = 3
    }
}
