/*
 * Coordinates participant tracking requests, map provider selection, stored geolocation records
 * and the emergency and fast-tracking modes, and publishes mode changes as events on its own bus.
 * Mode state lives in GeolocationPrefs and the preference store, and trackingJob holds the
 * dispatcher's fast-tracking timeout coroutine. Every mode change passes through
 * enableGeolocationEmergencyMode, which writes the mode flag, relaunches geolocation and
 * dispatches FastTrackingChanged. Disabling that mode is refused while a dispatcher's fast
 * tracking, an alert, an emergency call or the settings' high speed option keeps it on. The
 * dispatcher flag must therefore be cleared before a disable is attempted.
 */
package app.geolocation3

import tf.AccountSettingsNotifier
import android.content.Context
import android.util.Pair
import geolocation.config.SearchMaxResultsProvider
import app.config4.ArcGisConfiguration
import app.api.EventBus
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.geolocation.map.MapConfig
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.geolocation.GeolocationError
import com.dormeren.smartms.lib.core.api_ktx.geolocation.GeolocationResult
import com.dormeren.smartms.lib.core.api_ktx.geolocation.STWExternalLocationCallback
import com.dormeren.smartms.lib.core.api_ktx.geolocation.events.GeolocationEvents
import com.dormeren.smartms.lib.core.data.provider.ContactMapProvider
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.core.service.SearchContactManager
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.map.MapProvider
import app.di.PreferenceStore
import core.SdkEnvironment
import database.DatabaseProvider
import utils.EmergencyAmbientListeningPrefs
import utils.EmergencyCallUtils
import app.data.entity.GeoLocationDataEntity
import geolocation4.GeolocationData
import geolocation4.toGeolocationData
import geolocation.GeolocationPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import geolocation2.GeolocManager
import app.http.auth.ArcGisOsmMapProvider
import app.map6.MapServerConfigCache
import app.geolocation4.StartTrackingJob
import app.geolocation4.TrackingParticipantsService

/**
 * Geolocation manager
 */
object GeolocationManager : EventBus() {

    /**
     * Shared preference object; all mode flags read and written below go through it, so callers
     * and this object see the same state.
     */
    internal val prefs = GeolocationPrefs
    var externalLocationCallback: STWExternalLocationCallback? = null
    /**
     * Holds the most recent fast-tracking timeout coroutine;
     * handleFastTrackingActivatedByDispatcher cancels it before replacing it, so that path keeps
     * at most one timeout running.
     */
    var trackingJob: Job? = null

    var trackingTag: String? = null

    val mapServerHelper = ContactMapProvider()
    /**
     * Cached map configurations keyed by map provider id; getMapProvider only looks up ids 0, 1, 3
     * and 4, and a missing key or null value falls back to a default provider.
     */
    val mapConfigs = mutableMapOf<Long, MapConfig?>()

    /**
     * Carry out any operation necessary to ensure participants tracking start
     *
     * @param recipients : list of recipients for whom the system is asked for "Tracking locations"
     */
    fun trackParticipants(recipients: MutableList<STWRecipient>): GeolocationResult.Error<Any>? {
        // Returns null when the request was accepted, otherwise an error result;
        // startTrackingParticipantsAsFlow relies on that null to decide whether to start the
        // tracking job.
        Logger.d(
            Pair.create("GeolocationManagerKt", "trackingServiceWithParticipants"),
            "GEOLOCATION",
            "trackingServiceWithParticipants "
        )

        //Guard 1: empty list of recipients
        if (recipients.isEmpty()) {
            Logger.w(
                Pair.create("GeolocationManagerKt", "trackingServiceWithParticipants"),
                "GEOLOCATION",
                "Recipient list is empty"
            )
            // The empty check runs before the dispatcher check, so an empty list from a
            // non-dispatcher reports code 18, not 19.
            return GeolocationResult.Error(
                GeolocationError(
                    18,
                    "The list of users is empty",
                )
            )
        }

        //Guard 2: not a Dispatcher
        if (!prefs.getIsDispatcher()) {
            Logger.w(
                Pair.create("GeolocationManagerKt", "trackingServiceWithParticipants"),
                "GEOLOCATION",
                "not a dispatch manager"
            )
            // Reached only with a non-empty list when the dispatcher flag in prefs is false.
            return GeolocationResult.Error(
                GeolocationError(
                    19,
                    "Cannot track participants: User is not a dispatch manager",
                )
            )
        }

        //add recipients to search list
        val searchContactManager = SearchContactManager.getInstance()
        val context = SdkEnvironment.sdkState.context
        // Each recipient becomes one array entry in input order: a group with id 7 gives
        // "group:7", a single contact gives its international number, and any other subtype leaves
        // a null entry, so the array length always equals the list size.
        val recipientsUri = recipients.map {
            when (it) {
                is STWRecipientGroup -> "group:${it.groupId}"
                is STWRecipientSingle -> it.internationalNumber
                else -> null
            }
        }.toTypedArray()
        SearchContactManager.handleAddSearchContact(context, recipientsUri)

        //return null : operation successful
        return null
    }

    /**
     * Resolves the provider id first, then prefers the cached configuration's provider for that
     * id; the fallback argument is 0 only for id 3 and 1 for every other case.
     */
    fun getMapProvider(
        context: Context,
        mapProviderServiceType: String,
    ): MapProvider {
        val geolocationMapProviderValue =
            getGeolocationMapProviderValue(context, mapProviderServiceType)

        return when {
            geolocationMapProviderValue == 0L -> {
                // toMap takes a snapshot copy of the cache, and the lookup runs on that copy; for
                // example, id 0 with no cached entry yields ArcGisOsmMapProvider(1).
                mapConfigs.toMap()[0L]?.mapProvider ?: ArcGisOsmMapProvider(
                    1
                )
            }

            geolocationMapProviderValue == 3L -> {
                mapConfigs.toMap()[3L]?.mapProvider ?: ArcGisOsmMapProvider(
                    0
                )
            }

            geolocationMapProviderValue == 1L -> {
                mapConfigs.toMap()[1L]?.mapProvider ?: ArcGisOsmMapProvider(
                    1
                )
            }

            geolocationMapProviderValue == 4L -> {
                mapConfigs.toMap()[4L]?.mapProvider ?: ArcGisOsmMapProvider(
                    1
                )
            }

            else -> {
                // Ids other than 0, 1, 3 and 4, such as 2, never consult mapConfigs, even when an
                // entry exists for them.
                ArcGisOsmMapProvider(
                    1
                )
            }
        }
    }


    /***
     * API : Start tracking participants locations as Flow.
     * @param recipients : list of recipients for whom the system is asked for "Tracking locations".
     * The application can provide a mixed list of contacts (group - single).
     * @param trackingDuration : The duration of the location tracking.
     *
     * @return the tracking result, or the error when the tracking could not be started.
     */

    suspend fun startTrackingParticipantsAsFlow(
        participants: List<STWRecipient>?,
        trackingDuration: Int,
    ): Any {
        // A null participant list becomes an empty list, which trackParticipants rejects with code
        // 18, so StartTrackingJob never starts without recipients.
        val recipients = participants.orEmpty().toMutableList()
        val trackParticipants = trackParticipants(recipients)
        return if (trackParticipants == null) {
            Logger.d(
                Pair.create("GeolocationManagerKt", "startTrackingParticipantsLocationsAsFlow"),
                "GEOLOCATION",
                "init start tracking participants locations as Flow "
            )
            val trackingParticipantsService = TrackingParticipantsService(prefs)
            // Suspends the caller until the StartTrackingJob block finishes on the IO dispatcher,
            // and its value becomes this function's result.
            withContext(
                Dispatchers.IO,
                block = StartTrackingJob(
                    trackingDuration,
                    trackingParticipantsService,
                    recipients
                )
            )
        } else {
            Logger.d(
                Pair.create("GeolocationManagerKt", "startTrackingParticipantsLocationsAsFlow"),
                "GEOLOCATION",
                "error in start tracking participants locations as Flow"
            )
            // The error result is returned as Any, so callers have to type-check the result to
            // tell an error from a tracking result.
            trackParticipants
        }

    }

    /**
     * Only timestamp, userData, status and type are passed to the entity, in that constructor
     * order.
     */
    fun insertGeolocationData(podInfo: GeolocationData) {
        Logger.d(
            Pair.create("GeolocationProviderImpl", "insertGeolocationData"),
            "GEOLOCATION_WHERE_ARE_YOU",
            "insert geolocation data for user $podInfo"
        )
        DatabaseProvider.getInstance(SdkEnvironment.sdkState.context)
            .geolocationDataDao().insertGeolocationData(
                GeoLocationDataEntity(
                    podInfo.timestamp,
                    podInfo.userData,
                    podInfo.status,
                    podInfo.type,
                )
            )
    }


    /**
     * Up to limit stored confirmed entries of this type, oldest first when ascending, from
     * timestamp on when one is given (all of them when it is null); the DAO's null stays null.
     */
    suspend fun getGeolocationData(type: Int, limit: Int, timestamp: Long?, ascending: Boolean): List<GeolocationData>? =
        DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).geolocationDataDao()
            .getConfirmedLocations(type, timestamp ?: 0L, ascending, limit)
            ?.map { it.toGeolocationData() }

    /**
     * The mapping for the service type wins; the stored "AndroidMapProvider" value, defaulting to
     * 0, is used only when getMapProviderId returns null.
     */
    fun getGeolocationMapProviderValue(
        context: Context,
        mapProviderServiceType: String,
    ): Long {
        // getLong takes the default first and the key second; with nothing stored, the id is 0, so
        // getMapProvider uses mapConfigs[0] or ArcGisOsmMapProvider(1).
        val mapProviderId = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getLong(
            0L,
            "AndroidMapProvider"
        )
        Logger.d(
            Pair.create("GeolocationPrefHelper", "getGeolocationMapProviderValue"),
            "GEOLOCATION",
            "get geolocation map provider value $mapProviderId"
        )
        Logger.d(
            Pair.create("GeolocationProviderImpl", "getGeolocationMapProviderValue"),
            "GEOLOCATION_WHERE_ARE_YOU",
            "init map provider value: $mapProviderId"
        )
        return ContactMapProvider.getMapProviderId(mapProviderServiceType) ?: mapProviderId
    }

    @JvmStatic
    fun isUserAvailable(context: Context): Boolean {
        // True only when the availability status equals exactly 1 and the off-duty mute option is
        // on; every caller in this object returns early when this is true.
        val isOffDutyUser = AccountSettingsNotifier.getInstance().getUserAvailabilityStatus(context) == 1L
        return prefs.getOffDutyMuteNotification() && isOffDutyUser
    }

    /**
     * Steps run in a fixed order: set the dispatcher flag, enable emergency mode, announce the
     * request, then restart the timeout coroutine with the given duration.
     */
    fun handleFastTrackingActivatedByDispatcher(durationTime: Long) {
        Logger.d(
            Pair.create("GeolocationManagerKt", "handleFastTrackingActivatedByDispatcher"),
            "GEOLOCATION",
            "fast tracking enabled by dispatcher for $durationTime ms"
        )
        val context = SdkEnvironment.sdkState.context
        if (isUserAvailable(context)) {
            Logger.d(
                Pair.create("GeolocationManagerKt", "handleFastTrackingActivatedByDispatcher"),
                "GEOLOCATION",
                "OFFDutyNotification Geolocation not Allowed"
            )
            return
        }
        // The flag is set before emergency mode is enabled, so later disable attempts through
        // enableGeolocationEmergencyMode or enableRealtimeGeolocationMode are refused while it
        // stays set.
        prefs.putFastTrackingActivatedByDispatcher(true)
        enableGeolocationEmergencyMode(true)
        dispatch(GeolocationEvents.FastTrackingRequestedByDispatcher(true))
        // Cancelling first means a repeated dispatcher request restarts the timeout with the new
        // duration instead of running two timeouts side by side.
        trackingJob?.cancel()
        trackingJob =
            SdkEnvironment.mApplicationCoroutineScope.launch(
                Dispatchers.IO,
                block = { FastTrackingTimeoutTask(durationTime).run() }
            )
    }

    /**
     * Resets the cached map server configuration and refreshes the ArcGIS tiles settings
     */
    fun updateMapServerConfiguration(context: Context) {
        // Both cached fields are nulled before MapServerChanged is dispatched and before
        // getMapServer is read.
        MapServerConfigCache.mapServerJson = null
        MapServerConfigCache.mapServer = null
        dispatch(GeolocationEvents.MapServerChanged(true))
        val serverCopy = MapServerConfigCache.getMapServer()
        //if map service is ArcGIS, download capabilities file
        when (serverCopy?.tiles?.type) {
            "arcgis" -> {
                // Only tiles of type "arcgis" reset the capabilities timestamp to "0" and download
                // the WMTS base URL; any other type, or a null server or tiles section, clears the
                // stored URL instead.
                PreferenceStore.getPreferences(context).putString("capabilities_last_download_times_stamp", "0")
                ArcGisConfiguration.downloadWmtsBaseUrl(context)
            }

            else -> ArcGisConfiguration.clearWmtsBaseUrl(context)
        }
    }

    /***
     * Set geolocation to Emergency mode on or off.
     * This method allow the SDK user to stop tracking by disabling the geolocation emergency mode manually.
     * If he is in an emergency call or a mando or emergency alert is on the geolocation emergency mode
     * couldn't be disabled.
     * @param enable : Enable or Disable  true/false
     *
     */
    fun enableGeolocationEmergencyMode(enable: Boolean) {
        // Enabling has two guards, off-duty and unchanged mode; disabling adds three more
        // refusals, and both branches write the flag, relaunch geolocation and dispatch
        // FastTrackingChanged in that order.
        Logger.d(
            Pair.create("GeolocationManagerKt", "enableGeolocationEmergencyMode"),
            "GEOLOCATION",
            "Geolocation emergency mode, enabled = $enable"
        )
        val ctx = SdkEnvironment.sdkState.context
        //if user is already in off dute mode don't track location
        if (isUserAvailable(ctx)) {
            Logger.d(
                Pair.create("GeolocationManagerKt", "handleStartGeolocationBeaconEvent"),
                "GEOLOCATION",
                "no need to start Geolocation because OFFDutyNotificationGeolocation Allowed"
            )
            return
        }
        //if mode is already applied don't process anything
        if (prefs.getEmergencyMode() == enable) {
            // Skipping an unchanged mode means repeated calls neither relaunch geolocation nor
            // dispatch a duplicate event.
            Logger.d(
                Pair.create("GeolocationManagerKt", "enableGeolocationEmergencyMode"),
                "GEOLOCATION",
                "Mode is the same, no need to change it"
            )
            return
        }
        //if enable
        if (enable) {
            prefs.putGeolocationEmergencyMode(true)
            GeolocManager.getInstance().launchGeolocation(SdkEnvironment.sdkState.context)
            dispatch(GeolocationEvents.FastTrackingChanged(true))
        } else {
            // fast tracking activated by a dispatcher keeps the emergency mode on
            if (prefs.getFastTrackingActivatedByDispatcher()) {
                Logger.w(
                    Pair.create("GeolocationManagerKt", "enableGeolocationEmergencyMode"),
                    "GEOLOCATION",
                    "not allowed to disable the geolocation emergency mode when FastTracking is activated by a Dispatcher! "
                )
                return
            }
            val isDradaVoOrEmergencyAlertOn = app.contacts.LocalDao.queryIsDradaVoOrMessageAlertOn()
            val canUseEmergencyCall = EmergencyCallUtils.canUseEmergencyCall()
            val canUseEmergencyAmbientListening =
                EmergencyAmbientListeningPrefs.isEmergencyCallAllowed()

            // Each outgoing call list is queried only when the matching capability is allowed;
            // otherwise that kind of call counts as not active.
            var isEmergencyCallOn = false
            if (canUseEmergencyCall) {
                val outgoingEmergencyCalls =
                    STWCallManager.getInstance().outgoingEmergencyCalls()
                isEmergencyCallOn = outgoingEmergencyCalls.isNotEmpty()
            }

            var isEmergencyAmbientListeningCallOn = false
            if (canUseEmergencyAmbientListening) {
                val outgoingEmergencyAmbientListeningCalls =
                    STWCallManager.getInstance().outgoingEmergencyAmbientListeningCalls()
                isEmergencyAmbientListeningCallOn =
                    outgoingEmergencyAmbientListeningCalls.isNotEmpty()
            }

            Logger.d(
                Pair.create("GeolocationManagerKt", "enableGeolocationEmergencyMode"),
                "GEOLOCATION",
                "isDradaVoOrEmergencyAlertOn = $isDradaVoOrEmergencyAlertOn"
            )
            Logger.d(
                Pair.create("GeolocationManagerKt", "enableGeolocationEmergencyMode"),
                "GEOLOCATION",
                "isEmergencyCallOn = ${isEmergencyCallOn}isEmergencyAmbientListeningCallOn = $isEmergencyAmbientListeningCallOn"
            )
            // Any one active alert, emergency call or ambient listening call keeps emergency mode
            // on, and the flag is left untouched.
            if (isDradaVoOrEmergencyAlertOn || isEmergencyCallOn || isEmergencyAmbientListeningCallOn) {
                Logger.d(
                    Pair.create("GeolocationManagerKt", "enableGeolocationEmergencyMode"),
                    "GEOLOCATION",
                    "Geolocation emergency mode can not be disabled because user is on emergency"
                )
                return
            }
            // Example: status 2, geolocation activated and high speed option on keep the mode on;
            // with the high speed option off, the disable goes ahead.
            val subscriberDataStatus = prefs.getSubscriberDataStatus().toInt()
            val isGeolocationEnabled = prefs.getGeolocationActivated()
            Logger.d(
                Pair.create("GeolocationManagerKt", "enableGeolocationEmergencyMode"),
                "GEOLOCATION",
                "subscriberDataStatus = $subscriberDataStatus isGeolocationEnabled = $isGeolocationEnabled"
            )
            // This check is why enableRealtimeGeolocationMode clears the high speed option before
            // it asks to disable; otherwise the check would block that method's own disable.
            if (subscriberDataStatus != 0 && isGeolocationEnabled && prefs.getHighSpeedTrackingOption()) {
                Logger.d(
                    Pair.create("GeolocationManagerKt", "enableGeolocationEmergencyMode"),
                    "GEOLOCATION",
                    "Geolocation emergency mode is enabled from settings, it should not be disabled"
                )
                return
            }
            // Reached only after all refusals passed; the flag is persisted before
            // launchGeolocation and the event.
            prefs.putGeolocationEmergencyMode(false)
            GeolocManager.getInstance().launchGeolocation(SdkEnvironment.sdkState.context)
            dispatch(GeolocationEvents.FastTrackingChanged(false))
            Logger.d(
                Pair.create("GeolocationManagerKt", "enableGeolocationEmergencyMode"),
                "GEOLOCATION",
                "Geolocation emergency mode has disabled successfully"
            )
        }
    }

    /***
     * Enable real time mode.
     * This method allows the SDK user enable geolocation real time mode at geolocation settings.
     * It is not allowed when distance based tracking is enforced and geolocation cannot be
     * deactivated, or when fast tracking has been activated by a dispatcher.
     * @param bool : Enable or Disable  true/false
     * @return whether the mode could be changed
     *
     */
    fun enableRealtimeGeolocationMode(bool: Boolean): Boolean {
        // Returns true once both guards pass, even if the nested emergency mode call refuses. For
        // example, switching off during an outgoing emergency call stores the high speed option as
        // false, leaves emergency mode on, and still returns true.
        Logger.d(
            Pair.create("GeolocationManagerKt", "enableRealtimeGeolocationMode"),
            "GEOLOCATION",
            "Geolocation real time option, enabled = $bool"
        )
        val isEnforceDistance = prefs.getEnforceDistanceBasedTrackingAllowed()
        STWLoggerHelper.LOGGER.d(
            Pair.create("GeolocationManagerKt", "isChangingDistanceBasedLocationAllowed"),
            "GEOLOCATION",
            "isEnforceDistance = $isEnforceDistance"
        )
        // Refuses only when distance-based tracking is enforced and geolocation cannot be
        // deactivated, both at once.
        if (isEnforceDistance && !prefs.getCanDeactivateGeolocation()) {
            Logger.w(
                Pair.create("GeolocationManagerKt", "enableRealtimeGeolocationMode"),
                "GEOLOCATION",
                "Not allowed to change Real Time geolocation mode"
            )
            return false
        }
        if (prefs.getFastTrackingActivatedByDispatcher()) {
            Logger.w(
                Pair.create("GeolocationManagerKt", "enableRealtimeGeolocationMode"),
                "GEOLOCATION",
                "Not allowed to change Real Time geolocation mode because a Dispatcher enable it !"
            )
            return false
        }
        if (bool) {
            // The option is stored before emergency mode is enabled; when off-duty applies, the
            // option stays stored even though the mode does not change.
            prefs.putHighSpeedTrackingOption(true)
            enableGeolocationEmergencyMode(true)
            Logger.d(
                Pair.create("GeolocationManagerKt", "enableRealtimeGeolocationMode"),
                "GEOLOCATION",
                "Geolocation real time option has been activated from settings successfully"
            )
        } else {
            // Written before the disable call so the high speed check in
            // enableGeolocationEmergencyMode does not refuse it.
            prefs.putHighSpeedTrackingOption(false)
            enableGeolocationEmergencyMode(false)
        }
        return true
    }

    /**
     * Re-establishes the dispatcher's fast tracking on app start: it resumes the timeout for the
     * remaining time, or clears the state when the stored end date has passed.
     */
    fun checkFastTrackingActivatedByDispatcherOnAppStarted() {
        //only handle when fast tracking is activated by dispatcher
        val context = SdkEnvironment.sdkState.context
        if (isUserAvailable(context)) {
            Logger.d(
                Pair.create("GeolocationManagerKt", "checkFastTrackingActivatedByDispatcherOnAppStarted"),
                "GEOLOCATION",
                "OFFDutyNotification Geolocation not Allowed"
            )
            return
        }
        if (!prefs.getFastTrackingActivatedByDispatcher()) {
            return
        }
        // The end date is read as epoch milliseconds with a default of 0, so a missing date always
        // produces a negative remaining time and takes the reset path.
        val geolocationFastTrackingEndDate = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getLong(
            0L,
            "fast_tracking_activated_by_dispatcher_end_date"
        )
        Logger.d(
            Pair.create(
                "GeolocationTrackingPrefHelper",
                "getGeolocationFastTrackingActivatedByDispatcherEndDate"
            ),
            "GEOLOCATION",
            "get geolocation fast tracking en date $geolocationFastTrackingEndDate"
        )
        Logger.d(
            Pair.create("GeolocationProviderImpl", "getGeolocationFastTrackingEndDate"),
            "GEOLOCATION_WHERE_ARE_YOU",
            "init fast tracking end date value: $geolocationFastTrackingEndDate"
        )
        // Example: an end date 90000 ms ahead gives durationTime 90000, which restarts tracking
        // for that long; an end date equal to now gives 0 and resets.
        val durationTime = geolocationFastTrackingEndDate - System.currentTimeMillis()
        if (durationTime <= 0) {
            //if end date has already passed, reset the fast tracking
            Logger.w(
                Pair.create("GeolocationManagerKt", "checkFastTrackingActivatedByDispatcherOnAppStarted"),
                "GEOLOCATION",
                "end date time stored in prefs is too old : need reset fast tracking enabled by dispatcher!"
            )
            // The flag must be cleared before enableGeolocationEmergencyMode(false) below,
            // otherwise the dispatcher check there would refuse the disable.
            prefs.putFastTrackingActivatedByDispatcher(false)
            Logger.d(
                Pair.create("GeolocationProviderImpl", "putGeolocationFastTrackingEndDate"),
                "GEOLOCATION_WHERE_ARE_YOU",
                "put geolocation fast tracking end date into pref"
            )
            // The stored end date goes back to 0, so a later start with the flag set again would
            // also see a past date.
            PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).putLong("fast_tracking_activated_by_dispatcher_end_date", 0L)
            dispatch(GeolocationEvents.FastTrackingRequestedByDispatcher(false))
            enableGeolocationEmergencyMode(false)
            return
        }
        //need initialize job for fast tracking
        Logger.i(
            Pair.create("GeolocationManagerKt", "checkFastTrackingActivatedByDispatcherOnAppStarted"),
            "GEOLOCATION",
            "need initialize timer for fast tracking enabled by dispatcher!"
        )
        // handleFastTrackingActivatedByDispatcher checks off-duty again, sets the flag again and
        // dispatches the request event again before launching the timeout.
        handleFastTrackingActivatedByDispatcher(durationTime)
    }


}
