package app.dispatch5

import android.net.Uri
import android.util.Pair
import app.media.FileUtilImpl
import app.mybusiness.ProcessForwardCallback
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import java.io.File

/**
 * Background step once the PDF of a forwarded process is downloaded (ProcessForwardCallback,
 * task type 0): the downloaded PDF file (the path stored on the process attachment record) is
 * handed out as a content Uri of the app's file provider, or null when the file is missing or
 * empty. The result goes to CallbackDispatcher kind 16.
 */
class ProcessPdfUriCallable(
    private val callback: ProcessForwardCallback,
    private val requestUUID: String?
) : () -> Uri? {

    override fun invoke(): Uri? {
        val item = callback.processAttachmentItem
        val path = item?.attachmentPath
        val file = if (path.isNullOrEmpty()) null else File(path)
        if (file == null || !file.exists() || file.length() == 0L) {
            Logger.e(
                Pair.create("ProcessForwardManager", "handleProcessPdfDownloaded"),
                "MY_BUSINESS_PROCESS", "downloaded pdf not found for requestUUID : $requestUUID"
            )
            return null
        }
        return FileUtilImpl.getFileUri(SdkEnvironment.sdkState.context, file)
    }
}
