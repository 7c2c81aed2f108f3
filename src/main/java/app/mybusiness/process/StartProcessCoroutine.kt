/*
 * Starts a process owned by the current user by rewriting its start/stop widget data and saving
 * it. Checks run in a fixed order: process exists, user owns it, template JSON is available,
 * template has a start/stop widget, process data exists. The first failing check calls
 * startCallback once with a code and returns. On success, the widget entry inside the process data
 * is replaced and saveProcess runs on the IO dispatcher. That call receives a
 * ProcessDownloadAction carrying widgetListener and a ResultLambda wrapping startCallback.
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
 * Start the process if it exists and is owned by the user
 */
internal suspend fun startProcess(
        context: Context,
        processUuid: String,
        widgetListener: (() -> Unit)?,
        startCallback: ((MyBusinessError) -> Unit)?) {

    // A missing holder yields null rather than an exception, and the next check reports it as code
    // 1.
    val processItem = DatabaseProvider.DatabaseHolder.getInstance(context).processDao().getProcessApiHolder(processUuid)?.let { STWProcess(context, it) }

    /* Process must not be null */
    if (processItem == null) {
        Logger.w(Pair.create("ProcessManager", "startProcess"), "MY_BUSINESS_PROCESS", "process is null")
        startCallback?.invoke(MyBusinessError(1, "Process not found!"))
        return
    }

    /* Process must be owned by user */
    if (!processItem.iOwn) {
        Logger.w(Pair.create("ProcessManager", "startProcess"), "MY_BUSINESS_PROCESS", "Cannot start process not owned by user")
        startCallback?.invoke(MyBusinessError(5, "Cannot start process while you are not the owner"))
        return
    }

    /* Get Template Json */
    val jsonTemplate = ProcessManager.getProcessTemplateJson(context, processUuid)

    /* Downloaded files must not be null */
    if (jsonTemplate == null) {
        // Code 7 marks unreadable template files, separate from the code 5 failures that follow.
        Logger.w(Pair.create("ProcessManager", "startProcess"), "MY_BUSINESS_PROCESS", "Cannot retrieve process files")
        startCallback?.invoke(MyBusinessError(7, "Process not downloaded yet"))
        return
    }

    /* StartStop Item must not be null */
    val startStopItem = ProcessManager.getStartStopItem(jsonTemplate)
    if (startStopItem == null) {
        Logger.w(Pair.create("ProcessManager", "startProcess"), "MY_BUSINESS_PROCESS", "No StartStop widget found in the template")
        startCallback?.invoke(MyBusinessError(5, "No StartStop widget found in the template"))
        return
    }

    /* Process and widget data must not be null */
    try {
        // Everything from this read through the put can throw JSONException, which the catch below
        // reports as code 5.
        val startStopData = ProcessManager.getProcessDataJson(context, processUuid)
        if (startStopData == null) {
            Logger.w(Pair.create("ProcessManager", "startProcess"), "MY_BUSINESS_PROCESS", "Process data is null")
            startCallback?.invoke(MyBusinessError(5, "Process data not found"))
            return
        }
        /* Build the startStop data */
        val newWidgetData = ProcessManager.putStartStopOption(startStopItem, startStopData.optJSONObject(startStopItem.uuid), true)// True -> start

        /* New widget data must not be null */
        if (newWidgetData == null) {
            Logger.w(Pair.create("ProcessManager", "startProcess"), "MY_BUSINESS_PROCESS", "widget data is null")
            startCallback?.invoke(MyBusinessError(5, "Widget data not found"))
            return
        }

        /* Update json */
        startStopData.put(startStopItem.uuid, newWidgetData)

        // optJSONObject passes null when the widget has no object entry yet. The rebuilt object
        // then replaces the entry under the widget uuid, so no other key of the process data
        // changes. On success neither callback is called here; both are handed to saveProcess. The
        // 0 and 4 passed here differ from the 1 and 5 that stopProcess passes.
        withContext(Dispatchers.IO) {
            com.dormeren.smartms.lib.core.internal_ktx.mybusiness.ProcessManager.saveProcess(context, processUuid, processItem.label!!, startStopData, arrayOf<String>(),
                    ProcessDownloadAction(
                            widgetListener,
                            context,
                            processUuid,
                            startStopItem,
                            newWidgetData,
                            0) as () -> Unit, ResultLambda(4, startCallback as ((Any?) -> Any?)?) as (MyBusinessError) -> Unit)
        }

    } catch (e: JSONException) {
        // Any JSONException ends with code 5, and nothing is saved.
        Logger.e(Pair.create("ProcessManager", "startProcess"), e, "MY_BUSINESS", "error occurred while updating startStopWidget data")
        startCallback?.invoke(MyBusinessError(5, "Cannot build StartStop data"))
    }

}
