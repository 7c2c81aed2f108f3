/*
 * Turns vendor-specific headset AT events and ACL link broadcasts into headset button actions and
 * device registrations. onDataReceived hands the vendor event's argument array to handleAtXevent.
 * handleAtXevent reads an event name and a command from that array, where "1" means press and "0"
 * means release, and sends SOS to the HeadsetManager action callback and TALK or PTT to
 * HeadsetManager's own press and release methods. ACL connections read the device through
 * getDevice and add its address to BluetoothStateManager, while ACL disconnections are only
 * logged.
 */
package com.dormeren.smartms.lib.hardware.internal.receiver;

import android.bluetooth.BluetoothAssignedNumbers;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dormeren.smartms.lib.hardware.api.bluetooth.classic.STWBluetoothClassicManager;
import com.dormeren.smartms.lib.hardware.api.headset.IHeadsetActionCallback;
import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

import bluetooth.BluetoothStateManager;
import headset.HeadsetManager;

import java.io.InvalidClassException;

/**
 * This class is responsible for tracking ATXevent commands .
 * <p>
 * It is a subclass of {@link BaseReceiver}.
 */

public class AtXeventReceiver extends BaseReceiver {

    private static final String TAG = "AtXeventReceiver";

    /**
     * Builds the filter from the vendor company-ID category, the vendor headset event action and
     * both ACL actions, then sets the filter to system-high priority so this receiver is placed
     * ahead of lower-priority receivers for ordered broadcasts.
     */
    public AtXeventReceiver() {
        addIntentFilterCategory(BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY +
                "." + BluetoothAssignedNumbers.PLANTRONICS);
        addIntentFilterCategory(BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY +
                "." + BluetoothAssignedNumbers.PLANTRONICS);
        addIntentFilter(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
        addIntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        addIntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        getIntentFilter().setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

    }

    /**
     * Returns null without reading the device when the intent has no extras at all; otherwise it
     * casts the EXTRA_DEVICE parcelable, which is also null when that key is absent. Extraction
     * errors reach the caller as InvalidClassException.
     */
    public final BluetoothDevice getDevice(@NonNull ValidatingIntent intent) throws InvalidClassException {
        if (intent.getExtras() == null) {
            Logger.debug(TAG, "onReceive, abord the headset receiver since intent extras is null.");
            return null;
        }
        return (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
    }

    public final void handleAtXevent(Object[] args) {

        // The argument array must hold at least an event name and a command; a null, empty or
        // one-element array is logged and ignored.
        if (args == null || args.length == 0) {
            Logger.debug(TAG, "handleAtXevent : params empty ");
            return;
        }
        if (args.length < 2) {
            Logger.debug(TAG, "handleAtXevent : missing parameters");
            return;
        }

        // String.valueOf turns a null element into the text "null", so the emptiness check below
        // only rejects elements that are empty strings, and a null name falls to the default case.
        String eventName = String.valueOf(args[0]);
        String cmd = String.valueOf(args[1]);

        Logger.debug(TAG, "handleAtXevent : eventName = " + eventName + " cmd :" + cmd);

        if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(cmd)) {
            Logger.debug(TAG, "handleAtXevent : eventName or cmd  empty ");
            return;
        }

        switch (eventName) {
            case "SOS":
                // handle sos button.
                if ("1".equals(cmd)) {
                    // When canHandleAction is false, the break leaves the switch, so neither the
                    // press nor the release callback runs; commands other than "1" and "0" are
                    // ignored.
                    HeadsetManager headsetManager = HeadsetManager.getInstance();
                    if (!headsetManager.canHandleAction()) {
                        Logger.info("HeadsetManager", "onHeadsetSosButtonPressed : abort handle action");
                        break;
                    }
                    IHeadsetActionCallback headsetActionCallback = headsetManager.headsetActionCallback;
                    if (headsetActionCallback != null) {
                        headsetActionCallback.onHeadsetSosButtonPressed();
                    }
                } else if ("0".equals(cmd)) {
                    HeadsetManager headsetManager = HeadsetManager.getInstance();
                    if (!headsetManager.canHandleAction()) {
                        Logger.info("HeadsetManager", "onHeadsetSosButtonReleased : abort handle action");
                        break;
                    }
                    IHeadsetActionCallback headsetActionCallback = headsetManager.headsetActionCallback;
                    if (headsetActionCallback != null) {
                        headsetActionCallback.onHeadsetSosButtonReleased();
                    }
                }
                break;
            case "TALK":
            // TALK falls through to PTT, so both names get the same handling; while the classic
            // Bluetooth manager reports a connected socket, the event is dropped before the
            // command is read.
            case "PTT":
                // handle ptt button.
                if (STWBluetoothClassicManager.getInstance().isSocketConnected()) {
                    Logger.debug(TAG, "handleAtXevent : action handled by socket abort AtXevent cmd");
                    return;
                }

                // As with SOS, only "1" and "0" lead to a call.
                if ("1".equals(cmd)) {
                    HeadsetManager.getInstance().onHeadsetPttButtonPressed();
                } else if ("0".equals(cmd)) {
                    HeadsetManager.getInstance().onHeadsetPttButtonReleased();
                }
                break;
            default:
                Logger.debug(TAG, "handleAtXevent : eventName " + eventName + " not handled ");
        }
    }

    @Override
    public void onDataReceived(@NonNull Context context, @NonNull String action, @NonNull ValidatingIntent intent) {
        Logger.info(TAG, "onReceive : action " + action);
        // The vendor event and the ACL handling sit in separate try blocks, so an extraction error
        // in the first is logged and the method still goes on to the ACL checks.
        try {
            if (BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT.equals(action) && intent.getExtras() != null) {
                // The arguments extra is cast to Object[]; when it is missing the result is null,
                // which handleAtXevent rejects.
                Object[] args = (Object[]) intent.getExtras().get(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS);
                handleAtXevent(args);
            }
        } catch (InvalidClassException e) {
            Logger.error(TAG, "Error when trying to retrieve some extras from Intent!", e);
        }

        try {
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                if (intent.getExtras() == null) {
                    Logger.info(TAG, "Extra is null");
                    return;
                }
                BluetoothDevice bluetoothDevice = getDevice(intent);
                if (bluetoothDevice == null) {
                    Logger.info(TAG, "connected device is null");
                    return;
                }
                Logger.info(TAG, "connected bluetoothDevice = " + bluetoothDevice.getName() +
                        " - address = " + bluetoothDevice.getAddress() + " - type = " +
                        bluetoothDevice.getType());

                // A device seen through ACL_CONNECTED is registered whatever its device class,
                // unlike the adapter connection-state path in BluetoothStateReceiver, which adds
                // only audio/video devices.
                BluetoothStateManager.getInstance().addDeviceByAddress(context, bluetoothDevice.getAddress());
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // Disconnection changes no state here; the device is read only to log its name and
                // address.
                BluetoothDevice bluetoothDevice = getDevice(intent);
                if (bluetoothDevice != null)
                    Logger.info(TAG, "ignore ACTION_ACL_DISCONNECTED action received for " + "bluetoothDevice = "
                            + bluetoothDevice.getName() + " - address = " + bluetoothDevice.getAddress());
                else
                    Logger.info(TAG, "ignore ACTION_ACL_DISCONNECTED action received!");
            }
        } catch (InvalidClassException e) {
            Logger.debug(TAG, "bluetoothDevice  disconnected");
        }
    }
}
