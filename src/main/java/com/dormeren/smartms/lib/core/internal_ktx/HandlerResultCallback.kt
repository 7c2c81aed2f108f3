/*
 * Settles the deferred of requestWithFallback from one SIP outcome: a reply string goes through
 * transform, while an error or a failure returns whatever fallback builds. Each path first cancels
 * the shared timer, so the pending timeout task is discarded and cannot fail the request
 * afterwards.
 */
package com.dormeren.smartms.lib.core.internal_ktx

import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import kotlinx.coroutines.CompletableDeferred
import app.sip.request.BaseRequest
import java.util.Timer

internal class HandlerResultCallback<T>(
    private val timer: Timer,
    private val transform: (String) -> ApiResult<T>,
    private val deferred: CompletableDeferred<ApiResult<T>>,
    private val fallback: () -> ApiResult<T>
) : DataProvider() {

    override fun onError(request: BaseRequest?, errorCode: Int) {
        timer.cancel()

        val result = fallback()
        deferred.complete(result)
    }

    override fun onFailure(param: String?) {
        timer.cancel()

        val result = fallback()
        deferred.complete(result)
    }

    override fun onSuccess(param: Any?) {
        val response = param as String
        timer.cancel()

        val result = transform(response)
        deferred.complete(result)
    }


}
