/*
 * Holds one VideoCameraManager reference in a read-only constructor property.
 */
package app.camera.control

import app.camera3.VideoCameraManager

class CameraManagerHolder(
    val cameraManager: VideoCameraManager
)
