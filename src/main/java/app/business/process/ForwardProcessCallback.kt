/*
 * Adapts two optional Kotlin lambdas to the STWForwardProcessCallback interface that
 * STWProcessApi.forwardProcess takes, logging each outcome before passing it on.
 */
package app.business.process

import android.net.Uri
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.Error
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWForwardProcessCallback

class ForwardProcessCallback(val successCallback: ((Uri) -> Unit)? = null,
                             val errorCallback: ((Error) -> Unit)? = null
) : STWForwardProcessCallback {

    /**
     * The MyBusinessError reaches errorCallback typed as Error, and with no errorCallback the
     * failure is only logged.
     */
    override fun error(error: MyBusinessError) {
        STWLoggerHelper.LOGGER.i(Pair.create("ProcessStackImpl", "forwardProcess"), "MY_BUSINESS", " onFailed() ")
        errorCallback?.invoke(error)
    }

    /**
     * With no successCallback, the Uri is only logged.
     */
    override fun onSuccess(uri: Uri) {
        STWLoggerHelper.LOGGER.i(Pair.create("ProcessStackImpl", "forwardProcess"), "MY_BUSINESS", " onSuccess() ")
        successCallback?.invoke(uri)
    }
}
