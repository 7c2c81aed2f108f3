/*
 * Looks up the SurfaceTexture output sizes that the controller's current camera supports and sends
 * them to the collector as a ValueError labelled "available output size". The CameraX camera is
 * first mapped to its Camera2 id, which is the key for the platform CameraManager lookup. Any
 * exception is logged and becomes a MessageError with OUTPUT_SIZE_FAILED. Both results use
 * trySend, so run never suspends on the channel.
 */
package app.camera3

import androidx.camera.camera2.interop.Camera2CameraInfo
import kotlinx.coroutines.channels.ProducerScope
import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import app.details.MessageError
import app.details.ValueError
import logging.AppLogger
import app.state4.StateConstants
import app.di.PreferenceStore

class CameraCharacteristicsLoader(
    private val controller: PhotoCapturer,
    private val collector: ProducerScope<*>,
    private val context: Context
) {
    suspend fun run() {
        try {
            AppLogger.i("CameraControllerManager", "getCameraCharacteristics invoked")
            controller.cameraManager.camera.let { camera ->
                val cameraId: String = Camera2CameraInfo.from(camera.cameraInfo).cameraId
                val cameraCharacteristics = context.getSystemService(
                    Context.CAMERA_SERVICE
                ) as CameraManager
                // The safe calls mean a missing stream configuration map gives null here rather
                // than an exception, and that null is passed to PreferenceStore.toSizeList
                // unchanged.
                var supportedResolutions = cameraCharacteristics.getCameraCharacteristics(cameraId).get(
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP
                )?.getOutputSizes(SurfaceTexture::class.java)
                (collector as ProducerScope<Any?>).trySend(
                    ValueError(
                        PreferenceStore.toSizeList(supportedResolutions).toList(),
                        "available output size"
                    )
                )
            }
        } catch (e: Exception) {
            AppLogger.e("CameraControllerManager", "getCameraCharacteristics Exception ${e.message}")
            (collector as ProducerScope<Any?>).trySend(
                MessageError(
                    "OutputSizeFailed",
                    StateConstants.OUTPUT_SIZE_FAILED
                )
            )
        }
    }
}
