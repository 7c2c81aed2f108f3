/*
 * Starts the video camera in the same order as CameraStartup, but registers CameraSetupTask and
 * builds its DispatchingAction with 16. run returns once the listener is registered on the
 * provider future, and later results come through the dispatcher. On failure it forwards the
 * kind-1 CameraListLoader items and then sends a MessageError with CAMERA_UNAVAILABLE.
 * CameraStartup reports START_FAILED in that case instead.
 */
package app.camera3

import androidx.camera.core.CameraSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.channelFlow
import androidx.core.content.ContextCompat
import android.content.Context
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import app.details.CameraState
import details.CameraStatus
import app.details.MessageError
import app.details.ValueError
import app.audio.DispatchingAction
import logging.AppLogger
import app.state4.StateConstants
import java.util.concurrent.ExecutorService

class VideoCameraStartup(
    private val collector: ProducerScope<*>,
    private val cameraManager: VideoCameraManager,
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val executor: ExecutorService,
    private val previewView: PreviewView,
    private val cameraSelector: CameraSelector,
    private val bindAllUseCases: Boolean
) {
    suspend fun run() {
        // This log line is outside the try, so it is written even when the steps below throw.
        AppLogger.i("CameraManager", "startCameraVideo  invoked")
        try {
            (collector as ProducerScope<Any?>).trySend(
                ValueError(
                    CameraState(CameraStatus.Initializing),
                    "Camera is initializing"
                )
            )
            // Gives the listener a path back to this flow's collector. The listener runs after run
            // has returned.
            val dispatcher = DispatchingAction(collector, 16)
            val cameraProviderFuture =
                ProcessCameraProvider.getInstance(context)
            // The listener is executed on the main thread, not on the IO dispatcher that
            // VideoCameraStarter runs this on.
            cameraProviderFuture.addListener(
                CameraSetupTask(
                    cameraManager,
                    cameraProviderFuture,
                    previewView,
                    cameraSelector,
                    executor,
                    lifecycleOwner,
                    dispatcher,
                    bindAllUseCases
                ), ContextCompat
                    .getMainExecutor(context)
            )
        } catch (e: Exception) {
            AppLogger.e("CameraManager", "startCameraVideo  Exception: ${e.message}")
            // collect suspends until the inner CameraListLoader block completes, so its forwarded
            // items come before the "Camera Unavailable" message.
            channelFlow<Any?> { CameraListLoader(cameraManager, 1).run(this) }
                .collect { (collector as ProducerScope<Any?>).trySend(it) }
            (collector as ProducerScope<Any?>).trySend(
                MessageError("Camera Unavailable", StateConstants.CAMERA_UNAVAILABLE)
            )
        }
    }
}
