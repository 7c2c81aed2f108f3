package preferences

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * The app's settings, kept in the default shared preferences of the application. Every write is
 * applied at once; the getPreferences/getInstance/getStrategy/getEditor/from/of/get/edit names all give
 * the same store.
 */
class PreferenceHelper private constructor(val sharedPreferences: SharedPreferences) {

    fun getBoolean(key: String, defValue: Boolean): Boolean = sharedPreferences.getBoolean(key, defValue)

    fun getString(key: String, defValue: String?): String? = sharedPreferences.getString(key, defValue)

    fun getInt(key: String, defValue: Int): Int = sharedPreferences.getInt(key, defValue)

    fun getLong(key: String, defValue: Long): Long = sharedPreferences.getLong(key, defValue)

    fun getFloat(key: String, defValue: Float): Float = sharedPreferences.getFloat(key, defValue)

    fun putBoolean(key: String, value: Boolean) = sharedPreferences.edit().putBoolean(key, value).apply()

    fun putString(key: String, value: String?) = sharedPreferences.edit().putString(key, value).apply()

    fun putInt(key: String, value: Int) = sharedPreferences.edit().putInt(key, value).apply()

    fun putLong(key: String, value: Long) = sharedPreferences.edit().putLong(key, value).apply()

    fun putFloat(key: String, value: Float) = sharedPreferences.edit().putFloat(key, value).apply()

    /** Writes a value of any of the stored types; null removes the key. */
    fun put(key: String, value: Any?) {
        when (value) {
            null -> remove(key)
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Float -> putFloat(key, value)
            else -> putString(key, value.toString())
        }
    }

    operator fun contains(key: String): Boolean = sharedPreferences.contains(key)

    fun remove(key: String) = sharedPreferences.edit().remove(key).apply()

    fun clearAll() = sharedPreferences.edit().clear().apply()

    companion object {
        @Volatile
        private var instance: PreferenceHelper? = null

        @JvmStatic
        fun getInstance(context: Context?): PreferenceHelper =
            instance ?: synchronized(this) {
                instance ?: PreferenceHelper(
                    PreferenceManager.getDefaultSharedPreferences(context!!.applicationContext)
                ).also { instance = it }
            }

        @JvmStatic
        fun getPreferences(context: Context): PreferenceHelper = getInstance(context)

        @JvmStatic
        fun getStrategy(context: Context): PreferenceHelper = getInstance(context)

        @JvmStatic
        fun getPreferenceStrategy(context: Context): PreferenceHelper = getInstance(context)

        @JvmStatic
        fun getSharedPreferenceStrategy(context: Context): PreferenceHelper = getInstance(context)

        @JvmStatic
        fun getEditor(context: Context): PreferenceHelper = getInstance(context)

        @JvmStatic
        fun getDefaultPreferences(context: Context): PreferenceHelper = getInstance(context)

        @JvmStatic
        fun from(context: Context): PreferenceHelper = getInstance(context)

        @JvmStatic
        fun of(context: Context): PreferenceHelper = getInstance(context)

        @JvmStatic
        fun get(context: Context): PreferenceHelper = getInstance(context)

        @JvmStatic
        fun edit(context: Context): PreferenceHelper = getInstance(context)

        @JvmStatic
        fun getPreferenceHelper(context: Context): PreferenceHelper = getInstance(context)

        @JvmStatic
        fun getSharedPreferences(context: Context): SharedPreferences = getInstance(context).sharedPreferences
    }
}
