package com.dormeren.smartms.lib.hardware.api.bluetooth.ble.contract;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.IBleEventCallBack;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Base for per-accessory BLE handlers. Subclasses decode characteristic updates into button events
 * for the registered callbacks.
 */
public abstract class BleDeviceHandler {

    /**
     * Action codes. SWITCH_RIGHT is 10, not a single bit, so these values cannot be combined as
     * flags.
     */
    protected static final int ACTION_RELEASE = 0;
    protected static final int ACTION_PTT1_PUSH = 1;
    protected static final int ACTION_SOS_PUSH = 2;
    protected static final int ACTION_PTT2_PUSH = 4;
    protected static final int ACTION_SWITCH_LEFT = 8;
    protected static final int ACTION_SWITCH_RIGHT = 10;

    protected Set<IBleEventCallBack> mBleEventCallBacks = new HashSet<IBleEventCallBack>();


    /**
     * This method is called for each characteristic update with the corresponding
     * characteristic fetched from listener
     *
     * @param pCharacteristic
     */

    public abstract void onCharacteristicUpdated(BluetoothGattCharacteristic pCharacteristic);

    /**
     * method used to write a value on the device characteristic.
     *
     * @param pByteValue
     */

    public abstract void writeCharacteristic(int pByteValue);


    /**
     * Method used to get Ble device service uuid for each handler
     *
     * @return
     */
    public abstract UUID getServiceUUID();

    /**
     * Method used to get Ble device characteristic uuid for each handler
     *
     * @return
     */
    public abstract UUID getCharacteristicsUUID();

    /**
     * Keeps the caller's set by reference rather than copying it, so later changes to that set are
     * seen here.
     */
    public void registerButtonActions(Set<IBleEventCallBack> pBleEventCallBacks) {
        this.mBleEventCallBacks = pBleEventCallBacks;
    }


    /**
     * Removes each callback of the given set.
     */
    public void unRegisterButtonActions(Set<IBleEventCallBack> pBleEventCallBacks) {
        if (pBleEventCallBacks != null) {
            this.mBleEventCallBacks.removeAll(pBleEventCallBacks);
        }
    }

    /**
     * Method used to get the accessories name handled by this handler, may be null
     *
     * @return
     */
    public abstract String getAccessoriesName();

}
