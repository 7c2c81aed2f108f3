/*
 * Completes the deferred behind request from the SIP outcome: a reply string becomes Success, an
 * error keeps the reported code, and a failure uses code -2 with its text. Every path cancels the
 * timer first, so the timeout task is discarded.
 */
package com.dormeren.smartms.lib.core.internal_ktx

import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.Error
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import kotlinx.coroutines.CompletableDeferred
import app.sip.request.BaseRequest
import java.util.Timer

internal class StringResultCallback(private val timer: Timer, private val deferred: CompletableDeferred<ApiResult<String>>) : DataProvider() {
    /**
     * Carries the SIP error code with no message; the request argument is not used.
     */
    override fun onError(request: BaseRequest?, errorCode: Int) {
        timer.cancel()
        deferred.complete(
            ApiResult.Error(
                Error(
                    errorCode,
                    null
                )
            )
        )
    }

    /**
     * Same code -2 as the offline case in request, so only the message tells the two apart.
     */
    override fun onFailure(param: String?) {
        timer.cancel()
        deferred.complete(
            ApiResult.Error(
                Error(
                    -2,
                    param as String?
                )
            )
        )
    }

    override fun onSuccess(param: Any?) {
        timer.cancel()
        deferred.complete(ApiResult.Success(param as String))
    }
}
