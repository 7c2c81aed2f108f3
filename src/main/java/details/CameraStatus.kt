package details

import app.details.CameraKind

/**
 * The camera's lifecycle status reported through app.details.CameraState (the startup flows of
 * app.camera3 report Initializing before the camera is set up).
 */
enum class CameraStatus : CameraKind {
    Initializing,

    /** The camera was released (after a failed start); CameraReleaseTask reports it. */
    Stopped
}
