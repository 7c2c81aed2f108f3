/*
 * Runs one half of a repeating beacon scan cycle, chosen by the action passed in. A non-zero
 * action first clears pending end-of-scan posts. It then starts ranging for the configured
 * Eddystone and iBeacon IDs, or for every beacon when none are configured, and posts the scanner's
 * end-scan task after the scan duration. While SubscriberDataStatus is 2 it also schedules the
 * next scan. Action 0 takes the beacons the scanner gathered in lastBeaconsMap, marks the closest
 * one, adds leave events for beacons seen last interval but missing now, sends the batch as JSON
 * and resets the scanner's shared fields for the next interval.
 */
package app.beacon

import android.content.Context
import android.os.RemoteException
import android.util.Pair
import app.di.PreferenceStore
import app.geolocation.GeolocationManager
import app.media.CommonUtil
import app.media.DateUtil
import app.media.StringUtil
import app.media.TaskType
import app.media.WakeLockManager
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.Region
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWOperationalStatus
import com.dormeren.smartms.lib.logger.Logger
import config.AppResources
import core.SdkEnvironment
import geolocation2.GeolocationStateHolder
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * One step of the beacon scan cycle: action 0 ends the running scan and records the
 * beacons seen during the tracking interval, any other action starts a new scan.
 */
class BeaconMonitorTask(private val scanner: BeaconScanner, private val context: Context, private val action: Int) : Runnable {

    override fun run() {
        when {
            action != 0 -> {
                Logger.i(Pair.create("SwBeaconMonitor", "monitorChanges"), "BEACON",
                        "Monitoring : start scan...")
                // Drops any end-scan task still posted from an earlier start, so an older timer
                // cannot stop the scan about to begin. A fresh one is posted further down.
                scanner.endHandler.removeCallbacksAndMessages(null)

                // stop any ranging still running from a previous scan
                if (!scanner.beaconManager.rangedRegions.isEmpty()) {
                    scanner.stopRangingAndMonitoring()
                }

                //get configured beacon namespaces
                val eddystoneIDs = PreferenceStore.getPreferences(
                    context).getStringLocked("Eddystone", "")
                // Both preferences hold comma-separated IDs. dropLastWhile only trims trailing
                // empty entries, so "a,b," gives [a, b], while an empty entry between two commas
                // is kept. A blank preference gives null and adds nothing.
                val iBeaconIDs = PreferenceStore.getPreferences(
                    context).getStringLocked("IBeacon", "")


                //Create activeBeaconIDs array list with available beacons
                val eddystoneBeacon: List<String>? = if (!(StringUtil.isBlank(
                                eddystoneIDs))) eddystoneIDs.split(",").dropLastWhile { it.isEmpty() } else null
                val iBeaconIBeacon: List<String>? = if (!(StringUtil.isBlank(
                                iBeaconIDs))) iBeaconIDs.split(",").dropLastWhile { it.isEmpty() } else null
                // Eddystone IDs come first, then iBeacon IDs. Duplicates are not removed, so an ID
                // present in both preferences is ranged twice.
                val activeBeaconIDs = ArrayList<String>()
                if (eddystoneBeacon != null) {
                    activeBeaconIDs.addAll(eddystoneBeacon)
                }
                if (iBeaconIBeacon != null) {
                    activeBeaconIDs.addAll(iBeaconIBeacon)
                }

                if (activeBeaconIDs.size > 0) {
                    for (beaconId in activeBeaconIDs) {
                        Logger.d(Pair.create("SwBeaconMonitor", "monitorChanges"), "BEACON",
                                "start ranging for region namespace : $beaconId")
                        // Each ID is read as hex by prefixing 0x, so "ab12" becomes "0xab12". The
                        // region matches only on its first identifier, leaves the other two open,
                        // and uses the raw ID as its unique name.
                        val identifier =
                            Identifier.parse("0x" + beaconId)

                        // setup a ranging region for the Eddystone with the specified NameSpaceId
                        val region = Region(beaconId, identifier, null, null)
                        // A RemoteException is only logged and the loop moves on, so one failing
                        // region does not keep the remaining ones from ranging.
                        try {
                            scanner.beaconManager.startRangingBeaconsInRegion(region)
                        } catch (e: RemoteException) {
                            Logger.e(Pair.create("SwBeaconMonitor", "monitorChanges"), e, "BEACON",
                                    "RemoteException")
                        }

                    }
                } else {
                    //If the list of active has not been filled, We create a region to detect all beacons : iBeacon and Eddystone
                    Logger.d(Pair.create("SwBeaconMonitor", "monitorChanges"), "BEACON",
                            "start ranging for all beacons ")
                    // With all three identifiers null, the region matches any beacon of either
                    // format.
                    val region = Region("all-beacons-region", null, null, null)
                    try {
                        scanner.beaconManager.startRangingBeaconsInRegion(region)
                    } catch (e: RemoteException) {
                        Logger.e(Pair.create("SwBeaconMonitor", "monitorChanges"), e, "BEACON",
                                "RemoteException")
                    }

                }
                // The idle check, the whitelist check and the scan duration use the SDK context,
                // not the context given to this task.
                val environment = SdkEnvironment.sdkState
                val isDeviceIdle = CommonUtil.isDeviceIdleMode2(environment.context)
                val isWhiteListed = CommonUtil.isIgnoringBatteryOptimizations2(environment.context)
                // The scan duration is stored in seconds with a default of 30, which gives 30000
                // ms unless configured.
                val beaconScanningTime = TimeUnit.SECONDS.toMillis(
                    PreferenceStore.getPreferences(environment.context).getLongLocked(30L, "beacon_scan_duration"))
                Logger.i(Pair.create("SwBeaconMonitor", "planStopScan"), "BEACON",
                        "isMarshmallowDeviceInIdleMode = " + isDeviceIdle + " - isApplicationWhiteListedForMarshmallowDevice = " + isWhiteListed + " - beaconScanDuration = " + beaconScanningTime)
                // The BeaconScan wake lock is taken only when the device is idle and the app
                // ignores battery optimizations. The action 0 step releases it.
                if (isDeviceIdle && isWhiteListed) {
                    Logger.i(Pair.create("SwBeaconMonitor", "planStopScan"), "BEACON",
                            "Device is in IDLE mode : need acquire wakelock before start handler for stop scan")
                    WakeLockManager.getInstance(environment.context).acquire(TaskType.BeaconScan)
                }
                // This is the pending post that the next start step removes through endHandler
                // before ranging again.
                scanner.endHandler.postDelayed(scanner.endScanTask, beaconScanningTime)
                // release the BeaconMonitor wakelock
                WakeLockManager.getInstance(environment.context).release(TaskType.BeaconMonitor)
                // SubscriberDataStatus 2: the user is on tracking
                if (PreferenceStore.getPreferences(environment.context).getLongLocked(0L, "SubscriberDataStatus") == 2L) {
                    // The next scan is only planned while the user is on tracking. Otherwise
                    // startScanTask is set to null, and the action 0 step later reads that to
                    // decide whether to call startMonitoring.
                    scanner.scheduleNextScan(true)
                } else {
                    scanner.startScanTask = null
                    Logger.d(Pair.create("SwBeaconMonitor", "monitorChanges"), "BEACON",
                            "reset mMonitorRunnable and not plan next start scan because user is not on tracking ")
                }
            }
            else -> {
                val environment = SdkEnvironment.sdkState
                // The tracking interval is worked out in ms. The default -1 means
                // SubscriberDataUpdateInterval minutes, whose default of 5 gives 300000 ms. Any
                // other value is in seconds, so 60 gives 60000 ms.
                var beaconTrackingInterval = PreferenceStore.getPreferences(
                    environment.context).getLongLocked(-1L, "beacon_tracking_interval")

                // -1: follow the subscriber data update interval (given in minutes)
                if (beaconTrackingInterval == -1L) {
                    val subscriberDataUpdateInterval = PreferenceStore.getPreferences(environment.context)
                        .getLongLocked(5L, "SubscriberDataUpdateInterval")
                    beaconTrackingInterval = TimeUnit.MINUTES.toMillis(subscriberDataUpdateInterval)
                } else {
                    beaconTrackingInterval = TimeUnit.SECONDS.toMillis(beaconTrackingInterval)
                }
                val beaconScanTimeout = TimeUnit.SECONDS.toMillis(
                    PreferenceStore.getPreferences(environment.context).getLongLocked(30L, "beacon_scan_duration"))
                Logger.i(Pair.create("SwBeaconMonitor", "monitorChanges"), "BEACON",
                        "scan period timeout : Stop Scan if needed and send BeaconBatch request - beaconTrackingInterval = "
                                + beaconTrackingInterval + " - beaconScanDuration = " + beaconScanTimeout)
                val subscriberDataStatus: Long = PreferenceStore.getPreferences(environment.context).getLongLocked(
                    0L, "SubscriberDataStatus")
                // Ranging stops unless the user is on tracking and the scan lasts at least as long
                // as the tracking interval. With a 30 s scan and a 60000 ms interval, 30000 <
                // 60000, so it stops. With a 300 s scan and a 60 s interval on tracking, ranging
                // keeps running.
                if (subscriberDataStatus != 2L || beaconScanTimeout < beaconTrackingInterval) {
                    Logger.d(Pair.create("SwBeaconMonitor", "monitorChanges"), "BEACON",
                            "stop scan (ranging and monitoring) ")
                    scanner.stopRangingAndMonitoring()
                }


                // The step works on a copy so the scanner's map can be cleared at the end. The
                // copy holds the same BeaconModel objects, so the distance changes below also show
                // in scanner.lastBeaconsMap until that map is cleared.
                val currentBeaconsMapClone = ConcurrentHashMap(scanner.lastBeaconsMap)
                val beaconListToSendWithStatus: ArrayList<BeaconModel>

                for ((key, value) in currentBeaconsMapClone) {
                    val beacon = value
                    val distance = beacon.mDistance
                    // check min distance for  beacon in this tracking interval
                    if (distance < scanner.lastDistance) {
                        scanner.lastDistance = distance
                        scanner.lastBeacon = beacon
                    }
                    // add 1 for each beacon distance because the closest beacon is sent with a distance equal to 0
                    beacon.mDistance = distance + 1.0
                }

                // the closest beacon of this tracking interval is sent with distance 0
                if (scanner.lastBeacon != null) {
                    Logger.d(Pair.create("SwBeaconMonitor", "monitorChanges"), "BEACON",
                            "MIN DISTANCE beacon = " + scanner.lastDistance + " - UUID = " + scanner.lastBeacon!!.mUUID)
                    scanner.lastBeacon!!.mDistance = 0.0
                    // The closest beacon's entry in the copy is replaced by a new BeaconModel
                    // built from lastBeacon, after its distance has been set to 0.
                    val beaconWithMinDistance = BeaconModel(scanner.lastBeacon!!)
                    currentBeaconsMapClone[scanner.lastBeacon!!.mUUID] = beaconWithMinDistance
                }
                val stringBeaconsEnumeration = currentBeaconsMapClone.elements()

                if (stringBeaconsEnumeration != null) {
                    // The send list starts with every beacon seen in this interval.
                    beaconListToSendWithStatus = ArrayList(Collections.list(stringBeaconsEnumeration))
                    // presentBeacons holds the beacons kept at the end of the previous action 0
                    // step.
                    val previousMapClone: Map<String, BeaconModel> = scanner.presentBeacons

                    // send left beacons
                    // iteration on beacon in previous tracking interval to know which ones left
                    for ((key, value) in previousMapClone.entries) {
                        val beacon = value
                        val beaconUUID = key
                        // This flag is set true when the previous beacon's UUID is found among
                        // this interval's beacons. While it stays false, the beacon counts as
                        // gone.
                        var sameBeaconAlreadyLeft = false
                        // With an empty current list or a blank UUID the search is skipped, so
                        // that previous beacon is always reported as leaving.
                        if (beaconListToSendWithStatus.size != 0) {
                            // any entered beacons was found
                            if (!StringUtil.isBlank(beaconUUID)) {
                                // check if this beacon just entered
                                for (beaconInList in beaconListToSendWithStatus) {
                                    if (beaconInList.mUUID == beaconUUID) {
                                        sameBeaconAlreadyLeft = true
                                        break
                                    }
                                }
                            }
                        }
                        if (!sameBeaconAlreadyLeft) { // this beacon save by the previous tracking interval, and doesn't come in this interval
                            // The previous interval's BeaconModel is reused, stamped with the
                            // current time and a leave event. It is not put back into
                            // presentBeacons, so each departure is reported only once.
                            beacon.mEvent = "leave"
                            beacon.mTimestamp = System.currentTimeMillis()
                            beaconListToSendWithStatus.add(beacon)
                        }

                    }
                    // This branch is reached only when no beacon was seen in this interval or the
                    // previous one. Nothing is sent or saved then.
                    if (beaconListToSendWithStatus.isEmpty()) {
                        Logger.w(Pair.create("SwBeaconMonitor", "prepareAndSendBeaconList"), "BEACON",
                                 "no nearby beacons to send for this tracking interval !")
                    } else {
                        var beaconArray = JSONArray()
                        try {
                            var beaconJsonObject: JSONObject

                            // loop on the final list that contain all enter and left beacons
                            for (beacon in beaconListToSendWithStatus) {
                                beaconJsonObject = JSONObject()
                                // Create JSONObject for each beacon
                                // Add time in the beacon object
                                beaconJsonObject.put("LocalDeviceDate", DateUtil.formatIso8601Utc(Date(beacon.mTimestamp)))
                                // Add beacon id in the beacon object
                                beaconJsonObject.put("BeaconId", beacon.mUUID)
                                // The operational status is read from the shared holder once per
                                // beacon. It is written as text like {code}-{label}, or as the
                                // string "null" when the holder is empty.
                                val statusWrapper = GeolocationStateHolder.stateHolder.value
                                val opStatusDebug = if(statusWrapper == null) "null" else {
                                    val status = statusWrapper as STWOperationalStatus
                                    "{${status.code}}-{${status.label}}"
                                }
                                beaconJsonObject.put("UserOperationalStatus", opStatusDebug)
                                // Add telemetry values in the beacon object
                                val battery = beacon.mBatteryMilliVolts
                                val packets = beacon.mPackets
                                val uptime = beacon.mUptime
                                val temperature = beacon.mTemperature
                                // -1 marks a missing telemetry value. A Telemetry object is only
                                // added when at least one of the four values differs from -1, and
                                // then Packets is always written, even when it is -1.
                                if (battery != (-1).toLong() || temperature.compareTo(-1.0) != 0 || uptime != (-1).toLong() || packets != (-1).toLong()) {
                                    val telemetryJSON = JSONObject()
                                    if (battery != (-1).toLong()) {
                                        telemetryJSON.put("Battery", battery)
                                    }
                                    if (temperature.compareTo(-1.0) != 0) {
                                        var tempString: String
                                        val nf: NumberFormat
                                        val symbol: DecimalFormatSymbols
                                        // Format temperature value (change Arabic numerals)
                                        nf = NumberFormat.getCurrencyInstance(Locale.US)
                                        // The symbols are built for the default locale, so the
                                        // digits may come out in another script. The replacements
                                        // below map Arabic-Indic digits back so that parseDouble
                                        // can read the text.
                                        symbol = DecimalFormatSymbols()
                                        symbol.currencySymbol = ""
                                        symbol.monetaryDecimalSeparator = '.'

                                        nf.maximumFractionDigits = 1
                                        nf.minimumFractionDigits = 1

                                        (nf as DecimalFormat).decimalFormatSymbols = symbol
                                        // A negative value is written with a plain leading minus
                                        // so that parseDouble accepts it.
                                        nf.negativePrefix = "-"
                                        nf.negativeSuffix = ""
                                        tempString = nf.format(temperature)

                                        // Normalize Arabic-Indic digits to ASCII digits
                                        tempString = tempString.replace('٠'.toString(), "0")
                                        tempString = tempString.replace('١'.toString(), "1")
                                        tempString = tempString.replace('٢'.toString(), "2")
                                        tempString = tempString.replace('٣'.toString(), "3")
                                        tempString = tempString.replace('٤'.toString(), "4")
                                        tempString = tempString.replace('٥'.toString(), "5")
                                        tempString = tempString.replace('٦'.toString(), "6")
                                        tempString = tempString.replace('٧'.toString(), "7")
                                        tempString = tempString.replace('٨'.toString(), "8")
                                        tempString = tempString.replace('٩'.toString(), "9")

                                        // The rounded temperature is sent as a number, not as a
                                        // string.
                                        telemetryJSON.put("Temperature", java.lang.Double.parseDouble(tempString))
                                    }

                                    if (uptime != (-1).toLong()) {
                                        telemetryJSON.put("Uptime", uptime)
                                    }

                                    telemetryJSON.put("Packets", packets)
                                    beaconJsonObject.put("Telemetry",
                                            telemetryJSON)
                                }
                                // Add distance in the beacon object
                                val distance = beacon.mDistance
                                // Rounding truncates first and then adds 1 only when the first
                                // decimal digit is above 5. So 3.7 gives 4, both 3.5 and 3.3 give
                                // 3, and the closest beacon's 0 stays 0.
                                var intDistance = distance.toInt()
                                // Round distance to nearest int
                                if ((distance * 10) % 10 > 5) {
                                    intDistance++
                                }

                                beaconJsonObject.put("Distance", intDistance)

                                // add event : enter or leave
                                beaconJsonObject.put("Event",
                                        beacon.mEvent)

                                // Availability and SubscriberDataStatus are read again for every
                                // beacon, so each entry carries the preference values current at
                                // this step.
                                beaconJsonObject.put("GeolocationUserAvailability",
                                        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getLongLocked(
                                            AppResources.DEFAULT_USER_AVAILABILITY, "UserAvailability").toInt())
                                beaconJsonObject.put("SubscriberDataStatus", PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getLongLocked(0L, "SubscriberDataStatus"))
                                beaconArray.put(beaconJsonObject)
                            }

                            val beaconSentJSON = JSONObject()
                            beaconSentJSON.put("BeaconsList", beaconArray)
                            // The whole batch goes out as one object, with the beacon entries
                            // under BeaconsList.
                            BeaconDataSender.sendNewBeaconData(beaconSentJSON)
                        } catch (e: JSONException) {
                            Logger.e(Pair.create("SwBeaconMonitor", "prepareAndSendBeaconList"), e, "BEACON",
                                    "JSONException")
                        }


                        // remember the last sent batch
                        Logger.i(Pair.create("SwBeaconMonitor", "prepareAndSendBeaconList"), "BEACON",
                                "send beacon batch request")
                        // This runs after the catch, so the batch is saved even when a
                        // JSONException stopped the build. The saved array then holds only the
                        // entries added before the failure. The timestamp is stored as
                        // milliseconds in text form.
                        PreferenceStore.getPreferences(context)
                            .putString("last_sent_beacon_batch_data", beaconArray.toString())
                        PreferenceStore.getPreferences(context)
                            .putString("last_sent_beacon_batch_timestamp", System.currentTimeMillis().toString())
                    }
                }

                // save the current beacons map to use it in the next tracking interval
                scanner.presentBeacons = ConcurrentHashMap(currentBeaconsMapClone)

                // clear maps
                currentBeaconsMapClone.clear()
                // presentBeacons, set just above, keeps this interval's beacons (with the closest
                // one's replacement) for the next step's leave check. The scanner's own map is
                // emptied so the next scan collects from scratch.
                scanner.lastBeaconsMap.clear()

                scanner.lastBeacon = null
                // These resets make the next minimum search start from Double.MAX_VALUE with no
                // closest beacon.
                scanner.lastDistance = java.lang.Double.MAX_VALUE
                Logger.d(Pair.create("SwBeaconMonitor", "clearBeaconBatchMap"), "BEACON",
                         "clear mLastBeaconsMap")

                // When the user is not on tracking, the stop is handed to GeolocationManager. On
                // tracking, monitoring restarts only if startScanTask is null, so a start that is
                // already planned is not doubled.
                if (subscriberDataStatus != 2L) {
                    // the user is not on tracking: hand the stop over to the geolocation manager
                    GeolocationManager.instance!!.handleStopGeolocationBeaconEvent(context)
                } else if (scanner.startScanTask == null) {
                    // the user is on tracking and no start scan task is planned yet
                    scanner.startMonitoring(context)
                }
                // The BeaconScan lock is released on every action 0 step, whether or not the start
                // step acquired it.
                WakeLockManager.getInstance(SdkEnvironment.sdkState.context).release(TaskType.BeaconScan)
            }
        }
    }
}
