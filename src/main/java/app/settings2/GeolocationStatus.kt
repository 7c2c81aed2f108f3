package app.settings2

import android.content.Context
import app.di.PreferenceStore
import app.geolocation.GeolocationManager
import app.media.CommonLocationUtil
import geolocation.GeolocationPrefs

/**
 * What a CUG settings message (rare or frequent) changes in the geolocation settings, worked out
 * against the local state when the message is parsed; CugSettingsRareTask.handleGeolocationStatusChange
 * and CugSettingsFrequentTask act on it.
 *
 * The server's permission and tracking values (CanDeactivateGeolocation, SubscriberDataStatus,
 * SubscriberDataUpdateInterval, GeolocationAccuracy, AllowEnforceDistanceBasedTracking) replace the
 * stored ones, each flagged as changed when present with a value other than the stored one
 * (numbers arrive as Double and are compared and stored as Long, as PreferenceStore.put does).
 * GeolocationActivated and GeolocationDeviceStatus are not taken from the server: a server value
 * that differs from the local one (the user's stored GeolocationActivated, the device's actual
 * location service state) is flagged so that the local state is sent back
 * (GeolocManager.synchronizeGeolocationLocalStatus). locationCouldBeSentChange tells whether
 * GeolocationManager.isLocationCouldBeSent answers differently once the new values are stored.
 */
class GeolocationStatus(context: Context, settings: Map<*, *>) {

    @JvmField val cugContainCanDesactivateGeolocationKey: Boolean = settings.containsKey(CAN_DEACTIVATE)
    @JvmField val canDesactivateGeolocationChange: Boolean
    @JvmField val cugContainGeolocationActivatedKey: Boolean = settings.containsKey(ACTIVATED)
    @JvmField val geolocationActivatedChange: Boolean
    @JvmField val cugContainGeolocationDeviceStatusKey: Boolean = settings.containsKey(DEVICE_STATUS)
    @JvmField val geolocationDeviceStatusChange: Boolean
    @JvmField val subscriberDataStatusChange: Boolean
    @JvmField val oldSubscriberDataStatusValue: Long
    @JvmField val subscriberDataUpdateIntervalChange: Boolean
    @JvmField val geolocationAccuracyChange: Boolean
    @JvmField val isAllowEnforceDistanceBasedTrackingChanged: Boolean
    @JvmField val locationCouldBeSentChange: Boolean

    init {
        val prefs = PreferenceStore.getPreferences(context)
        val locationCouldBeSentBefore = GeolocationManager.isLocationCouldBeSent(context)

        canDesactivateGeolocationChange = updateBoolean(prefs, settings, CAN_DEACTIVATE, false)
        isAllowEnforceDistanceBasedTrackingChanged = updateBoolean(prefs, settings, ENFORCE_DISTANCE, false)
        oldSubscriberDataStatusValue = prefs.getLongLocked(0L, SUBSCRIBER_DATA_STATUS)
        subscriberDataStatusChange = updateLong(prefs, settings, SUBSCRIBER_DATA_STATUS, 0L)
        subscriberDataUpdateIntervalChange = updateLong(prefs, settings, UPDATE_INTERVAL, 5L)
        geolocationAccuracyChange = updateLong(prefs, settings, ACCURACY, 500L)

        val serverActivated = settings[ACTIVATED] as Boolean?
        geolocationActivatedChange = serverActivated != null && serverActivated != GeolocationPrefs.getGeolocationActivated()
        val serverDeviceStatus = settings[DEVICE_STATUS] as Boolean?
        geolocationDeviceStatusChange = serverDeviceStatus != null &&
                serverDeviceStatus != CommonLocationUtil.isLocationEnabled(context)

        locationCouldBeSentChange = locationCouldBeSentBefore != GeolocationManager.isLocationCouldBeSent(context)
    }

    private companion object {
        const val CAN_DEACTIVATE = "CanDeactivateGeolocation"
        const val ACTIVATED = "GeolocationActivated"
        const val DEVICE_STATUS = "GeolocationDeviceStatus"
        const val SUBSCRIBER_DATA_STATUS = "SubscriberDataStatus"
        const val UPDATE_INTERVAL = "SubscriberDataUpdateInterval"
        const val ACCURACY = "GeolocationAccuracy"
        const val ENFORCE_DISTANCE = "AllowEnforceDistanceBasedTracking"

        /** Stores a present server value; true when it differs from the stored one. */
        fun updateBoolean(prefs: PreferenceStore, settings: Map<*, *>, key: String, default: Boolean): Boolean {
            val value = settings[key] as Boolean? ?: return false
            val changed = value != prefs.getBooleanLocked(key, default)
            prefs.putBoolean(key, value)
            return changed
        }

        /** Stores a present server number as a Long; true when it differs from the stored one. */
        fun updateLong(prefs: PreferenceStore, settings: Map<*, *>, key: String, default: Long): Boolean {
            val value = (settings[key] as Number?)?.toLong() ?: return false
            val changed = value != prefs.getLongLocked(default, key)
            prefs.putLong(key, value)
            return changed
        }
    }
}
