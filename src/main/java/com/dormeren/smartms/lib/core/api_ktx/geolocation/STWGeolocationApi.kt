/*
 * Exposes geolocation settings, map tile configuration, address and place lookup, and participant
 * tracking through one singleton. Most calls are passed on to GeolocationManager,
 * GeolocationPrefs, the preference stores or MapServerConfigCache. Most boolean queries come in
 * pairs, and the Context overload ignores its argument and returns the same stored flag. Map tile
 * URLs are built from the cached map server template, and OsmConfiguration is used when no
 * template is available. Feature flags can be observed as StateFlows: the current value is read
 * once as the initial state, and later changes arrive through the ObservableApi subscription
 * backed by GeolocationManager.
 */
package com.dormeren.smartms.lib.core.api_ktx.geolocation

import android.content.Context
import android.util.Pair

import androidx.lifecycle.LifecycleOwner

import com.dormeren.smartms.lib.core.api.geolocation.GeolocationError
import com.dormeren.smartms.lib.core.api.geolocation.STWRequestAddressListener
import com.dormeren.smartms.lib.core.api.geolocation.STWSearchPlaceListener
import com.dormeren.smartms.lib.core.api.geolocation.map.MapConfig
import com.dormeren.smartms.lib.core.api.mybusiness.JsonHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.events.ObservableApi
import com.dormeren.smartms.lib.core.api_ktx.geolocation.model.STWMapServerDTO
import com.dormeren.smartms.lib.core.data.item.GeolocTrackingRulesItem
import com.dormeren.smartms.lib.core.data.provider.GeolocTrackingRulesDataProvider
import com.dormeren.smartms.lib.core.data.provider.ContactMapProvider
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.map.MapProvider
import com.dormeren.smartms.lib.template.map.Position

import app.prefs.PreferenceStoreFactory
import core.SdkEnvironment
import config.AppResources
import geolocation2.GeoCoderManager
import app.geolocation3.GeolocationManager
import geolocation.GeolocationPrefs
import app.map6.MapServerConfigCache
import app.geolocation.SearchPlaceCallbackAdapter
import app.api.EventBus
import app.config4.OsmConfiguration
import prefs.PreferenceProvider
import app.geolocation4.TrackingParticipantsService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Holds no state of its own. Everything it reads or writes lives in the preference stores,
 * MapServerConfigCache or GeolocationManager, so all callers share those values.
 */
object STWGeolocationApi : ObservableApi() {

    /** Hands a feature subscription's Disposable to the caller's getDisposable. */
    fun onDisposableEvent(getDisposable: ((Disposable) -> Any?)?, disposable: Disposable) {
        // If the callback is null, the Disposable is dropped and the caller gets no handle to the
        // subscription.
        getDisposable?.invoke(disposable)
    }
    /**
     * Feature subscriptions made through ObservableApi are routed to GeolocationManager, which
     * serves as the event bus here.
     */
    override val observableManager: EventBus get() = GeolocationManager

    /**
     * Reads the subscriber data status and widens it to Int. The overload below ignores its
     * Context and returns the same value.
     */
    fun getGeolocationStatus(): Int = GeolocationPrefs.getSubscriberDataStatus().toInt()

    fun getGeolocationStatus(context: Context): Int = GeolocationPrefs.getSubscriberDataStatus().toInt()

    /**
     * From here down to the tracking-rules flag, each Context overload calls exactly the same
     * GeolocationPrefs getter as its no-argument twin; the Context is unused.
     */
    fun isGeolocationStatusModificationAllowed() = GeolocationPrefs.getCanDeactivateGeolocation()

    fun isGeolocationStatusModificationAllowed(context: Context) = GeolocationPrefs.getCanDeactivateGeolocation()

    fun isDispatcher() = GeolocationPrefs.getIsDispatcher()

    fun isDispatcher(context: Context) = GeolocationPrefs.getIsDispatcher()

    fun isWakeUpDeviceAllowed() = GeolocationPrefs.getWakeupDeviceAllowed()

    fun isWakeUpDeviceAllowed(context: Context) = GeolocationPrefs.getWakeupDeviceAllowed()

    fun isBeaconServiceAllowed() = GeolocationPrefs.getAllowBeaconService()

    fun isBeaconServiceAllowed(context: Context) = GeolocationPrefs.getAllowBeaconService()

    fun isDistanceBasedLocationAllowed() = GeolocationPrefs.getEnforceDistanceBasedTrackingAllowed()

    fun isDistanceBasedLocationAllowed(context: Context) = GeolocationPrefs.getEnforceDistanceBasedTrackingAllowed()

    /**
     * Returns the emergency-mode flag. getAllowedFeatures serves this value for the
     * "geolocation.fast.tracking.changed" feature name.
     */
    fun isFastTrackingActive() = GeolocationPrefs.getEmergencyMode()

    fun isFastTrackingActive(context: Context) = GeolocationPrefs.getEmergencyMode()

    fun isFastTrackingEnabledByDispatcher() = GeolocationPrefs.getFastTrackingActivatedByDispatcher()

    fun isFastTrackingEnabledByDispatcher(context: Context) = GeolocationPrefs.getFastTrackingActivatedByDispatcher()

    fun isFastTrackingEnabledByUser() = GeolocationPrefs.getHighSpeedTrackingOption()

    fun isFastTrackingEnabledByUser(context: Context) = GeolocationPrefs.getHighSpeedTrackingOption()

    fun isOFFDutyNotificationGeolocationEnabled() = GeolocationPrefs.getOffDutyMuteNotification()

    fun isOFFDutyNotificationGeolocationEnabled(context: Context) = GeolocationPrefs.getOffDutyMuteNotification()

    fun isGeolocationGpsOnlyAllowed() = GeolocationPrefs.getGpsOnlyAllowed()

    fun isGeolocationGpsOnlyAllowed(context: Context) = GeolocationPrefs.getGpsOnlyAllowed()

    fun isGeolocationTrackingRulesAllowed() = GeolocationPrefs.getTrackingRulesAllowed()

    fun isGeolocationTrackingRulesAllowed(context: Context) = GeolocationPrefs.getTrackingRulesAllowed()

    /**
     * Only a no-argument form exists for this flag.
     */
    fun isGeolocationEnabled() = GeolocationPrefs.getGeolocationActivated()

    /**
     * Returns GeolocationManager's user-availability result for the given context, not a stored
     * preference flag.
     */
    fun isGeolocationNotificationMuted(context: Context): Boolean =
        GeolocationManager.isUserAvailable(context)

    /**
     * Returns the active tracking rule
     */
    fun getActiveGeolocationTrackingRule(): GeolocTrackingRulesItem? {
        // A null from the store is replaced by the default before the lookup, so getTrackingRules
        // always receives a non-null id. Whether a rule comes back depends on the data provider.
        val ruleId = PreferenceProvider.getPreferences().getString("ActiveGeolocationTrackingRule", "") ?: ""
        // The same read is logged twice under different tags; neither log line affects the result.
        Logger.d(Pair.create("GeolocationTrackingPrefHelper", "getGeolocationActiveTrackingRules"),
                "GEOLOCATION", "get geolocation active tracking rules $ruleId")
        Logger.d(Pair.create("GeolocationProviderImpl", "getGeolocationActiveTrackingRules"),
                "GEOLOCATION_WHERE_ARE_YOU", "init active tracking rules value: $ruleId")
        return GeolocTrackingRulesDataProvider.getInstance().getTrackingRules(ruleId)
    }

    /**
     * check if tracking rules can be changed
     */
    fun isChangingTrackingRulesEnabled(): Boolean {
        // Returns false when the key has never been written.
        val enabled = PreferenceProvider.getPreferences().getBoolean("CanChangeGeolocationTrackingRule", false)
        Logger.d(Pair.create("GeolocationTrackingPrefHelper", "getGeolocationCanChangeTrackingRules"),
                "GEOLOCATION", "get geolocation can change tracking rules $enabled")
        Logger.d(Pair.create("GeolocationProviderImpl", "getGeolocationCanChangeTrackingRules"),
                "GEOLOCATION_WHERE_ARE_YOU", "init can change tracking rules value: $enabled")
        return enabled
    }

    /**
     * Enable/disable wake up the device when geolocation is triggered
     */
    fun enableGeolocationWakeup(enabled: Boolean) {
        Logger.d(Pair.create("GeolocationProviderImpl", "putGeolocationWakeupDeviceEnabled"),
                "GEOLOCATION_WHERE_ARE_YOU", "put geolocation wakeup device into pref")
        Logger.d(Pair.create("GeolocationPrefHelper", "getGeolocationWakeupDeviceEnabled"), "GEOLOCATION",
                "put geolocation wakeup device enabled $enabled")
        // Writes the key that isWakeUpDeviceEnabled reads back. Once false is stored here, false
        // is returned from then on instead of the default true.
        PreferenceProvider.getPreferences().putBoolean("GeolocationWakeUpDeviceLocal", enabled)
    }

    /**
     * Check if wake up device when geolocation is triggered is enabled
     */
    fun isWakeUpDeviceEnabled(): Boolean {
        // Returns true if enableGeolocationWakeup has never been called. This local choice is
        // separate from isWakeUpDeviceAllowed, which reads a GeolocationPrefs flag instead.
        val enabled = PreferenceProvider.getPreferences().getBoolean("GeolocationWakeUpDeviceLocal", true)
        Logger.d(Pair.create("GeolocationPrefHelper", "getGeolocationWakeupDeviceEnabled"), "GEOLOCATION",
                "get geolocation wakeup device enabled $enabled")
        Logger.d(Pair.create("GeolocationProviderImpl", "getGeolocationWakeupDeviceEnabled"),
                "GEOLOCATION_WHERE_ARE_YOU", "init wakeup device value: $enabled")
        return enabled
    }

    /**
     * Enable/disable geolocation battery optimization
     */
    fun enableGeolocationBatteryOptimization(enabled: Boolean) {
        Logger.d(Pair.create("GeolocationProviderImpl", "putGeolocationBatteryOptimizationEnabled"),
                "GEOLOCATION_WHERE_ARE_YOU", "put geolocation battery optimization enabled into pref")
        Logger.d(Pair.create("GeolocationPrefHelper", "getGeolocationBatteryOptimizationEnabled"),
                "GEOLOCATION", "put geolocation battery optimization enabled $enabled")
        // Paired with isGeolocationBatteryOptimizationEnabled, which reads this same key.
        PreferenceProvider.getPreferences().putBoolean("GeolocationBatteryOptimizationEnabled", enabled)
    }

    /**
     * Check if geolocation battery optimization is enabled
     */
    fun isGeolocationBatteryOptimizationEnabled(): Boolean {
        // When nothing has been stored, the default comes from AppResources rather than a literal.
        val enabled = PreferenceProvider.getPreferences()
                .getBoolean("GeolocationBatteryOptimizationEnabled", AppResources.DEFAULT_GEOLOCATION_BATTERY_OPTIMIZATION_ENABLED)
        Logger.d(Pair.create("GeolocationPrefHelper", "getGeolocationBatteryOptimizationEnabled"),
                "GEOLOCATION", "get geolocation battery optimization enabled $enabled")
        Logger.d(Pair.create("GeolocationProviderImpl", "getGeolocationBatteryOptimizationEnabled"),
                "GEOLOCATION_WHERE_ARE_YOU", "init battery optimization enabled value: $enabled")
        return enabled
    }

    /**
     * Set an application specific pre-defined data.
     * The string should be less than 1ko.
     * @param applicationData
     */
    fun setApplicationData(applicationData: String) {
        // Size is counted in UTF-8 bytes, not characters, and the limit is inclusive. 1024 bytes
        // gives exactly 1.0 and is accepted; 1025 bytes gives about 1.001 and is rejected. Text
        // made of two-byte characters is accepted up to 512 characters and rejected from 513. On
        // rejection only a warning is logged: the previous tag stays and the caller is not told.
        if (applicationData.toByteArray().size.toDouble() / 1024 > 1.0) { // Max 1k for application data
            Logger.w(Pair.create("GeolocationManagerKt", "setApplicationData"), "GEOLOCATION",
                    "the data should not exceed 1k ")
            return
        }
        // The tag is stored on GeolocationManager, the same field that
        // setGeolocationApplicationData writes.
        GeolocationManager.trackingTag = applicationData
    }

    /**
     * Set an application specific pre-defined data.
     * The string should be less than 1ko.
     * @param applicationData
     */
    fun setGeolocationApplicationData(applicationData: String): GeolocationError? {
        // The empty check runs first, so an empty string returns code 22 and never reaches the
        // size test.
        if (applicationData.isEmpty()) {
            Logger.w(Pair.create("GeolocationManagerKt", "setGeolocationApplicationData"), "GEOLOCATION",
                    "the data should not be empty ")
            return GeolocationError(22, "Empty message")
        } else if (applicationData.toByteArray().size.toDouble() / 1024 > 1.0) { // Max 1k for application data
            Logger.w(Pair.create("GeolocationManagerKt", "setGeolocationApplicationData"), "GEOLOCATION",
                    "the data should not exceed 1ko ")
            return GeolocationError(21, "Exceed 1Ko")
        }
        GeolocationManager.trackingTag = applicationData

        // Null is returned only after the data passed both checks and was stored.
        return null
    }

    /**
     * Enable/disable realtime geolocation
     */
    fun enableRealtimeGeolocationMode(enabled: Boolean): Boolean {
        // Returns the Boolean that GeolocationManager reports. The Context overload below makes
        // the same call and ignores its Context.
        return GeolocationManager.enableRealtimeGeolocationMode(enabled)
    }

    fun enableRealtimeGeolocationMode(context: Context, enabled: Boolean): Boolean {
        return GeolocationManager.enableRealtimeGeolocationMode(enabled)
    }

    /**
     * The FQDN is kept only when non-empty, so an empty value is treated the same as no value.
     */
    fun getOSMBaseTiles(): String {
        val fqdn = MapServerConfigCache.getMapServer()?.tiles?.fqdn?.takeIf { it.isNotEmpty() }
        var baseTiles: String? = null
        // The map server is fetched from the cache again here, separately from the FQDN read
        // above.
        val tiles = MapServerConfigCache.getMapServer()?.tiles
        // Without a tiles entry, the method goes straight to the OsmConfiguration fallback.
        if (tiles != null) {
            try {
                var url = tiles.url
                if (fqdn != null) {
                    // Without an FQDN, the template is returned unchanged, placeholders included.
                    // With FQDN "h", the template "{FQDN}/tiles/{ZOOM}/{LATITUDE}" first becomes
                    // "h/tiles/{ZOOM}/{LATITUDE}" and is then cut to "h/tiles/".
                    val withFqdn = url.replace("{FQDN}", fqdn)
                    // Cuts the URL just before the "{ZOOM}" placeholder so only the base part is
                    // returned. If "{ZOOM}" is absent, the whole URL with the FQDN is returned.
                    val zoomIndex = withFqdn.indexOf("{ZOOM}")
                    url = if (zoomIndex >= 0) withFqdn.substring(0, zoomIndex) else withFqdn
                }
                Logger.d(Pair.create("OSMConfigurationKt", "getOSMBaseTiles"), "GEOLOCATION", "osmTilesUrl =$url")
                baseTiles = url
            } catch (e: ClassCastException) {
                // In this case baseTiles stays null, and the return below falls back to
                // OsmConfiguration.
                Logger.e(Pair.create("OSMConfigurationKt", "getOSMBaseTiles"), "GEOLOCATION", "Cannot cast to Map")
            }
        }
        if (baseTiles == null && fqdn != null) {
            // the formatted url is not used
            String.format(OsmConfiguration.BASE_URL_FORMAT, fqdn)
        }
        // Uses OsmConfiguration's base URL when no tiles template was processed.
        return baseTiles ?: OsmConfiguration.getTilesBaseUrl()
    }

    /**
     * Reads the same source and uses the same fallback as getOSMBaseTiles, but fills in every
     * placeholder instead of cutting the URL.
     */
    fun getOSMTiles(zoomLevel: Int, latitude: Int, longitude: Int): String {
        val fqdn = MapServerConfigCache.getMapServer()?.tiles?.fqdn?.takeIf { it.isNotEmpty() }
        var tilesUrl: String? = null
        val tiles = MapServerConfigCache.getMapServer()?.tiles
        if (tiles != null) {
            try {
                var url = tiles.url
                // Placeholders are replaced only when an FQDN is set; otherwise the raw template,
                // still containing "{ZOOM}" and the other placeholders, is returned. With FQDN
                // "h", zoom 14, latitude 8 and longitude 5, "{FQDN}/{ZOOM}/{LATITUDE}/{LONGITUDE}"
                // becomes "h/14/8/5".
                if (fqdn != null) {
                    url = url.replace("{FQDN}", fqdn)
                            .replace("{ZOOM}", zoomLevel.toString())
                            .replace("{LATITUDE}", latitude.toString())
                            .replace("{LONGITUDE}", longitude.toString())
                }
                Logger.d(Pair.create("OSMConfigurationKt", "getOSMTiles"), "GEOLOCATION", "osmTilesUrl =$url")
                tilesUrl = url
            } catch (e: ClassCastException) {
                Logger.e(Pair.create("OSMConfigurationKt", "getBaseTiles"), "GEOLOCATION", "Cannot cast to Map")
            }
        }
        if (tilesUrl == null && fqdn != null) {
            // the formatted url is not used
            String.format(OsmConfiguration.BASE_URL_FORMAT, fqdn)
        }
        // When no template was produced, OsmConfiguration builds the URL from the same three
        // numbers.
        return (tilesUrl ?: OsmConfiguration.getTileUrl(zoomLevel, latitude, longitude))
                ?: OsmConfiguration.getTileUrl(zoomLevel, latitude, longitude)
    }

    fun getZoomLevel(context: Context): String {
        // The provider value read for the tiles service picks the source: 3 selects the ArcGIS
        // zoom preference, and any other value selects the OSM path. Both preferences default to
        // "14".
        return if (GeolocationManager.getGeolocationMapProviderValue(context, "Map provider tiles service") == 3L) {
            PreferenceStoreFactory.getPreferences(context).getString("arcgis_zoom_level", "14")
                    ?: PreferenceStoreFactory.getPreferences(context).getString("arcgis_zoom_level", "14")
        } else {
            // A zoom level from ContactMapProvider takes precedence. The stored OSM preference is
            // used only when ContactMapProvider returns null.
            ContactMapProvider.getOSMZoomLevel()
                    ?: PreferenceStoreFactory.getPreferences(context).getString("osm_zoom_level", "14")
        }
    }

    /**
     * Returns "18" when the preference is unset.
     */
    fun getArcGisMaxZoomLevel(context: Context): String =
        PreferenceStoreFactory.getPreferences(context).getString("arcgis_max_zoom_level", "18")
                ?: PreferenceStoreFactory.getPreferences(context).getString("arcgis_max_zoom_level", "18")

    fun getImageFileNameEnding(context: Context): String =
        PreferenceStoreFactory.getPreferences(context).getString("arcgis_image_file_name_ending", "")
                ?: PreferenceStoreFactory.getPreferences(context).getString("arcgis_image_file_name_ending", "")

    fun addMapConfig(mapProviderValue: Long, mapConfig: MapConfig?) {
        // Configs are keyed by map provider value, so a second call with the same value replaces
        // the earlier entry. A null config is stored as given.
        GeolocationManager.mapConfigs[mapProviderValue] = mapConfig
    }

    fun getMapProviderValue(context: Context, mapProviderServiceType: String): Long =
        GeolocationManager.getGeolocationMapProviderValue(context, mapProviderServiceType)

    fun getMapProvider(context: Context, mapProviderServiceType: String): MapProvider =
        GeolocationManager.getMapProvider(context, mapProviderServiceType)

    /**
     * Returns null when no model could be parsed or the model has no configuration.
     */
    fun getMapProviderCustomTypeConfiguration(): String? = getMapConfigurationModel()?.configuration?.custom

    /**
     * Parses the stored map server configuration on first use and caches it
     */
    fun getMapConfigurationModel(): STWMapServerDTO? {
        // Parsing happens only while no model is cached. Once one is set, later calls return it
        // without reading preferences or JSON.
        if (MapServerConfigCache.mapServer == null) {
            // The raw JSON is cached as well, so preferences are read again only while the cached
            // string is still null.
            if (MapServerConfigCache.mapServerJson == null) {
                MapServerConfigCache.mapServerJson = PreferenceStoreFactory.getPreferences(SdkEnvironment.sdkState.context)
                        .getString("map_server", null)
            }
            // Null or empty JSON leaves the model null. A null string is fetched from preferences
            // again on the next call, but a cached empty string is kept and is not re-read.
            MapServerConfigCache.mapServerJson?.takeIf { it.isNotEmpty() }?.let {
                MapServerConfigCache.mapServer = JsonHelper.fromJson(it, STWMapServerDTO::class.java) as STWMapServerDTO?
            }
        }
        return MapServerConfigCache.mapServer
    }

    fun setExternalLocationProvider(externalLocationCallback: STWExternalLocationCallback?) {
        // Stores the callback on GeolocationManager; passing null stores null.
        GeolocationManager.externalLocationCallback = externalLocationCallback
    }

    fun getWMTSBaseTiles(context: Context): String =
        PreferenceStoreFactory.getPreferences(context).getString("wmts_tile_base_url", "")
                ?: PreferenceStoreFactory.getPreferences(context).getString("wmts_tile_base_url", "")

    fun getAddressFromPosition(latitude: Double, longitude: Double, listener: STWRequestAddressListener?) {
        // The !! throws a NullPointerException if GeoCoderManager returns no instance. The address
        // arrives through the geocoder's callback, and if the listener is null the result is
        // discarded.
        GeoCoderManager.getInstance()!!.submitPositionTask(Position(latitude, longitude)) { address ->
            listener?.onComplete(address)
        }
    }

    /**
     *  Search for places for a given keyword
     *  @param listener SearchPlace listener that will process the result
     */
    fun searchForPlaces(context: Context, searchKey: String, listener: STWSearchPlaceListener?) {
        // The provider is chosen for the search service type, which can differ from the tiles
        // provider. The adapter turns the provider's callback into calls on the given listener.
        GeolocationManager.getMapProvider(context, "Map provider search service")
                .searchForPlace(context, searchKey, SearchPlaceCallbackAdapter(listener))
    }

    /**
     *  Track Participants geolocation
     */
    suspend fun startTrackingParticipantsLocations(participants: List<STWRecipient>?, refreshInterval: Int) =
        GeolocationManager.startTrackingParticipantsAsFlow(participants, refreshInterval)

    /**
     *  Track Participants geolocation as LiveData
     */
    fun startTrackingParticipantsLocationsAsLiveData(
        participants: List<STWRecipient>,
        refreshInterval: Int,
        callback: (GeolocationResult<*>) -> Unit
    ) {
        // A mutable copy of the list is passed to GeolocationManager. A null result means tracking
        // was accepted.
        val error = GeolocationManager.trackParticipants(participants.toMutableList())
        if (error == null) {
            Logger.d(Pair.create("GeolocationManagerKt", "startTrackingParticipantsLocationsAsFlow"),
                    "GEOLOCATION", "init start tracking participants locations as live data ")
            val trackingService = TrackingParticipantsService(GeolocationPrefs)
            // startTracking runs in a coroutine on Dispatchers.IO, in a scope created for this
            // call, so this method returns to the caller right away.
            CoroutineScope(Dispatchers.IO).launch {
                trackingService.startTracking(refreshInterval, participants, callback)
            }
        } else {
            Logger.d(Pair.create("GeolocationManagerKt", "startTrackingParticipantsLocationsAsFlow"),
                    "GEOLOCATION", "error in start tracking participants locations as live data")
            // On failure the error goes straight to the callback on the calling thread, and no
            // coroutine is started.
            callback(error)
        }
    }

    fun getAllowedFeaturesAsFlow(
        featureName: String,
        coroutineScope: CoroutineScope,
        getDisposable: (Disposable) -> Unit
    ): StateFlow<Boolean> {
        // The current flag is read synchronously and becomes the StateFlow's initial value, so
        // collectors see a value before any event arrives.
        val allowedFeatures = getAllowedFeatures(featureName)
        // With WhileSubscribed, the upstream subscription is active only while the StateFlow has
        // collectors. The Disposable passed to getDisposable gives the caller a handle to that
        // subscription.
        return subscribeForFeature(featureName, { getDisposable(it) })
                .stateIn(coroutineScope, SharingStarted.WhileSubscribed(), allowedFeatures)
    }

    fun getAllowedFeaturesAsFlow(
        featureName: String,
        coroutineScope: CoroutineScope,
        lifecycleOwner: LifecycleOwner
    ): StateFlow<Boolean> {
        val allowedFeatures = getAllowedFeatures(featureName)
        // Works like the overload above, but the subscription is tied to the LifecycleOwner
        // instead of a Disposable callback.
        return subscribeForFeature(featureName, lifecycleOwner)
                .stateIn(coroutineScope, SharingStarted.WhileSubscribed(), allowedFeatures)
    }

    /**
     * Maps each feature name to its flag getter. Any unrecognised name returns false, so a flow
     * for an unknown feature starts at false. The two fast-tracking names have no "feature"
     * segment and must be passed exactly as written.
     */
    private fun getAllowedFeatures(featureName: String) =
            when (featureName) {
                "geolocation.feature.geolocation.status.modification.allowed" ->
                    isGeolocationStatusModificationAllowed()
                "geolocation.feature.is.dispatcher.allowed" ->
                    isDispatcher()
                "geolocation.feature.beacon.allowed" ->
                    isBeaconServiceAllowed()
                "geolocation.feature.distance.based.location.allowed" ->
                    isDistanceBasedLocationAllowed()
                "geolocation.feature.wake.up.device.allowed" ->
                    isWakeUpDeviceAllowed()
                "geolocation.feature.gps.only.allowed" ->
                    isGeolocationGpsOnlyAllowed()
                "geolocation.fast.tracking.changed" ->
                    isFastTrackingActive()
                "geolocation.feature.tracking.rules.allowed" ->
                    isGeolocationTrackingRulesAllowed()
                "geolocation.fast.tracking.requested.by.dispatcher" ->
                    isFastTrackingEnabledByDispatcher()
                else -> false
            }
}
