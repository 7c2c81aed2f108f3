/*
 * Holds the settings for one external-system widget and copies them into a fresh
 * STWExternalSystemParams. String fields default to empty and are always set, while event,
 * startTime and stopTime are set only when non-null.
 */
package mybusiness

import com.dormeren.smartms.lib.core.api.mybusiness.STWExternalSystemParams
import org.json.JSONObject

data class ExternalSystemConfig(
    val widgetUUID: String,
    val title: String,
    val url: String,
    val mode: String = "",
    val inputs: String = "",
    val expiration: String = "",
    val event: String? = null,
    val startTime: JSONObject? = null,
    val stopTime: JSONObject? = null,
    var templateUUID: String = ""
) {

    fun toExternalSystemParams(): STWExternalSystemParams {
        val params: STWExternalSystemParams = STWExternalSystemParams()

        params.setWidgetUUID(widgetUUID)
        params.setTitle(title)
        params.setUrl(url)
        params.setMode(mode)
        params.setInputs(inputs)
        params.setExpiration(expiration)
        event?.let { params.setEvent(it) }
        startTime?.let { params.setStartTime(it) }
        stopTime?.let { params.setStopTime(it) }

        // Set the template UUID
        params.setTemplateUUID(templateUUID)

        return params
    }
}
