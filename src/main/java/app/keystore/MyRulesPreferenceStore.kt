package app.keystore

import android.content.Context
import app.config7.SharedPreferenceCache
import com.dormeren.smartms.myrules.MyRulesDataStore

/**
 * The MyRules SDK's key/value store: each ref names its own preference file, reached through the
 * shared preference cache. This is the MyRulesDataStore role of the SecuredKeyStore R8 merge; that
 * merge cannot compile, so MyRulesManager.initialize gets this class instead. The files are
 * opened with the application context (SecuredKeyStore read MainApplication.context).
 */
class MyRulesPreferenceStore(context: Context) : MyRulesDataStore {

    private val appContext: Context = context.applicationContext ?: context

    private fun store(ref: String) = SharedPreferenceCache.getStrategy(appContext, ref)

    override fun fetchString(ref: String, key: String, defaultValue: String): String? =
        store(ref).getString(key, defaultValue)

    override fun fetchLong(ref: String, key: String, defaultValue: Long): Long =
        store(ref).getLong(key, defaultValue)

    override fun fetchInt(ref: String, key: String, defaultValue: Int): Int =
        store(ref).getInt(key, defaultValue)

    override fun fetchFloat(ref: String, key: String, defaultValue: Float): Float =
        store(ref).getFloat(key, defaultValue)

    override fun fetchBoolean(ref: String, key: String, defaultValue: Boolean): Boolean =
        store(ref).getBoolean(key, defaultValue)

    /** Every persist reports true: the result of the write is not checked. */
    override fun persistString(ref: String, key: String, data: String): Boolean {
        store(ref).putString(key, data)
        return true
    }

    override fun persistLong(ref: String, key: String, data: Long): Boolean {
        store(ref).putLong(key, data)
        return true
    }

    override fun persistInt(ref: String, key: String, data: Int): Boolean {
        store(ref).putInt(key, data)
        return true
    }

    override fun persistFloat(ref: String, key: String, data: Float): Boolean {
        store(ref).putFloat(key, data)
        return true
    }

    override fun persistBoolean(ref: String, key: String, data: Boolean): Boolean {
        store(ref).putBoolean(key, data)
        return true
    }

    override fun clear(ref: String, key: String) {
        store(ref).remove(key)
    }

    override fun clearAll(ref: String) {
        store(ref).clearAll()
    }
}
