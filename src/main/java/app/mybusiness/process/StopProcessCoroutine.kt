/*
 * Stops a process owned by the current user by rewriting its start/stop widget data with the stop
 * flag and saving it. The checks run in the same order as in startProcess: process, ownership,
 * template JSON, start/stop widget, process data. The first failure calls stopCallback once with a
 * code and returns. On success, the widget entry is replaced and saveProcess runs on the IO
 * dispatcher with a ProcessDownloadAction and a ResultLambda wrapping stopCallback.
 */
package app.mybusiness.process

import android.content.Context
import android.util.Pair
import app.util.ResultLambda
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException

/**
 * Stop the process if it exists and is owned by the user
 */
internal suspend fun stopProcess(
    context: Context,
    processUuid: String,
    widgetListener: (() -> Unit)?,
    stopCallback: ((MyBusinessError) -> Unit)?
) {
    // A missing holder gives null instead of throwing, and the check below reports it as code 1.
    val processItem = DatabaseProvider.DatabaseHolder.getInstance(context).processDao().getProcessApiHolder(processUuid)?.let { STWProcess(context, it) }

    /* Process must not be null */
    if (processItem == null) {
        Logger.w(Pair.create("ProcessManager", "stopProcess"), "MY_BUSINESS_PROCESS", "processItem is null")
        stopCallback?.invoke(MyBusinessError(1, "Process not found!"))
        return
    }

    /* Process must be owned by user */
    if (!processItem.iOwn) {
        Logger.w(Pair.create("ProcessManager", "stopProcess"), "MY_BUSINESS_PROCESS", "Cannot stop process not owned by user")
        stopCallback?.invoke(MyBusinessError(5, "Cannot stop process while you are not the owner"))
        return
    }

    /* Get Template Json */
    val jsonTemplate = ProcessManager.getProcessTemplateJson(context, processUuid)

    /* Downloaded files must not be null */
    if (jsonTemplate == null) {
        // Code 7 marks unreadable template files; the later failures all use code 5.
        Logger.w(Pair.create("ProcessManager", "stopProcess"), "MY_BUSINESS_PROCESS", "Cannot retrieve process files")
        stopCallback?.invoke(MyBusinessError(7, "Process not downloaded yet"))
        return
    }

    /* StartStop Item must not be null */
    val startStopItem = ProcessManager.getStartStopItem(jsonTemplate)
    if (startStopItem == null) {
        Logger.w(Pair.create("ProcessManager", "stopProcess"), "MY_BUSINESS_PROCESS", "No StartStop widget found in the template")
        stopCallback?.invoke(MyBusinessError(5, "No StartStop widget found in the template"))
        return
    }

    /* Process and widget data must not be null */
    try {
        // Any JSONException from here through the put is caught below and reported as code 5.
        val startStopData = ProcessManager.getProcessDataJson(context, processUuid)
        if (startStopData == null) {
            Logger.w(Pair.create("ProcessManager", "stopProcess"), "MY_BUSINESS_PROCESS", "Process data is null")
            stopCallback?.invoke(MyBusinessError(5, "Process data not found"))
            return
        }
        /* Build the startStop data */
        val newWidgetData = ProcessManager.putStartStopOption(startStopItem, startStopData.optJSONObject(startStopItem.uuid), false)// False -> stop

        /* New widget data must not be null */
        if (newWidgetData == null) {
            Logger.w(Pair.create("ProcessManager", "stopProcess"), "MY_BUSINESS_PROCESS", "widget data is null")
            stopCallback?.invoke(MyBusinessError(5, "Widget data not found"))
            return
        }

        /* Update json */
        startStopData.put(startStopItem.uuid, newWidgetData)

        // The rebuilt widget object replaces only the entry under the widget uuid. Success is not
        // reported here; stopCallback and widgetListener go to saveProcess. The 1 and 5 here
        // differ from the 0 and 4 that startProcess passes.
        withContext(Dispatchers.IO) {
            com.dormeren.smartms.lib.core.internal_ktx.mybusiness.ProcessManager.saveProcess(
                context, processUuid, processItem.label!!, startStopData, arrayOf<String>(),
                ProcessDownloadAction(
                    widgetListener,
                    context,
                    processUuid,
                    startStopItem,
                    newWidgetData,
                    1
                ) as () -> Unit,
                ResultLambda(5, stopCallback as ((Any?) -> Any?)?) as (MyBusinessError) -> Unit
            )
        }

    } catch (e: JSONException) {
        // A JSON failure ends with code 5, and no save is attempted.
        Logger.e(Pair.create("ProcessManager", "stopProcess"), e, "MY_BUSINESS", "error occurred while updating startStopWidget data")
        stopCallback?.invoke(MyBusinessError(5, "Cannot build StartStop data"))
    }
}
