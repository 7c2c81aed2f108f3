package app.keystore2;

import keyset.Keyset;

import app.message.db.ProcessTabBinding;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Takes the {@link Keyset} from a builder after checking the keyset name and opening
 * an editor on the shared preferences it is kept in.
 */
public final class KeysetManager {
    public static final Object lock = new Object();


    public final Keyset handle;

    public KeysetManager(ProcessTabBinding m) {
        Context ctx = (Context)m.context;
        String k = (String)m.keysetName;
        String p = (String)m.prefFileName;

        // The keyset name is checked before anything else is read, and a null name stops
        // construction with IllegalArgumentException.
        if (k == null) {
            throw new IllegalArgumentException("keysetName cannot be null");
        }


        Context applicationContext = ctx.getApplicationContext();
        // A null file name selects the default shared preferences; any other name opens that file
        // in private mode. The application context is used in both cases, so the activity is not
        // held.
        SharedPreferences prefs = null;
            if (p == null) {
                prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
                prefs.edit();
            } else {
                prefs = applicationContext.getSharedPreferences(p, Context.MODE_PRIVATE);
                prefs.edit();
            }
        this.handle = (Keyset) m.keyset;
    }


}
