package app.voip4;

import android.content.SharedPreferences;

public abstract class PreferencesHelper {
    /**
     * Removes one key and commits synchronously, blocking until written.
     */
    public static void removePreference(SharedPreferences prefs, String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }
}
