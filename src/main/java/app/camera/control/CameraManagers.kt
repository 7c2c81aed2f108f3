/*
 * Pairs a VideoCameraManager with a PhotoCapturer as two read-only properties.
 */
package app.camera.control

import app.camera3.PhotoCapturer
import app.camera3.VideoCameraManager

class CameraManagers(
    val cameraManager: VideoCameraManager,
    val cameraControllerManager: PhotoCapturer
);
