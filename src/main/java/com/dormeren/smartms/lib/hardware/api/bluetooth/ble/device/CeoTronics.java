package com.dormeren.smartms.lib.hardware.api.bluetooth.ble.device;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.IBleEventCallBack;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.contract.BleDeviceHandler;
import com.dormeren.smartms.lib.hardware.logger.Logger;

import java.math.BigInteger;
import java.util.UUID;

/**
 * This class define the ceotronics device supporting the
 * Process that happen when the bluetooth low energy accessory is a ceotronics
 */

public final class CeoTronics extends BleDeviceHandler {

    /****
     * Define the Device characteristic and service UUID
     ****/
    private static final UUID SERVICE_UUID = UUID.fromString("00040001-0faf-11e7-93ae-7ccbe2100000");
    /**
     * This characteristic UUID is what isCeotronicsConnected and CompatibilityDevice.isCompatible
     * match against.
     */
    private static final UUID BUTTONS_UUID = UUID.fromString("00050001-0faf-11e7-93ae-7ccbe2100000");

    /****
     * Define the ceotronics pressed key actions
     ****/
    private static final int KEY_UP = 0;
    private static final int PTT_KEY_DOWN = 1;
    private static final int VOLUME_INCREASE = 2;
    /**
     * The values 0, 1, 2 and 4 are compared with the whole payload read as one number, not tested
     * as bits, so two keys held together give a value that matches none of them.
     */
    private static final int KEY_DECREASE = 4;

    /****
     * Define the ceotronics accessories name
     ****/
    private static final String ACCESSORIES_NAME = "CT-WirelessPTT MIL";
    private static final String CLASS_NAME = "CeoTronics";

    /**
     * SharedInstance the ceotronics.
     */
    private static CeoTronics mInstance;

    /**
     * The last Characteristic value used to recognize the right release
     */
    private int mLastCharacteristicValue = -1;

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
    public synchronized static CeoTronics getInstance() {
        if (mInstance == null) {
            mInstance = new CeoTronics();
        }

        return mInstance;
    }

    /**
     * This method check if the connected BLE Devices is a ceotronics.
     *
     * @param uuid the characteristic UUID.
     * @return the boolean set to true if the connected device is a ceotronics.
     */
    public static boolean isCeotronicsConnected(UUID uuid) {
        return BUTTONS_UUID.equals(uuid);
    }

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

    @Override
    public String getAccessoriesName() {
        return ACCESSORIES_NAME;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeCharacteristic(int value) {
        // this accessory does not support writing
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
                // Only the first callback decides; with no callbacks the result is false.
                bHandleAction = callback.shouldHandleActions();
                break;
            }
        }

        return bHandleAction;
    }

    /**
     * @return true if the last characteristic value had the PTT key held, alone or with another key
     */
    private boolean wasPttDown() {
        return mLastCharacteristicValue > 0 && (mLastCharacteristicValue & PTT_KEY_DOWN) != 0;
    }

    @Override
    public void onCharacteristicUpdated(BluetoothGattCharacteristic characteristic) {
        if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
            if (shouldHandleActions()) {
                int action = getKeyAction(characteristic);
                switch (action) {
                    case PTT_KEY_DOWN:
                        Logger.debug(CLASS_NAME, "PTT_KEY_DOWN");
                        notifyButtonPressed();
                        break;
                    case KEY_UP:
                        Logger.debug(CLASS_NAME, "KEY_UP");
                        // A release is sent only when the previous value held the PTT key, so a
                        // key up that ends a volume press does not fire onReleasePTT.
                        if (wasPttDown()) {
                            notifyButtonReleased();
                        }
                        break;

                    case KEY_DECREASE:
                        Logger.debug(CLASS_NAME, "KEY_DECREASE");
                        if (wasPttDown()) {
                            notifyButtonReleased();
                        }
                        break;

                    case VOLUME_INCREASE:
                        Logger.debug(CLASS_NAME, "VOLUME_INCREASE");
                        if (wasPttDown()) {
                            notifyButtonReleased();
                        }
                        break;

                    default:
                        break;
                }

                // Update the last characteristic value
                mLastCharacteristicValue = action;
            } else {
                Logger.debug(CLASS_NAME, "onCharacteristicUpdated : application is muted ");
            }
        } else {
            Logger.debug(CLASS_NAME, "onCharacteristicUpdated : mBleEventCallBacks is empty ");
        }
    }

    private int getKeyAction(BluetoothGattCharacteristic characteristic) {
        final byte[] data = characteristic.getValue();

        // Do not mask out any bits, interpret as big integer.
        final BigInteger value = new BigInteger(data);
        int action;

        Logger.debug(CLASS_NAME, value + " ");
        final String string = value.toString();
        // Integer.valueOf throws NumberFormatException when the value does not fit in an int, for
        // example a payload longer than four bytes.
        action = Integer.valueOf(string);

        return action;
    }
}
