/*
 * Picks its work by kind. Kind 0 sends the profile resolutions for the current camera's Camera2
 * id, or a MessageError with OUTPUT_SIZE_FAILED if any step throws. Every other kind hands the
 * same collector to CameraReleaseTask.
 */
package app.camera3

import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import androidx.camera.camera2.interop.Camera2CameraInfo
import kotlinx.coroutines.channels.ProducerScope
import app.details.MessageError
import app.details.ValueError
import logging.AppLogger
import app.state4.StateConstants
import android.util.Size

/**
 * Kind 0 loads profile resolutions here; any other kind runs the worker inside the Dispatchers.IO context.
 */
class CameraListLoader(private val cameraManager: VideoCameraManager, private val kind: Int) {
    suspend fun run(collector: ProducerScope<*>) {
        if (kind == 0) {
            try {
                // Starts empty and is passed into getProfileResolutions, but only that method's
                // return value is sent.
                var outputSizesList = ArrayList<Size>()
                val cameraId: String = Camera2CameraInfo.from(cameraManager.camera.cameraInfo).cameraId
                var cameraProfilesResolution =
                    VideoCameraManager.getProfileResolutions(cameraId, outputSizesList)
                (collector as ProducerScope<Any?>).trySend(
                    ValueError(cameraProfilesResolution, "available output size")
                )
            } catch (e: Exception) {
                AppLogger.e("CameraManager", "exception = ${e.message}")
                (collector as ProducerScope<Any?>).trySend(
                    MessageError("OutputSizeFailed", StateConstants.OUTPUT_SIZE_FAILED)
                )
            }
        } else {
            // Only this branch moves to Dispatchers.IO, so kind 0 runs on the caller's dispatcher.
            // CameraStartup and VideoCameraStartup both call this with kind 1 when their setup
            // fails.
            withContext(Dispatchers.IO) { CameraReleaseTask(cameraManager, collector).run() }
        }
    }
}
