package app.mybusiness.process

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.StartStopItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Starts a process instance on the IO dispatcher.
 *
 * @param context Android context.
 * @param processUUID UUID of the process to start.
 * @param listener Start/stop item of the process.
 * @param launchData JSON object with initial process data values.
 */
suspend fun startProcess(
    context: Context,
    processUUID: String,
    listener: StartStopItem,
    launchData: JSONObject,
) {
    // All start work runs on the IO dispatcher, and the function resumes only when it finishes.
    withContext(Dispatchers.IO) {
        StartStopSubmitter(listener, launchData, "start", context, processUUID).submit()
    }
}
