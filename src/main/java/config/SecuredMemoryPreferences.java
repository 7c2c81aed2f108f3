package config;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.EncryptedPreferences;
import app.timer.MemoryThreadFactory;

import com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A string-valued preference store kept in memory: the values of the file that the subclass
 * provides (provideSharedPrefs) are read once into a map, reads come from the map, and every write
 * updates the map, tells the registered listeners and is written to the file on the store's own
 * thread. Typed values are written as strings and parsed back when read; a missing or unreadable
 * value gives the default.
 */
public abstract class SecuredMemoryPreferences implements SharedPreferenceStrategy {
    /** The value of every entry of listeners (the map is used as a set). */
    public static final Object PRESENT = new Object();

    private static SecuredMemoryPreferences instance;

    protected final Object lock = new Object();
    protected final Map<SharedPreferences.OnSharedPreferenceChangeListener, Object> listeners = new WeakHashMap<>();

    private final Context context;
    private final String name;
    private final ExecutorService writer = Executors.newSingleThreadExecutor(new MemoryThreadFactory());
    private SharedPreferences sharedPrefs;
    private Map<String, String> values;

    protected SecuredMemoryPreferences(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    /** The file behind the store; null leaves the store in memory only. */
    public abstract SharedPreferences provideSharedPrefs(Context context, String name);

    /** The one secured store (EncryptedPreferences), made on first use; later calls ignore context. */
    public static synchronized SecuredMemoryPreferences getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance = new EncryptedPreferences(appContext, "sdk_secured_configurations");
        }
        return instance;
    }

    /** The values, read from the file on first use. Callers hold lock. */
    private Map<String, String> values() {
        if (values == null) {
            values = new HashMap<>();
            sharedPrefs = provideSharedPrefs(context, name);
            if (sharedPrefs != null) {
                for (Map.Entry<String, ?> entry : sharedPrefs.getAll().entrySet()) {
                    if (entry.getValue() != null) values.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return values;
    }

    public void writeString(String key, String value) {
        SharedPreferences.OnSharedPreferenceChangeListener[] toTell;
        final SharedPreferences file;
        synchronized (lock) {
            if (value == null) values().remove(key);
            else values().put(key, value);
            file = sharedPrefs;
            toTell = listeners.keySet().toArray(new SharedPreferences.OnSharedPreferenceChangeListener[0]);
        }
        if (file != null) {
            writer.execute(() -> {
                if (value == null) file.edit().remove(key).commit();
                else file.edit().putString(key, value).commit();
            });
        }
        for (SharedPreferences.OnSharedPreferenceChangeListener listener : toTell) {
            listener.onSharedPreferenceChanged(file, key);
        }
    }

    @Override
    public void putString(String key, String value) {
        writeString(key, value);
    }

    @Override
    public String getString(String key, String defValue) {
        synchronized (lock) {
            String value = values().get(key);
            return value == null ? defValue : value;
        }
    }

    public String getStringLocked(String key, String defValue) {
        return getString(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        String value = getString(key, null);
        if ("true".equalsIgnoreCase(value)) return true;
        if ("false".equalsIgnoreCase(value)) return false;
        return defValue;
    }

    public boolean readBoolean(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public boolean getBooleanLocked(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public int getInt(int defValue, String key) {
        String value = getString(key, null);
        if (value == null) return defValue;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public int getInt(String key, int defValue) {
        return getInt(defValue, key);
    }

    public int readInt(int defValue, String key) {
        return getInt(defValue, key);
    }

    public int getIntLocked(int defValue, String key) {
        return getInt(defValue, key);
    }

    @Override
    public long getLong(String key, long defValue) {
        String value = getString(key, null);
        if (value == null) return defValue;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public float getFloat(String key, float defValue) {
        String value = getString(key, null);
        if (value == null) return defValue;
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public boolean contains(String key) {
        synchronized (lock) {
            return values().containsKey(key);
        }
    }

    @Override
    public void remove(String key) {
        writeString(key, null);
    }

    @Override
    public Map<String, ?> getAll() {
        synchronized (lock) {
            return new HashMap<>(values());
        }
    }

    @Override
    public void clearAll() {
        final SharedPreferences file;
        synchronized (lock) {
            values().clear();
            file = sharedPrefs;
        }
        if (file != null) writer.execute(() -> file.edit().clear().commit());
    }
}
