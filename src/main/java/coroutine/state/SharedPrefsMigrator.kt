/*
 * Wraps a preferences DataStore file named after the app package and reads or writes single
 * untyped keys through it. Reads fall back to a default supplied by the caller when the key is
 * absent. The flow variant also falls back to that default when reading fails. Writes go through
 * an atomic edit, and a corrupt file is replaced with empty preferences.
 */
package coroutine.state

import android.content.Context
import android.util.Pair
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.mutablePreferencesOf
import androidx.datastore.preferences.preferencesDataStore
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.emptyPreferences

class SharedPrefsMigrator(context: Context) {

    /**
     * The file name of the preferences [DataStore].
     */
    val sharedPreferencesName = context.packageName + "ptt_preferences"

    /**
     * The delegate reads sharedPreferencesName when this property is initialized, so that name
     * must stay declared above it. The file name is the package name with ptt_preferences appended
     * directly, with no separator.
     */
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
        name = sharedPreferencesName,
        corruptionHandler = corruptionHandler,
        produceMigrations = {
            listOf(
            )
        }
    )

    /**
     * Preferences [DataStore] resolved through the application context.
     */
    val dataStore: DataStore<Preferences> = context.dataStore



     /**
      * catch handles only upstream read errors. It emits one substitute snapshot, and the flow
      * then completes.
      */
     fun getAsFlow(
        item: Preferences.Key<Any?>,
        defaultValue: Any?
    ): Flow<Any?> = dataStore.data.catch { cause ->
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProbePreferences", "getAsFlow"),
            "PROBE",
            "Exception: itemName = $item, " +
                    "defaultValue = $defaultValue, " +
                    "Exception = $cause"
        )
        // On a read failure, fall back to preferences holding only the default value
        emit(mutablePreferencesOf(item to defaultValue))
    }.map {
        // An absent key maps to defaultValue.
        it[item] ?: defaultValue
    }

     suspend fun getSingleShot(
        item: Preferences.Key<Any?>,
        defaultValue: Any?
    ): Any? {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProbePreferences", "getSingleShot"),
            "PROBE",
            "getSingleShot: item = $item, " +
                    "defaultValue = $defaultValue")
        // first takes only the current snapshot. Unlike getAsFlow, read errors here are not caught
        // and reach the caller.
        return dataStore.data.map {
            it[item]
        }.first() ?: defaultValue
    }

     suspend fun save(item: Preferences.Key<Any?>, value: Any?) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProbePreferences", "save"),
            "PROBE",
            "save: item = $item, value = $value")
        // edit suspends until the change is written and runs as one read-modify-write transaction.
        dataStore.edit {
            it[item] = value
        }
    }

    companion object {
        @Volatile
        var INSTANCE: SharedPrefsMigrator? = null

        /** A corrupt preferences file is replaced by empty preferences. */
        val corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() }
    }
}
