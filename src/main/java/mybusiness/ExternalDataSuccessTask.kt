package mybusiness

import android.util.Pair
import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api.mybusiness.STWMyBusinessExternalDBCallback
import com.dormeren.smartms.lib.logger.Logger

/**
 * Posted on the main thread when a "direct" external DB request succeeded: the callback receives
 * the response text as the search result.
 */
class ExternalDataSuccessTask(
    private val response: String,
    private val callback: STWMyBusinessExternalDBCallback<MyBusinessError>,
    private val token: String?
) : Runnable {
    override fun run() {
        Logger.d(Pair.create("MBExternalManager", "dispatchRequest"), "MY_BUSINESS", "external data received for token $token")
        callback.onSuccess(response)
    }
}

/** Posted on the main thread when a "direct" external DB request failed (no result or not status 17). */
class ExternalDataErrorTask(
    private val callback: STWMyBusinessExternalDBCallback<MyBusinessError>
) : Runnable {
    override fun run() {
        callback.onError(MyBusinessError(1, "External DB request failed"))
    }
}
