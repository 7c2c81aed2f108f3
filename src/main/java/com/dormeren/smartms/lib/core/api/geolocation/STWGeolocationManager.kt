package com.dormeren.smartms.lib.core.api.geolocation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import java.io.File
import android.location.Location
import android.location.LocationManager
import app.geolocation.CountryCodeCallbackAdapter
import app.geolocation.DetailedAddressCallbackAdapter
import app.geolocation.GeolocationManager
import app.geolocation.StartTrackingCallback
import app.geolocation.StopTrackingCallback
import app.geolocation.ChangeTrackingRuleCallbackHelper
import account.response.ResponseResolver
import app.beacon.SipResponseCallback
import app.sip.RequestContext
import app.sip.SipManager
import app.sip.request.SettingsMessageRequest
import geolocation2.BooleanCallback
import pellanor.GeolocSettingsCallback
import app.task.AppTaskRunnable
import app.timer.ExecutorHolder
import com.dormeren.smartms.lib.core.api.STWServiceListener
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWGeolocationApi
import com.dormeren.smartms.lib.core.data.item.GeolocTrackingRulesItem
import com.dormeren.smartms.lib.core.data.provider.GeolocTrackingRulesDataProvider
import com.dormeren.smartms.lib.template.map.Position
import core.SdkEnvironment
import app.di.PreferenceStore
import com.dormeren.smartms.lib.core.service.SearchContactManager
import geolocation.GeolocationPrefs
import geolocation2.GeoCoderManager

/**
 * Entry point to the sdk geolocation features: the settings and listeners of the geolocation
 * manager, the map configuration and the address lookups.
 */
class STWGeolocationManager private constructor() {

    private val manager: GeolocationManager
        get() = GeolocationManager.instance!!

    fun getGeolocationStatus(context: Context): Int = GeolocationManager.getSubscriberDataStatus(context)

    fun isGeolocationEnabled(context: Context): Boolean = STWGeolocationApi.isGeolocationEnabled()

    fun isDispatcher(context: Context): Boolean = STWGeolocationApi.isDispatcher(context)

    fun canChangeGeolocationFeature(context: Context): Boolean =
        STWGeolocationApi.isGeolocationStatusModificationAllowed(context)

    fun isGeolocationWakeUpAllowed(context: Context): Boolean = STWGeolocationApi.isWakeUpDeviceAllowed(context)

    fun isGeolocationWakeUpEnabled(context: Context): Boolean = STWGeolocationApi.isWakeUpDeviceEnabled()

    fun enableGeolocationWakeUp(context: Context?, enabled: Boolean) {
        STWGeolocationApi.enableGeolocationWakeup(enabled)
    }

    fun isGeolocationBatteryOptimizationEnabled(context: Context): Boolean =
        STWGeolocationApi.isGeolocationBatteryOptimizationEnabled()

    fun enableGeolocationBatteryOptimization(context: Context?, enabled: Boolean) {
        STWGeolocationApi.enableGeolocationBatteryOptimization(enabled)
    }

    fun isGeolocationTrackingRulesEnabled(context: Context): Boolean =
        STWGeolocationApi.isGeolocationTrackingRulesAllowed(context)

    fun isChangingTrackingRulesEnabled(context: Context): Boolean = STWGeolocationApi.isChangingTrackingRulesEnabled()

    fun getActiveGeolocationTrackingRule(context: Context): GeolocTrackingRulesItem? =
        STWGeolocationApi.getActiveGeolocationTrackingRule()

    fun getAllTrackingRules(context: Context): ArrayList<GeolocTrackingRulesItem>? =
        GeolocTrackingRulesDataProvider.getInstance().getAllTrackingRules()

    /** The real time (high speed) tracking option chosen in the settings. */
    fun isRealtimeGeolocationEnabled(context: Context): Boolean = GeolocationPrefs.getHighSpeedTrackingOption()

    fun enableRealtimeGeolocationMode(context: Context, enabled: Boolean): Boolean =
        STWGeolocationApi.enableRealtimeGeolocationMode(context, enabled)

    fun isChangingDistanceBasedLocationAllowed(context: Context): Boolean =
        GeolocationManager.isChangingDistanceBasedLocationAllowed(context)

    /** The provider of the map tiles. */
    fun getMapProviderValue(context: Context): Long =
        STWGeolocationApi.getMapProviderValue(context, "Map provider tiles service")

    fun getImageFileNameEnding(context: Context): String = STWGeolocationApi.getImageFileNameEnding(context)

    fun getWMTSBaseTiles(context: Context): String = STWGeolocationApi.getWMTSBaseTiles(context)

    fun getArcGisMaxZoomLevel(context: Context): String = STWGeolocationApi.getArcGisMaxZoomLevel(context)

    fun getOSMBaseTiles(): String = STWGeolocationApi.getOSMBaseTiles()

    /** The time of the fix, in milliseconds since the epoch. */
    fun getLocationDateTime(location: Location): Long = location.time

    fun getAddressFromPosition(latitude: Double, longitude: Double, listener: STWRequestAddressListener?) {
        STWGeolocationApi.getAddressFromPosition(latitude, longitude, listener)
    }

    /** The address of the position split in its fields, from the reverse geocoder map provider. */
    fun getDetailedAddressFromPosition(latitude: Double, longitude: Double, listener: STWRequestDetailedAddressListener?) {
        ExecutorHolder.executor.execute(
            AppTaskRunnable(Position(latitude, longitude), DetailedAddressCallbackAdapter(manager, listener), 5,
                GeoCoderManager.getInstance())
        )
    }

    fun registerDispatcherStatusListener(listener: STWDispatcherStatusListener?) {
        if (listener != null) {
            manager.dispatcherListeners.add(listener)
        }
    }

    fun unregisterDispatcherStatusListener(listener: STWDispatcherStatusListener?) {
        if (listener != null) {
            manager.dispatcherListeners.remove(listener)
        }
    }

    fun registerTrackingLocationListener(listener: STWTrackingDeviceLocationListener?) {
        if (listener != null) {
            manager.listeners.add(listener)
        }
    }

    fun unregisterTrackingLocationListener(listener: STWTrackingDeviceLocationListener?) {
        if (listener != null) {
            manager.listeners.remove(listener)
        }
    }

    fun registerGeolocationChangesListener(listener: STWGeolocationFeaturesListener?) {
        if (listener != null) {
            manager.featureListeners.add(listener)
        }
    }

    fun unregisterGeolocationChangesListener(listener: STWGeolocationFeaturesListener?) {
        if (listener != null) {
            manager.featureListeners.remove(listener)
        }
    }

    /** Removes the geolocation service listener when it is the one given. */
    fun unregisterGeolocationServiceListener(listener: STWServiceListener?) {
        if (listener != null && manager.serviceListener == listener) {
            manager.serviceListener = null
        }
    }

    /**
     * The ISO country code of the user's position: the last known fix (passive, then network,
     * then GPS provider) reverse geocoded by the map provider. Without a fix (or the location
     * permission) the listener gets the empty-result error.
     */
    fun getCountryCodeFromUserPosition(context: Context, listener: STWRequestCountryCodeListener?) {
        val adapter = CountryCodeCallbackAdapter(listener)
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        val location = try {
            locationManager?.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
                ?: locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                ?: locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        } catch (e: SecurityException) {
            null
        }
        if (location == null) {
            adapter.accept(null)
            return
        }
        ExecutorHolder.executor.execute(
            AppTaskRunnable(Position(location), adapter, 4, GeoCoderManager.getInstance())
        )
    }

    /**
     * Once the location permission is granted, starts the location monitoring when it may run
     * (the start event checks the subscriber data status and whether locations could be sent).
     */
    fun handleLocationCouldBeSentAfterLocationPermissionGranted() {
        manager.handleStartGeolocationEvent(SdkEnvironment.sdkState.context)
    }

    /**
     * Asks the server to activate the geolocation (GeolocationActivated true); once it accepts,
     * the flag is stored, the location monitoring launched and the callback told
     * (StartTrackingCallback); a refused or failed request gives the callback error 8.
     */
    fun startTrackingDeviceLocation(context: Context, callback: TrackingDeviceLocationCallback?) {
        requestGeolocationActivated(context, true, StartTrackingCallback(manager, context, callback))
    }

    /**
     * Asks the server to deactivate the geolocation; once it accepts, the flag is cleared and the
     * monitoring stopped unless an emergency feature still needs it (StopTrackingCallback).
     */
    fun stopTrackingDeviceLocation(context: Context, callback: TrackingDeviceLocationCallback?) {
        requestGeolocationActivated(context, false, StopTrackingCallback(manager, context, callback))
    }

    /**
     * Sends the GeolocationActivated setting; GeolocSettingsCallback stores the accepted value and
     * reports true or false to the given result callback (request type 3: a settings request).
     */
    private fun requestGeolocationActivated(context: Context, activated: Boolean, result: BooleanCallback) {
        val settingItems = HashMap<String?, Any?>()
        settingItems["geolocation_activated_key"] = activated
        val responseCallback = SipResponseCallback(GeolocSettingsCallback(activated, false, false, result), 3)
        SipManager.getInstance().addRequest(
            RequestContext(SettingsMessageRequest(context, settingItems), responseCallback, ResponseResolver(false))
        )
    }

    /**
     * Asks the server to make [trackingRuleUuid] the active geolocation tracking rule: the
     * GeolocationTrackingRule setting of a settings request (the key RemoteSettingsManager and
     * BackgroundTask send it under), sent like requestGeolocationActivated; once accepted the rule
     * is stored as the active one and the callback told success, a refused or failed request gives
     * the callback error 9 (TrackingRuleSettingsCallback, ChangeTrackingRuleCallbackHelper).
     */
    fun changeGeolocationTrackingRuleRequest(context: Context, trackingRuleUuid: String?, callback: ChangeTrackingRuleCallback?) {
        val settingItems = HashMap<String?, Any?>()
        settingItems["active_geolocation_tracking_rule_uuid_key"] = trackingRuleUuid
        val result = ChangeTrackingRuleCallbackHelper(callback)
        val responseCallback = SipResponseCallback(TrackingRuleSettingsCallback(context, trackingRuleUuid, result), 3)
        SipManager.getInstance().addRequest(
            RequestContext(SettingsMessageRequest(context, settingItems), responseCallback, ResponseResolver(false))
        )
    }

    /** Removes the beacon (foreground) service listener when it is the one given. */
    fun unregisterBeaconServiceListener(listener: STWServiceListener?) {
        if (listener != null && manager.foregroundServiceListener == listener) {
            manager.foregroundServiceListener = null
        }
    }

    /**
     * The refresh interval of the participants tracking: the subscriber data update interval the
     * server set (CugSettingsRareTask), 5 by default.
     */
    fun getTrackingInterval(context: Context): Long =
        PreferenceStore.getPreferences(context).getLong(5L, "SubscriberDataUpdateInterval")

    /**
     * Ends the participants tracking: drops the contacts that trackParticipants added to the
     * search list (SearchContactManager.handleAddSearchContact).
     */
    fun stopTrackingParticipants() {
        SearchContactManager.resetSearchContactCache()
    }

    /**
     * The icon of the geolocation icon pack (downloaded by GeolocationPinManager and unzipped into
     * AppStorage.getGeolocationDir()/geolocationicons) whose file is named [icon], with or without
     * its extension; null when the pack has no such file or it cannot be decoded.
     */
    fun getLocationIcon(icon: String): Bitmap? {
        val folder = File(AppStorage.getGeolocationDir(), "geolocationicons")
        val file = folder.walkTopDown().firstOrNull { it.isFile && (it.name == icon || it.nameWithoutExtension == icon) }
            ?: return null
        return try {
            SecureFileStorage().read(file.path)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: java.io.IOException) {
            null
        }
    }

    companion object {

        private var mInstance: STWGeolocationManager? = null

        @Synchronized
        @JvmStatic
        fun getInstance(): STWGeolocationManager {
            if (mInstance == null) {
                mInstance = STWGeolocationManager()
            }
            return mInstance as STWGeolocationManager
        }
    }
}
