package app.mybusiness.process

import com.dormeren.smartms.lib.core.api.Error
import com.dormeren.smartms.lib.core.api.mybusiness.STWExternalSystemCallback
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError

/**
 * Hands the external system's answer to ProcessNotifier's two callbacks: success without a value,
 * an error as a MyBusinessError with the same code and message.
 */
internal class MyBusinessCallbacks(
    private val onError: ((MyBusinessError) -> Unit)?,
    private val onSuccess: (() -> Unit)?
) : STWExternalSystemCallback<Error> {
    override fun onSuccess(search: String?) {
        onSuccess?.invoke()
    }

    override fun onError(error: Error) {
        onError?.invoke(MyBusinessError(error.code, error.message))
    }
}
