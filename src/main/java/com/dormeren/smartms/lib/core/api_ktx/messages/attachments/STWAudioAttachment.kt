/*
 * Builds an audio attachment from a stored AttachmentEntity by reading a "title@artist" file name
 * out of the entity's JSON extra, and defines two comparisons over it. The entity constructor
 * first fills the base fields through the superclass, then sets type 3 and splits the name. equals
 * needs the base to match on attachmentId plus matching title, artist and album. contentEquals
 * compares those three and then every base field through super.contentEquals.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.attachments

import android.util.Pair
import app.data.entity.AttachmentEntity
import app.media.StringUtil
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONException
import org.json.JSONObject

class STWAudioAttachment : STWBaseAttachment {
    var title: String? = null
    var artist: String? = null
    /**
     * Neither constructor here sets album, so it stays null unless a caller assigns it.
     */
    var album: String? = null

    /**
     * Creates an empty audio attachment: only the type is set, and every other field keeps its
     * default.
     */
    constructor() {
        type = 3
    }

    constructor(attachmentEntity: AttachmentEntity) : super(attachmentEntity) {
        type = 3
        val extra = attachmentEntity.extra
        if (extra != null) {
            // Starts from the raw extra text, so an extra that is not JSON is split as the file
            // name itself; a JSON extra without the key gives an empty string from optString, and
            // so an empty title.
            var fileName: String = extra
            try {
                fileName = JSONObject(extra).optString(EXTRA_FILE_NAME)
            } catch (e: JSONException) {
                // A parse failure is logged and does not stop construction; the raw extra is still
                // split below.
                Logger.e(
                    Pair.create(CLASS_NAME, "constructor"),
                    e,
                    "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                    "Error retrieving fileName from attachment extra"
                )
            }
            // The file name is made of "title@artist"
            val split = fileName.split("@".toRegex()).toTypedArray()
            // split always has at least one element, so title is the text before the first "@";
            // e.g. "Song@Band" gives title "Song", and "Song" alone gives title "Song" with no
            // artist.
            title = split.getOrNull(0) ?: ""
            // artist stays null unless both parts exist, neither is the literal text "null", and
            // the second is not "<unknown>" after trimming; e.g. "null@Band" keeps title "null"
            // but sets no artist, and any text after a second "@" is ignored.
            if (split.size > 1
                && split[0] != "null"
                && split[1] != "null"
                && !StringUtil.equalsTrimmed(split[1], "<unknown>")
            ) {
                artist = split[1]
            }
        }
    }

    /**
     * Compares the audio fields null-safely, then hands over to the base contentEquals for all
     * shared fields, whereas equals checks only attachmentId in the base.
     */
    override fun contentEquals(other: STWBaseAttachment?): Boolean {
        if (this === other) return true
        // Needs the exact class, so a subclass instance or null returns false here.
        if (STWAudioAttachment::class.java != other?.javaClass) return false
        other as STWAudioAttachment

        if (title != null) {
            if (title != (other as STWAudioAttachment).title) {
                return false
            }
        } else if (other.title != null) {
            return false
        }

        if (artist != null) {
            if (artist != (other as STWAudioAttachment).artist) {
                return false
            }
        } else if (other.artist != null) {
            return false
        }

        if (album != null) {
            if (album != (other as STWAudioAttachment).album) {
                return false
            }
        } else if (other.album != null) {
            return false
        }

        return super.contentEquals(other)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (STWAudioAttachment::class.java != other?.javaClass) return false
        // super.equals compares only attachmentId, so two audio attachments with the same id but a
        // different uri or status still count as equal if their title, artist and album match.
        if (!super.equals(other)) return false
        other as STWAudioAttachment

        if (title != null) {
            if (title != (other as STWAudioAttachment).title) {
                return false
            }
        } else if (other.title != null) {
            return false
        }

        if (artist != null) {
            if (artist != (other as STWAudioAttachment).artist) {
                return false
            }
        } else if (other.artist != null) {
            return false
        }

        if (album != null) {
            if (album != (other as STWAudioAttachment).album) {
                return false
            }
        } else if (other.album != null) {
            return false
        }

        return true
    }

    /**
     * Mixes the base hash (attachmentId) with title, artist and album, the fields equals compares.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (artist?.hashCode() ?: 0)
        result = 31 * result + (album?.hashCode() ?: 0)
        return result
    }

    companion object {
        private const val CLASS_NAME = "STWAudioAttachment"
        /**
         * JSON key in the entity extra that holds the "title@artist" string.
         */
        const val EXTRA_FILE_NAME = "fileName"
    }
}
