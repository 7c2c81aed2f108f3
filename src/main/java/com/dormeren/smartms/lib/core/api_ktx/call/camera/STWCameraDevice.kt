/*
 * Camera2 camera whose characteristics are fetched at construction, passing the id as a string.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.camera

import android.hardware.camera2.CameraCharacteristics
import app.voip2.CallManager

class STWCameraDevice(cameraId: Int) : STWCamera(cameraId) {
    var cameraCharacteristics: CameraCharacteristics? = CallManager.cameraManager.getCameraCharacteristics(cameraId.toString())
}
