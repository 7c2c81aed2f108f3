package config

import android.content.Context
import android.content.SharedPreferences

/**
 * The old plain (unencrypted) preference file, "<package>_unsecured_preferences". The preference
 * migration moves what is left in it into the secure store and removes each key once moved. The
 * file is none of the live stores (the default preferences, "_sdk_configurations",
 * "_main_preferences"), so the migration never empties one of them.
 */
class UnsecuredPreferences(context: Context) {

    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(context.packageName + "_unsecured_preferences", Context.MODE_PRIVATE)

    /** Every stored key with its value. */
    fun getAll(): Map<String, *> = sharedPreferences.all

    fun getString(key: String, defValue: String?): String? = sharedPreferences.getString(key, defValue)

    fun remove(key: String) {
        sharedPreferences.edit().remove(key).apply()
    }
}
