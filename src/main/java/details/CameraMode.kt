package details

import app.details.CameraKind

/**
 * The capture mode reported through app.details.CameraState once the use cases are bound
 * (app.camera3.CameraSetupTask: VideoCapture for the video setup, ImageCapture for the photo
 * setup).
 */
enum class CameraMode : CameraKind {
    ImageCapture,
    VideoCapture
}
