/*
 * Thin static wrappers over preference storage: one returns the PreferenceHelper for a context,
 * and the other removes a key and writes the change.
 */
package app.voip4;

import android.content.Context;
import android.content.SharedPreferences;

import preferences.PreferenceHelper;

public abstract class PreferencesHelper {
    /**
     * The application preferences (preferences.PreferenceHelper holds them).
     */
    public static PreferenceHelper getPreferences(Context context) {
        return PreferenceHelper.getPreferences(context);
    }

    public static void removePreference(SharedPreferences prefs, String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        // commit writes synchronously and blocks until the change is stored, unlike apply.
        editor.commit();
    }
}
