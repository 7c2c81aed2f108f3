/*
 * Integer attachment kinds that AttachmentMapper switches on in both directions, stored as a Long.
 * The codes are not contiguous, and any code the mapper does not match falls to setting handling.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.attachments

@Retention(AnnotationRetention.SOURCE)
annotation class AttachmentTypes {

    companion object {
        const val IMAGE = 1
        const val VIDEO = 2
        const val AUDIO = 3
        const val LOCATION = 4
        const val CONTACT = 5
        const val CALENDAR = 7
        const val FILE = 9
        const val DOCUMENT = 14
        const val GIF = 10
        const val LINK = 12
        const val AUDIO_CLIP = 15
        const val VOICEMAIL = 17
        const val SETTING = 16

    }
}
