/*
 * Sends a start or stop event for a StartStopItem to its external system. submit reads the start
 * date and, for a stop event, the stop date out of the form JSON, then builds an
 * ExternalSystemConfig with result as the event. It hands that config to ProcessNotifier on the IO
 * dispatcher. Items without an external system URL send nothing.
 */
package app.mybusiness.process

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.StartStopItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mybusiness.ExternalSystemConfig
import org.json.JSONObject

// Builds the external system configuration (start/stop option dates taken from the JSONObject)
// and sends it when the item has an external system URL.
class StartStopSubmitter(
    private val startStopItem: StartStopItem,
    private val jsonObject: JSONObject,
    private val result: String,
    private val context: Context,
    private val processUuid: String,
) {
    /**
     * Both callbacks are always null, so ProcessNotifier receives no success or error callback
     * from this class.
     */
    private val onSuccess: (() -> Unit)? = null
    private val onError: ((Any?) -> Unit)? = null

    suspend fun submit() {
        val url = startStopItem.externalSystemUrl
        if (url != null && url.isNotEmpty()) {
            var startOption: JSONObject? = null
            if (startStopItem.startOptionItem != null) {
                val optionDate = startStopItem.startOptionItem!!
                // Dates sit two levels deep: the option item's uuid selects an object whose entry
                // under the option date item's uuid holds the date, as in {optA: {dateA: {...}}}.
                val optionJson = jsonObject.optJSONObject(optionDate.uuid)
                if (optionJson != null) {
                    startOption = optionJson.optJSONObject(startStopItem.startOptionItem!!.optionDateItem.uuid)
                }
            }
            var stopOption: JSONObject? = null
            // The stop date is read only when result is exactly 'stop'; for any other event
            // stopTime stays null.
            if (startStopItem.stopOptionItem != null && "stop" == result) {
                val optionDate = startStopItem.stopOptionItem!!
                val optionJson = jsonObject.optJSONObject(optionDate.uuid)
                if (optionJson != null) {
                    stopOption = optionJson.optJSONObject(startStopItem.stopOptionItem!!.optionDateItem.uuid)
                }
            }
            val config = ExternalSystemConfig(
                startStopItem.uuid,
                startStopItem.label,
                url,
                event = result,
                startTime = startOption,
                stopTime = stopOption
            )
            // The notification runs on the IO dispatcher, and submit suspends until notify
            // returns.
            withContext(Dispatchers.IO) {
                ProcessNotifier(context, processUuid, onError, config, onSuccess).notify()
            }
        }
    }
}
