package app.camera3

import config.MediaSettings
import androidx.camera.core.ImageCapture
import app.details.MessageError
import app.audio.DispatchingAction
import library.version.GeolocAutoRefreshPositionHelper
import logging.AppLogger
import app.state4.StateConstants
import utils.ConcatUtils
import java.util.concurrent.Executors

class PhotoCapturer(val cameraManager: VideoCameraManager) {
    companion object {
        @JvmStatic
        fun takePicture(
            controller: PhotoCapturer,
            dispatchingAction: DispatchingAction
        ) {
            try {
                // Obtained before the file is built, so a missing capture use case goes to the
                // error path.
                val imageCapture = controller.cameraManager.imageCapture
                // If no file can be built, no capture is started and no error is reported.
                ConcatUtils.buildFile(
                    MediaSettings.getInstance().rootPath,
                    MediaSettings.getInstance().folderName,
                    MediaSettings.getInstance().fileSuffix
                )?.let { ImageCapture.OutputFileOptions.Builder(it).build() }?.let { options ->
                    imageCapture.takePicture(
                        options,
                        Executors.newCachedThreadPool(),
                        GeolocAutoRefreshPositionHelper(dispatchingAction, 23)
                    )
                }
            } catch (e: Exception) {
                // Only failures thrown while starting the capture land here; later ones go to the
                // callback.
                AppLogger.e(
                    "CameraControllerManager",
                    "takePic onError : Photo capture failed exception :" + e.message
                )
                // The message may be the text "null" when the exception has none.
                dispatchingAction.invoke(
                    MessageError(
                        e.message.toString(), StateConstants.CAPTURE_FAILED
                    )
                )
            }
        }
    }
}
