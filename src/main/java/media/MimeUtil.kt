package media

import app.util.MimeIcons
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FileDataItem.FileMediaType

/**
 * The media type of a file from its MIME type: images, videos and audio by their top-level type,
 * calendar events and contact cards by the types attachments use for them, the document types
 * that have a document icon, and any other file.
 */
object MimeUtil {

    @JvmStatic
    fun getMediaTypeFromMimeType(mimeType: String): FileMediaType = when {
        mimeType.startsWith("image/") -> FileMediaType.TYPE_IMAGE
        mimeType.startsWith("video/") -> FileMediaType.TYPE_VIDEO
        mimeType.startsWith("audio/") -> FileMediaType.TYPE_AUDIO
        mimeType == "text/calendar" -> FileMediaType.TYPE_CALENDAR
        mimeType == "text/x-vcard" -> FileMediaType.TYPE_CONTACT
        MimeIcons.iconByMimeType.containsKey(mimeType) -> FileMediaType.TYPE_DOCUMENTS
        else -> FileMediaType.TYPE_FILE
    }
}
