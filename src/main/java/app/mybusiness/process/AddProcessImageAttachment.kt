/*
 * Saves a bitmap as an image attachment of a process, adds a thumbnail beside it, and returns the
 * attachment's URI as ApiResult.Success. The checks run in a fixed order: the process must exist
 * in the database (error 1), the file name must be non-empty (error 1), and the full bitmap must
 * save to a non-empty path (error 8). Thumbnail work starts only after all three checks pass.
 */
package app.mybusiness.process

import android.content.Context
import android.graphics.Bitmap
import android.util.Pair
import database.DatabaseProvider
import app.media.CommonUtil
import app.util6.saveAttachmentBitmap
import com.dormeren.smartms.lib.core.api.mybusiness.STWMBAttachmentManager
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.logger.Logger

class AddProcessImageAttachment(
    private val context: Context,
    private val processUuid: String,
    private val bitmap: Bitmap?,
    private val fileName: String
) {
    suspend operator fun invoke(): ApiResult<Any> {
        val processEntity = DatabaseProvider.getInstance(this.context).processDao().getProcessApiHolder(this.processUuid)
        var processItem: STWProcess? = null
        if (processEntity != null) {
            processItem = STWProcess(context, processEntity)
        }
        if (processItem == null) {
            Logger.w(
                Pair.create("ProcessAttachmentManager", "addImageAttachment"), "MY_BUSINESS_PROCESS", "processItem is null"
            )
            val error = MyBusinessError(1, "Process not found!")
            return ApiResult.Error(error)
        }
        if (this.fileName.isEmpty()) {
            Logger.w(Pair.create("ProcessAttachmentManager", "addImageAttachment"), "MY_BUSINESS_PROCESS", "fileName is empty")
            val error = MyBusinessError(1, "The given fileName is empty!")
            return ApiResult.Error(error)
        }
        val path = this.processUuid.saveAttachmentBitmap(this.bitmap, this.fileName)
        if (path.isNullOrEmpty()) {
            Logger.w(Pair.create("ProcessAttachmentManager", "addImageAttachment"), "MY_BUSINESS_PROCESS", "Cannot save the file")
            val error = MyBusinessError(8, "Cannot save the file")
            return ApiResult.Error(error)
        }
        // The thumbnail is optional: when resizing returns null, nothing more is saved and the
        // call still succeeds.
        val thumbnail = CommonUtil.resizeBitmapForThumbnail(this.context, this.bitmap)
        if (thumbnail != null) {
            // The thumbnail name keeps the text before the first dot and always ends in .jpg, so
            // "photo.png" becomes "thumb-photo.jpg" and "a.b.png" becomes "thumb-a.jpg"; the
            // result of saving it is not checked.
            val thumbnailName = "thumb-${this.fileName.split(".")[0]}.jpg"
            this.processUuid.saveAttachmentBitmap(thumbnail, thumbnailName)
        }
        // The URI is looked up from the process uuid and the original file name, not the thumbnail
        // name.
        val result = STWMBAttachmentManager.getInstance().getAttachmentUriFromProcess(this.processUuid, this.fileName, null)
        return ApiResult.Success(result)
    }
}
