/*
 * Models a GIF attachment that has a thumbnail Uri taken from the base helper, plus a file name
 * and a low-frame path read from the JSON in an AttachmentEntity's extra string. contentEquals
 * compares all three fields and then defers to the base comparison.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.attachments

import app.data.entity.AttachmentEntity
import android.net.Uri
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONException
import org.json.JSONObject

class STWGifAttachment : STWBaseAttachment {

    var fileName: String? = null
    var thumbnailUri: Uri? = null

    //low GIF frame path
    var lowGifFramePatch: String? = null

    constructor() {
        type = 10
    }

    constructor(attachmentEntity: AttachmentEntity) : super(attachmentEntity) {
        type = 10
        // The thumbnail is resolved before the extra is parsed, so it is set even when extra is
        // null or fails to parse.
        thumbnailUri = getAttachmentThumbnailUri(attachmentEntity)
        val extraContent = attachmentEntity.extra
        if (extraContent != null) {
            try {
                val extras = JSONObject(extraContent)
                fileName = extras.optString(EXTRA_FILE_NAME)
                lowGifFramePatch = extras.optString(EXTRA_LOW_GIF_FRAME_PATH)
            } catch (e: JSONException) {
                // A parse failure leaves both fileName and lowGifFramePatch null, while
                // thumbnailUri keeps its value.
                Logger.e(Pair.create(CLASS_NAME, "constructor"), e, "ATTACHMENT|ATTACHMENT_DB_OPERATION", "error to retrieve fileName / lowGifFramePatch from attachment extra")
            }

        }
    }

    /**
     * Returns false at the first differing field (fileName, thumbnailUri, then lowGifFramePatch)
     * and otherwise returns the base result.
     */
    override fun contentEquals(other: STWBaseAttachment?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass)
            return false

        val otherAttachment = other as STWGifAttachment?
        return if (fileName != otherAttachment!!.fileName) false else if (thumbnailUri != otherAttachment.thumbnailUri)
            false
        else if (lowGifFramePatch != otherAttachment.lowGifFramePatch)
            false
        else super.contentEquals(other)
    }

    companion object {

        private const val CLASS_NAME = "STWGifAttachment"

        const val EXTRA_FILE_NAME = "fileName"
        const val EXTRA_LOW_GIF_FRAME_PATH = "lowGifFrameFile"
    }
}
