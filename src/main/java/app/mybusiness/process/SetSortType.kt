package app.mybusiness.process

import android.content.Context
import android.util.Pair
import app.di.PreferenceStore
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONObject

/**
 * Sets or removes a sort type preference for a specific position.
 *
 * @param context Android context for preferences access.
 * @param position Key of the entry in the stored sort types.
 * @param sortType Sort type value, or 0 to remove the preference.
 */
fun setSortType(context: Context, position: Int, sortType: Int) {
    // A sort type of 0 means "remove the entry" and never stores 0. If nothing is stored yet,
    // there is nothing to remove.
    if (sortType == 0) {
        val svalue = PreferenceStore.getPreferences(context).getString("sort_types", "")
        if (svalue == null || svalue.isEmpty()) return

        try {
            val jSortTypes = JSONObject(svalue)
            // The position is used as a string key, so position 3 is stored under "3".
            jSortTypes.remove("$position")
            PreferenceStore.getPreferences(context).putString("sort_types", jSortTypes.toString())
            return
        } catch (e: Exception) {
            Logger.w(Pair.create("ProcessManager", "setSortType"), "MY_BUSINESS_PROCESS", "Cannot parse sort types!")
            return
        }
    }

    // A missing or empty preference starts a fresh object, while an unparsable one leaves the
    // stored value untouched and only logs.
    val prefsValue = PreferenceStore.getPreferences(context).getString("sort_types", "")
    try {
        val jSortTypes = if (prefsValue != null && prefsValue.isNotEmpty()) {
            JSONObject(prefsValue)
        } else {
            JSONObject()
        }
        // The value is stored as a double, so 2 becomes 2.0 in the JSON.
        jSortTypes.put("$position", sortType.toDouble())
        PreferenceStore.getPreferences(context).putString("sort_types", jSortTypes.toString())
    } catch (e: Exception) {
        Logger.w(Pair.create("ProcessManager", "setSortType"), "MY_BUSINESS_PROCESS", "Cannot parse sort types!")
    }
}
