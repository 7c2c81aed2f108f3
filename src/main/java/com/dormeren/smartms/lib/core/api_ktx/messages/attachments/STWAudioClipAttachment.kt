/*
 * Builds an audio clip attachment (type 15) whose duration and played flag come from the entity's
 * JSON extra, and compares clips by those two values plus every base field. equals and hashCode
 * are inherited, so identity still rests on attachmentId alone.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.attachments

import android.util.Pair
import app.data.entity.AttachmentEntity
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONException
import org.json.JSONObject

class STWAudioClipAttachment : STWBaseAttachment {

    var duration: Int
    var wasPlayed: Boolean = false

    constructor() {
        type = 15
        // -1 marks a duration that was never read; it stays -1 when there is no extra or the extra
        // does not parse.
        duration = -1
    }

    constructor(attachmentEntity: AttachmentEntity) : super(attachmentEntity) {
        type = 15
        duration = -1
        val extra = attachmentEntity.extra
        if (extra != null) {
            try {
                val extraJson = JSONObject(extra)
                wasPlayed = extraJson.optBoolean(EXTRA_WAS_PLAYED)
                // optInt gives 0 for a missing key, so a JSON extra without a duration yields 0,
                // not -1; a missing wasPlayed key likewise reads as false.
                duration = extraJson.optInt(EXTRA_DURATION)
            } catch (e: JSONException) {
                Logger.e(
                    Pair.create(CLASS_NAME, "constructor"),
                    e,
                    "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                    "error to retrieve duration/wasPlayed from attachment extra"
                )
            }
        }
    }

    override fun contentEquals(other: STWBaseAttachment?): Boolean {
        if (this === other) return true
        if (STWAudioClipAttachment::class.java != other?.javaClass) return false

        // The cast cannot fail because the exact class check above has already passed.
        if (wasPlayed != (other as STWAudioClipAttachment).wasPlayed) return false
        if (duration != other.duration) return false

        return super.contentEquals(other)
    }

    companion object {
        const val EXTRA_WAS_PLAYED = "wasPlayed"
        const val EXTRA_DURATION = "duration"
        private const val CLASS_NAME = "STWAudioClipAttachment"
    }
}
