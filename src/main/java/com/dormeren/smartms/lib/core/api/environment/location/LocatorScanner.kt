/*
 * Runs one location lookup for a Locator. startScan first needs both fine and coarse location
 * permission. If location is enabled, it starts updates through the locator's config and arms a
 * one-shot retry timer. If location is disabled, it reads a cached fix from the passive, network
 * and GPS providers in turn. Each of these branches that finds no fix or gets one ends in
 * handleLocationResult, which either passes the fix to GeoCoderManager or reports not-found
 * through the locator's listener. The current fix, the timer and the extra-attempt counter are
 * open through public accessors, and the retry task, scanner callback and delivery helpers are
 * each built with this scanner.
 */
package com.dormeren.smartms.lib.core.api.environment.location

import app.location.filter.LocationFilter
import app.media.CommonLocationUtil
import app.media.CommonUtil
import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.location.BaseLocatorConfig
import com.dormeren.smartms.lib.template.location.IInternalLocatorCallback
import com.dormeren.smartms.lib.template.map.Position
import core.SdkEnvironment
import geolocation2.GeoCoderManager
import java.util.Timer

internal class LocatorScanner(
    private var mContext: Context?,
    private var mLocator: Locator<*, *>
) {
    private var mLocationManager: LocationManager? = null
    private var mLocationTimer: Timer? = null
    private var mCurrentLocation: Location? = null

    /**
     * Set back to 0 each time the retry timer is scheduled and raised only through
     * incrementCountAdditionalDelayed, so it counts extra attempts within the current timer cycle.
     */
    var countAdditionalDelayedLocation = 0
        private set

    /**
     * Created once per scanner and handed to the config's startLocationUpdates on every scan, so
     * all updates report back to this same instance.
     */
    private val internalLocatorCallback: IInternalLocatorCallback = ScannerLocatorCallback(this)

    /**
     * Throws NullPointerException when mContext is null, so startScan and stopScan fail before
     * touching the locator or any provider.
     */
    private fun checkParams() {
        if (mContext == null) throw NullPointerException("context is null!")
        if (mLocator == null) throw NullPointerException("locator is null!")
    }

    /**
     * Caches the LocationManager after the first successful lookup; it uses mContext when present,
     * else the SDK-wide context, and tries again on a later call if the lookup gave null.
     */
    private fun getLocationManager(): LocationManager? {
        if (mLocationManager == null) {
            mContext?.let {
                mLocationManager =
                    mContext?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            } ?: run {
                mLocationManager =
                    SdkEnvironment.sdkState.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            }
        }
        return mLocationManager
    }

    /**
     * Cancels any earlier timer first, so at most one retry is pending, then schedules a single
     * LocationRetryTask after getLocationUpdatesDelay milliseconds.
     */
    private fun scheduleLocationTimer() {
        stopLocationTimer()

        if (mLocator == null) return

        val segmentTime = mLocator.getLocationUpdatesDelay()
        countAdditionalDelayedLocation = 0
        mLocationTimer = Timer()
        mLocationTimer!!.schedule(
            LocationRetryTask(this@LocatorScanner), segmentTime)
    }

    /**
     * Cancel and purge drop any pending task; nulling the field marks that no timer is armed.
     */
    private fun stopLocationTimer() {
        if (mLocationTimer != null) {
            mLocationTimer?.cancel()
            mLocationTimer?.purge()
            mLocationTimer = null
        }
    }

    fun startScan() {
        checkParams()
        val sdkState = SdkEnvironment.sdkState
        val accessFineLocationPermissionGranted =
            CommonUtil.checkPermissionGranted(sdkState.context, Manifest.permission.ACCESS_FINE_LOCATION)
        val accessCoarseLocationPermissionGranted =
            CommonUtil.checkPermissionGranted(sdkState.context, Manifest.permission.ACCESS_COARSE_LOCATION)

        if (accessFineLocationPermissionGranted && accessCoarseLocationPermissionGranted) {
            if (CommonLocationUtil.isLocationEnabled(sdkState.context)) {

                // Stops any previous timer and config updates before starting, so a repeated
                // startScan does not leave two update streams running.
                stopScan()

                Logger.d(Pair.create(CLASS_NAME, "loadLocation"), "MY_BUSINESSWIDGET", "Waiting for location ...")

                // With no config, or when startLocationUpdates returns false, nothing is started
                // and the scan ends as not-found.
                if (mLocator.getLocatorConfig() != null) {

                    //start By provided locator config
                    if (mLocator.getLocatorConfig().startLocationUpdates(internalLocatorCallback)) {
                        //schedule the location timer if the location updates were started
                        scheduleLocationTimer()
                    } else {
                        handleLocationResult(null)
                    }
                } else {
                    handleLocationResult(null)
                }

            } else {
                // Location is off here, so only cached fixes are used, stopping at the first
                // non-null one; for example, if passive gives null and network has a fix, GPS is
                // never queried.
                if (getLocationManager() != null) {
                    try {
                        //get the last Location by passive location provider
                        mCurrentLocation =
                            getLocationManager()!!.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
                        Logger.d(
                            Pair.create(CLASS_NAME, "loadLocation"),
                            "MY_BUSINESSWIDGET",
                            "Get last known location from PassiveProvider"
                        )
                        //if the last Location not found by passive location provider
                        if (mCurrentLocation == null) {

                            //get the last Location by network location provider
                            mCurrentLocation =
                                getLocationManager()!!.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                            Logger.d(
                                Pair.create(CLASS_NAME, "loadLocation"),
                                "MY_BUSINESSWIDGET",
                                "Get last known location from NetworkProvider"
                            )
                            //if the last Location not found by network location provider
                            if (mCurrentLocation == null) {

                                //get the last Location by gps location provider
                                mCurrentLocation =
                                    getLocationManager()!!.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                                Logger.d(
                                    Pair.create(CLASS_NAME, "loadLocation"),
                                    "MY_BUSINESSWIDGET",
                                    "Get last known location from GpsProvider"
                                )
                            }
                        }
                        // Still null when none of the three providers had a cached fix, which
                        // handleLocationResult treats as not-found.
                        handleLocationResult(mCurrentLocation)

                    } catch (e: SecurityException) {
                        Logger.e(
                            Pair.create(CLASS_NAME, "loadLocation"),
                            e,
                            "MY_BUSINESSWIDGET",
                            "Error could not be happened!"
                        )
                        handleLocationResult(null)
                    }
                } else {
                    Logger.d(
                        Pair.create(CLASS_NAME, "loadLocation"),
                        "MY_BUSINESSWIDGET",
                        "LocationManager is null"
                    )
                    // With no LocationManager the listener is told directly, on the calling
                    // thread, with false, skipping handleLocationResult.
                    mLocator.getLocationListener()?.onLocationNotFound(
                        mLocator.getData(), false
                    )
                }
            }
        } else {
            // The true flag marks a missing-permission failure, while the other not-found reports
            // in this class pass false.
            mLocator.getLocationListener()?.onLocationNotFound(
                mLocator.getData(), true
            )
            Logger.d(Pair.create(CLASS_NAME, "loadLocation"),
                "MY_BUSINESSWIDGET",
                "Request access fine & access corse location permissions for marshmallow device => accessFineLocationPermissionGranted = $accessFineLocationPermissionGranted - accessCoarseLocationPermissionGranted = $accessCoarseLocationPermissionGranted")
            mLocator.getLocationListener()?.let {
                val permissions = mutableListOf(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                // Background location is added to the request only on Android 10 exactly, and only
                // when it is not yet granted; 592 is the request code passed to the listener.
                if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && !CommonUtil.checkPermissionGranted(sdkState.context,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION))
                    permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                it.requestLocationPermission(permissions.toTypedArray(), 592) }
        }
    }

    /**
     * Can be called even when no scan is running, since both the timer stop and the config stop
     * tolerate nothing being active.
     */
    fun stopScan() {
        Logger.d(
            Pair.create(CLASS_NAME, "stopScan"),
            "NFC_TAG|",
            "stop Scan"
        )
        checkParams()
        stopLocationTimer()
        mLocator.getLocatorConfig()?.stopLocationUpdates()
    }

    /**
     * A found fix goes to GeoCoderManager only when a listener exists and is otherwise dropped;
     * with no fix and no context the listener is told at once, else LocationNotFoundRunnable is
     * posted to the main thread.
     */
    fun handleLocationResult(location: Location?) {
        if (location != null) {
            if (mLocator.getLocationListener() != null) {
                GeoCoderManager.getInstance()!!
                    .submitPositionTask(Position(location), LocationDeliveryCallback(this, location))
            }
        } else {
            if (mContext == null) {
                if (mLocator.getLocationListener() != null) {
                    mLocator.getLocationListener()?.onLocationNotFound(
                        mLocator.getData(), false
                    )
                }
            } else {
                Handler(Looper.getMainLooper()).post(LocationNotFoundRunnable(this))
            }
        }
    }

    fun getLocator(): Locator<*, *> = mLocator

    fun getCurrentLocation(): Location? = mCurrentLocation

    fun setCurrentLocation(currentLocation: Location?) {
        mCurrentLocation = currentLocation
    }

    fun getLocationTimer(): Timer? = mLocationTimer

    /**
     * Replaces the reference without cancelling the timer it held before.
     */
    fun setLocationTimer(locationTimer: Timer?) {
        mLocationTimer = locationTimer
    }

    fun incrementCountAdditionalDelayed() {
        countAdditionalDelayedLocation++
    }

    /**
     * A fix counts as better only when its timestamp is later and its accuracy radius is smaller
     * by at least one metre after toInt truncation: current 20 m vs new 12.5 m gives -7 and
     * passes, but new 19.5 m gives -0.5, truncated to 0, and fails.
     */
    fun isBetterLocation(location: Location?): Boolean {
        if (location == null) {
            return false
        }
        if (mCurrentLocation == null) {
            return true
        }

        val isNewerByTime =
            (LocationFilter.getLocationTimeMillis(location) - LocationFilter
                .getLocationTimeMillis(mCurrentLocation!!) > 0)

        val isMoreAccurate = (location.accuracy - mCurrentLocation!!.accuracy).toInt() < 0

        return isNewerByTime && isMoreAccurate
    }

    /**
     * Rebuilds the locator with the new data while copying its listener, config, delay, attempt
     * limit and extra-attempt flag; a running timer or update stream is left as it is.
     */
    fun updateData(data: String) {
        if (mLocator != null) {
            mLocator = Locator.Builder<BaseLocatorConfig, ILocationScan>()
                .setData(data)
                .setLocationListener(mLocator.getLocationListener())
                .setLocatorConfig(mLocator.getLocatorConfig())
                .setLocationUpdatesDelay(mLocator.getLocationUpdatesDelay())
                .setMaxAttemptsLocation(mLocator.getMaxAttemptsLocation())
                .setUseAdditionalAttempts(mLocator.isUseAdditionalAttempts())
                .build()
        }
    }

    companion object {
        private const val CLASS_NAME = "LocatorScanner"
    }

}
