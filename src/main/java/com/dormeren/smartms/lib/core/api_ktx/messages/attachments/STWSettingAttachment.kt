/*
 * Represents a settings attachment (type code 16) whose extra JSON carries a file name and an
 * optional title. The entity constructor reads both, and getTitle falls back to the file name when
 * no title is given. contentEquals compares these two fields before the base content.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.attachments

import app.data.entity.AttachmentEntity
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONException
import org.json.JSONObject

class STWSettingAttachment : STWBaseAttachment {

    var fileName: String? = null

    var title : String? = null

    constructor() : super() {
        super.type = 16
    }

    override fun contentEquals(other: STWBaseAttachment?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        val that = other as STWSettingAttachment

        if (fileName != that.fileName) return false
        if (title != that.title) return false

        return super.contentEquals(other)
    }

    constructor(attachmentEntity: AttachmentEntity) : super(attachmentEntity) {
        super.type = 16
        // When the extra is null, both fields stay null. Malformed JSON is logged, and any field
        // already set keeps its value.
        attachmentEntity.extra?.let {
            try {
                val extraSettingJsonObject = JSONObject(it)
                fileName = extraSettingJsonObject.optString(EXTRA_FILE_NAME)
                title = getTitle(extraSettingJsonObject)
            } catch (jse: JSONException) {
                Logger.e(
                    Pair.create(CLASS_NAME, "constructor"),
                    jse,
                    "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                    "error to retrieve title from attachment extra"
                )
            }
        }
    }

    /**
     * Returns the title key, or the file name without its extension when that key is
     * missing or empty.
     */
    private fun getTitle(extraSettingJsonObject: JSONObject): String {
        var settingTitle = extraSettingJsonObject.optString(EXTRA_TITLE)
        val settingFileName = extraSettingJsonObject.optString(EXTRA_TITLE)
        // Any non-empty title wins; the file name is read only when the title key is missing or
        // empty.
        if (settingFileName.isNullOrEmpty()) {
            // Without a title, the title is derived from the file name
            val fileName = extraSettingJsonObject.optString(EXTRA_FILE_NAME)
            // Only the last extension is removed: "backup.v2.json" gives "backup.v2". A name
            // without a dot is returned whole, and a missing file name gives "".
            settingTitle =
                fileName.substringBeforeLast(".")
        }
        return settingTitle
    }

    companion object {
        private const val CLASS_NAME = "STWSettingAttachment"

        const val EXTRA_FILE_NAME = "fileName"

        const val EXTRA_TITLE = "title"

        const val EXPORT_SETTINGS_ATTACHMENT_TITLE_PREFIX = "Settings"
    }
}
