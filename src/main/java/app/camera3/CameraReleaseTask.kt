package app.camera3

import app.details.CameraState
import app.details.MessageError
import app.details.ValueError
import app.state4.StateConstants
import details.CameraStatus
import kotlinx.coroutines.channels.ProducerScope
import logging.AppLogger

/**
 * Releases the camera after a failed start (CameraListLoader's non-zero kind; the releaseCamera
 * block of the R8-merged app.async.tasks.ContinuationWorker, whose (cameraManager, collector)
 * shape CameraListLoader calls): unbinds every use case from the camera provider, shuts the
 * camera executor down and reports the Stopped status. A failure in either step is sent as a
 * release error instead of the stopped status.
 */
class CameraReleaseTask(
    private val cameraManager: VideoCameraManager,
    private val collector: ProducerScope<*>
) {
    @Suppress("UNCHECKED_CAST")
    suspend fun run() {
        val producer = collector as ProducerScope<Any?>
        try {
            // The provider is released before the executor is shut down.
            cameraManager.cameraProvider.unbindAll()
            cameraManager.executor?.shutdown()
            producer.send(ValueError(CameraState(CameraStatus.Stopped), "Camera is stopped"))
        } catch (e: Exception) {
            AppLogger.e("CameraManager", "releaseCamera  Exception : " + e.message)
            producer.send(MessageError(e.message.toString(), StateConstants.RELEASE_FAILED))
        }
    }
}
