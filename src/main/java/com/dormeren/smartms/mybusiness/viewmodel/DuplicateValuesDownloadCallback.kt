package com.dormeren.smartms.mybusiness.viewmodel

import android.util.Pair
import app.mybusiness.ProcessDownloadCallback2
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONObject

/**
 * Callback of the duplicate-values request that ProcessFormSubmitter starts (role 3 of the
 * R8-merged internal/auth/k_2.kt, bodies unchanged): [onError] gets a
 * MyBusinessError, [onLoaded] the widget uuid and the loaded values; either may be null.
 */
class DuplicateValuesDownloadCallback(
    @JvmField val onError: Any?,
    @JvmField val onLoaded: Any?
) : ProcessDownloadCallback2 {

    /**
     * Reasons 1, 3 and 4 map to error codes 3, 1 and 5. Any other reason is reported as a failed
     * load (3).
     */
    override fun onError(errorType: Int, attachmentKey: String) {
        Logger.i(Pair.create("ProcessManager", "onFailed"), "MY_BUSINESS_PROCESS", "operation failed,  failReason =$errorType")
        @Suppress("UNCHECKED_CAST")
        val callback = this.onError as ((MyBusinessError) -> Unit)?
        when (errorType) {
            1 -> callback?.invoke(
                MyBusinessError(3, "Load data failed")
            )
            3 -> callback?.invoke(
                MyBusinessError(1, "One or more params are invalid")
            )
            4 -> if (callback != null) {
                callback.invoke(
                    MyBusinessError(5, "No previous data found")
                )
            }
            else -> callback?.invoke(MyBusinessError(3, "Load data failed"))
        }
    }

    override fun onSuccess(attachmentKey: String, downloadedValues: JSONObject) {
        Logger.i(Pair.create("ProcessManager", "onSuccess"), "MY_BUSINESS_PROCESS", "operation Success")
        @Suppress("UNCHECKED_CAST")
        val callback = onLoaded as ((String, JSONObject?) -> Unit)?
        callback?.invoke(attachmentKey, downloadedValues)
    }

    override fun onStart() {}
}
