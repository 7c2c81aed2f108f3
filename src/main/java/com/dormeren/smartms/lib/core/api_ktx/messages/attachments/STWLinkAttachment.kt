/*
 * Builds the link attachment (type code 12), either empty or from a stored AttachmentEntity. For
 * an entity, the extra field holds a JSON object with the link, thumbnail URL, description, title,
 * link type, reference, meeting room type and status. The entity constructor lets the base class
 * take the common data and takes the thumbnail from the base helper. It then parses the JSON and
 * derives the video-conference flag and the status from two integer keys. contentEquals compares
 * every link field before calling the base comparison, so both levels must agree.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.attachments

import app.data.entity.AttachmentEntity
import android.net.Uri
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONException
import org.json.JSONObject

/**
 * Fields keep their defaults unless an entity's extra JSON fills them or a caller sets them.
 */
class STWLinkAttachment : STWBaseAttachment {

    var thumbnailUri: Uri? = null
    var link: String? = null
    var extraThumbnailUrl: String? = null
    var description: String? = null
    var title: String? = null
    var linkType: Int = 0
    var reference: String? = null
    var meetingRoomType: String? = null
    var isVideoConference: Boolean = false
    var linkStatus = 0

    /**
     * Gives an empty attachment with only the type code set; no JSON is read.
     */
    constructor() : super() {
        super.type = 12
    }

    /**
     * Returns false for null or for any other runtime class, including another attachment
     * subclass, before the cast. Then each link field must match, and the base fields are checked
     * last.
     */
    override fun contentEquals(other: STWBaseAttachment?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        val that = other as STWLinkAttachment
        if (thumbnailUri != that.thumbnailUri) return false
        if (link != that.link) return false
        if (extraThumbnailUrl != that.extraThumbnailUrl) return false
        if (description != that.description) return false
        if (title != that.title) return false
        if (linkStatus != that.linkStatus) return false
        if (isVideoConference != that.isVideoConference) return false
        if (linkType != that.linkType) return false
        if (reference != that.reference) return false
        if (meetingRoomType != that.meetingRoomType) return false

        return super.contentEquals(other)
    }

    /**
     * When the extra is null, only thumbnailUri is filled and all link fields keep their defaults.
     */
    constructor(attachmentEntity: AttachmentEntity) : super(attachmentEntity) {
        super.type = 12

        thumbnailUri = getAttachmentThumbnailUri(attachmentEntity)

        attachmentEntity.extra?.let { thumbnailUriTmp ->
            try {
                // A malformed extra throws JSONException here or below. The catch logs it and
                // keeps any fields already assigned, so a bad extra gives a partly filled
                // attachment instead of a failed construction.
                val extraLinkJsonObject = JSONObject(thumbnailUriTmp)
                Logger.d(
                    Pair.create(CLASS_NAME, "constructor"),
                    "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                    "extraLinkJsonObject =$extraLinkJsonObject"
                )
                // optString and optInt return "" and 0 for missing keys, so with an extra present,
                // absent text keys become empty strings rather than null.
                link = extraLinkJsonObject.optString(EXTRA_LINK)
                extraThumbnailUrl = extraLinkJsonObject.optString(EXTRA_THUMBNAIL_PATH)
                description = extraLinkJsonObject.optString(EXTRA_DESCRIPTION)
                title = extraLinkJsonObject.optString(EXTRA_TITLE)
                linkType = extraLinkJsonObject.optInt(EXTRA_LINK_TYPE)
                reference = extraLinkJsonObject.optString(EXTRA_REFERENCE)
                meetingRoomType = extraLinkJsonObject.optString(EXTRA_MEETING_ROOM_TYPE)
                Logger.d(
                    Pair.create(CLASS_NAME, "constructor"),
                    "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                    "linkType =$linkType"
                )
                Logger.d(
                    Pair.create(CLASS_NAME, "constructor"),
                    "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                    "reference =$reference"
                )
                Logger.d(
                    Pair.create(CLASS_NAME, "constructor"),
                    "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                    "meetingRoomType =$meetingRoomType"
                )
                // A link type of 1 marks a video conference, so linkType 1 gives true, while 0 or
                // a missing key gives false.
                isVideoConference = linkType == 1
                // linkStatus changes only for a status of exactly 1; any other value, such as 2,
                // leaves it at 0.
                if (extraLinkJsonObject.optInt(EXTRA_STATUS) ==
                    1
                ) {
                    linkStatus = 1
                }
            } catch (jse: JSONException) {
                Logger.e(
                    Pair.create(CLASS_NAME, "constructor"),
                    jse,
                    "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                    "error to retrieve data from attachment extra"
                )
            }
        }
    }

    companion object {

        private const val CLASS_NAME = "STWLinkAttachment"

        /**
         * These are the key names read from the entity's extra JSON, and they must match the keys
         * written into it.
         */
        const val EXTRA_LINK = "link"

        const val EXTRA_THUMBNAIL_PATH = "thumbnailPath"

        const val EXTRA_DESCRIPTION = "description"

        const val EXTRA_TITLE = "title"

        const val EXTRA_STATUS = "status"

        const val EXTRA_LINK_TYPE = "linkType"

        const val EXTRA_REFERENCE = "reference"

        const val EXTRA_MEETING_ROOM_TYPE = "meetingRoomType"
    }
}
