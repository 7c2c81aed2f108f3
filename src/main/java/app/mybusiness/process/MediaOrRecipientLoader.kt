/*
 * Serves two kinds of lookups behind one suspend entry point chosen by type: decoding an
 * attachment into a Bitmap, or building a recipient list from stored phone entries and group ids.
 * The constructor strings mean different things in each mode, so callers must fill proId and
 * recipientIds to match the chosen type. Media loading yields null when the path, mime type or
 * stream is unusable.
 */
package app.mybusiness.process

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.media.FileUtils
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import core.SdkEnvironment
import database.DatabaseProvider
import java.io.IOException

// Loads either the attachment bitmap (type 0) or the recipients built from the space separated
// phone numbers (proId, a thread's recipientIds) and the comma separated group ids (recipientIds).
class MediaOrRecipientLoader(
    private val type: Int,
    private val proId: String?,
    private val recipientIds: String?,
) {
    /**
     * Every type other than 0 falls through to recipient loading.
     */
    suspend fun load(): Any? = when (type) {
        0 -> loadMedia()
        else -> loadRecipients()
    }

    private suspend fun loadMedia(): Bitmap? {
        // In media mode proId and recipientIds are used as the process id and the attachment file
        // name.
        val path = app.process.ProcessManager.getAttachmentFilePath(proId, recipientIds)
        var bitmap: Bitmap? = null
        if (path != null && path.isNotEmpty()) {
            // An IOException while reading leaves the bitmap null instead of propagating.
            try {
                val mime = FileUtils.getMimeType(path)
                if (mime != null && mime.isNotEmpty() && (mime.startsWith("image/") || mime.startsWith("video/"))) {
                    val appId = AppStorage.dottedAppId
                    val inputStream = SecureFileStorage().read(path)
                    if (inputStream != null) {
                        // BitmapFactory returns null for data it cannot decode, and that null
                        // becomes the result.
                        bitmap = BitmapFactory.decodeStream(inputStream)
                        FileUtils.closeQuietly(inputStream)
                    }
                }
            } catch (_: IOException) {
            }
        }
        return bitmap
    }

    private suspend fun loadRecipients(): ArrayList<Any> {
        // Phone numbers are split on single spaces, so '+4911 +4922' gives two lookups; a null
        // proId queries with an empty list.
        val split: List<String> = if (proId != null) proId.split(" ") else emptyList()
        val phones = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context)
            .phoneDao()
            .findPhones(split)
        val recipients = ArrayList<Any>()
        if (phones != null) {
            for (phone in phones) {
                recipients.add(STWRecipientSingle(phone.internationalNumber, phone.fqdn))
            }
        }
        if (recipientIds != null) {
            for (idString in recipientIds.split(",")) {
                // Non-numeric ids are dropped, so '3,x,7' adds groups 3 and 7; ids are not
                // trimmed, so '3, 7' keeps only 3.
                if (idString.toLongOrNull() != null) recipients.add(STWRecipientGroup(idString.toLongOrNull() ?: 0L, null))
            }
        }
        return recipients
    }
}
