/*
 * Starts the image-capture camera setup in two stages: it first blocks on the camera provider
 * future and stores the provider on the manager, then requests an ExtensionsManager for that
 * provider. It builds an image-mode CameraSetupTask and registers it as a listener on the
 * extensions future, so the binding work runs on the main thread only after that future completes.
 * A failure in the first stage is logged and answered by running CameraListLoader on a coroutine,
 * with its ValueError results sent to the callback.
 */
package app.camera3

import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import androidx.camera.core.CameraSelector
import android.content.Context
import androidx.camera.extensions.ExtensionsManager
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.google.common.util.concurrent.ListenableFuture
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import app.details.ValueError
import logging.AppLogger
import java.util.concurrent.ExecutorService

class CameraStarter2(
    private val manager: VideoCameraManager,
    private val cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,
    private val context: Context,
    private val viewFinder: PreviewView,
    private val cameraSelector: CameraSelector,
    private val cameraExecutor: ExecutorService,
    private val lifecycleOwner: LifecycleOwner,
    private val callback: (ValueError) -> Unit,
    private val useVideo: Boolean
) : Runnable {

    override fun run() {
        try {
            // Storing the provider here is what lets the image-mode CameraSetupTask use
            // manager.cameraProvider, which it never assigns itself.
            manager.cameraProvider = cameraProviderFuture.get() as ProcessCameraProvider
            val extensionsManagerFuture = ExtensionsManager.getInstanceAsync(context, manager.cameraProvider)
            val setupTask = CameraSetupTask(
                manager = manager, viewFinder = viewFinder, cameraSelector = cameraSelector,
                cameraExecutor = cameraExecutor, extensionsManagerFuture = extensionsManagerFuture,
                lifecycleOwner = lifecycleOwner, callback = callback,
                useVideo = useVideo
            )
            // Continue the setup on the main thread once the extensions manager is ready
            extensionsManagerFuture.addListener(setupTask, ContextCompat.getMainExecutor(context))
        } catch (e: Exception) {
            AppLogger.error("CameraManager", "startCamera  Exception : " + e.message)
            // Launched in GlobalScope, so the loader runs asynchronously and this run returns
            // without waiting for it.
            GlobalScope.launch { channelFlow<Any?> { CameraListLoader(manager, 1).run(this) }.collect { if (it is ValueError) callback(it) } }
        }
    }
}
