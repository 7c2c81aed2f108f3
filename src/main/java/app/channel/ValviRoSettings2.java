/*
 * Static accessors for two stored settings, an enabled flag and an inactivity duration. Each call
 * reads from or writes to the preferences that PreferenceHelper returns for the application
 * context, so nothing is cached in this class.
 */
package app.channel;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;

import preferences.PreferenceHelper;

import logging.LogHelper;

public abstract class ValviRoSettings2 {
    /**
     * Read once, when the class initialises, from a boolean resource; isEnabled uses it only while
     * no value has been stored under the key.
     */
    public static final boolean defaultEnabled = LogHelper.readBoolean(R.bool.call_lone_worker_default_enabled);

    public static boolean isEnabled() {
        return PreferenceHelper.getPreferences(MainApplication.getContext())
                .getBoolean("lone_worker_setting_enabled", defaultEnabled);
    }

    public static void setEnabled(boolean enabled) {
        PreferenceHelper.getPreferences(MainApplication.getContext()).putBoolean("lone_worker_setting_enabled", enabled);
    }

    public static int getInactivityDuration() {
        // Returns 15 until setInactivityDuration has stored a value.
        return PreferenceHelper.getPreferences(MainApplication.getContext()).getInt("lone_worker_timer_inactivity_duration", 15);
    }

    public static void setInactivityDuration(int duration) {
        PreferenceHelper.getPreferences(MainApplication.getContext()).putInt("lone_worker_timer_inactivity_duration", duration);
    }
}
