/*
 * Turns raw Android location callbacks into stored and sent tracking positions. The class
 * registers itself with LocationManager, screens each incoming location in onLocationChanged, and
 * passes accepted ones through updateCurrentLocation to addLocationBatch. addLocationBatch builds
 * a JSON entry, saves it through GeolocationDataSender, and calls checkIfNeedToSendPosition, which
 * decides whether to send now or to report the reason held in reasonNoLocation. The companion's
 * mCurrentBestLocation, plus the instance fields hasPendingBatch, reasonNoLocation,
 * timeoutSentCounter and lastAcceptedTime, carry state between these calls. context and
 * locationManager must be assigned before tracking starts, since most methods dereference them
 * with !!.
 */
package geolocation2

import com.dormeren.smartms.R

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.location.LocationProvider
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Pair
import beacon.BeaconEventDispatcher
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.data.item.GeolocRequestItem
import com.dormeren.smartms.lib.core.data.item.GeolocTrackingRulesItem
import com.dormeren.smartms.lib.core.data.provider.GeolocTrackingRulesDataProvider
import com.dormeren.smartms.lib.core.service.geoloc.GeolocationDataSender
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.map.Position
import config.AppResources
import core.SdkEnvironment
import app.account.events.EmergencyHelper
import events.BusEvent
import app.eventbus.MessageEventBusService as EventBus
import app.geolocation.GeolocationManager
import geolocation.GeolocationPrefs
import app.location.filter.LocationFilter.getElapsedRealtimeMillis
import app.location.filter.LocationFilter.getLocationTimeMillis
import app.location.filter.LocationFilter.getSpeed
import app.location.filter.LocationFilter.isAcceptableLocation
import app.location.filter.LocationFilter.isAccuratePosition
import app.location.filter.LocationFilter.isChronologicalConsistent
import app.location.filter.LocationFilter.isMoreRecentPosition
import app.location.filter.LocationFilter.isNonOverlappedPosition
import app.location.filter.LocationFilter.isNotSignificantlyWorsePosition
import app.location.filter.LocationFilter.isSignificantlyMoreAccuratePosition
import app.maps.LocationUpdateRequester
import org.json.JSONException
import org.json.JSONObject
import app.di.PreferenceStore
import java.util.concurrent.ArrayBlockingQueue
import app.task.AppTaskDispatcher
import app.media.CommonUtil
import app.media.DateUtil
import app.media.CommonUtil.getMccAndMnc
import app.media.CommonUtil.isDeviceIdleMode2
import app.media.CommonUtil.isIgnoringBatteryOptimizations2
import app.media.StringUtil
import app.media.TaskType
import app.media.WakeLockManager
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * One shared instance is handed out by getInstance. GPS callbacks are requested on the main
 * looper, so they run on the same thread as the monitoring handler.
 */
class SwLocationMonitor : LocationListener {

    /**
     * Dereferenced with !! almost everywhere, so calls made before handleApplicationRestarted
     * assigns it throw NullPointerException.
     */
    var context: Context? = null
    /**
     * Must be set before startLocationUpdates or trackLocations, which use it with !!.
     * stopLocationUpdates goes through ?. and does nothing while it is null.
     */
    var locationManager: LocationManager? = null

    /**
     * Set to getElapsedRealtimeMillis at each trackLocations call and reset to 0 by
     * stopMonitoring.
     */
    var trackingStartTime: Long = 0

    /**
     * Elapsed-realtime start of a run of getSpeed results above 22.5. With results 25, 25, 20 the
     * first sets it, the second keeps it, and the third resets it to 0. A result of exactly 22.5
     * neither sets nor resets it.
     */
    var highSpeedSince: Long = 0
    /**
     * Same scheme as highSpeedSince with a threshold of 30: set on the first result above 30 and
     * cleared by any result below 30.
     */
    var longDistanceSince: Long = 0
    /**
     * Latest getSpeed value between the new and the previous best location. totalDistance sums
     * these values and locationCount counts each updateCurrentLocation call.
     */
    var lastDistance = 0f
    var totalDistance = 0f
    var locationCount = 0

    /**
     * Used together with sensor and positionSender when stopMonitoring cancels the trigger sensor.
     */
    @JvmField
    var sensorManager: SensorManager? = null
    @JvmField
    var sensor: Sensor? = null

    /**
     * Listener passed to cancelTriggerSensor in stopMonitoring. If it is null, no cancel call is
     * made.
     */
    var positionSender: SignificantMotionTrigger? = null
    /**
     * Replaced on every monitorChanges call and posted on handler one minute later.
     */
    var monitorRunnable: AppTaskDispatcher? = null

    /**
     * Set once addLocationBatch has saved an entry and cleared once checkIfNeedToSendPosition
     * sends. When it is false at send time, a no-location reason goes out instead.
     */
    var hasPendingBatch = false
    /**
     * true after setRealtimeTracking and false after setStandardTracking. onLocationChanged passes
     * it to isMoreRecentPosition.
     */
    var realtimeMode = false
    /**
     * Last mode given to either tracking setter. Any negative value makes onLocationChanged treat
     * the device as not moving.
     */
    var trackingMode = -1
    /**
     * Both monitorChanges and stopMonitoring remove every callback and message on it, so at most
     * one monitor task from this class stays queued.
     */
    val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Reset to 0 on each accepted location and on each monitorChanges call.
     */
    var updateCounter = 0
    /**
     * Reason why no usable location went out; blank means none. onLocationChanged sets it on
     * rejection, addLocationBatch clears it, and sendNoLocationReason reports it and then clears
     * it.
     */
    var reasonNoLocation = ""

    @JvmField
    var pendingSend = false

    /**
     * Counts successive DEVICE_SLEEP_MODE reports while the wake-up feature is in use. Any other
     * reason and every successful send reset it to 0.
     */
    var timeoutSentCounter = 0

    /**
     * Holds the getLocationTimeMillis value of the last accepted location. onLocationChanged
     * subtracts it from elapsed realtime in milliseconds to decide when an overlapped position may
     * be re-sent.
     */
    @JvmField
    var lastAcceptedTime: Long = 0

    /** Monitoring is on (set when geolocation starts, cleared when it stops; listeners are told on the change only). */
    var isMonitoring = false
    /**
     * Bounded queue of at most 6 locations with non-fair access (false). stopMonitoring empties
     * it.
     */
    @JvmField
    val eventBuffer = ArrayBlockingQueue<Location>(6, false)

    /** The realtime auto-refresh timer (API 31+): restarts geolocation 5 minutes after it is planned. */
    class AutoRefreshPositionHelper {
        @JvmField
        var timer: java.util.Timer? = null
    }

    val autoRefreshPositionHelper = AutoRefreshPositionHelper()

    /**
     * frequency is the minimum time in milliseconds and distance the minimum distance in meters
     * between updates. The network provider is requested through LocationUpdateRequester unless
     * the GeolocationGpsOnly preference is set, and the GPS provider is requested after it. Both
     * calls share one try block, so a SecurityException from the network request also skips the
     * GPS request.
     */
    fun startLocationUpdates(distance: Float, frequency: Int) {
        val isGpsOnly = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBooleanLocked(
                "GeolocationGpsOnly", false)
        Logger.i(Pair.create("SwLocationMonitor", "listenForLocationUpdates"), "GEOLOC_REALTIME", "isGpsOnly = $isGpsOnly")
        try {
            if (isGpsOnly == false) {
                // request location updates from the network provider only if gpsOnly is disabled
                LocationUpdateRequester.requestLocationUpdates(locationManager!!, frequency.toLong(), distance, this)
            }
            locationManager!!.requestLocationUpdates(LocationManager.GPS_PROVIDER, frequency.toLong(), distance,
                    this, Looper.getMainLooper())
        } catch (e: SecurityException) {
            Logger.e(Pair.create("SwLocationMonitor", "listenForLocationUpdates"), "GEOLOC_REALTIME", "Failed to request GPS location updates"
                    + " (permission denied) : send reason LOCATION_SERVICE_DISABLED")
            // When permission is missing, the sequence reports LOCATION_SERVICE_DISABLED with
            // duration -1, refreshes the device status, and stops geolocation entirely. No updates
            // stay registered afterwards.
            GeolocManager.getInstance().sendNoLocationReason(context!!, -1L, "LOCATION_SERVICE_DISABLED")
            GeolocManager.getInstance().updateDeviceStatusIfNeeded(context!!)
            GeolocationManager.instance!!.handleStopGeolocationEvent(context!!)
        }
    }

    /**
     * The flag is only logged. The actual send is left to GeolocationDataSender.timeToSend.
     */
    private fun sendLocations(needToFetchAddress: Boolean) {
        Logger.i(Pair.create("SwLocationMonitor", "sendLocations"), "GEOLOC_REALTIME",
                "send subscriberDataRequest and update GEOLOCATION_TRACKING_LAST_SENT_POSITION_TIME - needToFetchAddress = $needToFetchAddress")
        GeolocationDataSender.timeToSend()
    }

    /**
     * Works in two phases. First, with no best location it reports the pending reason and returns.
     * Otherwise it either serves pending requests with the best location, or prunes expired
     * requests and may stop geolocation. Second, it decides whether to send the saved batch now.
     * accuracy is only forwarded to GeolocRequestHelper.onLocationReceived.
     */
    fun checkIfNeedToSendPosition(accuracy: Float, onTrackingRuleIntervalAllowed: Boolean) {
        if (mCurrentBestLocation == null) {
            Logger.i(Pair.create("SwLocationMonitor", "checkIfNeedToSendPosition"), "GEOLOC_REALTIME", "mCurrentBestLocation is null")
            sendNoLocationReason(context, -1L)
            return
        }
        var needSendNewLocationReceivedForOnRequest = onTrackingRuleIntervalAllowed
        Logger.d(Pair.create("SwLocationMonitor", "checkIfNeedToSendPosition"), "GEOLOC_REALTIME", "needSendNewLocationReceivedForOnRequest = $needSendNewLocationReceivedForOnRequest")
        if (needSendNewLocationReceivedForOnRequest) {
            // Process pending requests with the current best location
            GeolocRequestHelper.onLocationReceived(context!!, mCurrentBestLocation, null, accuracy)
        } else {
            var isRequestActive = false
            // Expired requests are removed through the iterator, the way a standard map allows
            // removal during traversal. A request counts as expired when it is strictly older than
            // REQUEST_TIMEOUT_MS.
            val iterator = GeolocRequestHelper.requests.entries.iterator()
            while (iterator.hasNext()) {
                val request = iterator.next().value as GeolocRequestItem
                if (System.currentTimeMillis() - request.creationTime > GeolocRequestHelper.REQUEST_TIMEOUT_MS) {
                    iterator.remove()
                    Logger.d(Pair.create("GeolocRequestHelper", "onLocationReceived"), "GEOLOC_REALTIME", "Request delayed : remove request")
                } else {
                    Logger.d(Pair.create("GeolocRequestHelper", "onLocationReceived"), "GEOLOC_REALTIME", "Request not delayed : add to swTo")
                    isRequestActive = true
                }
            }
            //Check tracking status
            val subscriberDataStatus = PreferenceStore.getPreferences(context!!).getLongLocked(0L, "SubscriberDataStatus")
            // SubscriberDataStatus 2 keeps geolocation running even with no live request.
            // Geolocation stops only when there is no request, no status 2 and no emergency state.
            isRequestActive = isRequestActive || subscriberDataStatus == 2L
            //Check emergency session status
            val geolocEmergencyMode = GeolocationManager.instance!!.handleEmergencyState(context!!)
            if (isRequestActive == false && !geolocEmergencyMode) {
                Logger.d(Pair.create("GeolocRequestHelper", "onLocationReceived"), "GEOLOC_REALTIME", "no request , not tracking status, no geoloc emergency : stop geoloc !")
                GeolocationManager.instance!!.handleStopGeolocationEvent(context!!)
            }
        }
        val geolocEmergencyMode = GeolocationManager.instance!!.handleEmergencyState(context!!)
        Logger.d(Pair.create("SwLocationMonitor", "checkIfNeedToSendPosition"), "GEOLOC_REALTIME", "geolocEmergencyMode = $geolocEmergencyMode")
        // In emergency state a pending batch goes out immediately, without the throttle check
        // below. With no pending batch nothing is sent on this path.
        if ((geolocEmergencyMode) && hasPendingBatch) {
            Logger.d(Pair.create("SwLocationMonitor", "checkIfNeedToSendPosition"), "GEOLOC_REALTIME", "Send realtime position in emeregency mode ")
            sendLocations(false)
            hasPendingBatch = false
            reasonNoLocation = ""
            timeoutSentCounter = 0
        } else {
            val subscriberDataStatus = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getLongLocked(0L, "SubscriberDataStatus")
            Logger.d(Pair.create("SwLocationMonitor", "checkIfNeedToSendPosition"), "GEOLOC_REALTIME", "subscriberDataStatus : $subscriberDataStatus")
            if (subscriberDataStatus == 2L) {
                val mLastSentPositionTime: Long = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getLongLocked(0L, "LastTimeToSendGeolocationBatch")
                val deltaTime = System.currentTimeMillis() - mLastSentPositionTime
                //Check throttling interval
                val updateIntervalMillis = getUpdateIntervalMillis()
                // Throttle is half the configured interval when that interval exceeds one minute.
                // For example, the default 5 minutes gives 300000 / 2 = 150000 ms, while 1 minute
                // gives 60000 ms, because 60000 is not greater than 60000.
                val throttlingInterval = if (updateIntervalMillis > TimeUnit.MINUTES.toMillis(1)) (updateIntervalMillis / 2.0).toLong() else updateIntervalMillis
                Logger.d(Pair.create("SwLocationMonitor", "checkIfNeedToSendPosition"), "GEOLOC_REALTIME",
                    "throttle interval : $throttlingInterval - mLastSentPositionTime : $mLastSentPositionTime - deltaTime : $deltaTime")

                // Includes a 5-second allowance. With a 150000 ms throttle, a deltaTime of 145000
                // already passes, since 145000 + 5000 >= 150000. When
                // LastTimeToSendGeolocationBatch is 0, deltaTime is the full current time, so the
                // check passes.
                if (deltaTime + TimeUnit.SECONDS.toMillis(5) >= throttlingInterval) {
                    Logger.d(Pair.create("SwLocationMonitor", "checkIfNeedToSendPosition"), "GEOLOC_REALTIME",
                            "deltaTime > throttlingInterval => send current best location if it has not be sent")

                    // Send current position only once
                    if (hasPendingBatch) {
                        Logger.d(Pair.create("SwLocationMonitor", "checkIfNeedToSendPosition"), "GEOLOC_REALTIME", "Sending list of positions acquired during interval")
                        sendLocations(true)
                        hasPendingBatch = false
                        reasonNoLocation = ""
                        timeoutSentCounter = 0
                    } else {
                        // If no rejection reason was recorded during the interval, the missing
                        // position is reported as a timeout. timeToSend is then called on this
                        // path as well.
                        if (StringUtil.isBlank(reasonNoLocation)) {
                            reasonNoLocation = "LOCATION_RETRIEVAL_TIMEOUT"
                        }
                        sendNoLocationReason(context, -1L)
                        GeolocationDataSender.timeToSend()
                    }
                }

            }
        }
    }

    /**
     * Maps a realtime mode to an update interval and a distance filter. trackLocations passes -2
     * or -3, which fall to the else branch: 20 s and the geoloc_distance_filter resource.
     * Emergency state overrides both values after the mapping.
     */
    fun setRealtimeTracking(trackingMode: Int) {
        realtimeMode = true
        this.trackingMode = trackingMode
        var frequency: Int
        var distance: Float
        when (trackingMode) {
            0 -> {
                frequency = ACCURATE_INTERVAL_MS
                distance = ACCURATE_DISTANCE_METERS
            }

            1 -> {
                frequency = LOW_POWER_INTERVAL_MS
                distance = 50f
            }

            2 -> {
                frequency = BALANCED_INTERVAL_MS
                distance = 100f
            }

            3 -> {
                frequency = COARSE_INTERVAL_MS
                distance = 100f
            }
            4 -> {
                frequency = SLOW_INTERVAL_MS
                distance = 100f
            }
            5 -> {
                frequency = IDLE_INTERVAL_MS
                distance = 100f
            }
            6 -> {
                frequency = VERY_LONG_INTERVAL_MS
                distance = 250f
            }

            else -> {
                frequency = DEFAULT_INTERVAL_MS
                distance = DEFAULT_DISTANCE_METERS.toFloat()
            }
        }
        val geolocEmergencyMode = GeolocationManager.instance!!.handleEmergencyState(context!!)
        if ((geolocEmergencyMode)) {
            Logger.d(Pair.create("SwLocationMonitor", "useRealtimeMethod"), "GEOLOC_REALTIME", "Realtime Geolocation Mode is enabled")
            val existAtLeastOneEmergencyFeatureActive = EmergencyHelper.existAtLeastOneEmergencyFeatureActive()
            // In emergency state the interval is 1 s. The distance is 10 m when an emergency
            // feature is active. Otherwise it is the SubscriberDataUpdateIntervalDistanceBased
            // preference if enforcement is allowed, with 10 m whenever the result is not positive.
            // For example, enforcement on with 25 gives 25 m, while enforcement off, or the
            // default of -1, gives 10 m.
            frequency = REALTIME_EMERGENCY_INTERVAL_MS
            if (existAtLeastOneEmergencyFeatureActive) {
                distance = 10f
            } else {
                val allowEnforceDistanceBasedTracking = PreferenceStore.getPreferences(context!!).getBooleanLocked("AllowEnforceDistanceBasedTracking", false)
                distance = (if (allowEnforceDistanceBasedTracking)
                    PreferenceStore.getPreferences(context!!).getLongLocked(-1L, "SubscriberDataUpdateIntervalDistanceBased").toDouble()
                else
                    0.toDouble()).toFloat()
                if (distance <= 0.0f) {
                    distance = 10f
                }
            }
        }
        Logger.i(Pair.create("SwLocationMonitor", "useRealtimeMethod"), "GEOLOC_REALTIME", "Realtime tracking mode updated (mode: "
                        + trackingMode.toString() + ")" + " - distance : " + distance + " and frequency = " + frequency)
        startLocationUpdates(distance, frequency)
    }

    /**
     * Does nothing but log while reasonNoLocation is blank. Otherwise it may rewrite the reason,
     * counts wake-up prompts, reports the reason to the server or handles leaving the tracking
     * rule, notifies pending requests with a null location, and finally blanks the reason. The
     * context parameter is nullable but is used with !!.
     */
    fun sendNoLocationReason(context: Context?, duration: Long) {
        if (!StringUtil.isBlank(reasonNoLocation)) {
            Logger.i(Pair.create("SwLocationMonitor", "sendNoLocationReason"), "GEOLOC_REALTIME", "mReasonNoLocation : $reasonNoLocation")
            if ("LOCATION_RETRIEVAL_TIMEOUT" == reasonNoLocation) {
                // A timeout while the device is in idle mode is reported as DEVICE_SLEEP_MODE
                // instead.
                val isMarshmallowDeviceInIdleMode = isDeviceIdleMode2(context!!)
                Logger.d(Pair.create("SwLocationMonitor", "sendNoLocationReason"), "GEOLOC_REALTIME", "isMarshmallowDeviceInIdleMode : $isMarshmallowDeviceInIdleMode")
                if (isMarshmallowDeviceInIdleMode) {
                    Logger.i(Pair.create("SwLocationMonitor", "sendNoLocationReason"), "GEOLOC_REALTIME", "Location retrieval TimeOut with device in IDLE MODE : change reason to sent to DEVICE_SLEEP_MODE")
                    reasonNoLocation = "DEVICE_SLEEP_MODE"
                }
            }
            //Get geoloc wake up feature flags
            val isGeolocationWakeupDeviceAllowed = STWGeolocationManager.getInstance().isGeolocationWakeUpAllowed(context!!)
            Logger.d(Pair.create("SwLocationMonitor", "checkGeolocationWakeupPopupFeature"), "GEOLOC_REALTIME", "isGeolocationWakeupDeviceAllowed = $isGeolocationWakeupDeviceAllowed")
            val canDesactivateGeolocation = PreferenceStore.getPreferences(context!!).getBooleanLocked("CanDeactivateGeolocation", false)
            Logger.d(Pair.create("SwLocationMonitor", "checkGeolocationWakeupPopupFeature"), "GEOLOC_REALTIME", "canDesactivateGeolocation = $canDesactivateGeolocation")
            val geolocationWakeupDeviceLocal = PreferenceStore.getPreferences(context).getBooleanLocked("GeolocationWakeUpDeviceLocal", true)
            Logger.d(Pair.create("SwLocationMonitor", "checkGeolocationWakeupPopupFeature"), "GEOLOC_REALTIME", "geolocationWakeupDeviceLocal = $geolocationWakeupDeviceLocal")

            // The wake-up feature needs server permission. When the user may deactivate
            // geolocation, it also needs the local GeolocationWakeUpDeviceLocal preference, which
            // defaults to true.
            var useGeolocationWakeupDeviceFeature = isGeolocationWakeupDeviceAllowed
            if (canDesactivateGeolocation) {
                useGeolocationWakeupDeviceFeature = isGeolocationWakeupDeviceAllowed && geolocationWakeupDeviceLocal
            }
            Logger.i(Pair.create("SwLocationMonitor", "sendNoLocationReason"), "GEOLOC_REALTIME", "useGeolocationWakeupDeviceFeature =  $useGeolocationWakeupDeviceFeature")
            if (("DEVICE_SLEEP_MODE" == reasonNoLocation) && useGeolocationWakeupDeviceFeature) {
                timeoutSentCounter++
                val requiredCount: Int = if (getUpdateIntervalMillis() < TimeUnit.MINUTES.toMillis(5)) {
                    5 //open after 5th successive sent
                } else if (TimeUnit.MILLISECONDS.toMinutes(getUpdateIntervalMillis()).toInt() == 5) {
                    2 //open after 2nd successive sent
                } else {
                    1 //open after 1st successive sent
                }
                // The test uses == and the counter is reset after posting, so with a required
                // count of 2 the event repeats on every second successive sleep report.
                if (timeoutSentCounter == requiredCount) {
                    Logger.i(Pair.create("SwLocationMonitor", "sendNoLocationReason"), "GEOLOC_REALTIME", "open GeolocWakeupAfterTimeout Activity after $requiredCount successive $reasonNoLocation sent")
                    EventBus.getDefault().post(BusEvent(288, null))
                    timeoutSentCounter = 0
                }
            } else {
                timeoutSentCounter = 0
            }
            Logger.i(Pair.create("SwLocationMonitor", "sendNoLocationReason"), "GEOLOC_REALTIME", "mTimeoutSentCounter = $timeoutSentCounter")
            val onTrackingRuleIntervalAllowed = GeolocManager.getInstance().isOnTrackingRuleIntervalAllowed(context)
            // Outside the allowed tracking-rule interval, no reason is sent to the server. Pending
            // requests receive OUTSIDE_TRACKING_RULE instead of the original reason.
            if (onTrackingRuleIntervalAllowed == false) {
                GeolocManager.getInstance().handleTrackingIntervalBecomeNotAllowed(context)
                reasonNoLocation = "OUTSIDE_TRACKING_RULE"
            } else {
                // Send geoloc No Location Received - for example when time out waiting for GPS signal
                GeolocManager.getInstance().sendNoLocationReason(context!!, duration, reasonNoLocation)
            }

            //Report outcome and reason for geoloc request
            GeolocRequestHelper.onLocationReceived(context, null, reasonNoLocation, -1.0f)
            reasonNoLocation = ""
        } else {
            Logger.i(Pair.create("SwLocationMonitor", "sendNoLocationReason"), "GEOLOC_REALTIME", "mReasonNoLocation is empty")
        }
    }

    /**
     * A null location is dropped without clearing the reason. Otherwise one of three cases
     * applies. With no emergency and status other than 2, nothing is stored: pending requests are
     * served, and geolocation stops if outside the tracking rule. With status 2 but outside the
     * rule, any pending batch is flushed and geolocation stops. In every other case a JSON entry
     * is built and saved.
     */
    fun addLocationBatch(location: Location?, formattedAddress: String?) {
        if (location == null) {
            Logger.d(Pair.create("SwLocationMonitor", "addLocationBatch"), "GEOLOC_REALTIME", "location is null")
            return
        }
        // A usable location arrived, so any earlier rejection reason no longer applies.
        reasonNoLocation = ""
        val subscriberDataStatus = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getLongLocked(0L, "SubscriberDataStatus")
        val geolocEmergencyMode = GeolocationManager.instance!!.handleEmergencyState(context!!)
        val trackingBackupAllowed = subscriberDataStatus == 2L
        // Stays -1 unless emergency state sets a distance. The value is passed as the accuracy
        // argument of the final checkIfNeedToSendPosition call.
        var distance = -1f
        Logger.d(Pair.create("SwLocationMonitor", "addLocationBatch"), "GEOLOC_REALTIME", "trackingBackupAllowed = $trackingBackupAllowed")
        val onTrackingRuleIntervalAllowed = GeolocManager.getInstance().isOnTrackingRuleIntervalAllowed(context)
        Logger.d(Pair.create("SwLocationMonitor", "addLocationBatch"), "GEOLOC_REALTIME", "isOnTrackingRuleIntervalAllowed = $onTrackingRuleIntervalAllowed")
        if (geolocEmergencyMode == false && trackingBackupAllowed == false) {
            Logger.d(Pair.create("SwLocationMonitor", "addLocationBatch"), "GEOLOC_REALTIME", "tracking backup is not allowed")
            checkIfNeedToSendPosition(-1f, onTrackingRuleIntervalAllowed)
            // Handle a tracking rule interval that becomes not allowed while tracking backup is not allowed
            if (onTrackingRuleIntervalAllowed == false) {
                Logger.i(Pair.create("SwLocationMonitor", "addLocationBatch"), "GEOLOC_REALTIME", "tracking backup is not allowed, and tracking rule interval NOT allowed : stopGeolocService ")
                GeolocManager.getInstance().handleTrackingIntervalBecomeNotAllowed(context!!)
            }
        } else if (geolocEmergencyMode == false && onTrackingRuleIntervalAllowed == false) {
            Logger.i(Pair.create("SwLocationMonitor", "addLocationBatch"), "GEOLOC_REALTIME", "tracking date interval is not allowed")
            if (hasPendingBatch) {
                checkIfNeedToSendPosition(-1f, false)
            }
            Logger.i(Pair.create("SwLocationMonitor", "addLocationBatch"), "GEOLOC_REALTIME", "tracking rule interval NOT allowed : stopGeolocService ")
            GeolocManager.getInstance().handleTrackingIntervalBecomeNotAllowed(context!!)
        } else {
            try {
                val meta = JSONObject()
                val data = JSONObject()
                meta.put("Reason", "ontracking")
                if (!StringUtil.isBlank("")) {
                    meta.put("SwTo", "")
                }
                // Uses the location's wall-clock time, formatted as ISO-8601 UTC.
                data.put("LocalDeviceDate", DateUtil.formatIso8601Utc(Date(location.time)))
                data.put("GeolocationLatitude", location.latitude)
                data.put("GeolocationLongitude", location.longitude)
                // Accuracy and speed are truncated to whole numbers. Speed is -1 when the location
                // has none.
                data.put("GeolocationAccuracy", location.accuracy.toInt())
                if (location.hasSpeed()) {
                    data.put("GeolocationSpeed", location.speed.toInt())
                } else {
                    data.put("GeolocationSpeed", -1)
                }
                data.put("GeolocationUserAvailability", PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getLongLocked(AppResources.userAvailabilityDefaultValue, "UserAvailability").toInt())
                data.put("GeolocationAddress", formattedAddress)
                data.put("SubscriberDataStatus", subscriberDataStatus)

                //Add active tracking rule Label to the body
                var trackingRuleLabel: String? = null
                // The label is "uuid - label" of the active tracking rule. It becomes the string
                // "null" when rules are not allowed or the rule is not found.
                if (GeolocationPrefs.getTrackingRulesAllowed()) {
                    val activeTrackingRuleUuid = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getStringLocked(
                            "ActiveGeolocationTrackingRule", "")
                    val geolocTrackingRulesItem: GeolocTrackingRulesItem? = GeolocTrackingRulesDataProvider.getInstance().getTrackingRules(activeTrackingRuleUuid)
                    trackingRuleLabel = if (geolocTrackingRulesItem != null) {
                        geolocTrackingRulesItem.trackingRuleUuid + " - " + geolocTrackingRulesItem.label
                    } else {
                        null
                    }
                }
                if (trackingRuleLabel == null) {
                    trackingRuleLabel = "null"
                }
                data.put("GeolocationRuleLabel", trackingRuleLabel)

                // operational status label
                var operationalStatusLabelUpdated = "null"
                val operationalStatusLabel = GeolocationStateHolder.stateHolder.value
                if (operationalStatusLabel != null) {
                    // For a state with code 3 and label Busy, this produces {3}-{Busy}. With no
                    // state it stays "null".
                    operationalStatusLabelUpdated = "{" + operationalStatusLabel.code + "}-{" + operationalStatusLabel.label + "}"
                }
                data.put("UserOperationalStatus", operationalStatusLabelUpdated)
                data.put("BatteryLevel", CommonUtil.getBatteryLevel(context!!))
                val networkTypeAndSignalLevel = ActiveNetworkInfo.getNetworkTypeAndSignalStrength(context!!)
                // Throws if the network type is null.
                val networkType = networkTypeAndSignalLevel.first!!
                data.put("SignalStrength", networkTypeAndSignalLevel.second)
                data.put("NetworkType", networkType)
                // Mobile country and network codes are added only for the cellular types 2G to 5G,
                // and only when getMccAndMnc returns a pair.
                if (networkType == "2G" ||
                        networkType == "3G" ||
                        networkType == "4G" ||
                        networkType == "5G"
                ) {
                    val mccAndMnc = getMccAndMnc(context!!)
                    if (mccAndMnc != null) {
                        val mcc = mccAndMnc.first
                        val mnc = mccAndMnc.second
                        Logger.d(Pair.create("SwLocationMonitor", "handleSendSubscriberDataRequest"), "GEOLOC", " mcc = $mcc, mnc = $mnc")
                        data.put("MobileCountryCode", mcc)
                        data.put("MobileNetworkCode", mnc)
                    }
                }
                // Uses the same distance rule as setRealtimeTracking: 10 with an active emergency
                // feature, otherwise the enforced preference, and 10 when the result is not
                // positive.
                if (geolocEmergencyMode) {
                    var distanceBased = 0.0
                    if (!EmergencyHelper.existAtLeastOneEmergencyFeatureActive()) {
                        val allowEnforceDistanceBasedTracking = PreferenceStore.getPreferences(context!!).getBooleanLocked("AllowEnforceDistanceBasedTracking", false)
                        distanceBased = (if (allowEnforceDistanceBasedTracking) PreferenceStore.getPreferences(
                            context!!
                        ).getLongLocked(-1L, "SubscriberDataUpdateIntervalDistanceBased").toDouble() else 0.toDouble()).toFloat().toDouble()
                    } else {
                        distanceBased = 10.0f.toDouble()
                    }
                    distance = (if (distanceBased <= 0.0f) 10.0f else distanceBased).toFloat()
                    Logger.d(Pair.create("SwLocationMonitor", "addLocationBatch"), "GEOLOC", " distanceBased = $distance")
                    data.put("UpdateIntervalDistanceBased", distance.toDouble())
                }
                if (!StringUtil.isBlank(app.geolocation3.GeolocationManager.trackingTag)) {
                    data.put("ApplicationData", app.geolocation3.GeolocationManager.trackingTag)
                }

                val geolocationStatus: String
                // Emergency positions are always confirmed. Otherwise only a beacon status of
                // "pending" keeps the entry pending; any other value, null included, is stored as
                // confirmed.
                if ((geolocEmergencyMode)) {
                    geolocationStatus = "confirmed"
                } else {
                    val status = BeaconEventDispatcher.getStatusForTime(location.time)
                    geolocationStatus = when (status) {
                        "confirmed" -> "confirmed"
                        "pending" -> "pending"
                        else -> "confirmed"
                    }
                }
                Logger.d(Pair.create("SwLocationMonitor", "addLocationBatch"), "GEOLOC_REALTIME", "geolocation status : $geolocationStatus")
                // The stored entry has the shape {"MetaData": meta, "Payload": data}.
                val batch = JSONObject()
                batch.put("MetaData", meta)
                batch.put("Payload", data)
                GeolocationDataSender.saveNewGeolocationData(geolocationStatus, batch)
                hasPendingBatch = true
                Logger.d(Pair.create("SwLocationMonitor", "addLocationBatch"), "GEOLOC_REALTIME", "add new location in locationBatchMap")
            } catch (e: JSONException) {
                // On a JSON error nothing is saved and hasPendingBatch is unchanged, yet the send
                // check below still runs.
                Logger.e(Pair.create("SwLocationMonitor", "addLocationBatch"), e, "GEOLOC_REALTIME", "JSONException when construct body SubscriberDataBatch request")
            }
            checkIfNeedToSendPosition(distance, true)
        }
    }

    /**
     * getSpeed compares the new location with the previous best before mCurrentBestLocation is
     * overwritten. Reversing these steps would compare the location with itself.
     */
    fun updateCurrentLocation(location: Location?, fetchAddress: Boolean) {
        Logger.i(Pair.create("SwLocationMonitor", "updateCurrentLocation"), "GEOLOC_REALTIME", "save location received")
        updateCounter = 0
        lastDistance = getSpeed(location, mCurrentBestLocation)
        totalDistance += lastDistance
        locationCount++
        if (highSpeedSince == 0L && lastDistance > 22.5f) {
            highSpeedSince = getElapsedRealtimeMillis()
        } else if (lastDistance < 22.5f) {
            highSpeedSince = 0
        }
        if (longDistanceSince == 0L && lastDistance > 30.0f) {
            longDistanceSince = getElapsedRealtimeMillis()
        } else if (lastDistance < 30.0f) {
            longDistanceSince = 0
        }
        // The best location is replaced before any address lookup, so later locations are screened
        // against it even while geocoding is still running.
        mCurrentBestLocation = location
        // With fetchAddress true, the entry is stored later from the geocoder callback, together
        // with the address. Otherwise it is stored at once with an empty address. The emergency
        // path passes false.
        if (fetchAddress) {
            // The position is stored once its address is known.
            GeoCoderManager.getInstance()!!.submitPositionTask(
                    Position(location), Callback2<String?> { address -> addLocationBatch(location, address) })
        } else {
            addLocationBatch(location, "")
        }
    }

    /**
     * Existing updates are removed first so the listener is not registered twice. The standard
     * setter is used when there is no emergency and either status is not 2 or the interval is at
     * least 5 minutes; every other case uses realtime. For example, status 2 with a 1-minute
     * interval gives realtime, and with a 5-minute interval gives standard. sensorTriggered
     * selects mode -2, otherwise -3.
     */
    fun trackLocations(sensorTriggered: Boolean) {
        // stop if already tracking
        stopLocationUpdates()
        trackingStartTime = getElapsedRealtimeMillis()

        // Check whether Providers are enabled or not
        val gpsProviderEnabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val networkProviderEnabled = locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        Logger.i(Pair.create("SwLocationMonitor", "trackLocations"), "GEOLOC_REALTIME",
                " GPS Provider Enabled $gpsProviderEnabled - Network Provider Enabled $networkProviderEnabled")
        val subscriberDataStatus = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getLongLocked(0L, "SubscriberDataStatus")
        val geolocEmergencyMode = GeolocationManager.instance!!.handleEmergencyState(context!!)
        Logger.i(Pair.create("SwLocationMonitor", "trackLocations"), "GEOLOC_REALTIME",
                " subscriberDataStatus = $subscriberDataStatus - sensorTriggered $sensorTriggered - geolocEmergencyMode $geolocEmergencyMode")
        if (geolocEmergencyMode == false && subscriberDataStatus != 2L) {
            if (sensorTriggered) {
                Logger.i(Pair.create("SwLocationMonitor", "trackLocations"), "GEOLOC_REALTIME", "Tracking started (scan mode)")
                setStandardTracking(-2)
            } else {
                Logger.i(Pair.create("SwLocationMonitor", "trackLocations"), "GEOLOC_REALTIME", "Tracking started (passive mode)")
                setStandardTracking(-3)
            }
        } else if ((geolocEmergencyMode == false) &&
            subscriberDataStatus == 2L &&
            getUpdateIntervalMillis() >= TimeUnit.MINUTES.toMillis(5)
        ) {
            if (sensorTriggered) {
                Logger.i(Pair.create("SwLocationMonitor", "trackLocations"), "GEOLOC_REALTIME", "Tracking started (scan mode)")
                setStandardTracking(-2)
            } else {
                Logger.i(Pair.create("SwLocationMonitor", "trackLocations"), "GEOLOC_REALTIME", "Tracking started (passive mode)")
                setStandardTracking(-3)
            }
        } else {
            Logger.i(Pair.create("SwLocationMonitor", "trackLocations"), "GEOLOC_REALTIME", "Tracking started (realtime mode)")
            if (sensorTriggered) {
                Logger.i(Pair.create("SwLocationMonitor", "trackLocations"), "GEOLOC_REALTIME", "Tracking started (scan mode)")
                setRealtimeTracking(-2)
            } else {
                Logger.i(Pair.create("SwLocationMonitor", "trackLocations"), "GEOLOC_REALTIME", "Tracking started (passive mode)")
                setRealtimeTracking(-3)
            }
        }
    }

    /**
     * Maps a standard mode to an interval and a distance filter. Modes -3, -2 and -1, as used by
     * trackLocations, give 30 s and 50 m, and modes not listed give 30 s and 100 m. Unlike
     * setRealtimeTracking, it has no emergency override.
     */
    fun setStandardTracking(trackingMode: Int) {
        this.realtimeMode = false
        this.trackingMode = trackingMode
        var frequency: Int
        var distance: Float
        when (trackingMode) {
            -3, -2, -1 -> {
                frequency = STANDARD_INTERVAL_MS
                distance = 50f
            }

            0 -> {
                frequency = PASSIVE_INTERVAL_MS
                distance = 50f
            }

            4 -> {
                frequency = SLOWER_INTERVAL_MS
                distance = 100f
            }

            5 -> {
                frequency = LONG_INTERVAL_MS
                distance = 250f
            }

            6 -> {
                frequency = EXTRA_LONG_INTERVAL_MS
                distance = 250f
            }

            else -> {
                frequency = FALLBACK_INTERVAL_MS
                distance = 100f
            }
        }
        Logger.i(Pair.create("SwLocationMonitor", "useStandardMethod"), "GEOLOC_REALTIME", "Standard tracking mode updated (mode: $trackingMode)")
        startLocationUpdates(distance, frequency)
    }

    /**
     * Queues a single monitor task one minute ahead by first clearing the handler. In idle mode,
     * when battery optimizations are ignored, a Geoloc wake lock is taken before posting;
     * stopMonitoring releases it.
     */
    fun monitorChanges() {
        handler.removeCallbacksAndMessages(null)
        updateCounter = 0
        monitorRunnable = AppTaskDispatcher(this, 16)
        Logger.i(Pair.create("SwLocationMonitor", "monitorChanges"), "GEOLOC_REALTIME", "Monitoring started...")
        val isMarshmallowDeviceInIdleMode = isDeviceIdleMode2(context!!)
        val isApplicationWhiteListedForMarshmallowDevice = isIgnoringBatteryOptimizations2(context!!)
        Logger.i(Pair.create("SwLocationMonitor", "monitorChanges"), "GEOLOC_REALTIME",
                "isMarshmallowDeviceInIdleMode = $isMarshmallowDeviceInIdleMode - isApplicationWhiteListedForMarshmallowDevice = $isApplicationWhiteListedForMarshmallowDevice")
        if (isMarshmallowDeviceInIdleMode && isApplicationWhiteListedForMarshmallowDevice) {
            Logger.i(Pair.create("SwLocationMonitor", "monitorChanges"), "GEOLOC_REALTIME", "Device is in IDLE mode : need acquire wakelock before start handler for monitoring")
            WakeLockManager.getInstance(context!!).acquire(TaskType.Geoloc)
        }
        handler.postDelayed(monitorRunnable!!, TimeUnit.MINUTES.toMillis(1))
    }

    /**
     * The app-start step (StartupTaskThread, beside the beacon manager's): after the application
     * restarted, the monitor takes the application context, and the positions that the previous
     * run stored but did not send go out: GeolocationDataSender, created here, rebuilds their batch
     * when a send time was saved, and sendBatch sends it unless a request is still pending.
     */
    fun handleApplicationRestarted(context: Context) {
        Logger.i(Pair.create("SwLocationMonitor", "handleApplicationRestarted"), "GEOLOC_REALTIME",
                "App restarted : send the locations stored before if any")
        this.context = context
        GeolocationDataSender.sendBatch()
    }

    /**
     * Stops location updates
     */
    /**
     * Stops monitoring and resets all data (as GeolocationManager.handleStopGeolocationEvent does):
     * updates and handler callbacks stop first, so no late location can repopulate the counters
     * and timestamps reset below; the wake lock and the significant-motion trigger go, the current
     * location session's rows are marked in the database, and the send buffer and the pending
     * location requests are cleared.
     */
    fun stopMonitoring() {
        Logger.i(Pair.create("SwLocationMonitor", "stopMonitoring"), "GEOLOC_REALTIME", "stop monitoring and reset all data")
        stopLocationUpdates()
        Logger.d(Pair.create("SwLocationMonitor", "stopMonitoring"), "GEOLOC_REALTIME", "Stop monitoring...")
        handler.removeCallbacksAndMessages(null)
        // Falls back to the SDK context when context was never set, so the release still happens.
        WakeLockManager.getInstance(context ?: SdkEnvironment.sdkState.context).release(TaskType.Geoloc)
        val triggerSensor = sensor
        if (triggerSensor != null) {
            // The cancel call needs both the sensor and the listener. sensor is cleared even when
            // positionSender is null.
            positionSender?.let { sensorManager?.cancelTriggerSensor(it, triggerSensor) }
            sensor = null
        }
        mCurrentBestLocation = null
        trackingStartTime = 0L
        lastAcceptedTime = 0L
        highSpeedSince = 0L
        longDistanceSince = 0L
        locationCount = 0
        val roomDatabase = database.DatabaseProvider.getDatabase(SdkEnvironment.sdkState.context)
            .geolocationDataDao().database
        // Room's check that the calling thread is not inside a suspending transaction, done before
        // the blocking statement runs.
        roomDatabase.assertNotSuspendingTransaction()
        val preparedStatement = app.db.insert.SqlStatements(roomDatabase, 15)
        val sqlStatement = preparedStatement.acquire()
        // Statement 15 receives 1 and GeolocationDataSender.lastTimeToSend as its two parameters.
        sqlStatement.bindLong(1, 1L)
        sqlStatement.bindLong(2, GeolocationDataSender.lastTimeToSend)
        // endTransaction rolls back unless setTransactionSuccessful ran. The outer finally returns
        // the statement to the pool even when the update throws.
        try {
            roomDatabase.beginTransaction()
            try {
                sqlStatement.executeUpdateDelete()
                roomDatabase.setTransactionSuccessful()
            } finally {
                roomDatabase.endTransaction()
            }
        } finally {
            preparedStatement.release(sqlStatement)
        }
        lastSentLocation = null
        eventBuffer.clear()
        GeolocRequestHelper.getInstance()
        GeolocRequestHelper.locationRequests.clear()
        Logger.d(Pair.create("GeolocRequestHelper", "clearLocationRequest"), "GEOLOC_REALTIME", "clear all requests from queue")
    }

    /**
     * A SecurityException is logged and swallowed, so trackLocations still goes on to register
     * again.
     */
    fun stopLocationUpdates() {
        try {
            Logger.i(Pair.create("SwLocationMonitor", "removeLocationProvider"), "GEOLOC_REALTIME", "Remove location updates")
            locationManager?.removeUpdates(this)
        } catch (e: SecurityException) {
            Logger.e(Pair.create("SwLocationMonitor", "removeLocationProvider"), "GEOLOC_REALTIME", "Failed to remove location updates")
        }
    }

    /**
     * A rejected location never reaches storage. Only reasonNoLocation is set, and
     * checkIfNeedToSendPosition or sendNoLocationReason reports it later. An accepted location
     * goes through updateCurrentLocation.
     */
    override fun onLocationChanged(location: Location) {
        Logger.i(Pair.create("SwLocationMonitor", "onLocationChanged"), "GEOLOC_REALTIME", "New location (provider: '" + location.provider + "', accuracy: " + location.accuracy + "m)")
        if (location.isFromMockProvider) {
            Logger.w(Pair.create("SwLocationMonitor", "onLocationChanged"), "GEOLOC_REALTIME", "ignore location received : location is fake - " + "Location comes from a mock provider ")
            reasonNoLocation = "FAKE_LOCATION"
        } else if (location.provider != LocationManager.GPS_PROVIDER && getLocationTimeMillis(location) > SystemClock.elapsedRealtimeNanos() / 1000000) {
            // MALFORMED
            Logger.w(Pair.create("SwLocationMonitor", "onLocationChanged"), "GEOLOC_REALTIME", "ignore location received : location is malformed" + " - send reason "
                    + "LOCATION_NOT_ACCURATE" + " ")
            reasonNoLocation = "DEVICE_NOT_READY"
        } else {
            // Check chronological consistency
            val isChronologicalConsistent: Boolean = isChronologicalConsistent(location, mCurrentBestLocation)
            Logger.i(Pair.create("SwLocationMonitor", "onLocationChanged"), "GEOLOC_REALTIME", "isChronologicalConsistent : $isChronologicalConsistent")
            // This rejection returns at once. The other rejections fall through to the end of the
            // method.
            if (isChronologicalConsistent == false) {
                reasonNoLocation = "LOCATION_NOT_ACCURATE"
                Logger.i(Pair.create("SwLocationMonitor", "onLocationChanged"), "GEOLOC_REALTIME", "location not chronological consistent : send reason LOCATION_NOT_ACCURATE")
                return
            }
            // Accuracies below 1 m, including 0, are replaced with 500 m before the accuracy
            // checks run, so those checks see 500.
            if (location.accuracy < 1.0f) {
                Logger.d(Pair.create("SwLocationMonitor", "onLocationChanged"), "GEOLOC_REALTIME", "New location (default accuracy applied : 500m)")
                location.accuracy = 500f
            }
            // Check location accuracy and acceptability
            val isAccuratePosition = isAccuratePosition(context!!, location)
            val isAcceptablePosition: Boolean = isAcceptableLocation(location, mCurrentBestLocation)
            Logger.i(Pair.create("SwLocationMonitor", "onLocationChanged"), "GEOLOC_REALTIME", "isAccuratePosition : $isAccuratePosition")
            Logger.i(Pair.create("SwLocationMonitor", "onLocationChanged"), "GEOLOC_REALTIME", "isAcceptablePosition : $isAcceptablePosition")
            if (isAccuratePosition == false || isAcceptablePosition == false) {
                reasonNoLocation = "LOCATION_NOT_ACCURATE"
                Logger.i(Pair.create("SwLocationMonitor", "onLocationChanged"), "GEOLOC_REALTIME",
                    "location not accurate and/or not acceptable : send reason LOCATION_NOT_ACCURATE")
            } else {
                val geolocEmergencyMode = GeolocationManager.instance!!.handleEmergencyState(context!!)
                Logger.d(Pair.create("SwLocationMonitor", "onLocationChanged"), "GEOLOC_REALTIME", "geolocEmergencyMode = $geolocEmergencyMode")
                // In emergency state every accurate and acceptable location is stored without the
                // overlap and recency checks below, and without an address lookup.
                if ((geolocEmergencyMode)) {
                    Logger.d(Pair.create("SwLocationMonitor", "processLocationForEmergencyMode"), "GEOLOC_REALTIME", "accept and send position without any check ")
                    lastAcceptedTime = getLocationTimeMillis(location)
                    updateCurrentLocation(location, false)
                } else {
                    val isNonOverlappedPosition = isNonOverlappedPosition(location, mCurrentBestLocation)
                    Logger.d(Pair.create("SwLocationMonitor", "processLocation"), "GEOLOC_REALTIME", "isNonOverlappedPosition : $isNonOverlappedPosition")
                    // Negative modes, such as the -3, -2 and -1 that trackLocations produces,
                    // count as not moving.
                    val isNotMoving = trackingMode < 0
                    Logger.d(Pair.create("SwLocationMonitor", "processLocation"), "GEOLOC_REALTIME", "isNotMoving : $isNotMoving")
                    // When the new location overlaps the best one and the device is not moving,
                    // the best position is re-stored with the current time and speed 0, and its
                    // address is fetched. If there is no best location, null passes through and
                    // addLocationBatch drops it.
                    if (isNonOverlappedPosition == false && isNotMoving == true) {
                        Logger.i(Pair.create("SwLocationMonitor", "processLocation"), "GEOLOC_REALTIME", "overlapped position then update timestamp for last known position ")
                        lastAcceptedTime = getLocationTimeMillis(location)

                        // Refresh the last known position with the current time
                        updateCurrentLocation(
                            if (mCurrentBestLocation == null) null else
                                Location(LocationManager.GPS_PROVIDER).apply {
                                    latitude = mCurrentBestLocation!!.latitude
                                    longitude = mCurrentBestLocation!!.longitude
                                    accuracy = mCurrentBestLocation!!.accuracy
                                    time = System.currentTimeMillis()
                                    elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                    speed = 0f
                                }, true
                        )

                    } else {
                        val isSignificantlyMoreAccurate: Boolean = isSignificantlyMoreAccuratePosition(location, mCurrentBestLocation)
                        Logger.d(Pair.create("SwLocationMonitor", "processLocation"), "GEOLOC_REALTIME", "isSignificantlyMoreAccuratePosition : $isSignificantlyMoreAccurate")
                        val isMoreRecentAndNotWorseCriteria = isMoreRecentPosition(location, mCurrentBestLocation, realtimeMode) && isNotSignificantlyWorsePosition(
                            location, mCurrentBestLocation)
                        Logger.d(Pair.create("SwLocationMonitor", "processLocation"), "GEOLOC_REALTIME", "isMoreRecentAndNotWorseCriteria : $isMoreRecentAndNotWorseCriteria")
                        // A location is accepted when it does not overlap, is significantly more
                        // accurate, or is more recent and not significantly worse.
                        if (isNonOverlappedPosition || isSignificantlyMoreAccurate || isMoreRecentAndNotWorseCriteria) {
                            Logger.i(Pair.create("SwLocationMonitor", "processLocation"), "GEOLOC_REALTIME", "accept position and update lastUpdate timestamp ")
                            lastAcceptedTime = getLocationTimeMillis(location)
                            updateCurrentLocation(location, true)
                        } else {
                            // Otherwise, an overlapped position is re-stored only if its accuracy
                            // is at most 100 m and at least min(interval, 5 minutes) has passed
                            // since lastAcceptedTime. For example, a 1-minute interval with 40 s
                            // elapsed is rejected, and a 10-minute interval is capped at 300000
                            // ms.
                            val elapsedRealtimeMillis = SystemClock.elapsedRealtimeNanos() / 1000000 - lastAcceptedTime
                            val isLocationAccuracyAcceptable = location.accuracy <= 100.0f
                            Logger.i(Pair.create("SwLocationMonitor", "processLocation"), "GEOLOC_REALTIME", "isLocationAccuracyAcceptable $isLocationAccuracyAcceptable")
                            val interval = getUpdateIntervalMillis().coerceAtMost(TimeUnit.MINUTES.toMillis(5))
                            Logger.i(Pair.create("SwLocationMonitor", "processLocation"), "GEOLOC_REALTIME", "interval $interval")
                            val shouldAcceptOverlappedPosition = elapsedRealtimeMillis >= interval
                            Logger.i(Pair.create("SwLocationMonitor", "processLocation"), "GEOLOC_REALTIME", "shouldAcceptOverlappedPosition $shouldAcceptOverlappedPosition")
                            if (mCurrentBestLocation != null && isLocationAccuracyAcceptable && shouldAcceptOverlappedPosition) {
                                Logger.i(Pair.create("SwLocationMonitor", "processLocation"), "GEOLOC_REALTIME", "accept overlapped position : add refreshed position and update lastRefresh timestamp ")
                                lastAcceptedTime = getLocationTimeMillis(location)

                                // Refresh the last known position with the current time
                                updateCurrentLocation(
                                    if (mCurrentBestLocation == null) null else
                                        Location(LocationManager.GPS_PROVIDER).apply {
                                            latitude = mCurrentBestLocation!!.latitude
                                            longitude = mCurrentBestLocation!!.longitude
                                            accuracy = mCurrentBestLocation!!.accuracy
                                            time = System.currentTimeMillis()
                                            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                            speed = 0f
                                        }, true
                                )

                            } else {
                                reasonNoLocation = "LOCATION_NOT_ACCURATE"
                                Logger.i(Pair.create("SwLocationMonitor", "processLocation"), "GEOLOC_REALTIME", "location not acceptable : send reason LOCATION_NOT_ACCURATE")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Provider enable and disable events are only logged; tracking is not changed.
     */
    override fun onProviderDisabled(provider: String) {
        Logger.i(Pair.create("SwLocationMonitor", "onProviderDisabled"), "GEOLOC_REALTIME", "received ProviderDisabled for provider : $provider")
    }

    override fun onProviderEnabled(provider: String) {
        Logger.i(Pair.create("SwLocationMonitor", "onProviderEnabled"), "GEOLOC_REALTIME", "received ProviderEnabled for provider : $provider")
    }

    /**
     * An OUT_OF_SERVICE status restarts the monitor task and tracking with sensorTriggered false.
     * Android 10 and later no longer call this callback.
     */
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        // restart tracking and monitoring
        if (status == LocationProvider.OUT_OF_SERVICE) {
            Logger.i(Pair.create("SwLocationMonitor", "onStatusChanged"), "GEOLOC_REALTIME", "need to restart monitoring! ")
            monitorChanges()
            trackLocations(false)
        }
    }

    /**
     * Intervals are milliseconds stored as Int. The two distance constants are read from resources
     * through SdkEnvironment's context when the companion is first loaded, so that context must
     * exist by then.
     */
    companion object {
        val DEFAULT_INTERVAL_MS = TimeUnit.SECONDS.toMillis(20).toInt()
        val DEFAULT_DISTANCE_METERS = SdkEnvironment.sdkState.context.resources.getInteger(R.integer.geoloc_distance_filter).toFloat()
        val STANDARD_INTERVAL_MS = TimeUnit.SECONDS.toMillis(30).toInt()
        val ACCURATE_INTERVAL_MS = TimeUnit.SECONDS.toMillis(10).toInt()
        val ACCURATE_DISTANCE_METERS = SdkEnvironment.sdkState.context.resources.getInteger(R.integer.geoloc_distance_filter_accurate).toFloat()
        val PASSIVE_INTERVAL_MS = TimeUnit.SECONDS.toMillis(30).toInt()
        val LOW_POWER_INTERVAL_MS = TimeUnit.SECONDS.toMillis(20).toInt()
        val BALANCED_INTERVAL_MS = TimeUnit.SECONDS.toMillis(10).toInt()
        val COARSE_INTERVAL_MS = TimeUnit.SECONDS.toMillis(20).toInt()
        val SLOW_INTERVAL_MS = TimeUnit.SECONDS.toMillis(30).toInt()
        val SLOWER_INTERVAL_MS = TimeUnit.SECONDS.toMillis(60).toInt()
        val IDLE_INTERVAL_MS = TimeUnit.SECONDS.toMillis(60).toInt()
        val LONG_INTERVAL_MS = TimeUnit.SECONDS.toMillis(120).toInt()
        val VERY_LONG_INTERVAL_MS = TimeUnit.SECONDS.toMillis(120).toInt()
        val EXTRA_LONG_INTERVAL_MS = TimeUnit.SECONDS.toMillis(120).toInt()
        val FALLBACK_INTERVAL_MS = TimeUnit.SECONDS.toMillis(30).toInt()
        /**
         * Shared best location that every new location is screened against. It persists across
         * calls and is cleared by stopMonitoring.
         */
        var mCurrentBestLocation: Location? = null

        /** The location last sent to the server; cleared with the tracking data when geolocation stops. */
        var lastSentLocation: Location? = null
        val REALTIME_EMERGENCY_INTERVAL_MS = TimeUnit.SECONDS.toMillis(1).toInt() //1_second
        private var instance: SwLocationMonitor? = null

        /**
         * Creation is synchronized on the class. The returned instance is read after the lock is
         * released.
         */
        @JvmStatic
        fun getInstance(): SwLocationMonitor {
            synchronized(SwLocationMonitor::class.java) {
                if (instance == null) instance = SwLocationMonitor()
            }
            return instance!!
        }

        /**
         * The preference is in minutes, defaulting to 5. For example, 5 gives 300000 ms and 2
         * gives 120000 ms.
         */
        fun getUpdateIntervalMillis(): Long {
            val interval = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getLongLocked(5L, "SubscriberDataUpdateInterval")
            return TimeUnit.MINUTES.toMillis(interval)
        }
    }

    init {
        Logger.i(Pair.create("SwLocationMonitor", "SwLocationMonitor"), "GEOLOC_REALTIME", "SwLocationMonitor instance is created")
        lastDistance = 0f
        totalDistance = 0f
        locationCount = 0
        // Starts the clock at creation, so the first overlapped-position refresh waits a full
        // interval from the moment the instance is created.
        lastAcceptedTime = getElapsedRealtimeMillis()
    }
}
