/*
 * Stores SDK configuration in an encrypted SharedPreferences file whose handle comes from
 * provideSharedPrefs. Each typed put turns its value into text and hands it to writeString, so
 * every value is kept as a string and read back through readers such as readInt and readBoolean.
 * Change listeners are held in the inherited listeners map under the inherited lock rather than
 * being registered with the preferences file.
 */
package app.prefs;

import app.async.tasks.SdkConfiguration;
import app.async.tasks.SdkConfigurationManager;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.google.gson.Gson;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import config.SecuredMemoryPreferences;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Set;

public final class EncryptedPreferences extends SecuredMemoryPreferences implements PreferenceStore {
    public EncryptedPreferences(Context context, String str) {
        super(context, str);
    }

    @Override // config.SecuredMemoryPreferences
    public final SharedPreferences provideSharedPrefs(Context context, String str) {
        // The name depends on the package name, so changing any part of this string points the
        // store at a new, empty file, and earlier values stop being read.
        String fileName = " " + context.getPackageName() + "_secure_v2 _sdk_secured_configurations";
        SharedPreferences sharedPrefs;
        try {
            // The master key uses AES-256 in GCM mode and is kept in the Android Keystore by the
            // AndroidX security library.
            MasterKey masterKey = new MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();
            // Key names are encrypted with the deterministic AES256_SIV scheme so that the same
            // name always maps to the same stored entry; values are encrypted with AES256_GCM.
            sharedPrefs = EncryptedSharedPreferences.create(context, fileName, masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (GeneralSecurityException | IOException e) {
            Logger.e(Pair.create("SecuredConfigPreferenceV3", "provideSharedPrefs"), e, "PREFS", " could not create encrypted prefs");
            // On a key or file error, the failure is logged and null is returned instead of a
            // preferences handle.
            sharedPrefs = null;
        }
        return sharedPrefs;
    }

    @Override // com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
    public void putBoolean(String str, boolean z) {
        // Stored as the text "true" or "false"; the numeric puts below likewise store decimal
        // text, for example putInt(key, 42) stores "42".
        writeString(str, Boolean.toString(z));
    }

    @Override // com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
    public void putFloat(String str, float f) {
        writeString(str, Float.toString(f));
    }

    @Override // com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
    public void putInt(String str, int i) {
        writeString(str, Integer.toString(i));
    }

    @Override // com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
    public void putLong(String str, long j) {
        writeString(str, Long.toString(j));
    }

    @Override // com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
    public Uri dumpSharedPrefs(String str) {
        return null;
    }

    @Override // com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
    public Set getStringSet(String str, Set set) {
        return null;
    }

    /**
     * Values of any other type, and null, fall through every check, and nothing is written.
     */
    @Override // com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
    public void put(String str, Object obj) {
        if (obj instanceof Boolean) {
            writeString(str, Boolean.toString(((Boolean) obj).booleanValue()));
            return;
        }
        if (obj instanceof String) {
            writeString(str, (String) obj);
            return;
        }
        if (obj instanceof Integer) {
            writeString(str, Integer.toString(((Integer) obj).intValue()));
            return;
        }
        if (obj instanceof Long) {
            writeString(str, Long.toString(((Long) obj).longValue()));
            return;
        }
        if (obj instanceof Float) {
            writeString(str, Float.toString(((Float) obj).floatValue()));
        } else if (obj instanceof Double) {
            // A Double is cut to a whole number before storing, so 3.9 is saved as "3" and -2.7 as
            // "-2".
            writeString(str, Long.toString(((Double) obj).longValue()));
        }
    }

    public int getAudioSource() {
        SdkConfiguration sdkConfiguration = SdkConfigurationManager.getInstance().configuration;
        // The default passed to readInt is the current SDK configuration's audio source, or 0 when
        // no configuration is loaded.
        return readInt(sdkConfiguration != null ? sdkConfiguration.audioSource : 0, "audio_source");
    }

    public boolean isAlwaysConnectedModeEnabled() {
        return readBoolean("always_connected_mode_enabled", false);
    }

    public boolean isTlsForArcGisEnabled() {
        return readBoolean("enable_tls_for_arc_gis", false);
    }

    public boolean isTlsForOsmEnabled() {
        return readBoolean("enable_tls_for_osm", false);
    }

    @Override // com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        synchronized (this.lock) {
            // PRESENT is only a marker value, so the map acts as a set, and registering the same
            // listener twice keeps one entry.
            this.listeners.put(onSharedPreferenceChangeListener, SecuredMemoryPreferences.PRESENT);
        }
    }

    @Override // com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        synchronized (this.lock) {
            this.listeners.remove(onSharedPreferenceChangeListener);
        }
    }

    @Override // com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
    public String dumpSharedPrefs() {
        // Serializes the map from getAll with Gson into a JSON string.
        return new Gson().toJson(getAll());
    }
}
