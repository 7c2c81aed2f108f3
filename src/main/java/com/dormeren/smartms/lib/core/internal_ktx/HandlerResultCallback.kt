package com.dormeren.smartms.lib.core.internal_ktx

import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import sipclient.SipCallback
import kotlinx.coroutines.CompletableDeferred
import sipmessage.SipMessage
import java.util.Timer

/**
 * Completes the deferred with transform on success and with fallback on error or failure,
 * cancelling the timeout timer in each case.
 */
internal class HandlerResultCallback<T>(
    private val timer: Timer,
    private val transform: (String) -> ApiResult<T>,
    private val deferred: CompletableDeferred<ApiResult<T>>,
    private val fallback: () -> ApiResult<T>
) : SipCallback() {

    override fun onError(message: SipMessage?, errorCode: Int) {
        timer.cancel()

        val result = fallback()
        deferred.complete(result)
    }

    override fun onFailure(param: Any?) {
        timer.cancel()

        val result = fallback()
        deferred.complete(result)
    }

    override fun onSuccess(param: Any?) {
        // The cast is done before the timer is cancelled, so a non-string response throws and
        // leaves the timeout to complete the deferred.
        val response = param as String
        timer.cancel()

        val result = transform(response)
        deferred.complete(result)
    }


}
