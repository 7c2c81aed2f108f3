/*
 * Listener classes that turn the asynchronous outcomes of a cancellation into the caller's
 * onSuccess and onError callbacks. CancelProcessCallback receives progress events for the "cancel"
 * step that cancelProcess sends, and it maps any failure to error code 5.
 * CancelProcessScheduleCallback handles the response to a cancel-schedule request: a request error
 * becomes code 3, a failure becomes code 2, and a success marks the stored process cancelled in
 * the background. Neither class switches threads, so each callback runs on whatever thread
 * delivers the event.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import android.util.Pair

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.logger.Logger

import app.recipients.ProgressListener
import android.content.Context
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import app.data.entity.ProcessEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.sip.request.BaseRequest
import core.SdkEnvironment

internal class CancelProcessCallback(
    private val onError: ((MyBusinessError) -> Unit)?,
    private val onSuccess: (() -> Unit)?
) : ProgressListener {

    override fun onStart() {
        Logger.i(
            Pair.create("ProcessManager", "cancelProcess"), "MY_BUSINESS_PROCESS",
            "Start cancel process operation"
        )
    }

    override fun onFinish() {
        Logger.i(
            Pair.create("ProcessManager", "completeProcess"), "MY_BUSINESS_PROCESS",
            "Cancel process finished"
        )
        onSuccess?.invoke()
    }

    override fun onFailed() {
        Logger.w(
            Pair.create("ProcessManager", "cancelProcess"),
            "MY_BUSINESS_PROCESS",
            "Cancel process failed!"
        )
        // Every failure is reported with the same code and message. The listener passes no detail
        // about what went wrong.
        onError?.invoke(MyBusinessError(5, "Process Validation failed", null))
    }
}

internal class CancelProcessScheduleCallback(
    private val onSuccess: (() -> Unit)?,
    private val process: ProcessEntity,
    private val context: Context,
    private val onError: ((MyBusinessError) -> Unit)?
) : DataProvider() {

    /**
     * The errorCode is neither logged nor forwarded; every request error becomes code 3.
     */
    override fun onError(request: BaseRequest?, errorCode: Int) {
        Logger.w(
            Pair.create("ProcessManager", "cancelProcess"),
            "MY_BUSINESS_PROCESS",
            "Process cancel schedule request error"
        )
        onError?.invoke(
            MyBusinessError(
                3,
                "An error occurred while sending cancel schedule request!",
                null
            )
        )
    }

    override fun onFailure(message: String?) {
        Logger.w(
            Pair.create("ProcessManager", "cancelProcess"),
            "MY_BUSINESS_PROCESS",
            "Process cancel schedule request failed"
        )
        onError?.invoke(
            MyBusinessError(
                2,
                "An error occurred while sending cancel schedule request!",
                null
            )
        )
    }

    override fun onSuccess(result: Any?) {
        Logger.i(
            Pair.create("ProcessManager", "cancelProcess"),
            "MY_BUSINESS_PROCESS",
            "Process cancel schedule request successfully sent"
        )
        // markProcessCancelled is launched on the application scope and is not awaited, so
        // onSuccess below may run before the stored process is updated.
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.Default) {
            markProcessCancelled(process, context)
        }
        onSuccess?.invoke()
    }
}
