/*
 * Memoizes one SharedPreferenceStrategy per preference name in a companion map, building it
 * through STWPreferences on the first request.
 */
package app.config7

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.STWPreferences
import com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy

abstract class SharedPreferenceCache {
    companion object {
        @JvmField
        val cache: HashMap<String, SharedPreferenceStrategy> = HashMap()

        @JvmStatic
        fun getStrategy(context: Context, pref: String): SharedPreferenceStrategy {
            // A miss stores the new strategy before returning it, so later calls with the same
            // name skip creation.
            return cache[pref] ?: run {
                val sharedPreference = STWPreferences.getSharedPreferences(context, pref)
                cache[pref] = sharedPreference
                return sharedPreference
            }
        }
    }
}
