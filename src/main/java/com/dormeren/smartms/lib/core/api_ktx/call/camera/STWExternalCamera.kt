/*
 * External camera pairing its id with its UsbDevice.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.camera

import android.hardware.usb.UsbDevice

class STWExternalCamera(cameraId: Int, cameraUsbDevice: UsbDevice): STWCamera(cameraId) {
    var usbDevice: UsbDevice = cameraUsbDevice
}
