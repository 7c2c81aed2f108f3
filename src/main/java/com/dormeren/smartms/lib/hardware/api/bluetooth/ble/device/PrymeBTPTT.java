package com.dormeren.smartms.lib.hardware.api.bluetooth.ble.device;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.IBleEventCallBack;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.contract.BleDeviceHandler;
import com.dormeren.smartms.lib.hardware.logger.Logger;

import java.util.UUID;

/**
 * This class define the Pryme BTPTT device supporting the
 * Process that happen when the bluetooth low energy accessory is the Pryme BTPTT (PTT-Z)
 */

public final class PrymeBTPTT extends BleDeviceHandler {

    /****
     * Define the Device characteristic and service UUID
     ****/
    private static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    /**
     * This characteristic UUID is what isPTTZDeviceConnected and CompatibilityDevice.isCompatible
     * match against.
     */
    private static final UUID BUTTONS_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    /**
     * SharedInstance the Pryme BTPTT.
     */
    private static PrymeBTPTT mInstance;

    /**
     * The accessory name of the Pryme BTPTT
     */
    private final static String ACCESSORIES_NAME = "PTT-Z";

    private final static String CLASS_NAME = "PrymeBTPTT";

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
     * This method return the accessories name
     * @return ACCESSORIES_NAME
     */
    @Override
    public String getAccessoriesName() {
        return ACCESSORIES_NAME;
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
    public synchronized static PrymeBTPTT getInstance() {
        if (mInstance == null) {
            mInstance = new PrymeBTPTT();
        }
        return mInstance;
    }

    /**
     * This method check if the connected BLE Devices is the Pryme BTPTT.
     *
     * @param uuid the characteristic UUID.
     * @return the boolean set to true if the HandledDevice is the Pryme BTPTT.
     */
    public static boolean isPTTZDeviceConnected(UUID uuid) {
        return BUTTONS_UUID.equals(uuid);
    }

    /**
     * This method get whether the callback should handle the ptt action or not.
     *
     * @return true if th callback should handle ptt action
     */
    private boolean shouldHandleActions() {
        boolean bHandleAction = false;
        if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
            for (IBleEventCallBack callback : mBleEventCallBacks) {
                // Only the first callback's answer counts; with no callbacks the result is false.
                bHandleAction = callback.shouldHandleActions();
                break;
            }
        }

        return bHandleAction;
    }

    @Override
    public void onCharacteristicUpdated(BluetoothGattCharacteristic characteristic) {
        // Only the first byte is read, as unsigned 8-bit.
        final int characteristicValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        Logger.debug(CLASS_NAME, "onCharacteristicUpdated : characteristicValue =  " + characteristicValue);

        if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
            if (shouldHandleActions()) {
                // A value of 1 means pressed and 0 means released; any other value is ignored.
                // Repeated 1s each send another press, since no earlier state is tracked.
                if (1 == characteristicValue) {
                    notifyButtonPressed();
                } else if (0 == characteristicValue) {
                    notifyButtonReleased();
                }

            } else {
                Logger.debug(CLASS_NAME, "onCharacteristicUpdated : application is mute ");
            }
        } else {
            Logger.debug(CLASS_NAME, "onCharacteristicUpdated : mBleEventCallBacks is empty ");

        }
    }
}
