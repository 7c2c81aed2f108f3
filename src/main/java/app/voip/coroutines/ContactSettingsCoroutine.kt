/*
 * Runs one of three unrelated computations chosen by kind, on untyped arguments that each branch
 * casts. Kind 0 joins the group and contact display names. Kind 1 merges shared-preference values
 * into DataStore Preferences, and any other kind tests the call type and PTT state. Wrong argument
 * types throw ClassCastException.
 */
package app.voip.coroutines

import app.callstate.FloorGrantedPttState
import app.callstate.FloorTakenPttState
import app.callstate.Stopped
import androidx.datastore.migrations.SharedPreferencesView
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

class ContactSettingsCoroutine(private val kind: Int) {
  suspend fun run(arg1: Any?, arg2: Any?): Any? {
    return when (kind) {
      0 -> {
        val group = arg1 as STWGroup?
        val contact = arg2 as STWSingleContact?
        if (group == null || contact == null) {
          // Either part being null gives null; for example, "Ops" and "Ann" give "Ops - Ann".
          null
        } else {
          "${group.displayName} - ${contact.displayName}"
        }
      }
      1 -> {
        val source = arg1 as SharedPreferencesView
        val original = arg2 as Preferences

        // Keys already present are not overwritten by the shared preferences values
        val namesToRemove = original.asMap().keys.map { it.name }

        // The filter is always null, so every key from the shared preferences is taken.
        val filter: Set<String>? = null
        val all = source.getAll()
        val filtered = if (filter == null) all
          else all.filterKeys { it in filter }

        // Sets are copied with toSet so the stored value is a new set rather than the one the view
        // returned.
        val copied = filtered.mapValues { (_, v) ->
          when (v) {
            is Set<*> -> v.toSet()
            else -> v
          }
        }

        // Keys already present in the original Preferences win over the shared-preference values.
        val toWrite = copied.filterKeys { it !in namesToRemove }

        val out = original.toMutablePreferences()
        for ((key, value) in toWrite) {
          // Values of any other type, such as Double, are skipped without error.
          when (value) {
            is String -> out[stringPreferencesKey(key)] = value
            is Int -> out[intPreferencesKey(key)] = value
            is Boolean -> out[booleanPreferencesKey(key)] = value
            is Float -> out[floatPreferencesKey(key)] = value
            is Long -> out[longPreferencesKey(key)] = value
            is Set<*> -> {
              @Suppress("UNCHECKED_CAST")
              out[stringSetPreferencesKey(key)] = value as Set<String>
            }
          }
        }
        out.toPreferences()
      }
      else -> {
        val callType = arg1
        val state = arg2
        // This is true only when the call type is not Stopped and the state is FloorTakenPttState
        // or FloorGrantedPttState.
        !(callType is Stopped || (state !is FloorTakenPttState && state !is FloorGrantedPttState))
      }
    }
  }
}
