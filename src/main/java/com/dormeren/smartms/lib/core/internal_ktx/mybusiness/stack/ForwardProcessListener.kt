/*
 * Bridges STWForwardProcessCallback to two optional lambdas. Each callback logs under the
 * forwardProcess tag and then passes its argument on, so a null lambda leaves only the log entry.
 * onSuccess receives a non-null Uri, although the stored lambda accepts null.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import android.net.Uri
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWForwardProcessCallback

internal class ForwardProcessListener(private val onSuccess: ((Uri?) -> Unit)?,
                                      private val onError: ((MyBusinessError) -> Unit)?) : STWForwardProcessCallback {

    override fun error(error: MyBusinessError) {
        STWLoggerHelper.LOGGER.i(Pair.create("ProcessStackImpl", "forwardProcess"), "MY_BUSINESS", " onFailed() ")
        onError?.invoke(error)
    }

    override fun onSuccess(uri: Uri) {
        STWLoggerHelper.LOGGER.i(Pair.create("ProcessStackImpl", "forwardProcess"), "MY_BUSINESS", " onSuccess() ")
        onSuccess?.invoke(uri)
    }
}
