/*
 * Reads and writes geolocation settings in the preference store returned by
 * PreferenceProvider.getPreferences(), with one function per key. The object has no fields, and
 * every function fetches the store itself at call time. Three settings have both a getter and a
 * put function here: fast tracking by dispatcher, emergency mode and the high speed tracking
 * option. The other settings are only read here. Each put function logs under both tags first and
 * writes last.
 */
package geolocation

import prefs.PreferenceProvider

import app.config6.ConfigFlags

import android.util.Pair

import com.dormeren.smartms.lib.logger.Logger

/**
 * Read and write helpers for geolocation settings kept in the shared preference store from
 * PreferenceProvider.getPreferences(). Each getter reads one key with a fixed fallback, logs the value under
 * two tags, and returns it unchanged. Getters never write, so reading a key never creates it.
 */
object GeolocationPrefs {

    /**
     * This is the only non-Boolean getter. Unlike the getBoolean calls, getLong is given 0 first
     * and the key second.
     */
    fun getSubscriberDataStatus():Long {
        // Here, as in getGeolocationActivated and getCanDeactivateGeolocation, the WHERE_ARE_YOU
        // line is logged before the read, so it carries no value. The other getters log after
        // reading and include the value.
        Logger.d(Pair.create("GeolocationProviderImpl",
            "getGeolocationSubscriberDataStatus"),
            "GEOLOCATION_WHERE_ARE_YOU", "retrieve geolocation subscriber data status from pref")
        val value = PreferenceProvider.getPreferences().getLong(0, "SubscriberDataStatus");
        Logger.d(Pair.create("GeolocationPrefHelper",
            "getGeolocationSubscriberDataStatus"),
            "GEOLOCATION", ("get geolocation subscriber data status " + value))
        return value
    }


    /**
     * When "GeolocationActivated" has never been stored, the result follows ConfigFlags.isTablet. On
     * a fresh install, tablets therefore start with geolocation on and other devices start with it
     * off. This is the only getter here whose fallback depends on the device.
     */
    fun getGeolocationActivated():Boolean {
        Logger.d(Pair.create("GeolocationProviderImpl",
            "getGeolocationActivated"),
            "GEOLOCATION_WHERE_ARE_YOU", "retrieve geolocation activated from pref")
        // Once GeolocationActivated is stored, ConfigFlags.isTablet is ignored. A tablet with
        // false stored returns false, and a non-tablet with true stored returns true.
        val value = PreferenceProvider.getPreferences().getBoolean("GeolocationActivated", ConfigFlags.isTablet);
        Logger.d(Pair.create("GeolocationPrefHelper",
            "getGeolocationActivated"),
            "GEOLOCATION", ("get geolocation activated " + value))
        return value
    }

    /**
     * The value is read first and logged twice afterwards, so both log lines show the returned
     * value. With no IsDispatcher entry that value is false.
     */
    fun getIsDispatcher():Boolean {
        val value = PreferenceProvider.getPreferences().getBoolean("IsDispatcher", false);
        Logger.d(Pair.create("GeolocationPrefHelper",
            "getGeolocationIsDispatcher"),
            "GEOLOCATION", ("get geolocation is dispatcher " + value))
        Logger.d(Pair.create("GeolocationProviderImpl",
            "getIsDispatcher"),
            "GEOLOCATION_WHERE_ARE_YOU", ("init is dispatcher : " + value))
        return value
    }

    fun getCanDeactivateGeolocation():Boolean {
        Logger.d(Pair.create("GeolocationProviderImpl",
            "getGeolocationCanDeactivateGeolocation"),
            "GEOLOCATION_WHERE_ARE_YOU", "retrieve geolocation can deactivate geolocation from pref")
        // Returns false until CanDeactivateGeolocation has been stored.
        val value = PreferenceProvider.getPreferences().getBoolean("CanDeactivateGeolocation", false);
        Logger.d(Pair.create("GeolocationPrefHelper",
            "getGeolocationCanDeactivateGeolocation"),
            "GEOLOCATION", ("get geolocation can deactivate geolocation " + value))
        return value
    }

    fun getGpsOnlyAllowed():Boolean {
        // The key GeolocationGpsOnly does not match the function name. To find other code that
        // reads or writes this setting, search for the key string, not the name.
        val value = PreferenceProvider.getPreferences().getBoolean("GeolocationGpsOnly", false);
        Logger.d(Pair.create("GeolocationPrefHelper",
            "getGeolocationGpsOnlyAllowed"),
            "GEOLOCATION", ("get geolocation gps only allowed " + value))
        Logger.d(Pair.create("GeolocationProviderImpl",
            "getGpsOnlyAllowed"),
            "GEOLOCATION_WHERE_ARE_YOU", ("init wakeup device : " + value))
        return value
    }

    fun getWakeupDeviceAllowed():Boolean {
        // This is the only constant fallback of true in this object. With nothing stored it
        // returns true, while every other getBoolean here with a constant fallback returns false.
        val value = PreferenceProvider.getPreferences().getBoolean("GeolocationWakeUpDevice", true);
        Logger.d(Pair.create("GeolocationPrefHelper",
            "getGeolocationWakeupDeviceAllowed"),
            "GEOLOCATION", ("get geolocation wakeup device allowed " + value))
        Logger.d(Pair.create("GeolocationProviderImpl",
            "getWakeupDeviceAllowed"),
            "GEOLOCATION_WHERE_ARE_YOU", ("init wakeup device : " + value))
        return value
    }

    /**
     * The tracking getters log under GeolocationTrackingPrefHelper rather than
     * GeolocationPrefHelper. Filtering logs by the latter tag misses this value and those of the
     * enforce distance, fast tracking and high speed getters.
     */
    fun getTrackingRulesAllowed():Boolean {
        val value = PreferenceProvider.getPreferences().getBoolean("AllowGeolocationTrackingRules", false);
        Logger.d(Pair.create("GeolocationTrackingPrefHelper",
            "getGeolocationTrackingRulesAllowed"),
            "GEOLOCATION", ("get geolocation tracking rules allowed " + value))
        Logger.d(Pair.create("GeolocationProviderImpl",
            "getTrackingRulesAllowed"),
            "GEOLOCATION_WHERE_ARE_YOU", ("init tracking rules device : " + value))
        return value
    }

    fun getEnforceDistanceBasedTrackingAllowed():Boolean {
        // Falls back to false, and nothing in this object writes
        // AllowEnforceDistanceBasedTracking.
        val value = PreferenceProvider.getPreferences().getBoolean("AllowEnforceDistanceBasedTracking", false);
        Logger.d(Pair.create("GeolocationTrackingPrefHelper",
            "getGeolocationEnforceDistanceBasedTrackingAllowed"),
            "GEOLOCATION", ("get geolocation enforce distance based tracking allowed " + value))
        Logger.d(Pair.create("GeolocationProviderImpl",
            "getEnforceDistanceBasedTrackingAllowed"),
            "GEOLOCATION_WHERE_ARE_YOU", ("init enforce distance based tracking device : " + value))
        return value
    }

    fun getEmergencyMode():Boolean {
        // putGeolocationEmergencyMode writes this same key string. Renaming it in only one place
        // would make this read false after every put.
        val value = PreferenceProvider.getPreferences().getBoolean("geolocation_emergency_mode", false);
        Logger.d(Pair.create("GeolocationPrefHelper",
            "getGeolocationEmergencyMode"),
            "GEOLOCATION", ("get geolocation emergency mode " + value))
        Logger.d(Pair.create("GeolocationProviderImpl",
            "getGeolocationEmergencyMode"),
            "GEOLOCATION_WHERE_ARE_YOU", ("init emergency mode device : " + value))
        return value
    }


    fun getAllowBeaconService():Boolean {
        // AllowBeaconService has no writer in this object and reads false until stored.
        val value = PreferenceProvider.getPreferences().getBoolean("AllowBeaconService", false);
        Logger.d(Pair.create("GeolocationPrefHelper",
            "getGeolocationAllowBeaconService"),
            "GEOLOCATION", ("get geolocation beacon service allowed " + value))
        Logger.d(Pair.create("GeolocationProviderImpl",
            "getAllowBeaconService"),
            "GEOLOCATION_WHERE_ARE_YOU", ("init beacon service : " + value))
        return value
    }

    fun getFastTrackingActivatedByDispatcher():Boolean {
        // Paired with putFastTrackingActivatedByDispatcher. Before any put this returns false,
        // after put(true) it returns true, and after put(false) it returns false again.
        val value = PreferenceProvider.getPreferences().getBoolean("fast_tracking_activated_by_dispatcher", false);
        Logger.d(Pair.create("GeolocationTrackingPrefHelper",
            "getGeolocationFastTrackingActivatedByDispatcher"),
            "GEOLOCATION", ("get geolocation fast tracking activated by dispatcher " + value))
        Logger.d(Pair.create("GeolocationProviderImpl",
            "getGeolocationFastTrackingActivatedByDispatcher"),
            "GEOLOCATION_WHERE_ARE_YOU", ("init fast tracking activated by dispatcher: " + value))
        return value
    }

    fun putFastTrackingActivatedByDispatcher(value:Boolean) {
        Logger.d(Pair.create("GeolocationProviderImpl",
            "putGeolocationFastTrackingActivatedByDispatcher"),
            "GEOLOCATION_WHERE_ARE_YOU", "put geolocation fast tracking activated by dispatcher into pref")
        Logger.d(Pair.create("GeolocationTrackingPrefHelper",
            "getGeolocationFastTrackingActivatedByDispatcher"),
            "GEOLOCATION", ("put geolocation fast tracking activated by dispatcher " + value))
        // The write comes after both log calls, so the logs appear even if putBoolean throws.
        PreferenceProvider.getPreferences().putBoolean("fast_tracking_activated_by_dispatcher", value);
    }


    fun putGeolocationEmergencyMode(value:Boolean) {
        Logger.d(Pair.create("GeolocationProviderImpl",
            "putGeolocationEmergencyMode"),
            "GEOLOCATION_WHERE_ARE_YOU", "put geolocation emergency mode into pref")
        Logger.d(Pair.create("GeolocationPrefHelper",
            "getGeolocationEmergencyMode"),
            "GEOLOCATION", ("put geolocation emergency mode " + value))
        // Writes the exact key that getEmergencyMode reads, so the next getEmergencyMode call
        // returns this value instead of the false fallback.
        PreferenceProvider.getPreferences().putBoolean("geolocation_emergency_mode", value);

    }

    fun getHighSpeedTrackingOption():Boolean {
        // The key high_speed_geoloc_tracking_option is abbreviated, unlike the function name. It
        // must stay identical to the one putHighSpeedTrackingOption writes.
        val value = PreferenceProvider.getPreferences().getBoolean("high_speed_geoloc_tracking_option", false);
        Logger.d(Pair.create("GeolocationTrackingPrefHelper",
            "getGeolocationHighSpeedTrackingOption"),
            "GEOLOCATION", ("get geolocation high speed tracking option " + value))
        Logger.d(Pair.create("GeolocationProviderImpl",
            "getGeolocationHighSpeedTrackingOption"),
            "GEOLOCATION_WHERE_ARE_YOU", ("init high speed tracking option: " + value))
        return value
    }

    fun getOffDutyMuteNotification():Boolean {
        // This setting is only read here and returns false when nothing is stored.
        val value = PreferenceProvider.getPreferences().getBoolean("off_duty_mute_notification_geolocation", false);
        Logger.d(Pair.create("GeolocationPrefHelper",
            "getGeolocationOffDutyMuteNotification"),
            "GEOLOCATION", ("get geolocation off duty mute notification " + value))
        Logger.d(Pair.create("GeolocationProviderImpl",
            "getGeolocationOffDutyMuteNotification"),
            "GEOLOCATION_WHERE_ARE_YOU", ("init notification muted for off duty: " + value))
        return value
    }

    fun putHighSpeedTrackingOption(value:Boolean) {
        Logger.d(Pair.create("GeolocationProviderImpl",
            "putGeolocationHighSpeedTrackingOption"),
            "GEOLOCATION_WHERE_ARE_YOU", "put geolocation high speed tracking option into pref")
        Logger.d(Pair.create("GeolocationTrackingPrefHelper",
            "getGeolocationHighSpeedTrackingOption"),
            "GEOLOCATION", ("put geolocation high speed tracking option " + value))
        // Stores the value under the key that getHighSpeedTrackingOption reads. A put(true) here
        // turns that getter's result from the false fallback to true.
        PreferenceProvider.getPreferences().putBoolean("high_speed_geoloc_tracking_option", value);
    }
}
