/*
 * Serializable room record in which only lastJoinDate is mutable and nullable; changing it alters
 * data-class equality and hashCode.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms

import java.io.Serializable

data class STWMeetingRoom(
    val uuid: String,
    val label: String,
    val type: String,
    val creationDate: Long,
    val lastModificationDate: Long,
    var lastJoinDate: Long?,
    val link: String
) : Serializable
