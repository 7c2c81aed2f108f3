/*
 * Adapts send progress and results into the two callbacks that SubmitProcess receives: onDone for
 * completion and onResult for a result or an error. onFinish and error call only onDone. onFailed
 * reports a MyBusinessError with code 5 through onResult without calling onDone, and onSuccess
 * passes the URI to onResult.
 */
package app.mybusiness.process

import android.net.Uri
import android.util.Pair
import app.recipients.ProgressListener
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWForwardProcessCallback
import com.dormeren.smartms.lib.logger.Logger

class SubmitProcessCallback(
    private val onDone: () -> Unit,
    private val onResult: (Any) -> Unit
) : ProgressListener, STWForwardProcessCallback {

    override fun onStart() {
        Logger.i(
            Pair.create("ProcessManager", "submitProcess"),
            "MY_BUSINESS_PROCESS", "Start process submission"
        )
    }

    override fun onFinish() {
        Logger.i(
            Pair.create("ProcessManager", "submitProcess"),
            "MY_BUSINESS_PROCESS", "Submit process finished"
        )
        onDone.invoke()
    }

    override fun onFailed() {
        Logger.w(
            Pair.create("ProcessManager", "submitProcess"),
            "MY_BUSINESS_PROCESS", "Invalid recipients!"
        )
        onResult.invoke(
            MyBusinessError(5, "Process Validation failed", null)
        )
    }

    override fun onSuccess(uri: Uri) {
        if (uri != null) {
            onResult(uri)
        } else {
            onDone.invoke()
        }
    }

    /**
     * The received error is not forwarded to onResult; only completion is signalled.
     */
    override fun error(error: MyBusinessError) {
        onDone.invoke()
    }
}
