/*
 * Adapts the library's external-DB callback interface to Kotlin lambdas. On success it passes the
 * external system UUID through. On error it copies the code and message into the api_ktx error
 * type. A start-activity request forwards the token together with the process UUID fixed at
 * construction. A null success or error lambda turns that event into a no-op.
 */
package mybusiness

import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api.mybusiness.STWMyBusinessExternalDBCallback

class ExternalDBCallbackAdapter(
    private val onErrorCallback: ((com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError) -> Unit)?,
    private val onSuccessCallback: ((String?) -> Unit)?,
    private val startActivityCallback: (String, String) -> Unit,
    private val processUUID: String
) : STWMyBusinessExternalDBCallback<MyBusinessError> {

    override fun onSuccess(externalSystemUUID: String?) {
        onSuccessCallback?.invoke(externalSystemUUID)
    }

    override fun onError(error: MyBusinessError) {
        onErrorCallback?.invoke(
            com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError(
                error.getCode(),
                error.getMessage()
            )
        )
    }

    override fun startExternalDataActivity(token: String, url: String?) {
        startActivityCallback.invoke(token, this.processUUID)
    }
}
