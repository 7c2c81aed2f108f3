/*
 * Runs Bluetooth beacon scanning through the AltBeacon BeaconManager as one shared instance that
 * is the service consumer and also receives the ranging and monitoring callbacks. When the scan
 * service connects, it seeds the known-beacon map from the last batch saved in preferences, sets
 * scan timing, registers itself for callbacks and posts the first scan task on a main-thread
 * handler. Each ranging result becomes a BeaconModel keyed by a hex beacon id and marked enter or
 * present. That model is stored in lastBeaconsMap and announced through BeaconEventDispatcher.
 * Region exits drop a beacon from that map, and stopMonitoring tears down callbacks, scanning and
 * scan state.
 */
package app.beacon;

import app.media.DateUtil;
import app.media.StringUtil;
import app.media.TaskType;
import app.media.WakeLockManager;
import app.media.CommonUtil;
import app.di.PreferenceStore;
import app.voip3.BeaconIdFormatter;
import core.SdkEnvironment;
import beacon.BeaconEventDispatcher;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Pair;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the three AltBeacon callback interfaces so a single object can be bound to the
 * manager and registered as both range and monitor notifier. Its fields are public and the scan
 * tasks receive this instance when they are built.
 */
public final class BeaconScanner implements BeaconConsumer, RangeNotifier, MonitorNotifier {

    /**
     * Created lazily by getInstance; being public, it can also be read or replaced directly.
     */
    public static BeaconScanner instance;

    /**
     * Beacons known from the last sent batch; a ranged id found here is reported as present
     * instead of enter. In this class only initializeWithLastBeaconsSent fills it, and
     * stopMonitoring leaves it untouched.
     */
    public ConcurrentHashMap<String, BeaconModel> presentBeacons = new ConcurrentHashMap<>();
    /**
     * Must be set before the service connects: onBeaconServiceConnect and the ranging and region
     * callbacks use it without a null check, while stopMonitoring checks for null.
     */
    public BeaconManager beaconManager;
    /**
     * Cleared together with notificationId in stopMonitoring when foreground service scanning is
     * disabled.
     */
    public Notification notification;
    public int notificationId;
    /**
     * Starts at Double.MAX_VALUE so any real distance compares smaller; stopMonitoring restores it
     * along with lastBeacon.
     */
    public double lastDistance = Double.MAX_VALUE;
    public BeaconModel lastBeacon = null;
    /**
     * Latest reading per beacon id, overwritten on each valid ranging result; an entry is removed
     * when its beacon's region is exited and all are cleared in stopMonitoring.
     */
    public final ConcurrentHashMap<String, BeaconModel> lastBeaconsMap = new ConcurrentHashMap<>();
    /**
     * Built by startMonitoring with third argument 1 and posted on handler by scheduleNextScan;
     * stopMonitoring sets it to null.
     */
    public BeaconMonitorTask startScanTask;
    /**
     * Built with third argument 0; stopMonitoring clears endHandler and sets this to null.
     */
    public BeaconMonitorTask endScanTask;
    /**
     * Both handlers use the main looper, so tasks posted to them run on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Handler endHandler = new Handler(Looper.getMainLooper());
    /**
     * Raw set of beacon ids whose own monitoring region has been started, so each is started once;
     * didExitRegion and stopRangingAndMonitoring remove entries so monitoring can start again on
     * the next ranging.
     */
    public final HashSet monitoredUuids = new HashSet();

    /**
     * The null check and creation run under a class lock so two threads cannot both create an
     * instance; the final read happens outside it.
     */
    public static BeaconScanner getInstance() {
        synchronized (SwBeaconManager.class) {
            if (instance == null) {
                instance = new BeaconScanner();
            }
        }
        return instance;
    }

    // Formats the message only when arguments are given
    public static String formatMessage(String message, Object... args) {
        // With no arguments the text is returned as is, so a literal % in it is not read as a
        // format specifier.
        return args.length != 0 ? String.format(message, args) : message;
    }

    @Override
    public void onBeaconServiceConnect() {
        // The pair tags each log line of this method with a class and method name.
        Pair pair = Pair.create("SwBeaconMonitor", "onBeaconServiceConnect");
        Logger.i(pair, "BEACON", "beacon service connected");

        Context context = SdkEnvironment.sdkState.context;
        PreferenceStore.getPreferences(context).getLong(0, "last_sent_beacon_batch_timestamp");
        // The empty default means nothing is restored when no batch was ever saved.
        String lastSentBeaconBatchData = PreferenceStore.getPreferences(context).getString("last_sent_beacon_batch_data", "");
        initializeWithLastBeaconsSent(lastSentBeaconBatchData);

        // Foreground and background both use 5000 ms scans with no pause between them, so scanning
        // is continuous; updateScanPeriods pushes these values to the running service.
        this.beaconManager.setForegroundScanPeriod(TimeUnit.SECONDS.toMillis(5));
        this.beaconManager.setForegroundBetweenScanPeriod(TimeUnit.SECONDS.toMillis(0));
        this.beaconManager.setBackgroundScanPeriod(TimeUnit.SECONDS.toMillis(5));
        this.beaconManager.setBackgroundBetweenScanPeriod(TimeUnit.SECONDS.toMillis(0));
        try {
            this.beaconManager.updateScanPeriods();
        } catch (RemoteException e) {
            // A failure is only logged; setup goes on to register the notifiers and start
            // monitoring.
            Logger.e(pair, e, "BEACON", "RemoteException when update ScanPeriods ");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("ForegroundScanPeriod = ");
        sb.append(this.beaconManager.getForegroundScanPeriod());
        sb.append(" - ForegroundBetweenScanPeriod = ");
        sb.append(this.beaconManager.getForegroundBetweenScanPeriod());
        sb.append(" - BackgroundScanPeriod = ");
        sb.append(this.beaconManager.getBackgroundScanPeriod());
        sb.append(" - BackgroundBetweenScanPeriod = ");
        sb.append(this.beaconManager.getBackgroundBetweenScanPeriod());
        Logger.d(pair, "BEACON", sb.toString());

        // Static setting: a region counts as exited after 15000 ms without a sighting, which is
        // what triggers didExitRegion below.
        BeaconManager.setRegionExitPeriod(TimeUnit.SECONDS.toMillis(15));

        // Registered before startMonitoring posts the first scan task, so results of the scans it
        // starts are delivered to this object.
        this.beaconManager.addRangeNotifier(this);
        this.beaconManager.addMonitorNotifier(this);

        startMonitoring(SdkEnvironment.sdkState.context);
    }

    /**
     * Expects a JSON array of objects with Event, BeaconId, Distance and LocalDeviceDate, plus an
     * optional Telemetry object whose missing keys default to -1. Blank input does nothing. A
     * missing required key throws JSONException and ends the whole loop: entries added before it
     * stay in presentBeacons and later ones are not read.
     */
    private void initializeWithLastBeaconsSent(String lastSentBeaconBatchData) {
        if (!StringUtil.isBlank(lastSentBeaconBatchData)) {
            Logger.i(Pair.create("SwBeaconMonitor", "initializeWithLastBeaconsSent"), "BEACON", "initialize last present beacon map");
            try {
                JSONArray _array = new JSONArray(lastSentBeaconBatchData);
                for (int i = 0; i < _array.length(); i++) {
                    JSONObject _obj = _array.getJSONObject(i);
                    String beaconState = _obj.getString("Event");
                    // A beacon whose last sent event was leave is not treated as present, so its
                    // next sighting is reported as enter.
                    if ("leave".equals(beaconState)) continue;
                    String beaconUUID = _obj.getString("BeaconId");
                    JSONObject _objBeaconTelemetry = _obj.optJSONObject("Telemetry");
                    long batteryLevel = -1L;
                    double temperature = -1.0;
                    long packetsCounterDayCount = -1L;
                    long secondsSinceLastBoot = -1L;
                    if (_objBeaconTelemetry != null) {
                        batteryLevel = _objBeaconTelemetry.optLong("Battery", -1);
                        temperature = _objBeaconTelemetry.optDouble("Temperature", -1);
                        packetsCounterDayCount = _objBeaconTelemetry.optLong("Packets", -1);
                        secondsSinceLastBoot = _objBeaconTelemetry.optLong("Uptime", -1);
                    }
                    double distance = _obj.getDouble("Distance");
                    // The stored timestamp is the device date recorded in the batch, not the
                    // current time.
                    long timestamp = DateUtil.parseDate(_obj.getString("LocalDeviceDate")).getTime();

                    BeaconModel beaconEntry = new BeaconModel(
                            beaconUUID,
                            batteryLevel,
                            temperature,
                            packetsCounterDayCount,
                            secondsSinceLastBoot,
                            distance,
                            beaconState,
                            timestamp);
                    // A later entry with the same BeaconId replaces an earlier one.
                    presentBeacons.put(beaconUUID, beaconEntry);

                    Logger.d(Pair.create("SwBeaconMonitor", "initializeWithLastBeaconsSent"), "BEACON", "init with beaconUUID : " + beaconUUID + " - beaconState : " + beaconState);
                }
            } catch (JSONException e) {
                Logger.e(Pair.create("SwBeaconMonitor", "initializeWithLastBeaconsSent"), e, "BEACON", "JSONException");
            }
        }
    }

    public final void startMonitoring(Context context) {
        Logger.i(Pair.create("SwBeaconMonitor", "monitorChanges"), "BEACON", "Monitoring started...");
        // Clears anything pending on handler first, so calling this again does not leave an older
        // start task queued next to the new one; both tasks are rebuilt with the given context
        // before the first scan is posted.
        handler.removeCallbacksAndMessages(null);
        endScanTask = new BeaconMonitorTask(this, context, 0);
        startScanTask = new BeaconMonitorTask(this, context, 1);
        scheduleNextScan(false);
    }

    @Override
    public void didRangeBeaconsInRegion(Collection beacons, Region region) {
        // A null or empty result from a scan cycle is logged and ignored, so nothing is stored or
        // dispatched for it.
        if (beacons == null || beacons.size() == 0) {
            Logger.d(Pair.create("SwBeaconMonitor", "didRangeBeaconsInRegion"), "BEACON", "beacon list received is empty");
            return;
        }
        Logger.i(Pair.create("SwBeaconMonitor", "didRangeBeaconsInRegion"), "BEACON", "beacon list received size = " + beacons.size());
        Iterator it = beacons.iterator();
        while (it.hasNext()) {
            Beacon beacon = (Beacon) it.next();
            Logger.i(Pair.create("SwBeaconMonitor", "didRangeBeaconsInRegion"), "BEACON", "beacon.getServiceUuid = " + beacon.getServiceUuid());
            Logger.i(Pair.create("SwBeaconMonitor", "didRangeBeaconsInRegion"), "BEACON", "beacon.getBeaconTypeCode = " + beacon.getBeaconTypeCode());
            // Frames with service UUID 0xfeaa and type code 0x00 are read as a namespace and
            // instance id plus telemetry in extra data; every other frame is read as a UUID with
            // major and minor.
            if (beacon.getServiceUuid() == 0xfeaa && beacon.getBeaconTypeCode() == 0x00) {
                String namespaceID = beacon.getId1().toString();
                String instanceId = beacon.getId2().toString();

                // The id is the namespace followed by the instance, each without a 0x prefix; for
                // example 0x0a1b and 0x0c2d give 0a1b0c2d.
                String beaconUUID = (namespaceID.startsWith("0x") ? namespaceID.substring(2) : namespaceID)
                        + (instanceId.startsWith("0x") ? instanceId.substring(2) : instanceId);

                double distance = beacon.getDistance();

                // A negative distance marks the reading invalid, and the frame is dropped with no
                // state change and no dispatch.
                if (distance < 0.0D) {
                    Logger.w(Pair.create("SwBeaconMonitor", "didRangeBeaconsInRegion"), "BEACON", "ignore beacon ranging received with UUID " + beaconUUID + " because distance is invalid");
                } else {
                    long batteryLevel = -1;
                    double temperature = -1;
                    long packetsCounterDayCount = -1;
                    long secondsSinceLastBoot = -1;
                    // Extra data fields are read by position: 1 battery, 2 temperature, 3 packet
                    // count, 4 seconds since boot; when the list is empty all four stay -1.
                    if (beacon.getExtraDataFields().size() > 0) {
                        batteryLevel = (long) beacon.getExtraDataFields().get(1);
                        long temperatureTmp = (long) beacon.getExtraDataFields().get(2);
                        // Shifting right by 8 keeps the high byte of the two-byte value.
                        long signed = temperatureTmp >> 8;
                        double temperatureNumber = 0;

                        /**
                         *  temperatureTmp is a number coded on two bytes :
                         *  - the most significant byte (signed) is the "whole part" of the temperature
                         *  - the least significant byte (unsigned) is the "floating point" part of the temperature
                         */
                        if (signed >= 128) {
                            // Example: 0xE880 gives a high byte of 232, so 232 - 256 = -24, plus a
                            // low byte of 128/256 = 0.5, giving -23.5.
                            temperatureNumber = signed - 256 + (temperatureTmp & 0xFF) / 256d;
                        } else {
                            // Example: 0x1940 gives 25 + 64/256 = 25.25.
                            temperatureNumber = signed + (temperatureTmp & 0xFF) / 256d;
                        }

                        //round the temperature number to 2 digits after the period (example 59.55255376002369 -> 59.55)
                        temperature = Math.round(temperatureNumber * 100d) / 100d;

                        packetsCounterDayCount = (long) beacon.getExtraDataFields().get(3);
                        secondsSinceLastBoot = (long) beacon.getExtraDataFields().get(4);
                    }

                    // An id from the saved batch is present and any other is enter; lastBeaconsMap
                    // is not consulted and this method never adds to presentBeacons.
                    String beaconState = "enter";
                    if (presentBeacons.containsKey(beaconUUID)) {
                        beaconState = "present";
                    }

                    // Starts a monitoring region whose unique id is the beacon id, so a later exit
                    // can be matched back in didExitRegion. The id is recorded only after the
                    // start call succeeds, so a failed start is tried again on the next reading.
                    if (!monitoredUuids.contains(beaconUUID)) {
                        Region regionMonitoring = new Region(beaconUUID, beacon.getId1(), beacon.getId2(), null);
                        try {
                            Logger.d(Pair.create("SwBeaconMonitor", "didRangeBeaconsInRegion"), "BEACON", "-->> startMonitoringBeaconsInRegion for beacon UUID : " + beaconUUID);
                            beaconManager.startMonitoringBeaconsInRegion(regionMonitoring);
                            monitoredUuids.add(beaconUUID);
                        } catch (RemoteException e) {
                            Logger.e(Pair.create("SwBeaconMonitor", "didRangeBeaconsInRegion"), e, "BEACON", "RemoteException");
                        }
                    }

                    StringBuilder sb = new StringBuilder();
                    sb.append("\n * Bluetooth Name : ");
                    sb.append(beacon.getBluetoothName());
                    sb.append(" \n       namespaceID : ");
                    sb.append(namespaceID);
                    sb.append(" \n       instanceId : ");
                    sb.append(instanceId);
                    sb.append(" \n       beaconUUID : ");
                    sb.append(beaconUUID);
                    sb.append(" \n       Distance : ");
                    sb.append(distance);
                    sb.append(" meters        state : ");
                    sb.append(beaconState);
                    Logger.d(Pair.create("SwBeaconMonitor", "didRangeBeaconsInRegion"), "BEACON", sb.toString());

                    BeaconModel beaconEntry = new BeaconModel(
                            beaconUUID,
                            batteryLevel,
                            temperature,
                            packetsCounterDayCount,
                            secondsSinceLastBoot,
                            distance,
                            beaconState,
                            System.currentTimeMillis());
                    // Overwrites any earlier reading for the id; the dispatch below passes only
                    // this reading's timestamp.
                    lastBeaconsMap.put(beaconUUID, beaconEntry);

                    //event that mean a new beacon entry is in the map
                    BeaconEventDispatcher.dispatch(beaconEntry.mTimestamp);
                }
            } else {

                // The UUID loses its dashes, and major and minor become four lowercase hex digits,
                // so major 258 becomes 0102; BeaconIdFormatter decides how the three parts are
                // joined.
                String ibeaconUUID = beacon.getId1().toString().replace("-", "");
                String major = String.format("%04x", beacon.getId2().toInt());
                String minor = String.format("%04x", beacon.getId3().toInt());

                String beaconUUID = BeaconIdFormatter.buildBeaconId(ibeaconUUID, major, minor);
                double distance = beacon.getDistance();

                // Same validity rule as the other branch: a negative distance drops the frame.
                if (distance < 0.0D) {
                    Logger.w(Pair.create("SwBeaconMonitor", "didRangeBeaconsInRegion"), "BEACON", "ignore beacon ranging received with UUID " + beaconUUID + " because distance is invalid");
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("\n * Bluetooth Name : ");
                    sb.append(beacon.getBluetoothName());
                    sb.append(" \n       IBeacon uuid : ");
                    sb.append(ibeaconUUID);
                    sb.append(" \n       major : ");
                    sb.append(major);
                    sb.append(" \n       minor : ");
                    sb.append(minor);
                    sb.append(" \n       beaconUUID : ");
                    sb.append(beaconUUID);
                    sb.append(" \n       Distance : ");
                    sb.append(distance);
                    sb.append(" meters ");
                    Logger.d(Pair.create("SwBeaconMonitor", "didRangeBeaconsInRegion"), "BEACON", sb.toString());

                    // Same enter or present rule as above. No per-beacon monitoring region is
                    // started for these ids here, and no telemetry is read, so all four values
                    // below stay -1.
                    String beaconState = "enter";
                    if (presentBeacons.containsKey(beaconUUID)) {
                        beaconState = "present";
                    }

                    long batteryLevel = -1;
                    double temperature = -1;
                    long packetsCounterDayCount = -1;
                    long secondsSinceLastBoot = -1;

                    BeaconModel beaconEntry = new BeaconModel(
                            beaconUUID,
                            batteryLevel,
                            temperature,
                            packetsCounterDayCount,
                            secondsSinceLastBoot,
                            distance,
                            beaconState,
                            System.currentTimeMillis()
                    );
                    lastBeaconsMap.put(beaconUUID, beaconEntry);

                    //event that mean a new beacon entry is in the map
                    BeaconEventDispatcher.dispatch(beaconEntry.mTimestamp);
                }
            }
        }
    }

    @Override
    public void didEnterRegion(Region region) {
        // Only logged; the enter or present state comes from ranging instead.
        Logger.d(Pair.create("SwBeaconMonitor", "didEnterRegion"), "BEACON", "enter region with UUID : " + region.getUniqueId());
    }

    @Override
    public void didExitRegion(Region region) {
        Logger.w(Pair.create("SwBeaconMonitor", "didExitRegion"), "BEACON", "leave region with UUID : " + region.getUniqueId());

        // For regions created in didRangeBeaconsInRegion the unique id is the beacon id, so it
        // keys both collections; a blank id skips the removal.
        if (!StringUtil.isBlank(region.getUniqueId())) {
            monitoredUuids.remove(region.getUniqueId());
            lastBeaconsMap.remove(region.getUniqueId());
        }

        try {
            Logger.d(Pair.create("SwBeaconMonitor", "didExitRegion"), "BEACON", "<<-- stopMonitoringBeaconsInRegion for beacon UUID : " + region.getUniqueId());
            // Stopping the region pairs with the removal from monitoredUuids, so the next ranging
            // of the beacon starts a fresh region.
            beaconManager.stopMonitoringBeaconsInRegion(region);
        } catch (RemoteException e) {
            Logger.e(Pair.create("SwBeaconMonitor", "didExitRegion"), e, "BEACON", "RemoteException");
        }
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {

    }

    @Override
    public Context getApplicationContext() {
        // BeaconConsumer hook: the manager binds its scanning service through this context and the
        // two methods below, which delegate to the same SDK context.
        return SdkEnvironment.sdkState.context;
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        SdkEnvironment.sdkState.context.unbindService(serviceConnection);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int flag) {
        return SdkEnvironment.sdkState.context.bindService(intent, serviceConnection, flag);
    }

    /**
     * false posts the start task at once. true waits beacon_tracking_interval seconds, or when
     * that is -1, SubscriberDataUpdateInterval minutes, defaulting to 5 and so 300000 ms; a stored
     * 30 seconds gives 30000 ms.
     */
    public final void scheduleNextScan(boolean restartScheduleScanning) {
        if (!restartScheduleScanning) {
            Logger.i(Pair.create("SwBeaconMonitor", "planNextStartScan"), "BEACON", "start first monitoring scan");
            handler.post(this.startScanTask);
            return;
        }
        boolean isMarshmallowDeviceInIdleMode = CommonUtil.isDeviceIdleMode2(SdkEnvironment.sdkState.context);
        boolean isApplicationWhiteListedForMarshmallowDevice = CommonUtil.isIgnoringBatteryOptimizations2(SdkEnvironment.sdkState.context);
        long beaconTrackingInterval = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getLong(-1, "beacon_tracking_interval");
        if (beaconTrackingInterval == -1) {
            beaconTrackingInterval = TimeUnit.MINUTES.toMillis(PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getLong(5, "SubscriberDataUpdateInterval"));
        } else {
            beaconTrackingInterval = TimeUnit.SECONDS.toMillis(beaconTrackingInterval);
        }
        Logger.i(Pair.create("SwBeaconMonitor", "planNextStartScan"), "BEACON", "isMarshmallowDeviceInIdleMode = " + isMarshmallowDeviceInIdleMode + " - isApplicationWhiteListedForMarshmallowDevice = " + isApplicationWhiteListedForMarshmallowDevice + " - beaconTrackingInterval = " + beaconTrackingInterval);
        // A wake lock is taken only when the device is idle and the app is exempt from battery
        // optimizations; stopMonitoring releases it.
        if (isMarshmallowDeviceInIdleMode && isApplicationWhiteListedForMarshmallowDevice) {
            Logger.i(Pair.create("SwBeaconMonitor", "planNextStartScan"), "BEACON", "Device is in IDLE mode : need acquire wakelock before start handler for monitoring");
            WakeLockManager.getInstance(SdkEnvironment.sdkState.context).acquire(TaskType.BeaconMonitor);
        }
        // Reposts the same task object, so each call starts a new delay from now.
        handler.postDelayed(this.startScanTask, beaconTrackingInterval);
    }

    /**
     * Stops every ranged region, then every monitored one, then forgets the started ids. If any
     * stop call throws, the remaining regions are skipped and monitoredUuids keeps its entries.
     */
    public final void stopRangingAndMonitoring() {
        try {
            for (Region region : beaconManager.getRangedRegions()) {
                beaconManager.stopRangingBeaconsInRegion(region);
            }
            for (Region region : beaconManager.getMonitoredRegions()) {
                beaconManager.stopMonitoringBeaconsInRegion(region);
            }
            monitoredUuids.clear();
        } catch (RemoteException e) {
            Logger.e(Pair.create("SwBeaconMonitor", "stopRangingAndMonitoringBeaconsInRegions"), e, "BEACON", "RemoteException");
        }
    }

    /** Stops the beacon monitoring service: scanning stops and the scan data is reset. */
    public final void stopBeaconService() {
        Logger.i(Pair.create("SwBeaconMonitor", "stopBeaconService"), "BEACON", "stop beacon monitor service");
        // Teardown is the same as stopMonitoring, with an extra log line.
        stopMonitoring();
    }

    public final void stopMonitoring() {
        // Order matters: pending tasks are removed and nulled first so no new scan is posted
        // during teardown, then the wake lock is released, then the manager is detached.
        Logger.i(Pair.create("SwBeaconMonitor", "stopMonitoring"), "BEACON", "stop monitoring and reset all data");

        //remove start and end scan callbacks
        handler.removeCallbacksAndMessages(null);
        startScanTask = null;
        endHandler.removeCallbacksAndMessages(null);
        endScanTask = null;

        WakeLockManager.getInstance(SdkEnvironment.sdkState.context).release(TaskType.BeaconMonitor);

        // The manager steps are skipped when it was never set, but the handler cleanup and data
        // reset still run.
        if (beaconManager != null) {
            stopRangingAndMonitoring();
            // Notifiers are removed before unbind so no further ranging or region callback reaches
            // this object after it stops.
            beaconManager.removeAllRangeNotifiers();
            beaconManager.removeAllMonitorNotifiers();
            beaconManager.unbind(this);
            beaconManager.disableForegroundServiceScanning();

            notification = null;
            notificationId = 0;
        }

        //reset scan data
        lastBeaconsMap.clear();
        // Only scan results are reset; presentBeacons and the scan periods set on connect are left
        // as they are.
        lastBeacon = null;
        lastDistance = Double.MAX_VALUE;
        Logger.d(Pair.create("SwBeaconMonitor", "clearBeaconBatchMap"), "BEACON", "clear mLastBeaconsMap");
    }
}
