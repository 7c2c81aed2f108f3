/*
 * Pairs a BluetoothDevice with its BleDeviceHandler. Equality and hashCode use only the device, so
 * two wrappers of the same device with different handlers count as equal in sets and lists.
 */
package com.dormeren.smartms.lib.hardware.api.bluetooth.ble;

import android.bluetooth.BluetoothDevice;

import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.contract.BleDeviceHandler;

import java.util.Objects;

public class BleDevice {
    private final BluetoothDevice mDevice;
    private final BleDeviceHandler mHandler;

    public BleDevice(BluetoothDevice device, BleDeviceHandler handler) {
        mDevice = device;
        mHandler = handler;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        BleDevice other = (BleDevice) obj;
        return Objects.equals(getDevice(), other.getDevice());
    }

    public final BluetoothDevice getDevice() {
        return mDevice;
    }

    public final BleDeviceHandler getHandler() {
        return mHandler;
    }

    @Override
    public int hashCode() {
        // A null device hashes to 0, which agrees with equals treating two null devices as equal.
        return mDevice == null ? 0 : Objects.hash(mDevice);
    }
}
