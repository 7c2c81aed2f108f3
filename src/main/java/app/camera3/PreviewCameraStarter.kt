package app.camera3

import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import androidx.camera.core.CameraSelector
import kotlinx.coroutines.channels.ProducerScope
import android.content.Context
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.channels.awaitClose
import java.util.concurrent.ExecutorService

class PreviewCameraStarter(
    private val cameraManager: VideoCameraManager,
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val executor: ExecutorService,
    private val previewView: PreviewView,
    private val cameraSelector: CameraSelector,
    private val bindAllUseCases: Boolean
) {
    /**
     * Starts the camera inside the Dispatchers.IO context, then keeps collecting until closed.
     */
    suspend fun run(collector: ProducerScope<*>) {
        withContext(Dispatchers.IO) {
            CameraStartup(
                collector, cameraManager, context,
                lifecycleOwner, executor, previewView, cameraSelector, bindAllUseCases
            ).run()
        }
        // Runs only after the startup block returns: keeps the flow open until it is closed
        // (kotlinx awaitClose with its default empty block, the CloseCallback(0) R8 made of it).
        collector.awaitClose()
    }
}
