/*
 * A node in an external field's input or output tree. A leaf holds a type, an enabled flag, a
 * widget UUID and a value, while a group holds child nodes in subFieldMap. Setting value on a
 * group passes a JSONObject's matching keys down to the children instead of storing it.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONObject

class ExternalSubItem {
    var type: String? = null
    var isEnabled = false
    var widgetUUID: String? = null
    var subFieldMap: Map<String, ExternalSubItem>? = null

    /**
     * For example, a group with children a and b, given {"a":1,"c":2}, sets a to 1, ignores c, and
     * keeps its own value null. A value that is not a JSONObject is logged and dropped.
     */
    var value: Any? = null
        set(obj) {
            if (subFieldMap != null) {
                try {
                    val jsonObject = obj as JSONObject
                    jsonObject.keys().forEachRemaining { key ->
                        if (subFieldMap!!.containsKey(key)) {
                            subFieldMap!![key]?.value = jsonObject.opt(key)
                        }
                    }
                } catch (e: ClassCastException) {
                    Logger.w(
                            Pair.create(CLASS_NAME, "parseExternalData"),
                            "MY_BUSINESS", "Error occurred when parsing data"
                    )
                }
            } else {
                // Leaves store the value exactly as given, including JSONObject.NULL.
                field = obj
            }
        }

    companion object {
        private const val CLASS_NAME = "ExternalSubItem"
    }
}
