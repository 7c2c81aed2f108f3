/*
 * Starts the photo camera. It reports an Initializing CameraState, then registers CameraStarter2
 * as a listener on the ProcessCameraProvider future. run returns as soon as the listener is
 * registered. Binding happens later, when the future completes, and its results reach the
 * collector through the DispatchingAction wrapper. If any step throws first, the kind-1
 * CameraListLoader runs as a nested flow, its items are forwarded, and then a MessageError with
 * START_FAILED is sent.
 */
package app.camera3

import androidx.camera.core.CameraSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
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

class CameraStartup(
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
        try {
            AppLogger.i("CameraManager", "startCamera  invoked")
            (collector as ProducerScope<Any?>).trySend(
                ValueError(
                    CameraState(CameraStatus.Initializing),
                    "Camera is initializing"
                )
            )
            // 15 is passed unchanged; VideoCameraStartup builds the same wrapper with 16.
            val dispatcher = DispatchingAction(collector, 15)
            val cameraProviderFuture =
                ProcessCameraProvider.getInstance(context)
            // The listener runs on the main thread through ContextCompat.getMainExecutor, even
            // though PreviewCameraStarter calls run on Dispatchers.IO.
            cameraProviderFuture.addListener(
                CameraStarter2(cameraManager, cameraProviderFuture, context, previewView, cameraSelector, executor, lifecycleOwner, dispatcher, bindAllUseCases), ContextCompat.getMainExecutor(context)
            )
        } catch (e: Exception) {
            AppLogger.e("CameraManager", "startCamera  Exception : ${e.message}")
            // collect suspends until the inner block finishes, so every forwarded item reaches the
            // collector before the START_FAILED message.
            channelFlow<Any?> { CameraListLoader(cameraManager, 1).run(this) }
                .onEach { (collector as ProducerScope<Any?>).trySend(it) }
                .collect()
            (collector as ProducerScope<Any?>).trySend(
                MessageError(e.message.toString(), StateConstants.START_FAILED)
            )
        }
    }
}
