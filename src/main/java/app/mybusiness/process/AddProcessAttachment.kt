/*
 * Stores a file as an attachment of a process and returns a content URI for it, wrapped in
 * ApiResult. invoke first loads the process row by uuid and stops with error code 1 if it is
 * absent or if no source file was given; the STWProcess built from the row serves only that
 * existence check. The file is then saved under the process uuid via saveAttachmentFile, and a
 * null or empty destination path yields error code 8. The URI is built only after a successful
 * save, so no URI is returned when the save reports failure.
 */
package app.mybusiness.process

import android.content.Context
import android.net.Uri
import android.util.Pair
import app.provider.ContentProviderHelper
import database.DatabaseProvider
import app.util6.saveAttachmentFile
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.logger.Logger
import java.io.File

class AddProcessAttachment(
    private val fileName: String,
    private val context: Context,
    private val processUuid: String,
    private val srcFile: File?,
    private val mimeType: String
) {
    suspend operator fun invoke(): ApiResult<Uri?> {
        val processEntity = DatabaseProvider.getInstance(this.context).processDao().getProcessApiHolder(this.processUuid)
        var processItem: STWProcess? = null
        if (processEntity != null) {
            processItem = STWProcess(context, processEntity)
        }
        if (processItem == null) {
            Logger.w(Pair.create("ProcessAttachmentManager", "addAttachment"), "MY_BUSINESS_PROCESS", "process is null")
            val error = MyBusinessError(1, "Process not found!")
            return ApiResult.Error(error)
        }
        val file = srcFile
        if (file == null) {
            Logger.w(Pair.create("ProcessAttachmentManager", "addAttachment"), "MY_BUSINESS_PROCESS", "srcFile is null")
            val error = MyBusinessError(1, "Given file is null!")
            return ApiResult.Error(error)
        }

        // An empty given name falls back to the source file's own name, e.g. "" with /tmp/scan.pdf
        // saves as scan.pdf; a non-empty name is used as is.
        val fileName = this.fileName.ifEmpty { file.name }
        val destFilePath = this.processUuid.saveAttachmentFile(fileName, file)
        if (destFilePath.isNullOrEmpty()) {
            Logger.w(Pair.create("ProcessAttachmentManager", "addAttachment"), "MY_BUSINESS_PROCESS", "Cannot save the file")
            val error = MyBusinessError(8, "Cannot save the file")
            return ApiResult.Error(error)
        }

        // The URI is built from the name the file was saved under, including the fallback;
        // null only when both uuid and the given fileName are empty.
        val attachmentUri = if (this.processUuid.isNotEmpty() || this.fileName.isNotEmpty()) {
            ContentProviderHelper.buildProcessAttachUri(
                this.processUuid,
                fileName,
                this.mimeType
            )
        } else null
        return ApiResult.Success(attachmentUri)
    }
}
