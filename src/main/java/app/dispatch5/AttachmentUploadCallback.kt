/*
 * Relays the transfer events of a single attachment upload to an optional ReportCallback. When the
 * transfer starts, follow-up work is launched on IO in the shared application coroutine scope.
 * Progress is passed straight through. On finish, the request details are logged, one error is
 * chosen and delivered on a Default-dispatched coroutine. Status changes are ignored.
 */
package app.dispatch5

import android.content.Context
import android.util.Pair
import app.dispatch2.AttachmentUploadRemoveTask
import app.media.StringUtil
import text.StringFormatter
import com.dormeren.smartms.lib.core.api.environment.logger.LoggerError
import com.dormeren.smartms.lib.core.api.environment.logger.ReportCallback
import com.dormeren.smartms.lib.core.data.item.AttachmentUpload
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import app.oidc.CallbackInvokeCoroutine
import app.upload.CloudTransferCallback
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope

class AttachmentUploadCallback(private val reportCallback: ReportCallback?,
                               private val context: Context,
                               private val attachment: AttachmentUpload) : CloudTransferCallback {
    /**
     * Returns at once; the remove task and the callback action run later on an IO thread, in that
     * order, inside a single coroutine.
     */
    override fun onTransferStarted(id: Long, requestId: String) {
        val task = AttachmentUploadRemoveTask(attachment)
        val action = CallbackAction(reportCallback, id, 0)
        val scope = SdkEnvironment.mApplicationCoroutineScope
        // The started upload leaves the provider's pending list (the view action), then the report
        // callback hears of it (the callback action).
        scope.launch(Dispatchers.IO) { task(); action.invoke() }
    }

    override fun onTransferProgress(progress: Long, total: Long, requestId: String) {
        // Runs on the caller's thread; with a null reportCallback the progress is dropped.
        reportCallback?.onProgress(progress, total)
    }

    override fun onTransferFinished(responseCode: Int, requestId: String, isFail: Boolean, body: String?) {
        // Every finished transfer is logged at error level with its request id, response code,
        // body and isFail flag.
        Logger.e(Pair.create("LoggerHelper", "uploadAttachment"), "NETWORK|HTTP", StringFormatter.newBuilder(StringFormatter.concat(
            "onError with [requestUUID : ", requestId, ", responseCode : ", responseCode, ", responseBody : ")).append(body).append(", isInfected : ").append(isFail).append("]").toString())
        // The generic failure stays unless a later check overrides it. isFail is tested first, so
        // it wins: isFail=true with a body holding LOG_SIZE_EXCEEDED gives the infected-file
        // error. isFail=false with that body gives the size-limit error. isFail=false with a blank
        // body keeps the generic failure.
        var error = LoggerError(4, "Upload attachment operation failed")
        if (isFail) error = LoggerError(3, "The attached file is infected")
        else if (!StringUtil.isBlank(body) && body!!.contains("LOG_SIZE_EXCEEDED")) error = LoggerError(1, "The total size of the attachments exceeds the size limit allowed")
        val value = DispatchingCallable(0, reportCallback, error)
        // The chosen error is handed off to the Default dispatcher of the shared scope instead of
        // being delivered on the thread that called onTransferFinished.
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.Default, block = CallbackInvokeCoroutine(3, value, null) as suspend CoroutineScope.() -> Unit)
    }

    override fun onStatusChanged(requestId: String, status: Boolean) {}
}
