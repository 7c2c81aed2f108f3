/*
 * Cancels a process on the server when its stack is alive, passing the stack's UUID with the
 * reason and values to STWProcessApi.cancelProcess and forwarding its success and failure
 * callbacks.
 */
package app.business.process

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ProcessCancelJob(
    private val stack: ProcessStackImpl,
    private val context: Context,
    private val cancelReason: String,
    private val cancelValues: JSONObject,
    private val onFailure: (MyBusinessError?) -> Unit,
    private val onSuccess: () -> Unit,
) {
    suspend operator fun invoke() {
        if (stack.isAlive()) {
            STWProcessApi.cancelProcess(
                context,
                stack.processUUID,
                cancelReason,
                cancelValues,
                { onSuccess() },
                { onFailure(it) },
            )
        } else {
            // A dead stack never reaches the API; the failure is reported from the main dispatcher
            // instead.
            withContext(Dispatchers.Main) { ErrorReportingCoroutine(onFailure, 1).report() }
        }
    }
}
