/*
 * Models a file attachment whose only extra field, the file name, is read from the JSON in an
 * AttachmentEntity's extra string. Content equality compares that name and then defers to the base
 * comparison.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.attachments

import app.data.entity.AttachmentEntity
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONException
import org.json.JSONObject

class STWFileAttachment : STWBaseAttachment {
    var fileName: String? = null

    constructor() {
        type = 9
    }

    /**
     * If extra is null or not valid JSON, fileName stays null. A missing key yields optString's
     * empty value instead.
     */
    constructor(attachmentEntity: AttachmentEntity) : super(attachmentEntity) {
        type = 9
        val extraContent = attachmentEntity.extra
        if (extraContent != null) {
            try {
                val extras = JSONObject(extraContent)
                fileName = extras.optString(EXTRA_FILE_NAME)
            } catch (e: JSONException) {
                Logger.e(Pair.create(CLASS_NAME, "constructor"), e, "ATTACHMENT|ATTACHMENT_DB_OPERATION", "error to retrieve fileName from attachment extra")
            }

        }
    }

    /**
     * Returns false for a null other or a different class, then for a different fileName, before
     * calling the base comparison.
     */
    override fun contentEquals(other: STWBaseAttachment?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass)
            return false

        val otherAttachment = other as STWFileAttachment?
        return if (fileName != otherAttachment!!.fileName) false else super.contentEquals(other)
    }

    companion object {

        private const val CLASS_NAME = "STWFileAttachment"

        const val EXTRA_FILE_NAME = "fileName"
    }
}
