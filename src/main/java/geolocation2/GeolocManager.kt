package geolocation2

import account.response.ResponseResolver
import android.content.Context
import android.util.Pair
import app.beacon.SipResponseCallback
import app.di.PreferenceStore
import app.geolocation.GeolocationManager
import app.main.GeolocationStatusRequestCallback
import com.dormeren.smartms.lib.core.service.SettingsRequestCallback
import app.media.CommonLocationUtil
import app.media.StringUtil
import app.sip.RequestContext
import app.sip.SipManager
import app.sip.request.SettingsMessageRequest
import app.sip.request.SubscriberDataRequest
import app.messaging2.ResultLogger
import com.dormeren.smartms.lib.core.constant.`CUGParameter$SubscriberDataStatusEnum`
import com.dormeren.smartms.lib.core.data.provider.GeolocTrackingRulesDataProvider
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import geolocation.GeolocationPrefs
import android.location.Location
import app.util.GoogleLocatorConfig
import com.dormeren.smartms.lib.core.api.environment.location.Locator
import com.dormeren.smartms.lib.core.api.environment.location.LocatorScanner
import com.dormeren.smartms.lib.core.data.item.LocationAttachment
import emergency4.EmergencyLocationMessageSender
import kotlinx.coroutines.launch
import java.util.Calendar

/**
 * The geolocation facade: starts the location monitoring, tells whether the active tracking rule
 * lets it run now, and keeps the server's GeolocationActivated / GeolocationDeviceStatus settings
 * in step with the device.
 */
object GeolocManager {
    private const val TAG = "GeolocManager"

    @JvmStatic
    fun getInstance(): GeolocManager = this

    /** Starts the location monitoring; the start event checks whether it may run. */
    @JvmStatic
    fun launchGeolocation(context: Context) {
        Logger.i(Pair.create(TAG, "launchGeolocation"), "GEOLOC_REALTIME", "launch geolocation")
        GeolocationManager.instance!!.handleStartGeolocationEvent(context)
    }

    /**
     * Whether now falls in an interval of the active tracking rule. Without tracking rules, or
     * without an active rule, nothing restricts the geolocation. The rule's days are keys 1
     * (Monday) to 7 (Sunday); its intervals are parallel lists of start and end times in minutes
     * since midnight ("480,780" / "720,1020").
     */
    @JvmStatic
    fun isOnTrackingRuleIntervalAllowed(context: Context?): Boolean {
        val tag = Pair.create(TAG, "isOnTrackingRuleIntervalAllowed")
        if (!GeolocationPrefs.getTrackingRulesAllowed()) {
            return true
        }
        val ctx = context ?: SdkEnvironment.sdkState.context
        val activeTrackingRuleUuid =
            PreferenceStore.getPreferences(ctx).getStringLocked("ActiveGeolocationTrackingRule", "")
        if (StringUtil.isEmpty(activeTrackingRuleUuid)) {
            Logger.d(tag, "GEOLOC_REALTIME", "no active tracking rule")
            return true
        }
        val rule = GeolocTrackingRulesDataProvider.getInstance().getTrackingRules(activeTrackingRuleUuid)
        if (rule == null) {
            Logger.d(tag, "GEOLOC_REALTIME", "activeTrackingRulesItem is null")
            return true
        }
        val days = rule.days
        val startTimes = rule.startTimes
        val endTimes = rule.endTimes
        if (StringUtil.isEmpty(days) || StringUtil.isEmpty(startTimes) || StringUtil.isEmpty(endTimes)) {
            Logger.w(tag, "GEOLOC_REALTIME", "days or intervals are empty for rule " + rule.trackingRuleUuid)
            return false
        }
        val now = Calendar.getInstance()
        val dayKey = when (now[Calendar.DAY_OF_WEEK]) {
            Calendar.MONDAY -> 1
            Calendar.TUESDAY -> 2
            Calendar.WEDNESDAY -> 3
            Calendar.THURSDAY -> 4
            Calendar.FRIDAY -> 5
            Calendar.SATURDAY -> 6
            else -> 7
        }
        if (!days.split(",").contains(dayKey.toString())) {
            Logger.d(tag, "GEOLOC_REALTIME", "current day $dayKey is not in the rule days $days")
            return false
        }
        val currentTime = now[Calendar.HOUR_OF_DAY] * 60 + now[Calendar.MINUTE]
        val starts = startTimes.split(",").filter { it.isNotEmpty() }
        val ends = endTimes.split(",").filter { it.isNotEmpty() }
        for (i in 0 until minOf(starts.size, ends.size)) {
            val start = starts[i].toInt()
            val end = ends[i].toInt()
            val inInterval = if (end > start) currentTime in start until end
            else currentTime >= start || currentTime < end
            if (inInterval) {
                return true
            }
        }
        Logger.d(tag, "GEOLOC_REALTIME", "current time $currentTime is outside the rule intervals")
        return false
    }

    /**
     * Outside the tracking rule's interval the monitoring stops; the rule alarm planned by the
     * start event starts it again at the next interval.
     */
    fun handleTrackingIntervalBecomeNotAllowed(context: Context) {
        Logger.i(
            Pair.create(TAG, "handleTrackingIntervalBecomeNotAllowed"), "GEOLOC_REALTIME",
            "tracking rule interval not allowed : stop geolocation service"
        )
        GeolocationManager.instance!!.handleStopGeolocationEvent(context)
    }

    /**
     * Sends the device's location service state when it differs from the stored
     * GeolocationDeviceStatus and was not just sent.
     */
    fun updateDeviceStatusIfNeeded(context: Context) {
        val store = PreferenceStore.getPreferences(context)
        val deviceStatus = store.getBoolean("GeolocationDeviceStatus", false)
        val locationEnabled = CommonLocationUtil.isLocationEnabled(context)
        val lastSent = store.getLong(-1L, "LastSentGeolocationDeviceStatus")
        Logger.d(
            Pair.create(TAG, "updateDeviceStatusIfNeeded"), "GEOLOC",
            "GeolocationDeviceStatus = $deviceStatus - location enabled = $locationEnabled - last sent = $lastSent"
        )
        if (deviceStatus != locationEnabled && (if (locationEnabled) 1L else 0L) != lastSent) {
            requestSipToChangeGeolocationDeviceStatus(context, locationEnabled)
        }
    }

    /**
     * Sends the GeolocationDeviceStatus setting; the stored status is updated once the server
     * accepts it.
     */
    fun requestSipToChangeGeolocationDeviceStatus(context: Context, enabled: Boolean) {
        Logger.i(
            Pair.create(TAG, "requestSipToChangeGeolocationDeviceStatus"), "GEOLOC",
            "send SettingsMessageRequest GeolocationDeviceStatus = $enabled"
        )
        val settingItems = HashMap<String?, Any?>()
        settingItems["geolocation_device_status_key"] = enabled
        PreferenceStore.getPreferences(context).putLong("LastSentGeolocationDeviceStatus", if (enabled) 1L else 0L)
        sendSettings(context, settingItems, GeolocationStatusRequestCallback(context, enabled))
    }

    /**
     * Sends the local geolocation state to the server: the stored GeolocationActivated and/or the
     * device's location service state.
     */
    @JvmStatic
    fun synchronizeGeolocationLocalStatus(sendActivated: Boolean, sendDeviceStatus: Boolean) {
        val context = SdkEnvironment.sdkState.context
        val settingItems = HashMap<String?, Any?>()
        if (sendActivated) {
            settingItems["geolocation_activated_key"] = GeolocationPrefs.getGeolocationActivated()
        }
        val locationEnabled = CommonLocationUtil.isLocationEnabled(context)
        if (sendDeviceStatus) {
            settingItems["geolocation_device_status_key"] = locationEnabled
            PreferenceStore.getPreferences(context).putLong("LastSentGeolocationDeviceStatus", if (locationEnabled) 1L else 0L)
        }
        if (settingItems.isEmpty()) {
            return
        }
        Logger.i(
            Pair.create(TAG, "synchronizeGeolocationLocalStatus"), "GEOLOC",
            "send SettingsMessageRequest $settingItems"
        )
        sendSettings(context, settingItems, GeolocationStatusRequestCallback(context, if (sendDeviceStatus) locationEnabled
            else PreferenceStore.getPreferences(context).getBoolean("GeolocationDeviceStatus", false)))
    }

    /**
     * Tells the server why no location is sent: a SubscriberDataRequest without a location carries
     * the device date, the stored SubscriberDataStatus and [reasonNoData] (LOCATION_SERVICE_DISABLED,
     * LOCATION_RETRIEVAL_TIMEOUT, DEVICE_SLEEP_MODE ...); its Reason header is the status name (off,
     * onrequest, ontracking). [time] is the report date in milliseconds, -1 for now.
     */
    fun sendNoLocationReason(context: Context, time: Long, reasonNoData: String) {
        val status = PreferenceStore.getPreferences(context).getLong(0L, "SubscriberDataStatus")
        val statusName = `CUGParameter$SubscriberDataStatusEnum`.values().firstOrNull { it.value == status }?.getName()
        Logger.i(Pair.create(TAG, "sendNoLocationReason"), "GEOLOC", "send SubscriberData without location : reason = $reasonNoData, status = $statusName")
        val request = SubscriberDataRequest(
            context, null, null, statusName, if (time == -1L) System.currentTimeMillis() else time,
            status.toInt(), reasonNoData, 0, null
        )
        SipManager.getInstance().addRequest(RequestContext(request, ResultLogger(16), ResponseResolver(false)))
    }

    /**
     * Answers the location requests with a SubscriberData message (SubscriberDataRequest, sent as
     * sendNoLocationReason sends it): the [location] (or, without one, the [reasonNoData]), the
     * Reason header being the name of [subscriberDataStatus] (1: onrequest), [time] the report date
     * in milliseconds (-1 for now), [swTo] the requesters (swto header; null for the request that
     * names none) and the stored user availability (as SwLocationMonitor.addLocationBatch reads it).
     * With [fetchAddress] the location's address is looked up first (GeoCoderManager, as
     * SwLocationMonitor.updateCurrentLocation does); without it the address is left for the retry.
     * No use of [distanceBased] or [immediate] shows in the tree (kept as the callers give them).
     */
    fun sendSubscriberDataRequest(
        context: Context,
        location: Location?,
        fetchAddress: Boolean,
        subscriberDataStatus: Long,
        reasonNoData: String?,
        time: Long,
        swTo: String?,
        distanceBased: Float,
        immediate: Boolean
    ) {
        val statusName = `CUGParameter$SubscriberDataStatusEnum`.values().firstOrNull { it.value == subscriberDataStatus }?.getName()
        val reportTime = if (time == -1L) System.currentTimeMillis() else time
        val userAvailability = PreferenceStore.getPreferences(context)
            .getLongLocked(config.AppResources.userAvailabilityDefaultValue, "UserAvailability").toInt()
        val send = { address: String? ->
            Logger.i(Pair.create(TAG, "sendSubscriberDataRequest"), "GEOLOC", "send SubscriberData : status = $statusName, location = ${location != null}")
            val request = SubscriberDataRequest(
                context, location, address, statusName, reportTime,
                subscriberDataStatus.toInt(), if (location == null) reasonNoData else null, userAvailability, swTo
            )
            SipManager.getInstance().addRequest(RequestContext(request, ResultLogger(16), ResponseResolver(false)))
        }
        if (fetchAddress && location != null) {
            GeoCoderManager.getInstance()!!.submitPositionTask(
                com.dormeren.smartms.lib.template.map.Position(location), Callback2<String?> { address -> send(address) })
        } else {
            send(null)
        }
    }

    private fun sendSettings(context: Context, settingItems: HashMap<String?, Any?>, callback: SettingsRequestCallback) {
        SipManager.getInstance().addRequest(
            RequestContext(
                SettingsMessageRequest(context, settingItems),
                SipResponseCallback(callback, 3),
                ResponseResolver(false)
            )
        )
    }

    /**
     * Looks for the device's position for the emergency of the thread [threadId] and sends it
     * there as a location message (EmergencyLocationScanner: an emergency call keeps looking only
     * while its PTT session lasts, other emergencies while the thread's alert is on).
     */
    fun launchEmergencyGeolocation(
        context: Context,
        threadId: String,
        isEmergencyCall: Boolean,
        isValviRo: Boolean,
        isAmbientListening: Boolean
    ) {
        Logger.i(
            Pair.create(TAG, "launchEmergencyGeolocation"), "EMERGENCY",
            "launch emergency geolocation for thread $threadId - isEmergencyCall = $isEmergencyCall"
        )
        val locator = Locator.Builder<GoogleLocatorConfig, EmergencyLocationScanner>()
            .setData(threadId)
            .setLocationListener(EmergencyLocationScanner(this, context, isEmergencyCall, isValviRo, isAmbientListening))
            .setLocatorConfig(GoogleLocatorConfig(context))
            .setLocationUpdatesDelay(3000L)
            .setMaxAttemptsLocation(2)
            .setUseAdditionalAttempts(true)
            .build()
        LocatorScanner(context, locator).startScan()
    }

    /**
     * Sends the emergency position [location] as a location message in the thread [threadId]; the
     * map thumbnail is added when the message's attachment is shown.
     */
    fun createLocationAttachment(
        context: Context,
        location: Location,
        isEmergencyCall: Boolean,
        threadId: String?,
        isValviRo: Boolean,
        isAmbientListening: Boolean
    ) {
        Logger.d(Pair.create(TAG, "createLocationAttachment"), "EMERGENCY", "create emergency location attachment")
        val attachment = LocationAttachment()
        attachment.latitude = location.latitude.toString()
        attachment.longitude = location.longitude.toString()
        attachment.accuracy = location.accuracy.toInt().toString()
        attachment.address = ""
        attachment.isAddressType = false
        SdkEnvironment.mApplicationCoroutineScope.launch {
            EmergencyLocationMessageSender(threadId, isEmergencyCall, isAmbientListening, attachment, isValviRo).execute()
        }
    }
}
