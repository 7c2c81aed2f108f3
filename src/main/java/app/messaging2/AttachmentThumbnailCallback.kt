/*
 * Saves a thumbnail for one attachment once its bitmap fetch finishes, or records the failure. On
 * a response, the bitmap is compressed and written through SecureFileStorage to a new file in the
 * attachments directory. That file's absolute path is then stored on the attachment entity and the
 * row is updated. On an error, the entity's status is changed and saved, and the thumbnail worker
 * is stopped only if the update touched a row. Both paths change the same entity object given to
 * the constructor.
 */
package app.messaging2

import android.content.Context
import android.graphics.Bitmap
import android.util.Pair
import com.dormeren.smartms.service.volley.VolleyError
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import app.data.entity.AttachmentEntity
import app.media.CommonUtil
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import network.ErrorListener2
import network.ResponseListener
import database.DatabaseProvider
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.UUID

internal class AttachmentThumbnailCallback(
    private val attachment: AttachmentEntity,
    private val context: Context
) : ResponseListener<Bitmap>, ErrorListener2 {

    override fun onResponse(bitmap: Bitmap?) {
            // The file name is a random UUID plus "_thumb.jpg", so each response gets a distinct
            // file. The file object is created even when the bitmap turns out to be null and
            // nothing is written.
            val secureFile =
                SecureFile.createSecureFile(
                    AppStorage.getAttachmentsDir(),
                    UUID.randomUUID().toString() + "_thumb.jpg"
                )

            // A null bitmap skips compression entirely and leaves output null.
            val output = bitmap?.let {
                CommonUtil.compressBitmap(80, it)
            }

            // A null bitmap or a failed compression only logs, and the database is left untouched.
            if (output == null) {
                Logger.e(
                    Pair.create("AttachmentRepository", "updateAttachmentPath"),
                    "ATTACHMENT|ATTACHMENT_DOWNLOAD",
                    "OutputStream is null"
                )
                return
            }

            // A null buffer ends the method silently, with nothing written and nothing logged.
            output.bufferedData?.let { data ->
                try {

                    // A write failure is logged and the path below is not saved.
                    SecureFileStorage()
                        .write(data, secureFile.path, false)
                } catch (ie: IOException) {
                    Logger.e(
                        Pair.create("AttachmentRepository", "updateAttachmentPath"),
                        ie, "ATTACHMENT|ATTACHMENT_DOWNLOAD", "Error when trying to write data"
                    )
                    // return@let leaves only the let block, which is the last step of the method,
                    // so the entity is not updated.
                    return@let
                } catch (e: GeneralSecurityException) {
                    Logger.e(
                        Pair.create("AttachmentRepository", "updateAttachmentPath"),
                        e, "ATTACHMENT|ATTACHMENT_DOWNLOAD", "Error when trying to write data"
                    )
                    return@let
                }

                // The path is saved only when it is non-null and not blank.
                secureFile.absolutePath?.apply {
                    if (isBlank().not()) {
                        attachment.thumbnailPath = this
                        // This persists the entity whose thumbnailPath was just set.
                        DatabaseProvider.update(context, attachment)
                    }
                }
            }
    }

    override fun onError(error: VolleyError) {
        // Status 4 is set on the entity before saving.
        attachment.attachmentStatus = 4L
        // The returned count gates the worker stop, so a zero count leaves the worker running.
        DatabaseProvider.update(context, attachment).takeIf { count ->
            count != 0
        }?.apply {
            // The worker is found by the row id in string form, the same form isFor compares
            // against.
            AttachmentDataProvider.getInstance().stopThumbnailWorkerById(attachment.id.toString())
        }

    }

    /** True when this callback serves the attachment whose row id is [attachmentId]. */
    fun isFor(attachmentId: String?): Boolean = attachment.id.toString() == attachmentId
}
