package app.voip.coroutines

import app.callstate.FloorGrantedPttState
import app.callstate.FloorTakenPttState
import app.callstate.Stopped
import app.prefs.core.PreferenceKey
import app.prefs.core.Preferences
import app.prefs.keys.PreferenceKeys
import app.prefs.migration.PreferencesSource
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

/**
 * Kind 0 builds a label, kind 1 merges shared preferences into existing ones, any other kind
 * checks the PTT floor state.
 */
class ContactSettingsCoroutine(private val kind: Int) {
  suspend fun run(arg1: Any?, arg2: Any?): Any? {
    return when (kind) {
      0 -> {
        val group = arg1 as STWGroup?
        val contact = arg2 as STWSingleContact?
        if (group == null || contact == null) {
          // Either side missing gives null rather than a partial label.
          null
        } else {
          "${group.displayName} - ${contact.displayName}"
        }
      }
      1 -> {
        val source = arg1 as PreferencesSource
        val original = arg2 as Preferences

        // Keys already present are not overwritten by the shared preferences values
        val namesToRemove = original.values().keys.map { it.name }

        val filter = source.allowedKeys
        val all = source.prefs.all
        // A null allowed-key set means every stored key is copied.
        val filtered = if (filter == null) all
          else all.filterKeys { it in filter }

        // Sets are copied so the result holds no reference to the set returned by the preferences
        // store.
        val copied = filtered.mapValues { (_, v) ->
          when (v) {
            is Set<*> -> v.toSet()
            else -> v
          }
        }

        // Keys already present in the original win; their stored values are dropped.
        val toWrite = copied.filterKeys { it !in namesToRemove }

        val out = Preferences(original.values().toMutableMap(), false)
        for ((key, value) in toWrite) {
          // Values of other types are skipped silently.
          when (value) {
            is String -> out.put(PreferenceKeys.newDescriptorForName(key), value)
            is Int -> out.put(PreferenceKeys.newDescriptor(key), value)
            is Boolean -> out.put(PreferenceKey(key), value)
            is Float -> out.put(PreferenceKey(key), value)
            is Long -> out.put(PreferenceKeys.newDescriptorByName(key), value)
            is Set<*> -> {
              @Suppress("UNCHECKED_CAST")
              out.put(PreferenceKey(key), value as Set<String>)
            }
          }
        }
        // The merged result is rebuilt with the flag set to true, unlike the working copy above.
        Preferences(out.values().toMutableMap(), true)
      }
      else -> {
        val callType = arg1
        val state = arg2
        // True only when the call is not Stopped and the floor is taken or granted.
        !(callType is Stopped || (state !is FloorTakenPttState && state !is FloorGrantedPttState))
      }
    }
  }
}
