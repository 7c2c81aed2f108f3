/*
 * Models a calendar event attachment whose event details come from a JSON object in an
 * AttachmentEntity's extra string, under the keys defined in the companion object. The entity
 * constructor calls the base constructor, then reads each field with the JSONObject opt getters,
 * so missing keys give 0, false or empty values rather than errors. contentEquals compares every
 * event field, including transp, and only when all of them match does it defer to the base
 * comparison.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.attachments

import app.data.entity.AttachmentEntity
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONException
import org.json.JSONObject

class STWCalendarAttachment : STWBaseAttachment {

    var transp: String? = null
    var isMeetingRoom: Boolean = false
    var creationDateTimeStamp: Long = 0
    var startDatetimeStamp: Long = 0
    var endDateTimeStamp: Long = 0
    var lastModificationTimeStamp: Long = 0
    var productId: String? = null
    var uid: String? = null
    var sequence: Int = 0
    var organiser: String? = null
    var title: String? = null
    var description: String? = null
    var location: String? = null
    var isVideoConference: Boolean = false
    var meetingRoomType: String? = null

    /**
     * The no-argument constructor sets only the type and isMeetingRoom, leaving every event field
     * at its default until a caller assigns it.
     */
    constructor() {
        type = 7
        isMeetingRoom = true
    }

    /**
     * isMeetingRoom starts as true here, but it keeps that value only when extra is null or does
     * not parse as a JSON object.
     */
    constructor(attachmentEntity: AttachmentEntity) : super(attachmentEntity) {
        type = 7
        isMeetingRoom = true

        val extraContent = attachmentEntity.extra
        if (extraContent != null) {
            try {
                // Only this JSONObject parse can throw inside the try. The opt getters never throw
                // and fall back to defaults, so a partially filled extra still yields an
                // attachment.
                val extras = JSONObject(extraContent)
                creationDateTimeStamp = extras.optLong(EXTRA_CREATION_DATE)
                startDatetimeStamp = extras.optLong(EXTRA_START_DATE)
                endDateTimeStamp = extras.optLong(EXTRA_END_DATE)
                lastModificationTimeStamp = extras.optLong(EXTRA_LAST_MODIF_DATE)
                productId = extras.optString(EXTRA_PRODUCT_ID)
                uid = extras.optString(EXTRA_UID)
                sequence = extras.optInt(EXTRA_SEQUENCE)
                organiser = extras.optString(EXTRA_ORGANISER)
                title = extras.optString(EXTRA_TITLE)
                description = extras.optString(EXTRA_DESCRIPTION)
                location = extras.optString(EXTRA_LOCATION)
                isVideoConference = extras.optBoolean(EXTRA_IS_VIDEO_CONFERENCE)
                // optBoolean returns false for a missing key, so an extra without "isMeetingRoom"
                // turns the true set above into false.
                isMeetingRoom = extras.optBoolean(EXTRA_IS_MEETING_ROOM)
                meetingRoomType = extras.optString(EXTRA_MEETING_ROOM_TYPE)
            } catch (e: JSONException) {
                // After a parse failure the object is still built: all event fields keep their
                // defaults and isMeetingRoom stays true.
                Logger.e(Pair.create(CLASS_NAME, "constructor"), e, "ATTACHMENT|ATTACHMENT_DB_OPERATION", "error to retrieve data from attachment extra")
            }

        }
    }

    /**
     * Returns false at the first field that differs. The base comparison runs only when every
     * calendar field matches, so both levels must agree for a true result.
     */
    override fun contentEquals(other: STWBaseAttachment?): Boolean {
        if (this === other) return true
        // A null other fails here, because other?.javaClass is null while javaClass never is, so
        // the !! below cannot meet null.
        if (javaClass != other?.javaClass)
            return false

        val otherAttachment = other as STWCalendarAttachment?
        return if (uid != otherAttachment!!.uid) false else if (title != otherAttachment.title)
            false
        else if (description != otherAttachment.description)
            false
        else if (startDatetimeStamp != otherAttachment.startDatetimeStamp)
            false
        else if (endDateTimeStamp != otherAttachment.endDateTimeStamp)
            false
        else if (creationDateTimeStamp != otherAttachment.creationDateTimeStamp)
            false
        else if (lastModificationTimeStamp != otherAttachment.lastModificationTimeStamp)
            false
        else if (location != otherAttachment.location)
            false
        else if (organiser != otherAttachment.organiser)
            false
        else if (productId != otherAttachment.productId)
            false
        else if (sequence != otherAttachment.sequence)
            false
        else if (transp != otherAttachment.transp)
            false
        else if (isVideoConference != otherAttachment.isVideoConference)
            false
        else if (isMeetingRoom != otherAttachment.isMeetingRoom)
            false
        else if (meetingRoomType != otherAttachment.meetingRoomType)
            false
        else super.contentEquals(other)

    }

    /**
     * These strings are the JSON key names read from extra. Changing a value means existing extra
     * JSON is no longer read into that field.
     */
    companion object {

        private const val CLASS_NAME = "STWCalendarAttachment"

        const val EXTRA_CREATION_DATE = "creationDateTimeStamp"
        const val EXTRA_START_DATE = "startDatetimeStamp"
        const val EXTRA_END_DATE = "endDateTimeStamp"
        const val EXTRA_LAST_MODIF_DATE = "lastModificationTimeStamp"
        const val EXTRA_PRODUCT_ID = "productId"
        const val EXTRA_UID = "uid"
        const val EXTRA_SEQUENCE = "sequence"
        const val EXTRA_ORGANISER = "organiser"
        const val EXTRA_TITLE = "title"
        const val EXTRA_DESCRIPTION = "description"
        const val EXTRA_LOCATION = "location"
        const val EXTRA_IS_VIDEO_CONFERENCE = "isVideoConference"
        const val EXTRA_IS_MEETING_ROOM = "isMeetingRoom"
        const val EXTRA_MEETING_ROOM_TYPE = "meetingRoomType"
    }
}
