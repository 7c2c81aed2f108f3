/*
 * Source-retained annotation whose companion holds the Long phone subtype codes, from unknown (-1)
 * to external video destination (4).
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.model

@Retention(AnnotationRetention.SOURCE)
annotation class PhoneSubType {
    companion object {
        const val TYPE_UNKNOWN = -1L
        const val TYPE_USER = 0L
        const val TYPE_ROBOT = 1L
        const val TYPE_CAR_TRACKER = 2L
        const val TYPE_EXTERNAL_VIDEO_SOURCE = 3L
        const val TYPE_EXTERNAL_VIDEO_DESTINATION = 4L
    }
}
