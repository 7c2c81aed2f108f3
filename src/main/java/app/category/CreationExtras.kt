package app.category

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.util.Pair
import app.media.CommonUtil
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import network.ResponseListener
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.UUID

/**
 * Bitmap listener of the v1 thumbnail download (AttachmentManager.downloadThumbnail), as
 * app.messaging2.AttachmentThumbnailCallback is for the v2 attachment: the loaded bitmap is
 * written as an encrypted JPEG thumbnail under a random name, its path is stored on the
 * attachment, then the caller is told.
 */
class CreationExtras(
    private val context: Context,
    private val attachment: BaseAttachment,
    private val callback: STWOperationCallback<*>?
) : ResponseListener<Bitmap> {

    override fun onResponse(bitmap: Bitmap?) {
        val secureFile = SecureFile.createSecureFile(AppStorage.getAttachmentsDir(), UUID.randomUUID().toString() + "_thumb.jpg")
        val output = bitmap?.let { CommonUtil.compressBitmap(80, it) }
        if (output == null) {
            Logger.e(Pair.create("AttachmentManager", "downloadThumbnail"), "ATTACHMENT|ATTACHMENT_DOWNLOAD", "OutputStream is null")
            return
        }
        output.bufferedData?.let { data ->
            try {
                SecureFileStorage().write(data, secureFile.path, false)
            } catch (e: IOException) {
                Logger.e(Pair.create("AttachmentManager", "downloadThumbnail"), e, "ATTACHMENT|ATTACHMENT_DOWNLOAD", "Error when trying to write data")
                return@let
            } catch (e: GeneralSecurityException) {
                Logger.e(Pair.create("AttachmentManager", "downloadThumbnail"), e, "ATTACHMENT|ATTACHMENT_DOWNLOAD", "Error when trying to write data")
                return@let
            }
            val path = secureFile.absolutePath
            if (!path.isNullOrBlank()) {
                val values = ContentValues()
                values.put("thumbnail_path", path)
                AttachmentDataProvider.getInstance().updateAttachment(context, attachment, values)
                callback?.onSuccess()
            }
        }
    }
}
