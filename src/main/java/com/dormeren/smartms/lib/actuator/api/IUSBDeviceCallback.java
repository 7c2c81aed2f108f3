package com.dormeren.smartms.lib.actuator.api;

import android.hardware.usb.UsbDevice;

/**
 * Callbacks for USB device events.
 */
public interface IUSBDeviceCallback {

    /**
     * Called when device is connected.
     */
    void onConnect();

    /**
     * Called when device is disconnected.
     */
    void onDisconnect();

    /**
     * Called on error.
     *
     * @param error Error message
     */
    void onError(String error);

    /**
     * Called when device is plugged.
     *
     * @param usbDevice The plugged device
     */
    void onPlugged(UsbDevice usbDevice);

    /**
     * Called when device is unplugged.
     */
    void onUnPlugged();
}
