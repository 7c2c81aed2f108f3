package com.dormeren.smartms.lib.hardware.api.bluetooth.classic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.dormeren.smartms.lib.hardware.logger.Logger;

import app.util2.AppUpgradeHelper;

import java.util.HashSet;

import bluetooth.BleManager;
import bluetooth.BluetoothClassicManager;

/**
 * Process-wide facade over BluetoothClassicManager; every call delegates to that singleton and
 * lazily creates its sets on first use.
 */
public class STWBluetoothClassicManager {

    private static final String CLASS_NAME = STWBluetoothClassicManager.class.getSimpleName();
    private static STWBluetoothClassicManager mInstance;

    /**
     * Add custom action supported by your custom accessory on button pressed
     *
     * @param action command
     */
    public void addBluetoothClassicPushActions(String action) {
        Logger.debug(CLASS_NAME, " addBluetoothClassicPushActions : action = " + action);
        // The set is created on first use; being a HashSet, adding the same action again keeps a
        // single entry.
        if (BluetoothClassicManager.getInstance().startCommands == null)
            BluetoothClassicManager.getInstance().startCommands = new HashSet<>();
        BluetoothClassicManager.getInstance().startCommands.add(action);
    }

    /**
     * Add custom action supported by your custom accessory on button released
     *
     * @param action command
     */
    public void addBluetoothClassicReleaseActions(String action) {
        Logger.debug(CLASS_NAME, " addBluetoothClassicReleaseActions : action = " + action);
        if (BluetoothClassicManager.getInstance().stopCommands == null)
            BluetoothClassicManager.getInstance().stopCommands = new HashSet<>();
        BluetoothClassicManager.getInstance().stopCommands.add(action);
    }

    /**
     * Get current connected bluetooth device
     *
     * @return BluetoothDevice
     */
    public BluetoothDevice getBluetoothConnectedDevice(Context context) {
        // make sure the classic manager is initialized
        BluetoothClassicManager.getInstance();
        // getConnectedDevice is static but is called only after the helper instance exists, so the
        // instance is created first.
        if (AppUpgradeHelper.tertiaryInstance == null)
            AppUpgradeHelper.tertiaryInstance = new AppUpgradeHelper();
        return AppUpgradeHelper.getBluetoothAudioOutputDevice(context, null, false);
    }

    /**
     * Get bluetooth device with given address, null if the address is empty
     *
     * @return BluetoothDevice
     */
    public BluetoothDevice getCurrentBluetoothDeviceConnected(Context context, String deviceAddress) {
        // make sure the classic manager is initialized
        BluetoothClassicManager.getInstance();
        BluetoothDevice bluetoothDevice = null;
        // Null or empty addresses return null without touching the adapter.
        if (!TextUtils.isEmpty(deviceAddress)) {
            BluetoothAdapter adapter = BleManager.getInstance().getBluetoothAdapter(context);
            bluetoothDevice = adapter.getRemoteDevice(deviceAddress);
        }
        return bluetoothDevice;
    }

    /**
     * Verify if socket is already connected for a custom accessory
     *
     * @return boolean
     */
    public boolean isSocketConnected() {
        return BluetoothClassicManager.getInstance().socketOpened;
    }

    /**
     * Register socket connection listener
     *
     * @param listener BluetoothSocketConnectionListener
     */
    public void registerBluetoothSocketConnectionListenerCallback(BluetoothSocketConnectionListener listener) {
        // Listeners are stored in the customUuids set despite its name; unregister removes from
        // the same set.
        if (BluetoothClassicManager.getInstance().customUuids == null)
            BluetoothClassicManager.getInstance().customUuids = new HashSet<>();
        BluetoothClassicManager.getInstance().customUuids.add(listener);
    }

    /**
     * Register callback for actions related to custom accessory buttons
     *
     * @param callback IClassicBluetoothEventCallback
     */
    public void registerIClassicBluetoothEventCallback(IClassicBluetoothEventCallback callback) {
        // Button callbacks are stored in the serviceUuidFilter set; unregister removes from the
        // same set.
        if (BluetoothClassicManager.getInstance().serviceUuidFilter == null)
            BluetoothClassicManager.getInstance().serviceUuidFilter = new HashSet<>();
        BluetoothClassicManager.getInstance().serviceUuidFilter.add(callback);
    }

    /**
     * Retry to start Socket
     *
     * @param shouldRetry boolean
     * @param context     Context
     */
    public boolean retryStartSocket(boolean shouldRetry, Context context) {
        // Allows at most three retries: attempts 0, 1 and 2 each start the socket thread and
        // increment, so the fourth call returns false and resets the counter to 0 for the next
        // round.
        if (shouldRetry && BluetoothClassicManager.getInstance().connectAttempts < 3) {
            Logger.debug("BluetoothClassicManager", "forceCancelBluetoothSocket ,retryStartSocket mCountAttempt = " + BluetoothClassicManager.getInstance().connectAttempts);
            BluetoothClassicManager.getInstance().connectAttempts++;
            BluetoothClassicManager.getInstance().startSocketThread(context);
            return true;
        } else {
            BluetoothClassicManager.getInstance().connectAttempts = 0;
            return false;
        }
    }

    /**
     * Start Socket
     *
     * @param context Context
     */
    @Deprecated
    public void startSocket(Context context) {
        BluetoothClassicManager.getInstance().startSocket(context, null, false);
    }

    /**
     * Start classic socket if the connected device is a custom accessory
     *
     * @param context
     */
    public void startSocketWithCustomAccessoryIfConnected(Context context) {
        if (AppUpgradeHelper.tertiaryInstance == null)
            AppUpgradeHelper.tertiaryInstance = new AppUpgradeHelper();
        BluetoothDevice audioDevice = AppUpgradeHelper.getBluetoothAudioOutputDevice(context, null, false);
        // Stored before the checks so that a missing device clears any previous accessory.
        BluetoothClassicManager.getInstance().accessoryDevice = audioDevice;
        if (audioDevice == null) {
            Logger.info("BluetoothClassicManager", "startSocketWithCustomAccessoryIfConnected ,bluetooth device is null");
            return;
        }
        if (!BluetoothClassicManager.isCustomAccessory(audioDevice)) {
            Logger.info("BluetoothClassicManager", "startSocketWithCustomAccessoryIfConnected ,bluetooth device is not a custom accessory");
            // A connected device that is not a custom accessory is cleared as well, leaving
            // accessoryDevice non-null only when the socket thread is started.
            BluetoothClassicManager.getInstance().accessoryDevice = null;
            return;
        }
        BluetoothClassicManager.getInstance().startSocketThread(context);
    }

    /**
     * Stop Socket
     */
    @Deprecated
    public synchronized void stopSocket() {
        BluetoothClassicManager.getInstance().stopSocket(true);
    }

    /**
     * Unregister socket connection listener
     *
     * @param listener BluetoothSocketConnectionListener
     */
    public void unregisterBluetoothSocketConnectionListener(BluetoothSocketConnectionListener listener) {
        if (BluetoothClassicManager.getInstance().customUuids != null) {
            BluetoothClassicManager.getInstance().customUuids.remove(listener);
        }
    }

    /**
     * Unregister callback for actions related to custom accessory buttons
     *
     * @param callback IClassicBluetoothEventCallback
     */
    public void unregisterClassicBluetoothEventCallback(IClassicBluetoothEventCallback callback) {
        if (BluetoothClassicManager.getInstance().serviceUuidFilter != null) {
            BluetoothClassicManager.getInstance().serviceUuidFilter.remove(callback);
        }
    }

    /**
     * Start Socket
     *
     * @param context     Context
     * @param deviceAdrr  must be a valid address (MAC), otherwise it will be ignored
     * @param forceToStop
     */
    public void startSocket(Context context, String deviceAdrr, boolean forceToStop) {
        BluetoothClassicManager.getInstance().startSocket(context, deviceAdrr, forceToStop);
    }

    /**
     * Stop Socket for specific destination
     *
     * @param deviceAdrr must be a valid address (MAC), otherwise it will be ignored
     */
    @Deprecated
    public synchronized void stopSocket(String deviceAdrr) {
        BluetoothClassicManager.getInstance().stopSocketForAddress(deviceAdrr, true);
    }

    /**
     * Start Socket
     *
     * @param context     Context
     * @param forceToStop
     */
    public void startSocket(Context context, boolean forceToStop) {
        BluetoothClassicManager.getInstance().startSocket(context, null, forceToStop);
    }

    /**
     * Stop Socket for specific destination
     *
     * @param deviceAdrr  must be a valid address (MAC), otherwise it will be ignored
     * @param forceToStop
     */
    public synchronized void stopSocket(String deviceAdrr, boolean forceToStop) {
        BluetoothClassicManager.getInstance().stopSocketForAddress(deviceAdrr, forceToStop);
    }

    /**
     * private constructor
     */
    private STWBluetoothClassicManager() {
    }

    /**
     * Get Instance
     *
     * @return STWBluetoothClassicManager
     */
    public synchronized static STWBluetoothClassicManager getInstance() {
        // Lazily created; the synchronized getter keeps two threads from building separate
        // instances.
        if (mInstance == null) {
            mInstance = new STWBluetoothClassicManager();
        }
        return mInstance;
    }

}
