package app.helpers

import android.os.Bundle
import org.json.JSONArray
import org.json.JSONObject

/**
 * The managed configuration (application restrictions Bundle) as JSON, so that the received
 * restrictions can be stored as text and compared with the next ones ("restrictions_received_bundle").
 */
object BundleConverter {

    /** Every key of the bundle with its value; nested bundles become objects, arrays become arrays. */
    @JvmStatic
    fun toJson(bundle: Bundle?): JSONObject {
        val json = JSONObject()
        if (bundle == null) return json
        for (key in bundle.keySet()) {
            json.put(key, toJsonValue(bundle.get(key)))
        }
        return json
    }

    private fun toJsonValue(value: Any?): Any? = when (value) {
        null -> JSONObject.NULL
        is Bundle -> toJson(value)
        is Array<*> -> JSONArray().also { array -> value.forEach { array.put(toJsonValue(it)) } }
        else -> JSONObject.wrap(value)
    }
}
