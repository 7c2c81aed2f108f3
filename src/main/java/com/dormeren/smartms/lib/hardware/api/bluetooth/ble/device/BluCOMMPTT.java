package com.dormeren.smartms.lib.hardware.api.bluetooth.ble.device;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.IBleEventCallBack;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.contract.BleDeviceHandler;
import com.dormeren.smartms.lib.hardware.logger.Logger;

import java.util.UUID;

/**
 * This class define the BLU-COMM device supporting the Process that happen when the bluetooth low energy accessory is the BLU-COMM
 */

public final class BluCOMMPTT extends BleDeviceHandler {

    /****
     * Define the Device characteristic and service UUID
     ****/
    private static final UUID SERVICE_UUID = UUID.fromString("2320ae58-8394-4652-95f7-0a872ac0958f");
    /**
     * This characteristic UUID is what isBLUDeviceConnected and CompatibilityDevice.isCompatible
     * match against, so changing it changes which device is recognised as a BLU-COMM.
     */
    private static final UUID BUTTONS_UUID = UUID.fromString("894c8042-e841-461c-a5c9-5a73d25db08e");

    /**
     * SharedInstance the BLU-COMM PTT.
     */
    private static BluCOMMPTT mInstance;

    private final static String CLASS_NAME = "BluCOMMPTT";

    /**
     * {@inheritDoc}
     */
    @Override
    public UUID getServiceUUID() {
        return SERVICE_UUID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public UUID getCharacteristicsUUID() {
        return BUTTONS_UUID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeCharacteristic(int value) {
        // this accessory does not support writing
    }


    /**
     * This method notify the callback when the ptt button has been pressed
     */
    private void notifyButtonPressed() {
        if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
            for (IBleEventCallBack callback : mBleEventCallBacks) {
                callback.onPressPTT();
            }
        }
    }

    /**
     * Returns null, so this accessory adds no name-based scan filter and is never registered as an
     * accessory handler.
     */
    @Override
    public String getAccessoriesName() {
        return null;
    }

    /**
     * This method notify the callback when the ptt button has been released
     */
    private void notifyButtonReleased() {
        if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
            for (IBleEventCallBack callback : mBleEventCallBacks) {
                callback.onReleasePTT();
            }
        }
    }

    /**
     * This method return the singleton instance
     *
     * @return SharedInstance.
     */
    public synchronized static BluCOMMPTT getInstance() {
        if (mInstance == null) {
            mInstance = new BluCOMMPTT();
        }
        return mInstance;
    }

    /**
     * This method check if the connected BLE Devices is the BLU COMM PTT.
     *
     * @param uuid the characteristic UUID.
     * @return the boolean set to true if the HandledDevice is the BLU COMM PTT.
     */
    public static boolean isBLUDeviceConnected(UUID uuid) {
        return BUTTONS_UUID.equals(uuid);
    }

    /**
     * This method get whether the callback should handle the ptt action or not.
     *
     * @return true if th callback should handle ptt action
     */
    private boolean shouldHandleActions() {
        // Only the first callback is asked; the loop breaks after one call, so later callbacks
        // cannot change the answer. With no callbacks the result is false.
        boolean bHandleAction = false;
        if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
            for (IBleEventCallBack callback : mBleEventCallBacks) {
                bHandleAction = callback.shouldHandleActions();
                break;
            }
        }

        return bHandleAction;
    }

    @Override
    public void onCharacteristicUpdated(BluetoothGattCharacteristic characteristic) {
        // Only the first byte is read, as unsigned 8-bit, giving 0 to 255.
        final int characteristicValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        Logger.debug(CLASS_NAME, "onCharacteristicUpdated : characteristicValue =  " + characteristicValue);

        if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
            if (shouldHandleActions()) {
                // Only 1 (pressed) and 0 (released) are acted on; any other value is logged and
                // ignored.
                if (1 == characteristicValue) {
                    notifyButtonPressed();
                } else if (0 == characteristicValue) {
                    notifyButtonReleased();
                }

            } else {
                // Reached when the first callback refuses to handle actions, so the press or
                // release is dropped rather than queued.
                Logger.debug(CLASS_NAME, "handleAINAButtonEvent : application is mute ");
            }
        } else {
            Logger.debug(CLASS_NAME, "handleAINAButtonEvent : mBleEventCallBacks is empty ");

        }
    }
}
