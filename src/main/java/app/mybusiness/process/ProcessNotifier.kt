/*
 * Sends an external-system notification for one process after checking that the process can be
 * loaded from the local database. If the process is missing, the call stops with a code 1 error
 * and sends no request. Otherwise the request goes to MyBusinessExternalManager with the source
 * config turned into params, and its callback is mapped onto the onError and onSuccess lambdas.
 */
package app.mybusiness.process

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.mybusiness.STWExternalSystemCallback
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import mybusiness.ExternalSystemConfig
import mybusiness.MyBusinessExternalManager

class ProcessNotifier(
    private val context: Context,
    private val processUUID: String,
    private val onError: ((MyBusinessError) -> Unit)?,
    private val requestSource: ExternalSystemConfig,
    private val onSuccess: (() -> Unit)?
) {
    /**
     * Both lambdas are optional; a null one makes that outcome silent, although the not-found case
     * is still logged.
     */
    suspend fun notify() {
        // The DAO lookup runs on the caller's dispatcher, since notify does not switch context.
        val entity = DatabaseProvider.DatabaseHolder.getInstance(context).processDao().getProcessApiHolder(processUUID)
        val processItem = if (entity != null) STWProcess(context, entity) else null

        if (processItem == null) {
            Logger.w(Pair.create("ProcessManager", "notifyExternalSystem"), "MY_BUSINESS_PROCESS", "processItem is null")
            onError?.invoke(MyBusinessError(1, "Process not found"))
            return
        }

        MyBusinessExternalManager.notifyExternalSystem(
            processUUID,
            requestSource.toExternalSystemParams(),
            // Adapts the library's v1 callback to the two lambdas: a v1 error becomes the same code and
            // message as a MyBusinessError, and success ignores its search text.
            object : STWExternalSystemCallback<com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError> {
                override fun onError(error: com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError) {
                    onError?.invoke(MyBusinessError(error.code, error.message))
                }

                override fun onSuccess(search: String?) {
                    onSuccess?.invoke()
                }
            }
        )
    }
}
