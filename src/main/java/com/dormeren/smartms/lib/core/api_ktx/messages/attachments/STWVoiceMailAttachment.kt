/*
 * Builds a voicemail attachment from a stored entity, sets its type code to 17, and reads a
 * duration from the entity's JSON extra string; contentEquals adds duration to the base
 * comparison.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.attachments

import android.util.Pair
import app.data.entity.AttachmentEntity
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONException
import org.json.JSONObject

class STWVoiceMailAttachment : STWBaseAttachment {

    var duration: Int = 0

    constructor(attachmentEntity: AttachmentEntity) : super(attachmentEntity) {
        type = 17
        // -1 remains only when extra is null or is not valid JSON. Valid JSON without the duration
        // key gives 0, because optInt falls back to 0.
        duration = -1

        var extra = attachmentEntity.extra
        if (extra != null) {
            try {
                duration = JSONObject(extra).optInt(EXTRA_DURATION)
            } catch (e: JSONException) {
                Logger.e(
                    Pair.create(
                        "STWVoiceMailAttachment",
                        "constructor"
                    ), e, "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                    "error to retrieve duration from attachment extra"
                );
            }
        }
    }

    override fun contentEquals(other: STWBaseAttachment?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as STWVoiceMailAttachment

        if (duration != other.duration) return false

        return super.contentEquals(other)
    }

    companion object {
        const val EXTRA_DURATION = "duration"

        private const val CLASS_NAME = "STWVoiceMailAttachment"

    }
}
