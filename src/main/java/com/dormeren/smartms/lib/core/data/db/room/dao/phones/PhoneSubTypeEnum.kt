/*
 * Phone subtypes, each pairing a lowercase name string with a numeric type code from 0 to 4; only
 * the name has a public getter.
 */
package com.dormeren.smartms.lib.core.data.db.room.dao.phones

enum class PhoneSubTypeEnum(private val subTypeName: String, private val type: Long) {
        USER("user", 0L),
        ROBOT("robot", 1L),
        CAR_TRACKER("cartracker", 2L),
        TYPE_EXTERNAL_VIDEO_SOURCE("external_video_source", 3L),
        TYPE_EXTERNAL_VIDEO_DESTINATION("external_video_destination", 4L)
        ;

        fun getSubTypeName() = subTypeName
}
