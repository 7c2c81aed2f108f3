/*
 * Runs VideoCameraStartup on Dispatchers.IO with the caller's collector. It then suspends until
 * the collector's channel is closed or the coroutine is cancelled. This keeps the flow open for
 * results that the provider listener sends after startup has returned.
 */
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

class VideoCameraStarter(
    private val cameraManager: VideoCameraManager,
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val executor: ExecutorService,
    private val previewView: PreviewView,
    private val cameraSelector: CameraSelector,
    private val bindAllUseCases: Boolean
) {
    /**
     * Same order as the photo starter: start inside the Dispatchers.IO context, then collect.
     */
    suspend fun run(collector: ProducerScope<*>) {
        withContext(Dispatchers.IO) {
            VideoCameraStartup(
                collector, cameraManager, context,
                lifecycleOwner, executor, previewView, cameraSelector, bindAllUseCases
            ).run()
        }
        // If this call were missing, the producer block would end when startup returned and its
        // channel would close before the main-thread listener could send anything.
        collector.awaitClose()
    }
}
