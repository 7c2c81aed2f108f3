/*
 * Removes an image attachment of a process together with its thumbnail from the draft folder,
 * after checking that the process exists. delete resolves each file's path through
 * app.process.ProcessManager and passes it to deleteAttachmentFileByPath, which deletes by the
 * file's name inside the process's draft folder. The main attachment must resolve or the call
 * stops with false, while a thumbnail that cannot be found is tolerated.
 */
package app.mybusiness.process

import android.content.Context
import android.util.Pair
import app.mybusiness.helper.MyBusinessFileStorage
import app.media.StringUtil
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile

// Deletes an image attachment of a process and its thumbnail from the draft folder.
class AttachmentAndThumbDeleter(private val context: Context, private val processUUID: String, private val fileName: String) {
    /** deleteBitmapAttachment: returns false if the process or the attachment path is missing, true otherwise. */
    suspend fun delete(): Boolean {
        val proc = ProcessManager.getProcess(context, processUUID)
        if (proc == null) {
            Logger.w(
                Pair.create("ProcessAttachmentManager", "deleteBitmapAttachment"),
                "MY_BUSINESS_PROCESS",
                "Process not found"
            )
            return false
        }
        // Without a resolvable path for the main attachment, nothing is deleted and the thumbnail
        // is never looked up.
        val hasAttachment: String? = app.process.ProcessManager.getAttachmentFilePath(processUUID, fileName)
        if (hasAttachment != null) deleteAttachmentFileByPath(hasAttachment) else return false

        // The thumbnail name keeps only the text before the first dot, so 'scan.v2.png' maps to
        // 'thumb-scan.jpg'.
        val thumbName = "thumb-${fileName.split(".")[0]}.jpg"
        if (thumbName.isNotEmpty()) {
            val thumbPath: String? = app.process.ProcessManager.getAttachmentFilePath(processUUID, thumbName)
            // A thumbnail that cannot be resolved is skipped silently, and the method still
            // returns true.
            if (thumbPath != null) deleteAttachmentFileByPath(thumbPath)
        }
        return true
    }

    private fun deleteAttachmentFileByPath(filePath: String) {
        if (StringUtil.isBlank(filePath)) {
            Logger.w(Pair.create("MBWorkspaceImpl", "deleteAttachmentFileByPath"), "MY_BUSINESS", "filePath is empty!")
        } else {
            val file = SecureFile.createSecureFile(filePath)
            // A path whose file does not exist is ignored without logging.
            if (file != null && file.exists()) {
                val name = file.name
                if (!StringUtil.isBlank(processUUID) && !StringUtil.isBlank(name)) {
                    // Only the file name is passed on, so the deletion targets the entry of that
                    // name in this process's draft folder, not the resolved path itself.
                    MyBusinessFileStorage.deleteDraftAttachment(processUUID, name)
                } else {
                    Logger.w(Pair.create("MBWorkspaceImpl", "deleteAttachmentFromDraftFolder"), "MY_BUSINESS", "processUUID and/or fileName are empty!")
                }
            }
        }
    }
}
