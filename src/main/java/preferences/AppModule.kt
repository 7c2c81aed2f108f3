package preferences

import android.content.Context
import app.di.PreferenceStore

/**
 * The app's preference module, built by the preference migration (FileMigrationJob kind 1) once
 * every plain preference has reached PreferenceStore: it opens the main store the values were
 * moved to, so the settings read after the migration come from it.
 */
class AppModule(context: Context) {

    val preferences: PreferenceStore = PreferenceStore.getPreferences(context)
}
