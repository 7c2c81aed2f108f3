/*
 * Handles USB attach and detach broadcasts, decides whether the device offers video, and for such
 * a device dispatches an external camera plug event through CallManager. A device counts as
 * video-capable when it reports zero interfaces or has an interface of class 14. A null device
 * never counts. Every rejected case only logs a warning and dispatches nothing.
 */
package app.voip2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbInterface
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.call.camera.STWCamera
import com.dormeren.smartms.lib.core.api_ktx.call.camera.STWExternalCamera
import com.dormeren.smartms.lib.core.api_ktx.call.events.ExternalCameraPlugEvents
import com.dormeren.smartms.lib.logger.Logger

/**
 * Dispatches attach and detach events for USB devices that support video.
 */
class ExternalCameraReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent : Intent?) {
        // A null intent carries no action or device, so it is logged and ignored.
        if (intent == null) {
            Logger.w(Pair.create("ExternalCameraReceiver", "onReceive"), "CAMERA", " this device has no camera")
        } else {
            val action = intent.action
            // Only the two UsbManager attach and detach action strings pass; a null, empty or
            // other action goes to the final warning.
            if (action != null && action.length != 0 && (action == "android.hardware.usb.action.USB_DEVICE_ATTACHED" || action == "android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                // "device" is the extra key under which the platform puts the UsbDevice in these
                // broadcasts.
                val device = intent.getParcelableExtra<UsbDevice>("device")
                val interfaceCount = device?.interfaceCount
                // A null device gives a null count, so the flag stays false and the loop does not
                // run; a count of zero assumes video.
                var isVideoDevice = interfaceCount == 0
                if (interfaceCount == 0) {
                    Logger.w(Pair.create("ExternalCameraReceiver", "deviceSupportsVideo"), "CAMERA", "Invalid number of interfaces, assume device DOES support video")
                }

                // Stops at the first interface of the video class (14)
                for(index in 0 until (interfaceCount ?: 0) ) {
                   // The flag starts false whenever interfaces exist, so this only stops the loop
                   // once a class-14 interface is found; for interface classes 1, 14, 3 the loop
                   // ends at index 2.
                   if (isVideoDevice) break
                   val iInter : UsbInterface? = device?.getInterface(index)
                    isVideoDevice = iInter?.getInterfaceClass() == 14
                }

                Logger.i(Pair.create("ExternalCameraReceiver", "onReceive"), "CAMERA", "usb device = $device")
                if (isVideoDevice) {
                    if (action == "android.hardware.usb.action.USB_DEVICE_ATTACHED") {
                        if (device != null) {
                            Logger.d(Pair.create("ExternalCameraReceiver", "onReceive"), "CAMERA","dispatch external camera attached")
                            // The event name and the wrapped device are dispatched so call code
                            // can react to a newly plugged camera.
                            CallManager.dispatch(ExternalCameraPlugEvents("external.camera.attached", STWExternalCamera(STWCamera.VIDEO_CAMERA_EXTERNAL,device)))
                        } else {
                            Logger.w(Pair.create("ExternalCameraReceiver", "onReceive"), "CAMERA", " empty usb device")
                        }
                    } else if (action == "android.hardware.usb.action.USB_DEVICE_DETACHED") {
                        if (device != null) {
                            Logger.d(Pair.create("ExternalCameraReceiver", "onReceive"), "CAMERA", " dispatch dettached camera")
                            // The detach event wraps the same kind of camera object, so listeners
                            // can match it against the device from the earlier attach event.
                            CallManager.dispatch(ExternalCameraPlugEvents("external.camera.detached",STWExternalCamera(STWCamera.VIDEO_CAMERA_EXTERNAL,device)))
                        } else {
                            Logger.w(Pair.create("ExternalCameraReceiver", "onReceive"), "CAMERA", "empty detached camera")
                        }
                    }

                } else {
                    Logger.w(Pair.create("ExternalCameraReceiver", "onReceive"), "CAMERA", "device does not support video")
                }
            } else {
                Logger.w(Pair.create("ExternalCameraReceiver", "onReceive"), "CAMERA", " wrong action is received $action")
            }
        }

    }
}
