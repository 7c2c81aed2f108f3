/*
 * Completes a process only after a chain of checks: the UUID must be non-empty, the stored row
 * must exist, the user must own it, no sync may be in progress, a name must be found and values
 * must be present. Each failed check logs, builds a MyBusinessErrorNotifier with the callback and
 * its own code on the main dispatcher, and returns. On success, search contacts are handled and
 * the name and values are written through ContactMapper2. Then a "complete" step carrying the same
 * values is sent through WakeLockManager with a MultiTaskHandler that holds both callbacks.
 */
package app.mybusiness.process

import android.content.Context
import android.util.Pair
import app.engine.MultiTaskHandler
import app.media.WakeLockManager
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.service.SearchContactManager
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import database.DatabaseProvider
import app.messaging2.MyBusinessErrorNotifier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Completes a process instance with the given or stored values.
 *
 * @param context Android context for database and WakeLock access.
 * @param processUUID UUID of the process to complete.
 * @param callback Error callback, or null.
 * @param processName Optional process name override.
 * @param values Optional JSON values to send; if null, retrieves stored data.
 * @param serviceArguments Extra arguments forwarded to the service call.
 * @param autoRefreshCallbacks Optional callback passed to the completion handler.
 */
suspend fun completeProcess(
    context: Context,
    processUUID: String,
    callback: ((MyBusinessError) -> Unit)?,
    processName: String?,
    values: JSONObject?,
    serviceArguments: Array<String>,
    autoRefreshCallbacks: (() -> Unit)?
) {

    if (processUUID.isEmpty()) {
        Logger.w(Pair.create("ProcessManager", "completeProcess"), "MY_BUSINESS_PROCESS", "processUUID is empty")
        withContext(Dispatchers.Main) {
            MyBusinessErrorNotifier(
                callback, 5
            )
        }
        return
    }

    val processItem = DatabaseProvider.getInstance(context).processDao().getProcess(processUUID)
    if (processItem == null) {
        Logger.w(
            Pair.create("ProcessManager", "completeProcess"),
            "MY_BUSINESS_PROCESS",
            "processItem is null"
        )
        withContext(Dispatchers.Main) { MyBusinessErrorNotifier(callback, 13) }
        return
    }

    if (processItem.iOwn == 0) {
        Logger.w(
            Pair.create("ProcessManager", "completeProcess"),
            "MY_BUSINESS_PROCESS",
            "Ignore complete process since process not owned by user"
        )
        withContext(Dispatchers.Main) { MyBusinessErrorNotifier(callback, 7) }
        return
    }

    // A null syncInProgress also rejects here, because null?.toInt() is null and null != 0 is
    // true, so only a stored 0 lets completion continue; 1 or null gives code 9.
    if (processItem.syncInProgress?.toInt() != 0) {
        Logger.i(
            Pair.create("ProcessManager", "completeProcess"),
            "MY_BUSINESS_PROCESS",
            "ignore complete : process item is sync true"
        )
        withContext(Dispatchers.Main) { MyBusinessErrorNotifier(callback, 9) }
        return
    }


    // The name is chosen in this order: the argument, then the stored label, then the template's
    // label, then "". For example, with a null argument, a null label and no matching template,
    // the result is "" and code 10 follows.
    val processName = if (processName != null) {
        processName
    } else if (processItem.label == null) {
        val template = DatabaseProvider.getInstance(context).templateDao().getTemplateByUuid(processItem.refTemplateUuid)?.templateEntity
        template?.label ?: ""
    } else {
        processItem.label
    }

    if (processName.isEmpty()) {
        Logger.w(
            Pair.create("ProcessManager", "completeProcess"),
            "MY_BUSINESS_PROCESS",
            "processName is empty"
        )
        withContext(Dispatchers.Main) { MyBusinessErrorNotifier(callback, 10) }
        return
    }

    // Passed values take precedence over stored data, and only null or JSONObject.NULL is rejected
    // below, so an empty {} still proceeds to completion.
    val processData = values ?: ProcessManager.getProcessDataJson(context, processUUID)

    if (processData == null || processData == JSONObject.NULL) {
        Logger.w(
            Pair.create("ProcessManager", "completeProcess"),
            "MY_BUSINESS_PROCESS",
            "values is empty"
        )
        withContext(Dispatchers.Main) { MyBusinessErrorNotifier(callback, 12) }
        return
    }

    // This uses the SDK state's context rather than the context parameter.
    SearchContactManager.handleAddSearchContact(
        SdkEnvironment.sdkState.context,
        serviceArguments
    )
    // The values are serialized here and again at 118, so the stored values and the sent step
    // carry the same JSON text.
    ContactMapper2.updateProcessValues(context, processItem, processName, processData.toString())
    val multiTaskHandler = MultiTaskHandler(callback, autoRefreshCallbacks, false, 3)
    WakeLockManager(context, multiTaskHandler).sendNewProcessStepWithRecipients(
        "complete",
        processUUID,
        processData.toString(),
        serviceArguments
    )
}
