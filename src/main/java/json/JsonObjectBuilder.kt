package json

import org.json.JSONException
import org.json.JSONObject

/**
 * Builds a JSON object one typed value at a time (the extras RequestHelper stores with a retry
 * record); a value that cannot be put is left out, and a null string is stored as JSON null.
 */
class JsonObjectBuilder {
    private val json = JSONObject()

    fun putString(key: String, value: String?): JsonObjectBuilder = put(key, value ?: JSONObject.NULL)

    fun putInt(key: String, value: Int): JsonObjectBuilder = put(key, value)

    fun putLong(key: String, value: Long): JsonObjectBuilder = put(key, value)

    fun putBoolean(key: String, value: Boolean): JsonObjectBuilder = put(key, value)

    private fun put(key: String, value: Any): JsonObjectBuilder {
        try {
            json.put(key, value)
        } catch (e: JSONException) {
            // an unusable key leaves the object as it was
        }
        return this
    }

    override fun toString(): String = json.toString()
}
