package app.template.download

import com.dormeren.smartms.myrules.MyRulesDataStore
import com.dormeren.smartms.schedulingcore.domain.api.Store

/**
 * The scheduling SDK's key/value store (SDKConfiguration.Builder.dataStore, set by MyRulesManager):
 * every call goes to the app's MyRulesDataStore, scoped to the "scheduling_pref" file. It is the
 * store role (kind 19) of the R8-merged CallSession, as a class of its own.
 */
class SchedulingPrefsStore(@JvmField val store: MyRulesDataStore) : Store {

    override fun clearAll() {
        store.clearAll(PREF_NAME)
    }

    override fun clear(key: String) {
        store.clear(PREF_NAME, key)
    }

    override fun fetchBoolean(key: String, defVal: Boolean): Boolean =
        store.fetchBoolean(PREF_NAME, key, defVal)

    override fun fetchFloat(key: String, defVal: Float): Float =
        store.fetchFloat(PREF_NAME, key, defVal)

    override fun fetchInt(key: String, defVal: Int): Int =
        store.fetchInt(PREF_NAME, key, defVal)

    override fun fetchLong(key: String, defVal: Long): Long =
        store.fetchLong(PREF_NAME, key, defVal)

    /**
     * MyRulesDataStore takes no null default: without one, an empty stored value reads as null,
     * the null default the caller asked for.
     */
    override fun fetchString(key: String, defVal: String?): String? =
        if (defVal != null) store.fetchString(PREF_NAME, key, defVal)
        else store.fetchString(PREF_NAME, key, "")?.ifEmpty { null }

    override fun persistBoolean(key: String, data: Boolean): Boolean =
        store.persistBoolean(PREF_NAME, key, data)

    override fun persistFloat(key: String, data: Float): Boolean =
        store.persistFloat(PREF_NAME, key, data)

    override fun persistInt(key: String, data: Int): Boolean =
        store.persistInt(PREF_NAME, key, data)

    override fun persistLong(key: String, data: Long): Boolean =
        store.persistLong(PREF_NAME, key, data)

    /** A null value removes the key, as SharedPreferences.Editor.putString(key, null) does. */
    override fun persistString(key: String, data: String?): Boolean {
        if (data == null) {
            store.clear(PREF_NAME, key)
            return true
        }
        return store.persistString(PREF_NAME, key, data)
    }

    private companion object {
        const val PREF_NAME = "scheduling_pref"
    }
}
