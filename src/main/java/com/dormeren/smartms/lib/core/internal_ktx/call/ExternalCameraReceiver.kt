/*
 * Listens for USB attach and detach broadcasts, drops devices that expose no video-class
 * interface, and turns the rest into external-camera plug events. For each accepted intent it
 * reads the UsbDevice extra, scans its interfaces, then dispatches an ExternalCameraPlugEvents
 * wrapping an STWExternalCamera built from that device. Any other action, a null intent, a missing
 * device or a device without a video interface is only logged.
 */
package com.dormeren.smartms.lib.core.internal_ktx.call

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.call.camera.STWCamera
import com.dormeren.smartms.lib.core.api_ktx.call.camera.STWExternalCamera
import com.dormeren.smartms.lib.core.api_ktx.call.events.ExternalCameraPlugEvents
import com.dormeren.smartms.lib.logger.Logger
import app.voip2.CallManager as CallEvents

class ExternalCameraReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let { intent ->
            val action = intent.action
            // Only the two USB device broadcasts are handled; a null, empty or different action is
            // logged and the method returns before the device extra is read.
            if (action.isNullOrEmpty() || (action != UsbManager.ACTION_USB_DEVICE_ATTACHED && action != UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                Logger.w(
                    Pair.create("ExternalCameraReceiver", "onReceive"),
                    "CAMERA",
                    " wrong action is received $action"
                )
                return
            }
            // A missing extra yields null here, and the video check below maps a null device to
            // false.
            val usbDevice = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
            val hasVideoSupport = usbDevice?.let { device ->
                val interfaceCount = device.interfaceCount
                // A device reporting zero interfaces cannot be inspected, so it is treated as
                // video-capable rather than rejected.
                if (interfaceCount == 0) {
                    Logger.w(
                        Pair.create("ExternalCameraReceiver", "deviceSupportsVideo"),
                        "CAMERA",
                        "Invalid number of interfaces, assume device DOES support video"
                    )
                    return@let true
                }
                var hasVideoInterface = false
                var i = 0
                // Stops at the first interface whose class is USB video; for example, with three
                // interfaces where index 1 is video, index 2 is never read and the result is true.
                while (i < interfaceCount && !hasVideoInterface) {
                    val iface: UsbInterface = device.getInterface(i)
                    hasVideoInterface = iface.interfaceClass == UsbConstants.USB_CLASS_VIDEO
                    i++
                }
                return@let hasVideoInterface
            } ?: false
            Logger.i(Pair.create("ExternalCameraReceiver", "onReceive"), "CAMERA", "usb device = $usbDevice")
            // A null device also returns here, because the check above maps it to false, so it is
            // logged as lacking video support.
            if (!hasVideoSupport) {
                Logger.w(
                    Pair.create("ExternalCameraReceiver", "onReceive"),
                    "CAMERA",
                    "device does not support video"
                )
                return
            }
            when {
                // The attach and detach branches build the same STWExternalCamera with the
                // external camera type and differ only in the event name string and log text.
                action == UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                    usbDevice?.let {
                        Logger.d(
                            Pair.create("ExternalCameraReceiver", "onReceive"),
                            "CAMERA",
                            "dispatch external camera attached"
                        )
                        CallEvents.dispatch(
                            ExternalCameraPlugEvents(
                                "external.camera.attached",
                                STWExternalCamera(
                                    STWCamera.VIDEO_CAMERA_EXTERNAL,
                                    it
                                )
                            )
                        )
                    } ?: Logger.w(
                        Pair.create("ExternalCameraReceiver", "onReceive"),
                        "CAMERA",
                        " empty usb device"
                    )
                }
                action == UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                    usbDevice?.let {
                        Logger.d(
                            Pair.create("ExternalCameraReceiver", "onReceive"),
                            "CAMERA",
                            " dispatch dettached camera"
                        )
                        CallEvents.dispatch(
                            ExternalCameraPlugEvents(
                                "external.camera.detached",
                                STWExternalCamera(
                                    STWCamera.VIDEO_CAMERA_EXTERNAL,
                                    it
                                )
                            )
                        )
                    } ?: Logger.w(
                        Pair.create("ExternalCameraReceiver", "onReceive"),
                        "CAMERA",
                        "empty detached camera"
                    )
                }
                else -> {}
            }
        } ?: Logger.w(Pair.create("ExternalCameraReceiver", "onReceive"), "CAMERA", " this device has no camera")
    }
}
