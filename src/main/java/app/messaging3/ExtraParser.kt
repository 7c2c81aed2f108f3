/*
 * Builds and reads a small JSON extra that records a conversation rename, with the old and new
 * names stored under the keys OldConvName and NewConvName. The construct method writes both keys
 * with JSONObject, and the parse method reads them back through JsonSerializer as a map and
 * returns them as an android.util.Pair. A JSONException in either method is logged and turned into
 * null or an empty string rather than thrown.
 */
package app.messaging3

import android.util.Pair
import app.media.StringUtil
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.logger.Logger
import app.json.JsonSerializer
import org.json.JSONException
import org.json.JSONObject

object ExtraParser {

    fun parseServiceMessageExtra(extra: String?): Pair<String?, String?>? {
        if (extra != null && !StringUtil.isBlank(extra)) {
            try {
                val jsonToHashMap = JsonSerializer().fromJson(MutableMap::class.java, extra) as Map<*, *>
                // Only the old-name key decides a match. A payload without it yields null, and a
                // missing NewConvName gives a Pair whose second value is null.
                if (jsonToHashMap.containsKey("OldConvName")) {
                    return Pair.create(jsonToHashMap["OldConvName"] as String?, jsonToHashMap["NewConvName"] as String?)
                }
            } catch (e: JSONException) {
                STWLoggerHelper.LOGGER.e(Pair.create("ServiceMessageExtraHelper", "parseServiceMessageExtra"), e, "MESSAGE", "an error occurred ")
            }
        } else {
            Logger.w(Pair.create("ServiceMessageExtraHelper", "constructServiceMessageExtra"), "MESSAGE", "params are empty")
        }

        return null
    }

    fun constructServiceMessageExtraWithConvNameChanged(oldConversationName: String?, newConversationName: String?): String {
        var extra = ""
        try {
            val jsonObject = JSONObject()
            // JSONObject.put with a null value removes the key, so a null old name leaves
            // OldConvName out and parsing that extra returns null.
            jsonObject.put("OldConvName", oldConversationName)
            jsonObject.put("NewConvName", newConversationName)
            extra = jsonObject.toString()
        } catch (e: JSONException) {
            STWLoggerHelper.LOGGER.e(Pair.create("ServiceMessageExtraHelper", "constructServiceMessageExtraWithConvNameChanged"), e, "MESSAGE", "an error occurred ")
        }

        return extra
    }
}
