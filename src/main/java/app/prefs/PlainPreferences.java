/*
 * Wraps a plain, unencrypted SharedPreferences file named after the package with
 * "_sdk_configurations" appended. The handle is kept in a static field, so each new instance
 * replaces it for all instances. Every write opens an editor and commits it at once. Strings have
 * their double quotes escaped on write and restored on read, and getLong also converts values that
 * were stored as text.
 */
package app.prefs;

import com.google.gson.Gson;

import app.media.StringUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class PlainPreferences implements PreferenceStore {
    /**
     * Because the field is static, it points at the file opened by the most recent constructor
     * call, and it is null until an instance has been created.
     */
    public static SharedPreferences prefs;

    public PlainPreferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can open the file.
        prefs = context.getSharedPreferences(context.getPackageName() + "_sdk_configurations", 0);
    }

    @Override // com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
    public void clearAll() {
        // Takes a snapshot of the keys, removes each one through a single editor and commits once,
        // so the file is emptied in one write.
        Map<String, ?> all = prefs.getAll();
        SharedPreferences.Editor edit = prefs.edit();
        Iterator<? extends Map.Entry<String, ?>> it = all.entrySet().iterator();
        while (it.hasNext()) {
            edit.remove(it.next().getKey());
        }
        edit.commit();
    }

    public boolean contains(String str) {
        return prefs.contains(str);
    }

    public Uri dumpSharedPrefs(String str) {
        return null;
    }

    public Map<String, ?> getAll() {
        return null;
    }

    public boolean getBoolean(String str, boolean z) {
        return prefs.getBoolean(str, z);
    }

    public float getFloat(String str, float f) {
        return prefs.getFloat(str, f);
    }

    public int getInt(String str, int i) {
        return prefs.getInt(str, i);
    }

    public long getLong(String str, long j) {
        long j2;
        try {
            j2 = prefs.getLong(str, j);
        } catch (ClassCastException e) {
            // Reached when the key holds a string such as "42": it is parsed and written back as
            // the long 42, so later reads succeed directly. A missing key returns the default,
            // while text that is not a number throws NumberFormatException to the caller.
            long parseLong = Long.parseLong(prefs.getString(str, String.valueOf(j)));
            putLong(str, parseLong);
            j2 = parseLong;
        }
        return j2;
    }

    public String getString(String str, String str2) {
        String string = prefs.getString(str, str2);
        // Reverses the quote escaping done by putString: "a&#34;b" reads back as a"b.
        return !StringUtil.isBlank(string) ? string.replace("&#34;", "\"") : string;
    }

    public Set getStringSet(String str, Set set) {
        return prefs.getStringSet(str, set);
    }

    /**
     * Dispatches to putString and the typed puts. Other types and null are ignored, and a Double
     * is cut to a long, so 2.9 is stored as 2.
     */
    public void put(String str, Object obj) {
        if (obj instanceof Boolean) {
            putBoolean(str, ((Boolean) obj).booleanValue());
            return;
        }
        if (obj instanceof String) {
            putString(str, (String) obj);
            return;
        }
        if (obj instanceof Integer) {
            putInt(str, ((Integer) obj).intValue());
            return;
        }
        if (obj instanceof Long) {
            putLong(str, ((Long) obj).longValue());
            return;
        }
        if (obj instanceof Float) {
            putFloat(str, ((Float) obj).floatValue());
        } else if (obj instanceof Double) {
            putLong(str, ((Double) obj).longValue());
        }
    }

    @Override // com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
    public void putBoolean(String str, boolean z) {
        SharedPreferences.Editor edit = prefs.edit();
        // commit writes to disk before returning, so a read right after sees the value; the same
        // holds for every put and remove here.
        edit.putBoolean(str, z);
        edit.commit();
    }

    @Override // com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
    public void putFloat(String str, float f) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putFloat(str, f);
        edit.commit();
    }

    @Override // com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
    public void putInt(String str, int i) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(str, i);
        edit.commit();
    }

    @Override // com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
    public void putLong(String str, long j) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(str, j);
        edit.commit();
    }

    @Override // com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
    public void putString(String str, String str2) {
        SharedPreferences.Editor edit = prefs.edit();
        if (str2 != null) {
            // Quotes are stored as &#34; and turned back into quotes by getString.
            edit.putString(str, str2.replace("\"", "&#34;"));
        } else {
            // Putting null through the editor removes the key, so getString then returns its
            // default.
            edit.putString(str, null);
        }
        edit.commit();
    }

    @Override // com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        // Registers directly with the file; SharedPreferences keeps listeners only weakly, so the
        // caller must hold its own reference.
        prefs.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    public void remove(String str) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(str);
        edit.commit();
    }

    @Override // com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        prefs.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    @Override // com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
    public String dumpSharedPrefs() {
        // Reads prefs.getAll directly rather than this class's getAll, so strings appear in their
        // stored form, before getString restores their quotes.
        return new Gson().toJson(prefs.getAll());
    }
}
