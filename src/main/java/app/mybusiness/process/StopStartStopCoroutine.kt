package app.mybusiness.process

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.StartStopItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Submit the given startstop data with the given action ("start" or "stop"), on IO.
 */
private suspend fun StopStartStop(context: Context, processUuid: String, item: StartStopItem, data: JSONObject, action: String) {
    withContext(Dispatchers.IO) {
        StartStopSubmitter(item, data, action, context, processUuid).submit()
    }
}

/** Launches the start/stop submission in the process scope (the start and stop widget actions). */
fun launchStartStopSubmit(context: Context, processUuid: String, item: StartStopItem, data: JSONObject, action: String) {
    ProcessManager.scope.launch { StopStartStop(context, processUuid, item, data, action) }
}
