package app.camera3

import androidx.camera.video.Recording

/**
 * The video recording of the camera screen: the active CameraX recording (set by startRecording,
 * closed when stopped or when the capture ends with an error) and the path of the last finalized
 * video.
 */
class CameraRecordingManager {
    var recording: Recording? = null
    var videoPath: String? = null
}
