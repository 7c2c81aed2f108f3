/*
 * Holds the app's Bluetooth LE state. It runs timed LE scans, opens and tears down one GATT
 * connection, and passes events to sets of registered listeners. A scan begins in startLeScan,
 * which first disconnects and then posts a delayed stop task on the main looper. It ends in
 * stopLeScan, which reports the collected devices, or error 10 when there are none. connect always
 * tears down the previous GATT through disconnect before opening a new one, and disconnect also
 * resets the shared TxQueueManager queue that writeCharacteristic and enableNotification feed.
 * connectionState uses 0 (disconnected), 1 (connecting) and 2 (connected), matching the
 * BluetoothProfile constant compared in stopLeScan.
 */
package bluetooth;

import androidx.core.content.ContextCompat;
import receiver.StateReceiver;
import app.modules.scope.ScanTimeoutTask;
import app.settings.GattSubscriptionHandler;
import v4.AudioDeviceConfig;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.BleDevice;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.IBatteryLevelChanged;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.IBluetoothLEConnectionStatusChanged;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.ISWLeScanCallback;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.IScanCallback;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.IServiceListener;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.contract.BleDeviceHandler;
import com.dormeren.smartms.lib.hardware.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Timer;
import java.util.UUID;

/**
 * Used through getInstance; the constructor builds each helper task and callback once with a
 * reference back to this manager.
 */
public final class BleManager {

    private static final String TAG = "BLEManager";
    public static BleManager instance;
    public Context context;
    public BluetoothGatt gatt;
    public BluetoothLeScanner leScanner = null;
    public IScanCallback scanStateListener = null;
    public ISWLeScanCallback leScanListener;
    /**
     * Static, so the scan-in-progress flag is shared by every instance; startLeScan refuses to
     * start while it is true, and stopLeScan clears it.
     */
    public static boolean scanning;
    /**
     * Milliseconds the posted stop task waits before running; startLeScan only ever replaces it
     * with a period of at least 10000.
     */
    public long scanPeriod = 10000L;
    public Handler handler;
    public final ScanTimeoutTask scanTimeoutTask;
    public ScanResultCallback scanCallback;
    public StateReceiver stateReceiver = null;
    public boolean connected = false;
    public BleDevice bleDevice;
    public BluetoothGattCharacteristic characteristic;
    public static String lastDeviceAddress;
    /**
     * Devices gathered during the current scan, without duplicates; cleared at each scan start and
     * handed to the scan listener by stopLeScan.
     */
    public final ArrayList scannedDevices = new ArrayList<>();
    public Timer timer;
    /**
     * 0 disconnected, 1 connecting, 2 connected; connect reads it to reject a repeat request for
     * the device it already holds.
     */
    public int connectionState = 0;
    public HashSet connectionListeners = new HashSet();
    public HashSet buttonActions = new HashSet();
    /**
     * Static registries keyed by service UUID and by accessory name; the add methods recreate a
     * map if it has been set to null.
     */
    public static HashMap serviceHandlers = new HashMap<>();
    public static HashMap accessoryHandlers = new HashMap<>();
    public IServiceListener serviceListener = null;
    public boolean connectPending = false;
    private BleScanStopTask scanStopTask;



    public final HashSet batteryListeners = new HashSet<>();
    /**
     * Sentinel sent to battery listeners and stored in lastBatteryLevel on every disconnect,
     * meaning no level is known.
     */
    public final int noBatteryLevel = -1;
    public boolean stopRequested = false;
    public int lastBatteryLevel = -1;
    public final CharacteristicWriter connectionTask;

    public final GattSubscriptionHandler gattWriteTask;

    public final GattCallback gattCallback;
    public final BleProfileListener buttonCallback;

    /**
     * A second call with the same name replaces the earlier handler, since HashMap.put overwrites
     * an existing key.
     */
    public static void addAccessoryHandler(String accessoryName, BleDeviceHandler handler) {
        Logger.debug(TAG, " addAccessoriesName : accessoriesName = " + accessoryName);
        if (accessoryHandlers == null) {
            accessoryHandlers = new HashMap();
        }

        accessoryHandlers.put(accessoryName, handler);
    }

    /**
     * Same replacement rule as addAccessoryHandler, keyed by service UUID instead of name.
     */
    public static void addServiceHandler(UUID serviceUUId, BleDeviceHandler handler) {
        Logger.debug(TAG, " addServiceUUID : serviceUUId = " + serviceUUId);
        if (serviceHandlers == null) {
            serviceHandlers = new HashMap();
        }
        serviceHandlers.put(serviceUUId, handler);
    }

    public static BluetoothAdapter getBluetoothAdapter(Context context1) {
        // "bluetooth" is the value of Context.BLUETOOTH_SERVICE, so this fetches the
        // BluetoothManager; the adapter it returns is null on hardware without Bluetooth.
        BluetoothManager manager = (BluetoothManager) context1.getSystemService("bluetooth");
        return manager.getAdapter();
    }


    public static boolean isBluetoothEnabled(Context context1) {
        BluetoothAdapter adapter = getBluetoothAdapter(context1);
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Checks run in a fixed order: BLE feature, location permission, location enabled, then
     * adapter enabled. The first failure is logged and returns false. Unlike startLeScan, no error
     * code goes to any listener.
     */
    public static boolean isLeScanAllowed(Context context1) {
        String tag = TAG;
        String message;

        if (!AudioDeviceConfig.isBleSupported(context1)) {
            message = "feature unsupported ignore LE scan";
        } else if (!AudioDeviceConfig.hasLocationPermission(context1)) {
            message = "location permission not granted ignore LE scan";
        } else if (!AudioDeviceConfig.isLocationEnabled(context1)) {
            tag = "isBluetoothLEScanAllowed";
            message = "location disabled ignore LE scan";
        } else {
            if (isBluetoothEnabled(context1)) {
                return true;
            }
            message = "Bluetooth is not enable ignore LE scan";
        }

        Logger.error(tag, message);
        return false;
    }


    /**
     * synchronized so two threads calling at once cannot both see null and create separate
     * instances.
     */
    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }

        return instance;
    }


    public BleManager() {
        this.scanTimeoutTask = new ScanTimeoutTask(this, 4);
        this.connectionTask = new CharacteristicWriter(this);
        this.gattWriteTask = new GattSubscriptionHandler(this, 1);
        this.gattCallback = new GattCallback(this);
        this.buttonCallback = new BleProfileListener(this);
    }

    /**
     * Resets state to disconnected and tells every connection listener; disconnect calls it only
     * when connected was true.
     */
    public final void onBleConnectionStopped() {
        Logger.debug(TAG, "onBLEConnexionStopped");
        this.connectionState = 0;
        this.connected = false;



        Iterator iterator = this.connectionListeners.iterator();

        while (iterator.hasNext()) {
            IBluetoothLEConnectionStatusChanged listener = (IBluetoothLEConnectionStatusChanged) iterator.next();
            listener.onBLEConnectionStopped();
        }
    }

    /**
     * The -1 sentinel from disconnect also passes through here, so listeners receive -1 when no
     * level is known.
     */
    public final void notifyBatteryLevel(int batteryLevel) {
        if (this.batteryListeners != null && !this.batteryListeners.isEmpty()) {
            Iterator iterator = this.batteryListeners.iterator();

            while (iterator.hasNext()) {
                IBatteryLevelChanged listener = (IBatteryLevelChanged) iterator.next();
                listener.onBatteryLevelChanged(batteryLevel);
            }

        }
    }


    /**
     * gatt1 is only checked for null; the request is queued on TxQueueManager with a null second
     * argument rather than issued on gatt1 directly.
     */
    public final void enableNotification(BluetoothGatt gatt1, BluetoothGattCharacteristic characteristic1) {
        if (!AudioDeviceConfig.hasBluetoothPermission(context)) {
            Logger.error(TAG, "bluetooth permission required");
        } else if (gatt1 == null) {
            Logger.error(TAG, "setCharacteristicNotification : BluetoothAdapter not initialized");
        } else if (characteristic1 == null) {
            Logger.error(TAG, "setCharacteristicNotification : characteristic is null");
        } else {
            TxQueueManager.queueSetNotification(characteristic1, null);
        }

    }

    /**
     * period is in milliseconds; keyword is only logged here and otherwise passed to the new
     * ScanResultCallback.
     */
    public final void startLeScan(Context context, int period, String keyword, final ISWLeScanCallback callback) {
        Logger.debug(TAG, "scanLeDevices, address = " + keyword);
        final Context contextRef = context;
        // A request made while a scan is running is dropped without calling callback.
        if (scanning) {
            Logger.error(TAG, "an already scan is started");
            return;
        }
        // disconnect clears leScanListener, so it must run before callback is stored below; it
        // also drops any GATT link, so starting a scan ends the current connection.
        this.disconnect(context);
        if (scanCallback != null) {
            scanCallback = null;
        }
        scanCallback = new ScanResultCallback(this, context, keyword);
        leScanListener = callback;
        // Shorter periods are ignored and the previous scanPeriod is kept; e.g. 15000 replaces it,
        // 3000 does not.
        if (period >= 10000L) {
            Logger.debug(TAG, "Starting BLE scan, Period of scan = " + scanPeriod + " Milli seconds");
            scanPeriod = period;
        }
        scannedDevices.clear();
        String message;
        // Failed preconditions report 14 (no BLE), 11 (no location permission), 12 (location off)
        // or 13 (Bluetooth off) to the callback; in these cases no stop task is posted and
        // scanning stays false.
        if (!AudioDeviceConfig.isBleSupported(context)) {
            if (leScanListener != null) {
                leScanListener.onScanError(14);
            }
            message = "feature unsupported ignore LE scan";
        } else if (!AudioDeviceConfig.hasLocationPermission(context)) {
            if (leScanListener != null) {
                leScanListener.onScanError(11);
            }
            message = "location permission not granted ignore LE scan";
        } else if (!AudioDeviceConfig.isLocationEnabled(context)) {
            if (leScanListener != null) {
                leScanListener.onScanError(12);
            }
            message = "location disabled ignore LE scan";
        } else if (isBluetoothEnabled(context)) {
            // The handler is bound to the main looper, so the stop task runs on the main thread
            // whatever thread called this method.
            if (handler == null)
                handler = new Handler(Looper.getMainLooper());

            // Removes a stop task left over from an earlier scan so it cannot end this scan early.
            if (scanStopTask != null) {
                handler.removeCallbacks(scanStopTask);
            }
            scanStopTask = new BleScanStopTask(this, context);
            handler.postDelayed(scanStopTask, this.scanPeriod);
            String scanMessage;
            // Below Android 12 (API 31, Build.VERSION_CODES.S) no runtime BLUETOOTH_SCAN grant is
            // checked; from that version on, the scan needs it.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                    (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN)
                            == PackageManager.PERMISSION_GRANTED))) {
                if (scanning) {
                    scanMessage = "bluetooth is already in mode scan";
                } else if (getBluetoothAdapter(context) != null) {
                    ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
                    settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);

                    // The scanner is fetched once and then kept across scans.
                    if (leScanner == null && getBluetoothAdapter(contextRef) != null) {
                        leScanner = getBluetoothAdapter(contextRef).getBluetoothLeScanner();
                    }

                    // No filter list is passed, so any filtering by keyword is left to
                    // scanCallback.
                    leScanner.startScan(null, settingsBuilder.build(), scanCallback);

                    if (scanStateListener != null) {
                        scanStateListener.onScanStart();
                    }

                    // Set only on this path, so every early exit above leaves scanning false and a
                    // later startLeScan can proceed.
                    scanning = true;
                    return;
                } else {
                    scanMessage = "bluetooth Adapter is null cant start LE scan ";
                }
            } else {
                scanMessage = "bluetooth permission required";
            }

            Logger.debug(TAG, scanMessage);
            return;
        } else {
            if (leScanListener != null) {
                leScanListener.onScanError(13);
            }
            message = "Bluetooth is not enable ignore LE scan";
        }

        Logger.debug(TAG, message);
    }

    /**
     * Duplicates are detected with BleDevice.equals, so the same device seen twice is stored once.
     */
    public final void addToDeviceList(BleDevice device) {
        if (device == null) {
            Logger.error(TAG, "bluetoothDevice null ");
        } else {
            if (!this.scannedDevices.contains(device)) {
                // getName can throw SecurityException without the connect permission; it is caught
                // only around the log, so the device is still added.
                try {
                    Logger.debug(TAG, "device name " + (device.getDevice() != null ? device.getDevice().getName() : "null"));
                } catch (SecurityException exception) {
                    Logger.error(TAG, "Security Exception when addToDeviceList ", exception);
                }

                this.scannedDevices.add(device);
            }

        }
    }


    /**
     * Looks up the service and then the characteristic on the current gatt and queues the write on
     * TxQueueManager. An unknown characteristic under a known service returns without logging,
     * while an unknown service is logged.
     */
    public final void writeCharacteristic(UUID serviceUUId, UUID characteristicUUId, byte[] message) {
        String errorMessage;
        if (!AudioDeviceConfig.hasBluetoothPermission(this.context)) {
            errorMessage = "bluetooth permission required";
        } else if (this.gatt == null) {
            errorMessage =  "writeSpecificCharacteristic : BluetoothGatt is null";
        } else {
            if (this.gatt.getService(serviceUUId) != null) {
                BluetoothGattCharacteristic characteristic = this.gatt.getService(serviceUUId).getCharacteristic(characteristicUUId);

                if (characteristic != null) {
                    TxQueueManager.queueWriteCharacteristic(characteristic, message);
                }

                return;

            }

            errorMessage = "writeSpecificCharacteristic : BluetoothGatt service UUID not corresponding to received UUID : " + serviceUUId;

        }

        Logger.error(TAG, errorMessage);



    }

    /**
     * Returns true only when connectGatt produced a GATT object; whether the link actually comes
     * up is reported later through gattCallback.
     */
    public final boolean connect(Context context, BluetoothDevice bluetoothDevice) {
        if (!AudioDeviceConfig.hasBluetoothPermission(context)) {
            Logger.error(TAG, "bluetooth permission required");
            return false;
        } else if (!AudioDeviceConfig.isBleSupported(context)) {
            Logger.error(TAG, " connect : BLE is not supported.");

            return false;
        } else if (getBluetoothAdapter(context) != null && bluetoothDevice != null) {
            if (!isBluetoothEnabled(context)) {
                Logger.error(TAG, " connect : BluetoothAdapter is not enabled.");
                return false;
            } else {
                // Only a repeat request for the device already held in bleDevice is rejected, and
                // only while connecting (1) or connected (2); a different device, or the same one
                // in state 0, replaces the current link.
                if (this.bleDevice != null && bluetoothDevice.equals(this.bleDevice.getDevice())) {
                    if (this.connectionState == 1) {
                        Logger.debug(TAG, " connect : already connecting to " + bluetoothDevice.getName());
                        return false;
                    }

                    if (this.connectionState == 2) {
                        Logger.debug(TAG, " connect : already connected to " + bluetoothDevice.getName());
                        return false;
                    }
                }

                // The connecting state is published after the old GATT is torn down. When a GATT
                // existed, disconnect first resets the state to 0 and notifies, so listeners
                // may see 0 followed by 1.
                this.cancelTimer();
                Logger.debug(TAG, " try to create a new connection, RELEASE Gatt resources ");
                disconnect(context);
                this.connectionState = 1;
                this.notifyConnectionStatus(1);
                this.bleDevice = new BleDevice(bluetoothDevice, null);
                this.connectPending = true;
                // Stored for disconnect, which unregisters stateReceiver through this context
                // rather than the one it is given.
                this.context = context;
                // autoConnect is true, and the last argument 2 is BluetoothDevice.TRANSPORT_LE,
                // forcing an LE link; GATT events go to gattCallback.
                this.gatt = bluetoothDevice.connectGatt(context, true, this.gattCallback, 2);
                if (this.gatt != null) {
                    Logger.debug(TAG, " connect : Trying to create a new connection.");
                    return true;
                } else {
                    Logger.debug(TAG, " connect : Trying to create a new connection has failed");
                    // Rolls back bleDevice, connectPending and the queue state set up above.
                    this.disconnect(context);
                    return false;
                }
            }
        } else {
            Logger.error(TAG, " connect : BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
    }



    /**
     * The field is nulled after cancel, so repeated calls do nothing.
     */
    public final void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

    }

    /**
     * Listeners are called synchronously on the caller's thread, in HashSet iteration order, which
     * is unspecified.
     */
    public final void notifyConnectionStatus(int connectionStatus) {
        Logger.debug(TAG, "send onConnectionStatusChanged with status = " + connectionStatus);
        Iterator iterator = this.connectionListeners.iterator();

        while (iterator.hasNext()) {
            IBluetoothLEConnectionStatusChanged listener = (IBluetoothLEConnectionStatusChanged) iterator.next();
            listener.onConnectionStatusChanged(connectionStatus);
        }

    }


    /**
     * Only sets connected to true; this method leaves connectionState unchanged.
     */
    public final void onBleConnectionSuccess(BluetoothDevice btDevice) {
        Logger.debug(TAG, "onBLEConnectionSuccess");

        this.connected = true;

        Iterator iterator = this.connectionListeners.iterator();

        while (iterator.hasNext()) {
            IBluetoothLEConnectionStatusChanged listener = (IBluetoothLEConnectionStatusChanged) iterator.next();
            listener.onBLEConnectionSuccess(btDevice);
        }

    }

    /**
     * Releases everything tied to the current device; startLeScan and connect both call it first,
     * and every step is guarded so it also works when nothing is connected.
     */
    public final void disconnect(Context context) {

        Logger.debug(TAG, "disconnect : BluetoothAdapter ");
        this.stopRequested = false;
        int defaultBatteryLevel = this.noBatteryLevel;
        // Battery listeners hear -1 before any other teardown happens.
        this.notifyBatteryLevel(defaultBatteryLevel);
        this.lastBatteryLevel = defaultBatteryLevel;
        this.cancelTimer();
        this.leScanListener = null;
        this.characteristic = null;
        this.lastDeviceAddress = null;
        // Without an adapter it returns here, leaving bleDevice, gatt and the queue untouched
        // while the scan listener and battery state are already reset.
        if (getBluetoothAdapter(context) == null) {
            Logger.debug(TAG, "disconnect ,BluetoothAdapter not initialized");
            return;
        }

        // Must run before bleDevice is nulled below, which drops the reference used here to reach
        // the handler.
        if (this.bleDevice != null && this.bleDevice.getHandler() != null) {
            this.bleDevice.getHandler().unRegisterButtonActions(this.buttonActions);
        }

        this.connectPending = false;
        this.bleDevice = null;
        // Reset the pending transmit queue state
        Logger.debug("TxQueueManager", "onBleDeviceDisconnected");
        // Pending operations for the old device are discarded so they cannot go out on the next
        // connection.
        TxQueueManager.queue.clear();
        TxQueueManager.busy = false;
        // The link is gone: later requests only wait in the queue until the next discovery.
        TxQueueManager.connected = false;
        // Only when a GATT existed does the state go to 0 and are listeners notified.
        if (this.gatt != null) {
            try {
                this.gatt.disconnect();
                // After close the GATT object can no longer be used, which is why the field is
                // nulled next.
                this.gatt.close();
            } catch (SecurityException ex) {
                Logger.error(TAG, "Security Exception when disconnectGatt ", ex);
            }
            this.gatt = null;
            this.connectionState = 0;
            this.notifyConnectionStatus(0);
        }


        if (this.connected) {
            this.onBleConnectionStopped();
        }



        // The field is nulled after unregistering, so the receiver is unregistered at most once.
        if (this.stateReceiver != null) {
            this.context.unregisterReceiver(this.stateReceiver);

            this.stateReceiver = null;
        }

    }

    /**
     * Ends the scan and gives leScanListener either the collected devices or error 10 when none
     * were found.
     */
    public final void stopLeScan(Context context) {
        String tag;
        String message;
        boolean stopScan = Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN)
                == PackageManager.PERMISSION_GRANTED;
        if (!stopScan) {
            tag = TAG;
            message = "bluetooth permission required";
        } else if (!scanning) {
            tag = TAG;
            message = "bluetooth is not in mode scan";
        } else {
            // Cleared before the adapter check, so even without an adapter the manager no longer
            // counts as scanning.
            scanning = false;

            if (getBluetoothAdapter(context) != null) {
                if (leScanner == null &&  getBluetoothAdapter(context) != null)
                    leScanner = getBluetoothAdapter(context).getBluetoothLeScanner();

                leScanner.stopScan(scanCallback);
                // Dropping the callback lets the next startLeScan build a fresh one.
                scanCallback = null;

                // We notify listener that the scan has been stopped
                if (scanStateListener != null) scanStateListener.onScanStopped();

                Logger.debug(TAG, "Bluetooth Le Scanner STOPPED !");
                // if the connection has been successfully established before the end of the scan
                // we consider this device as found
                if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                    addToDeviceList(bleDevice);
                }
                // we notify listener that the scan is over with the set of BluetoothDevice found
                if (leScanListener != null) {
                    // E.g. a scan that found nothing, with no connected device, gives
                    // onScanError(10) instead of an empty list.
                    if (scannedDevices.isEmpty())
                        leScanListener.onScanError(10);
                    else leScanListener.onScanCompleted(scannedDevices);
                }

                return;
            }

            tag = TAG;
            message = "bluetooth Adapter is null cant stop LE scan ";
        }

        Logger.debug(tag, message);
    }

}
