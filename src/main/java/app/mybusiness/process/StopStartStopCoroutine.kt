package app.mybusiness.process

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.StartStopItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Submit the given startstop data with the stop action
 */
private suspend fun StopStartStop(context: Context, processUuid: String, item: StartStopItem, data: JSONObject) {
    // The StartStopSubmitter is passed as coroutine context and the block is empty, so the
    // submission rests on what that element does on IO, with "stop" as the action.
    withContext(Dispatchers.IO, StartStopSubmitter(item, data, "stop", context, processUuid))
}
