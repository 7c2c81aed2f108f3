/*
 * Holds the VideoCameraManager from which CameraCharacteristicsLoader reads the current camera.
 */
package app.camera3

import androidx.camera.core.ImageCapture
import app.details.MessageError
import app.audio.DispatchingAction
import logging.AppLogger
import app.state4.StateConstants
import java.util.concurrent.Executors

class PhotoCapturer(val cameraManager: VideoCameraManager) {
}
