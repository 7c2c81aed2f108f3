/*
 * Starts the video preview and mirrors the photo path, but uses VideoCameraStarter. The camera
 * manager, executor, selector and facing go into a callback flow, and every emission is forwarded
 * to a new CameraStateUpdater built with 4.
 */
package app.camera2

import android.content.Context

import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner

import com.dormeren.smartms.lib.pelvara.api.exception.ConfigurationException

import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest

import app.camera3.VideoCameraStarter
import app.contacts4.CugSyncManager

internal class CameraVideoCoroutine(
    private val context: Context,
    private val previewView: PreviewView,
    private val lifecycleOwner: LifecycleOwner,
    private val cameraController: CameraViewModel,
) {

    suspend fun run() {
        // No camera work begins before CugSyncManager is configured; otherwise
        // ConfigurationException is thrown.
        val api = CugSyncManager.instance
            ?: throw ConfigurationException("Api not yet configured, try to configure it in the Application")

        val cameraManagerHolder = api.getChannelSettings()
        val coroutineDispatcher = cameraController.executor
        val cameraSelector = cameraController.cameraSelector
        val isFrontCamera = cameraController.isFrontCamera()

        // collectLatest drops an unfinished update when a newer value arrives.
        callbackFlow<Any?> { VideoCameraStarter(
            cameraManagerHolder.cameraManager, context, lifecycleOwner, coroutineDispatcher, previewView, cameraSelector, isFrontCamera
        ).run(this) }.collectLatest { CameraStateUpdater(cameraController, null, 4).invoke(it, null) }
    }

}
