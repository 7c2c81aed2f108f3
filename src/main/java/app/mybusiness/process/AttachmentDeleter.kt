/*
 * Removes a single attachment of a process from its draft folder. delete first checks that the
 * process exists, then resolves the attachment's path through app.process.ProcessManager. It
 * passes that path to deleteAttachmentFileByPath, which deletes by file name via
 * MyBusinessFileStorage. No other files of the process are touched.
 */
package app.mybusiness.process

import android.content.Context
import android.util.Pair
import app.mybusiness.helper.MyBusinessFileStorage
import app.media.StringUtil
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile

// Deletes an attachment of a process from its draft folder.
class AttachmentDeleter(private val context: Context, private val processUUID: String, private val fileName: String) {
    /** deleteAttachment: returns false if the process or the attachment path is missing, true otherwise. */
    suspend fun delete(): Boolean {
        val proc = ProcessManager.getProcess(context, processUUID)
        if (proc == null) {
            Logger.w(
                Pair.create("ProcessAttachmentManager", "deleteAttachment"),
                "MY_BUSINESS_PROCESS",
                "Process not found"
            )
            return false
        }
        val attachmentPath = app.process.ProcessManager.getAttachmentFilePath(processUUID, fileName)
        return if (attachmentPath != null) {
            deleteAttachmentFileByPath(attachmentPath)
            // True only means the path resolved; a file that is missing on disk or has a blank
            // name is skipped without changing the result.
            true
        } else {
            false
        }
    }

    private fun deleteAttachmentFileByPath(filePath: String) {
        if (StringUtil.isBlank(filePath)) {
            Logger.w(Pair.create("MBWorkspaceImpl", "deleteAttachmentFileByPath"), "MY_BUSINESS", "filePath is empty!")
        } else {
            val file = SecureFile.createSecureFile(filePath)
            if (file != null && file.exists()) {
                val name = file.name
                if (!StringUtil.isBlank(processUUID) && !StringUtil.isBlank(name)) {
                    // The draft entry is addressed by the file's name under this processUUID, so
                    // the resolved path only serves to find and check the file.
                    MyBusinessFileStorage.deleteDraftAttachment(processUUID, name)
                } else {
                    Logger.w(Pair.create("MBWorkspaceImpl", "deleteAttachmentFromDraftFolder"), "MY_BUSINESS", "processUUID and/or fileName are empty!")
                }
            }
        }
    }
}
