package json

import com.google.gson.Gson

/**
 * JSON text to objects and back, through Gson with its default settings (so numbers read into a
 * Map come back as Double). The target class comes first, then the JSON text.
 */
class JsonSerializer {

    private val gson = Gson()

    fun toJson(value: Any?): String = gson.toJson(value)

    fun serialize(value: Any?): String = toJson(value)

    /** The object read from the JSON text, or null for null or empty text. */
    fun <T> fromJson(type: Class<T>, json: String?): T? = gson.fromJson(json, type)

    fun <T> deserialize(type: Class<T>, json: String?): T? = fromJson(type, json)

    fun <T> parse(type: Class<T>, json: String?): T? = fromJson(type, json)
}
