package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import android.content.Context
import android.util.Pair
import callback.SipCallback
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.logger.Logger
import entity.ProcessEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import message.SipMessage
import scope.ScopeProvider

/**
 * Callbacks for a cancel request: a transport error gives code 3, a failed reply gives code 2, and
 * only success marks the entity cancelled.
 */
internal class CancelProcessCallback(
    private val onSuccess: (() -> Unit)?,
    private val process: ProcessEntity,
    private val context: Context,
    private val onError: ((MyBusinessError) -> Unit)?
) : SipCallback<Any, Any>() {

    override fun onRequestError(message: SipMessage?, errorCode: Int) {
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

    override fun onFailed(obj: Any?) {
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

    override fun onSuccessed(obj: Any?) {
        Logger.i(
            Pair.create("ProcessManager", "cancelProcess"),
            "MY_BUSINESS_PROCESS",
            "Process cancel schedule request successfully sent"
        )
        // The database write runs in the background and is not awaited, so onSuccess can fire
        // before canceled = 1 is stored.
        ScopeProvider.MAIN_SCOPE.launch(Dispatchers.Default) {
            markProcessCancelled(process, context)
        }
        onSuccess?.invoke()
    }
}
