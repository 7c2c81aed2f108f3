/*
 * Requests external-system data for a process. It loads the process's API holder from the
 * database, wraps it in STWProcess and reads its template UUID. It writes that UUID onto the
 * passed config, then calls MyBusinessExternalManager with the config's params and an adapter
 * built from the three callbacks. Failures are reported with code 1.
 */
package app.mybusiness.process

import android.content.Context
import android.util.Pair
import app.business.process.SwitchLambda
import app.call.video2.ConversationIconCallback
import mybusiness.ExternalDBCallbackAdapter
import mybusiness.ExternalSystemConfig
import mybusiness.MyBusinessExternalManager
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.CallbackRouter
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider

internal fun requestDataFromExternalSystem(
    context: Context,
    processUUID: String,
    callback: CallbackRouter?,
    rowId: ExternalSystemConfig, //template state
    localStore: SwitchLambda,
    dataSource: ConversationIconCallback
) {
    val processApiHolder =
        DatabaseProvider.getInstance(context).processDao().getProcessApiHolder(processUUID)
    val processItem = processApiHolder?.let { STWProcess(context, it) }

    if (processItem == null) {
        Logger.w(
            Pair.create("ProcessManager", "requestDataFromExternalSystem"),
            "MY_BUSINESS_PROCESS",
            "processItem is null"
        )
        // When callback is null, a missing process is only logged.
        callback?.invoke(MyBusinessError(1, "Process not found"))
        return
    }

    val templateUUID = processItem.templateUUID

    if (templateUUID.isEmpty()) {
        Logger.w(
            Pair.create("ProcessManager", "requestDataFromExternalSystem"),
            "MY_BUSINESS_PROCESS",
            "templateUUID are null"
        )
        callback?.invoke(MyBusinessError(1, "Template UUID is null"))
        return
    }

    // The config object is mutated in place before its params are built at 244, so the caller's
    // object keeps this template UUID afterward.
    rowId.templateUUID = templateUUID

    MyBusinessExternalManager.requestExternalDBData(
        processUUID, templateUUID, rowId.toExternalSystemParams(),
        ExternalDBCallbackAdapter(
            callback as ((com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError) -> Unit)?,
            dataSource as ((String?) -> Unit)?,
            localStore as (String, String) -> Unit,
            templateUUID
        )
    )
}
