/*
 * Stops the active recording held by a CameraRecordingManager and returns that manager's video
 * path. The path is returned even when closing throws, after the error is logged.
 */
package app.camera.control

import logging.AppLogger
import app.camera3.CameraRecordingManager
import app.camera3.VideoCameraManager

class RecordingStopper(
    val cameraRecordingManager: CameraRecordingManager,
    val cameraManager: VideoCameraManager
) {

    fun stopRecording(): String? {
        try {
            AppLogger.debug("CameraRecordingManager", "stopRecordingVideo stop recording video invoked")
            cameraRecordingManager.recording?.close()
            cameraRecordingManager.recording?.close()
            // Clearing the reference makes a later call see null and skip the close calls.
            cameraRecordingManager.recording = null
            return cameraRecordingManager.videoPath
        } catch (e: Exception) {
            AppLogger.error("CameraRecordingManager", "stopRecordingVideo Failed to stop recording video ${e.message}")
            return cameraRecordingManager.videoPath
        }
    }
}
