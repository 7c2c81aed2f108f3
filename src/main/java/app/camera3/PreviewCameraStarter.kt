package app.camera3

import Cn.E_2
import Cn.N
import D.r_2
import En.v_2
import android.content.Context
import androidx.camera.view.PreviewView
import androidx.lifecycle.L_2
import app.di.PreferenceStore
import java.util.concurrent.ExecutorService

class PreviewCameraStarter(
    private val cameraManager: VideoCameraManager,
    private val context: Context,
    private val lifecycleOwner: L_2,
    private val executor: ExecutorService,
    private val previewView: PreviewView,
    private val cameraSelector: r_2,
    private val bindAllUseCases: Boolean
) {
    /**
     * Starts the camera inside the N.b context, then keeps collecting until closed.
     */
    suspend fun run(collector: v_2) {
        E_2.F(N.b) {
            CameraStartup(
                collector, cameraManager, context,
                lifecycleOwner, executor, previewView, cameraSelector, bindAllUseCases
            ).run()
        }
        // Runs only after the startup block returns.
        PreferenceStore.collectWith(collector, CloseCallback(0))
    }
}
