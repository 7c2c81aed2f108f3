/*
 * Wraps the BleManager singleton behind one process-wide instance, so callers can scan, connect,
 * disconnect and query state without touching BleManager directly. Most methods fetch
 * BleManager.getInstance() and then either forward a call or read its public fields:
 * connectionState, bleDevice, characteristic, lastBatteryLevel and the static scanning flag.
 * Listener registration writes straight into BleManager's shared sets and fields, so every caller
 * of this class shares one set per listener type. State queries treat connectionState 2 as
 * connected and 1 as connecting, and report a device or handler only while the state is 2.
 */
package com.dormeren.smartms.lib.hardware.api.bluetooth.ble;

import app.media.WakeLockManager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.contract.BleDeviceHandler;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.device.AinaVoiceResponder;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.device.BluCOMMPTT;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.device.CeoTronics;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.device.CompatibilityDevice;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.device.PrymeBTPTT;
import com.dormeren.smartms.lib.hardware.api.bluetooth.classic.STWBluetoothClassicManager;
import com.dormeren.smartms.lib.hardware.logger.Logger;

import java.util.HashSet;
import java.util.UUID;

import bluetooth.BleManager;

import v4.AudioDeviceConfig;

public class STWBLEManager {

    private static final String CLASS_NAME = STWBLEManager.class.getSimpleName();

    private static STWBLEManager mInstance = null;

    public static final int SCAN_FAILED_NO_DEVICE_FOUND = 10;
    public static final int SCAN_FAILED_LOCATION_PERMISSION_NOT_GRANTED = 11;
    public static final int SCAN_FAILED_LOCATION_DISABLED = 12;
    public static final int SCAN_FAILED_BLUETOOTH_IS_NOT_ENABLED = 13;
    public static final int SCAN_FAILED_FEATURE_UNSUPPORTED = 14;

    public int BATTERY_LEVEL_ZERO = -1;

    private STWBLEManager() {
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot each create an instance.
     */
    public static synchronized STWBLEManager getInstance() {
        if (mInstance == null) {
            mInstance = new STWBLEManager();
        }
        return mInstance;
    }

    public void addAccessoriesName(String accessoriesName, BleDeviceHandler bleDeviceHandler) {
        Logger.debug(CLASS_NAME, " addAccessoriesName : accesoriesName = " + accessoriesName);

        // The supported-name list is initialized on every call, before the handler is mapped under
        // accessoriesName in BleManager.
        CompatibilityDevice.initializeSupportedAccessoriesName();
        // The bare getInstance() call makes sure the BleManager singleton exists before its static
        // members are used; the same pattern recurs below.
        BleManager.getInstance();
        BleManager.addAccessoryHandler(accessoriesName, bleDeviceHandler);
    }

    public void addServiceUUID(UUID serviceUUId, BleDeviceHandler bleDeviceHandler) {
        Logger.debug(CLASS_NAME, " addServiceUUID : serviceUUId = " + serviceUUId);

        // Same order as addAccessoriesName, but the handler is keyed by its service UUID instead
        // of by a name.
        CompatibilityDevice.initializeSupportedUUIDService();
        BleManager.getInstance();
        BleManager.addServiceHandler(serviceUUId, bleDeviceHandler);
    }

    public boolean connect(Context pContext, BluetoothDevice pDevice) {
        return BleManager.getInstance().connect(pContext, pDevice);
    }

    /**
     * Scans for the device with the given address and connects to it when it is found.
     * The scanning stops after @param pScanPeriodMillis
     *
     * @param pContext
     * @param pDeviceAddress
     * @param pScanPeriodMillis
     */
    public void connectIfAvailable(Context pContext, String pDeviceAddress, int pScanPeriodMillis) {
        BleManager bleManager = BleManager.getInstance();
        // An empty address logs an error and starts no scan; a null address throws
        // NullPointerException here, because isEmpty is called on it.
        if (pDeviceAddress.isEmpty()) {
            Logger.error("BLEManager", "connectIfAvailable : address is empty no need to start any scan");
        } else {
            Logger.debug("BLEManager", "connectIfAvailable : address = ".concat(pDeviceAddress));
            // The address narrows the scan to that device, unlike scanLeDevices, which passes
            // null; a new WakeLockManager built on bleManager fills the callback slot where
            // scanLeDevices passes its ISWLeScanCallback.
            bleManager.startLeScan(pContext, pScanPeriodMillis, pDeviceAddress,
                    new WakeLockManager(bleManager, pContext, false));
        }
    }

    public void disconnect(Context pContext) {
        BleManager.getInstance().disconnect(pContext);
    }

    public BluetoothAdapter getBluetoothAdapter(Context pContext) {
        BleManager.getInstance();
        return BleManager.getBluetoothAdapter(pContext);
    }

    public int getBatteryLevel() {
        // Returns whatever BleManager last stored; nothing here checks that a device is still
        // connected.
        return BleManager.getInstance().lastBatteryLevel;
    }

    public BleDeviceHandler getConnectedBleDeviceHandler() {
        BleManager bleManager = BleManager.getInstance();
        // Null unless connectionState is 2 and a bleDevice is set, so a device that is still
        // connecting yields null.
        if (bleManager.connectionState == 2) {
            BleDevice bleDevice = bleManager.bleDevice;
            if (bleDevice != null) {
                return bleDevice.getHandler();
            }
        }
        return null;
    }

    public BluetoothDevice getConnectedBluetoothDevice() {
        BleManager bleManager = BleManager.getInstance();
        if (bleManager.connectionState == 2) {
            BleDevice bleDevice = bleManager.bleDevice;
            if (bleDevice != null) {
                return bleDevice.getDevice();
            }
        }
        return null;
    }

    public boolean isAinaDeviceConnected() {
        BleManager bleManager = BleManager.getInstance();
        // Any non-zero state counts here, so a device that is still connecting reports true once
        // the button characteristic is set; its UUID is compared with the Aina button
        // characteristic.
        if (bleManager.connectionState != 0) {
            BluetoothGattCharacteristic characteristic = bleManager.characteristic;
            if (characteristic != null) {
                return AinaVoiceResponder.isAinaDeviceConnected(characteristic.getUuid());
            }
        }
        return false;
    }

    public boolean isBLEDeviceType(BluetoothDevice pBleDevice) {
        BleManager.getInstance();
        boolean isBleDevice = false;
        // getType can throw SecurityException when the Bluetooth permission is missing; that case
        // is logged and reported as false.
        try {
            isBleDevice = pBleDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE
                    || pBleDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL;
        } catch (SecurityException e) {
            Logger.error("BLEManager", "Security Exception when checking if isBLEDeviceType ", e);
        }
        return isBleDevice;
    }

    public boolean isBLESupported(Context pContext) {
        return AudioDeviceConfig.isBleSupported(pContext);
    }

    public boolean isBluetoothAdapterEnabled(Context pContext) {
        BleManager.getInstance();
        return BleManager.isBluetoothEnabled(pContext);
    }

    /**
     * An LE scan needs the Bluetooth permission, the fine location permission and location turned
     * on (the checks AudioDeviceConfig holds for the Bluetooth and BLE managers).
     */
    public boolean isBluetoothLEScanAllowed(Context pContext) {
        return AudioDeviceConfig.hasBluetoothPermission(pContext)
                && AudioDeviceConfig.hasLocationPermission(pContext)
                && AudioDeviceConfig.isLocationEnabled(pContext);
    }

    public boolean isConnected() {
        return BleManager.getInstance().connectionState == 2;
    }

    public boolean isConnecting() {
        return BleManager.getInstance().connectionState == 1;
    }

    //TODO(modify): enhance this method
    @Deprecated
    public boolean isHeadsetOrBluetoothAvailable(Context pContext, AudioManager pAudioManager) {
        BleManager.getInstance();
        // Bluetooth counts as available when a BLE device is connected (state 2) or the classic
        // manager reports an open socket; a wired headset alone is also enough.
        boolean isBluetoothAvailable = getConnectedBluetoothDevice() != null
                || STWBluetoothClassicManager.getInstance().isSocketConnected();
        return pAudioManager.isWiredHeadsetOn() || isBluetoothAvailable;
    }

    public boolean isScanning() {
        BleManager.getInstance();
        return BleManager.scanning;
    }

    /**
     * @return true if device corresponding to characteristic is supported, otherwise false
     */
    @Deprecated
    public boolean isSupportedDevice() {
        BleManager bleManager = BleManager.getInstance();
        // Only a connected device with a known characteristic can match; its UUID is tested
        // against three device families in turn, and the first match returns true.
        if (bleManager.connectionState == 2) {
            BluetoothGattCharacteristic characteristic = bleManager.characteristic;
            if (characteristic != null && (PrymeBTPTT.isPTTZDeviceConnected(characteristic.getUuid())
                    || BluCOMMPTT.isBLUDeviceConnected(bleManager.characteristic.getUuid())
                    || CeoTronics.isCeotronicsConnected(bleManager.characteristic.getUuid()))) {
                return true;
            }
        }
        return false;
    }

    public void registerBatteryLevel(IBatteryLevelChanged batteryLevel) {
        // No null check here, unlike the event and status listener sets, so batteryListeners
        // must already exist.
        BleManager.getInstance().batteryListeners.add(batteryLevel);
    }

    public void registerBleEventChanged(IBleEventCallBack bleEventCallBack) {
        BleManager bleManager = BleManager.getInstance();
        // The set is created on first use, so registering works even before BleManager has built
        // it; because it is a HashSet, registering the same callback twice keeps one entry.
        if (bleManager.buttonActions == null) {
            bleManager.buttonActions = new HashSet<>();
        }
        bleManager.buttonActions.add(bleEventCallBack);
    }

    /**
     * Method used to register a connection status listener
     *
     * @param pBluetoothLEConnectionStatusChanged
     */
    public void registerBluetoothConnexionStatusChanged(IBluetoothLEConnectionStatusChanged
                                                                pBluetoothLEConnectionStatusChanged) {
        BleManager bleManager = BleManager.getInstance();
        // Same lazy creation as the button-action set.
        if (bleManager.connectionListeners == null) {
            bleManager.connectionListeners = new HashSet<>();
        }
        bleManager.connectionListeners.add(pBluetoothLEConnectionStatusChanged);
    }

    public void setScanCallback(IScanCallback scanCallback) {
        // Replaces any earlier scan callback, because only one is held at a time.
        BleManager.getInstance().scanStateListener = scanCallback;
    }

    /**
     * @param pServiceListener
     */
    @Deprecated
    public void setServiceListener(IServiceListener pServiceListener) {
        BleManager.getInstance().serviceListener = pServiceListener;
    }

    public void unRegisterBatteryLevel(IBatteryLevelChanged batteryLevelChanged) {
        HashSet<IBatteryLevelChanged> batteryLevelListeners = BleManager.getInstance().batteryListeners;
        // A null or empty set leaves nothing to remove, so the call does nothing.
        if (batteryLevelListeners != null && !batteryLevelListeners.isEmpty()) {
            batteryLevelListeners.remove(batteryLevelChanged);
        }
    }

    public void unregisterBleEventChanged(IBleEventCallBack bleEventCallBack) {
        HashSet<IBleEventCallBack> bleEventCallBacks = BleManager.getInstance().buttonActions;
        if (bleEventCallBacks != null) {
            bleEventCallBacks.remove(bleEventCallBack);
        }
    }

    /**
     * Method used to unregister a connection status listener
     *
     * @param pBluetoothLEConnectionStatusChanged
     */
    public void unregisterBluetoothLEStatusChanged(IBluetoothLEConnectionStatusChanged
                                                           pBluetoothLEConnectionStatusChanged) {
        HashSet<IBluetoothLEConnectionStatusChanged> connectionStatusListeners =
                BleManager.getInstance().connectionListeners;
        if (connectionStatusListeners != null) {
            connectionStatusListeners.remove(pBluetoothLEConnectionStatusChanged);
        }
    }

    /**
     * Connects to the paired device with the given address
     *
     * @param pContext
     * @param pDeviceAddress
     * @hide it is not a public api to to call this method, you should call {@link #connectIfAvailable(Context pContext, String pDeviceAddress, int pScanPeriodMillis) }
     */
    public boolean connect(Context pContext, String pDeviceAddress) {
        BleManager bleManager = BleManager.getInstance();
        boolean isConnected;
        // Null or empty addresses fail at once with no connection attempt; otherwise the classic
        // manager turns the address into a BluetoothDevice, and BleManager.connect's result for
        // that device is returned.
        if (pDeviceAddress != null && !pDeviceAddress.isEmpty()) {
            isConnected = bleManager.connect(pContext, STWBluetoothClassicManager.getInstance()
                    .getCurrentBluetoothDeviceConnected(pContext, pDeviceAddress));
        } else {
            Logger.error("BLEManager", "can t start connection for empty device address");
            isConnected = false;
        }
        return isConnected;
    }

    /**
     * Disconnect to a Ble device
     *
     * @param pContext
     * @param pDeviceAddress
     * @hide it is not a public api to to call this method, you should call {@link #disconnect(Context pContext) }
     */
    public boolean disconnect(Context pContext, String pDeviceAddress) {
        BleManager bleManager = BleManager.getInstance();
        BleDevice bleDevice = bleManager.bleDevice;
        boolean isDisconnected;
        // Disconnects only when the current device's address equals pDeviceAddress exactly; a
        // different, null or absent address leaves the connection alone and returns false.
        if (bleDevice != null && bleDevice.getDevice() != null
                && bleManager.bleDevice.getDevice().getAddress().equals(pDeviceAddress)) {
            bleManager.disconnect(pContext);
            isDisconnected = true;
        } else {
            isDisconnected = false;
        }
        return isDisconnected;
    }

    /**
     * Scan / discover ble enabled device
     *
     * @param pContext
     */
    public void scanLeDevices(Context pContext, int scanPeriod, ISWLeScanCallback iswLeScanCallback) {
        // A null address makes this an open scan for any device, with results going to
        // iswLeScanCallback.
        BleManager.getInstance().startLeScan(pContext, scanPeriod, null, iswLeScanCallback);
    }

    /**
     * Abort the current scan.
     *
     * @param context
     */
    public void abortCurrentLeScan(Context context) {
        BleManager bleManager = BleManager.getInstance();
        // Acts only while a scan is running; leScanListener is cleared before stopLeScan, so the
        // stop proceeds with no scan listener attached.
        if (BleManager.scanning) {
            bleManager.leScanListener = null;
            bleManager.stopLeScan(context);
        }
    }

    /**
     * Checks whether a bluetooth headset is connected and informs the service listener
     *
     * @param context
     */
    @Deprecated()
    public void checkConnectedDevices(Context context) {
        BleManager bleManager = BleManager.getInstance();
        String error;
        // Each early outcome sets error and falls through to the single log call at the end; the
        // paths that hand the answer to a listener return before reaching it.
        if (!AudioDeviceConfig.hasBluetoothPermission(context)) {
            error = "bluetooth permission required";
        } else {
            Logger.debug("BLEManager", "checkConnectedDevices : start checking connected devices");
            // An already connected BLE device ends the check, and this is logged through the same
            // error path.
            if (getConnectedBluetoothDevice() != null) {
                error = "checkConnectedDevices : no need to check for connected device, there is a connected device";
            } else {
                BluetoothAdapter adapter = BleManager.getBluetoothAdapter(context);
                if (adapter != null) {
                    int profileConnectionState = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                    Logger.debug("BLEManager", "checkConnectedDevices : state = " + profileConnectionState);
                    // Without a connected headset profile, lastDeviceAddress is cleared and
                    // onServiceConnected(null) is called, but only if a service listener is set;
                    // either way the method returns.
                    if (profileConnectionState != BluetoothProfile.STATE_CONNECTED) {
                        IServiceListener serviceListener = bleManager.serviceListener;
                        if (serviceListener != null) {
                            BleManager.lastDeviceAddress = null;
                            serviceListener.onServiceConnected(null);
                        }
                        return;
                    }
                    try {
                        // When the headset is connected, the answer comes later through
                        // buttonCallback once the profile proxy binds.
                        adapter.getProfileProxy(context, bleManager.buttonCallback, BluetoothProfile.HEADSET);
                        return;
                    } catch (Exception e) {
                        // If requesting the proxy fails, the error is logged and the check ends
                        // without any listener call.
                        Logger.error("BLEManager", "checkConnectedDevices", e);
                        return;
                    }
                }
                // Reached only when getBluetoothAdapter returned null.
                error = "checkConnectedDevices : Device does not support bluetooth";
            }
        }
        Logger.error("BLEManager", error);
    }

}
