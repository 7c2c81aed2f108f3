/*
 * Models an image attachment that combines a thumbnail Uri from the base helper with a file name
 * read from the JSON in an AttachmentEntity's extra string. contentEquals compares both before
 * deferring to the base comparison.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.attachments

import app.data.entity.AttachmentEntity
import android.net.Uri
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONException
import org.json.JSONObject

class STWImageAttachment : STWBaseAttachment {
    var fileName: String? = null
    var thumbnailUri: Uri? = null

    constructor() {
        type = 1
    }

    constructor(attachmentEntity: AttachmentEntity) : super(attachmentEntity) {
        type = 1
        // The thumbnail is taken before the extra is parsed, so it does not depend on extra being
        // present or valid.
        thumbnailUri = getAttachmentThumbnailUri(attachmentEntity)

        val extraContent = attachmentEntity.extra
        if (extraContent != null) {
            try {
                val extras = JSONObject(extraContent)
                fileName = extras.optString(EXTRA_FILE_NAME)
            } catch (e: JSONException) {
                Logger.e(Pair.create(CLASS_NAME, "constructor"), e, "ATTACHMENT|ATTACHMENT_DB_OPERATION", "error to retrieve fileName  from attachment extra")
            }

        }
    }

    /**
     * Returns false for a null other or another class, then for a differing fileName or
     * thumbnailUri. Only when both match does it return the base comparison.
     */
    override fun contentEquals(other: STWBaseAttachment?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass)
            return false

        val otherAttachment = other as STWImageAttachment?
        return if (fileName != otherAttachment!!.fileName) false else if (thumbnailUri != otherAttachment.thumbnailUri)
            false
        else super.contentEquals(other)
    }

    companion object {

        private const val CLASS_NAME = "STWImageAttachment"

        const val EXTRA_FILE_NAME = "fileName"
    }
}
