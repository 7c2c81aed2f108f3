/*
 * Follows adapter power changes and per-device connection changes from the adapter and headset
 * broadcasts, and keeps BluetoothStateManager's device registry and callback in step with them.
 * Power-off clears the manager's connected-device set and fires onBluetoothTurnedOff, and power-on
 * fires onBluetoothTurnedOn. Connection broadcasts read the device through getDevice and pass
 * through isSameState to drop a repeated state. They then add the address on connect, remove it on
 * disconnect, or, on connecting, unregister the device when it is the classic manager's accessory
 * and no socket is open or opening. The static lastDevice and lastState are the only state this
 * class keeps, and all instances share them.
 */
package com.dormeren.smartms.lib.hardware.internal.receiver;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dormeren.smartms.lib.hardware.api.bluetooth.IBluetoothStateCallback;
import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import bluetooth.BluetoothStateManager;
import bluetooth.BluetoothClassicManager;

import java.io.InvalidClassException;
import java.util.Set;

/**
 * This class is responsible for tracking Bluetooth state.
 * <p>
 * It is a subclass of {@link BaseReceiver}.
 */

public class BluetoothStateReceiver extends BaseReceiver {

    private static final String TAG = "BluetoothStateReceiver";
    /**
     * Device and state of the last connection event that was not treated as a repeat; being
     * static, every instance and both connection-state actions update the same pair.
     */
    public static BluetoothDevice lastDevice;
    /**
     * -1 means no state has been recorded yet; isSameState never counts a stored -1 as a match.
     */
    public static int lastState = -1;

    public BluetoothStateReceiver() {
        addIntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        addIntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        addIntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        getIntentFilter().setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
    }

    /**
     * Returns null when the intent has no extras or no EXTRA_DEVICE, and throws extraction errors
     * as InvalidClassException.
     */
    public final BluetoothDevice getDevice(@NonNull ValidatingIntent intent) throws InvalidClassException {
        if (intent.getExtras() == null) {
            Logger.debug(TAG, "onReceive, abord the headset receiver since intent extras is null.");
            return null;
        }
        return (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
    }

    /**
     * Reports a repeat only when the stored device has the same address and the stored state is
     * set and equal to extra; in every other case it stores this device and state and returns
     * false. For example, device A reporting state 2 twice returns false and then true, and a
     * following state 0 returns false and stores 0. An event from another device in between
     * replaces the record, so a later repeat from A is no longer caught.
     */
    public final boolean isSameState(@NonNull BluetoothDevice bluetoothDevice, int extra) {
        // Sometimes, the action CONNECTION_STATE_CHANGED is generated for the same state twice!
        // check if this is the case and abort the handle if needed.
        boolean isSameExtra = lastDevice != null && lastDevice.getAddress().equals(bluetoothDevice.getAddress()) &&
                lastState != -1 && lastState == extra;
        if (isSameExtra) {
            return true;
        }
        lastDevice = bluetoothDevice;
        lastState = extra;
        return false;
    }

    @Override
    public void onDataReceived(@NonNull Context context, @NonNull String action, @NonNull ValidatingIntent intent) {
        Logger.debug(TAG, "onReceive , action = " + action);

        try {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                Logger.debug(TAG, "onReceive ," + "receive bluetooth ACTION_STATE_CHANGED");
                // A missing EXTRA_STATE reads as -1, which matches neither STATE_OFF nor STATE_ON;
                // the turning-on and turning-off states also pass through without any action.
                int stateExtra = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

                if (stateExtra == BluetoothAdapter.STATE_OFF) {
                    // handle deconnection
                    Logger.debug(TAG, "onReceive ,Bluetooth is disconnected");
                    BluetoothStateManager bluetoothStateManager = BluetoothStateManager.getInstance();
                    Logger.debug("BluetoothStateManager", "clear list of device address");
                    // The manager's set is cleared only when it holds devices, and lastDevice and
                    // lastState are not reset on power-off.
                    Set<BluetoothDevice> connectedDevices = bluetoothStateManager.connectedDevices;
                    if (connectedDevices != null && !connectedDevices.isEmpty()) {
                        bluetoothStateManager.connectedDevices.clear();
                    }
                    IBluetoothStateCallback bluetoothStateCallback = bluetoothStateManager.bluetoothStateCallback;
                    if (bluetoothStateCallback != null)
                        bluetoothStateCallback.onBluetoothTurnedOff();
                } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                    // handle connected state
                    Logger.debug(TAG, "onReceive ,Bluetooth is connected");
                    IBluetoothStateCallback bluetoothStateCallback = BluetoothStateManager.getInstance().bluetoothStateCallback;
                    if (bluetoothStateCallback != null)
                        bluetoothStateCallback.onBluetoothTurnedOn();
                }
            } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // Without extras there is no device or state to read, so the event is dropped
                // before the repeat check can record anything.
                if (intent.getExtras() == null) {
                    Logger.debug(TAG, "onReceive, abord the headset receiver since intent extras is null.");
                    return;
                }

                BluetoothDevice bluetoothDevice = getDevice(intent);
                if (bluetoothDevice != null) {
                    // A missing EXTRA_CONNECTION_STATE reads as -1, which takes none of the
                    // branches below but is still recorded by isSameState.
                    final int extra = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                    Logger.debug(TAG, "onReceive, receive BluetoothA2dp ACTION_CONNECTION_STATE_CHANGED : bluetoothDevice state = " + extra);
                    // get the current state and compare it with the last one to see if it is the same or not.
                    if (isSameState(bluetoothDevice, extra)) {
                        Logger.debug(TAG, "onReceive, isSameExtra = true ");
                        return;
                    }

                    // On connect, only devices of the audio/video major class are added; a device
                    // with no BluetoothClass counts as not audio/video and is skipped.
                    if (BluetoothProfile.STATE_CONNECTED == extra) {
                        boolean isAudioVideoBluetoothMajorDeviceClass = false;
                        if (bluetoothDevice.getBluetoothClass() == null) {
                            Logger.debug(TAG, "onReceive, isAudioVideoBluetoothMajorDeviceClass : bluetoothClass is null");
                        } else {
                            isAudioVideoBluetoothMajorDeviceClass = bluetoothDevice.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO;
                        }
                        if (isAudioVideoBluetoothMajorDeviceClass) {
                            Logger.info(TAG, "connected bluetoothDevice = " + bluetoothDevice.getName() + " - address = " + bluetoothDevice.getAddress() + " - type = " + bluetoothDevice.getType());
                            BluetoothStateManager.getInstance().addDeviceByAddress(context, bluetoothDevice.getAddress());
                        }
                    } else if (BluetoothProfile.STATE_DISCONNECTED == extra) {
                        Logger.info(TAG, "disconnected bluetoothDevice = " + bluetoothDevice.getName() + " - address = " + bluetoothDevice.getAddress());
                        // Removal is keyed by address and applies to any device class.
                        BluetoothStateManager.getInstance().removeDeviceByAddress(context, bluetoothDevice.getAddress());
                    } else if (BluetoothProfile.STATE_CONNECTING == extra) {
                        // On connecting, the classic manager's accessory is unregistered only when
                        // its socket is neither opened nor connecting and its address equals the
                        // connecting device's, and the unregisterDevice result is only logged.
                        // Disconnecting and any other state take no action.
                        Logger.debug(TAG, "STATE_CONNECTING bluetoothDevice = " + bluetoothDevice.getName()
                                + " - address = " + bluetoothDevice.getAddress());
                        boolean isSocketConnectedOrConnecting = BluetoothClassicManager.getInstance().socketOpened
                                || BluetoothClassicManager.getInstance().socketConnecting;
                        Logger.debug(TAG, "isSocketConnectedOrConnecting = " + isSocketConnectedOrConnecting);

                        if (!isSocketConnectedOrConnecting) {
                            BluetoothDevice connectedDevice = BluetoothClassicManager.getInstance().accessoryDevice;
                            String connectedDeviceAddress = connectedDevice != null ? connectedDevice.getAddress() : null;
                            Logger.debug(TAG, "connectedDeviceAddress = " + connectedDeviceAddress);

                            if (connectedDevice != null && bluetoothDevice.getAddress().equals(connectedDevice.getAddress())) {
                                boolean removeDevice = BluetoothStateManager.getInstance().unregisterDevice(bluetoothDevice);
                                Logger.debug(TAG, "removeDevice = " + removeDevice);

                            }
                        }
                    }
                }
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equalsIgnoreCase(action) ||
                    BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equalsIgnoreCase(action)) {

                // The headset branch, also matched for the A2DP action, repeats the adapter branch
                // but reads the state from the Bundle directly and adds connected devices without
                // any device-class check.
                Bundle extra = intent.getExtras();
                if (extra == null) {
                    Logger.info(TAG, "Extra is null");
                    return;
                }

                BluetoothDevice bluetoothDevice = getDevice(intent);
                if (bluetoothDevice == null) {
                    Logger.info(TAG, "device is null");
                    return;
                }

                final int state = extra.getInt(BluetoothProfile.EXTRA_STATE);
                if (isSameState(bluetoothDevice, state)) {
                    Logger.debug(TAG, "onReceive, isSameExtra = true ");
                    return;
                }
                if (BluetoothProfile.STATE_CONNECTED == state) {
                    Logger.debug(TAG, "connected bluetoothDevice = " + bluetoothDevice.getName() + " - address = " + bluetoothDevice.getAddress());
                    Logger.debug(TAG, "connected bluetoothDevice type = " + bluetoothDevice.getType());
                    BluetoothStateManager.getInstance().addDeviceByAddress(context, bluetoothDevice.getAddress());
                } else if (BluetoothProfile.STATE_DISCONNECTED == state) {
                    Logger.debug(TAG, "disconnected bluetoothDevice = " + bluetoothDevice.getName() + " - address = " + bluetoothDevice.getAddress());
                    BluetoothStateManager.getInstance().removeDeviceByAddress(context, bluetoothDevice.getAddress());
                } else if (BluetoothProfile.STATE_CONNECTING == state) {
                    Logger.debug(TAG, "STATE_CONNECTING bluetoothDevice = " + bluetoothDevice.getName() + " - address = " + bluetoothDevice.getAddress());
                    boolean isSocketConnectedOrConnecting = BluetoothClassicManager.getInstance().socketOpened
                            || BluetoothClassicManager.getInstance().socketConnecting;
                    Logger.debug(TAG, "isSocketConnectedOrConnecting = " + isSocketConnectedOrConnecting);

                    // Same accessory check as the adapter branch: unregister only when no classic
                    // socket is open or opening and the addresses match.
                    if (!isSocketConnectedOrConnecting) {
                        BluetoothDevice connectedDevice = BluetoothClassicManager.getInstance().accessoryDevice;
                        String connectedDeviceAddress = connectedDevice != null ? connectedDevice.getAddress() : null;
                        Logger.debug(TAG, "connectedDeviceAddress = " + connectedDeviceAddress);

                        if (connectedDevice != null && bluetoothDevice.getAddress().equals(connectedDevice.getAddress())) {
                            boolean removeDevice = BluetoothStateManager.getInstance().unregisterDevice(bluetoothDevice);
                            Logger.debug(TAG, "removeDevice = " + removeDevice);

                        }
                    }
                }
            }
        } catch (InvalidClassException e) {
            // Covers getDevice in both connection branches; an extraction error ends handling of
            // this broadcast after it is logged.
            Logger.error(TAG, "Error when trying to retrieve some extras from Intent!", e);

        }
    }
}
