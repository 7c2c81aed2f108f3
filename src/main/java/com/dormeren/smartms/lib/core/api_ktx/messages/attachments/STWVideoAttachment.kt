/*
 * Builds a video attachment from a stored attachment entity, sets its type code to 2, and reads
 * optional fields from the entity's JSON extra string. The small thumbnail URI comes from
 * getAttachmentThumbnailUri. The big thumbnail URI and file name are parsed from the extra. The
 * big thumbnail URI is produced only when its stored path points at a non-empty file and the
 * entity has a non-zero sort order. contentEquals compares all three fields before deferring to
 * the base comparison.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.attachments

import android.content.ContentResolver
import android.net.Uri
import android.util.Pair
import app.data.entity.AttachmentEntity
import app.media.FileUtilImpl
import app.media.FileUtils
import app.provider.ContentProviderHelper
import com.dormeren.smartms.lib.core.api.account.UriBuilderFactory
import com.dormeren.smartms.lib.core.api.account.UriFactory
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONException
import org.json.JSONObject

class STWVideoAttachment : STWBaseAttachment {


    var thumbnailUri: Uri? = null
    var bigThumbnailUri: Uri? = null
    var fileName: String? = null

    constructor() {
        type = 2
    }

    constructor(attachmentEntity: AttachmentEntity) : super(attachmentEntity) {
        type = 2

        // Assigned before JSON parsing, so it is kept even when the extra string is malformed.
        thumbnailUri = getAttachmentThumbnailUri(attachmentEntity)

        var extra = attachmentEntity.extra
        if (extra != null) {
            try {
                val jsonObject = JSONObject(extra)

                // optString gives an empty string for an absent key, which getBigThumbnailUri
                // treats as no big thumbnail.
                val bigThumbnailPatch = jsonObject.optString(EXTRA_BIG_THUMABNAIL_PATH)
                bigThumbnailUri = getBigThumbnailUri(attachmentEntity, bigThumbnailPatch)
                fileName = jsonObject.optString(EXTRA_FILE_NAME)
            } catch (e: JSONException) {
                // On malformed JSON the error is logged, bigThumbnailUri and fileName stay null,
                // and construction still completes.
                Logger.e(
                    Pair.create(
                        "STWVideoAttachment",
                        "constructor"
                    ), e, "ATTACHMENT|ATTACHMENT_DB_OPERATION",
                    "error to retrieve fileName / bigThumbnailPatch from attachment extra"
                );
            }

        }

    }

    override fun contentEquals(other: STWBaseAttachment?): Boolean {
        if (this === other) return true

        if (javaClass != other?.javaClass) return false

        other as STWVideoAttachment

        if (fileName != other.fileName) return false
        if (thumbnailUri != other.thumbnailUri) return false
        if (bigThumbnailUri != other.bigThumbnailUri) return false

        return super.contentEquals(other)
    }


    /**
     * Returns null if any check fails. For example, sortOrder 5 with a path to a file of non-zero
     * size gives a content URI built from ContentProviderHelper.authority, "bigthumb" and "5". The
     * URI is therefore keyed by sort order, not by the file path.
     */
    private fun getBigThumbnailUri(attachmentEntity: AttachmentEntity, bigThumbnailUri: String?): Uri? {
        val sortOrder = attachmentEntity.sortOrder
        return if (sortOrder == null || sortOrder == 0 || bigThumbnailUri == null || bigThumbnailUri.isEmpty() || FileUtilImpl.getFileSize(
                bigThumbnailUri
            ) == 0L
        ) null else UriFactory.buildUri(
            UriBuilderFactory.createSchemeBuilder(ContentResolver.SCHEME_CONTENT),
            ContentProviderHelper.authority,
            "bigthumb",
            sortOrder.toString()
        )

    }

    companion object {
        const val EXTRA_BIG_THUMABNAIL_PATH = "big_thumabnail_path"
        const val EXTRA_FILE_NAME = "fileName"

        private const val CLASS_NAME = "STWVideoAttachment"
    }
}
