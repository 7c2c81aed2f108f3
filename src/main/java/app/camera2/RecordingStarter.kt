/*
 * Begins capture for the mode fixed at construction. Mode 0 runs a CameraStarter on the cached
 * camera controller manager. Any other mode runs a RecordingLaunchContinuation built from the
 * channel state's recording manager and camera manager, using the controller's camera executor.
 * Each flow feeds a CameraStateUpdater, built with 0 for photo and 3 for video, and start suspends
 * until that flow completes.
 */
package app.camera2

import android.content.Context

import com.dormeren.smartms.lib.pelvara.api.exception.ConfigurationException

import kotlinx.coroutines.flow.collectLatest

import app.camera3.CameraStarter
import app.camera3.RecordingLaunchContinuation
import app.contacts4.CugSyncManager

internal class RecordingStarter(
    private val context: Context,
    private val cameraController: CameraViewModel,
    private val cameraMode: Int
) {

    suspend fun start() {
        val api = CugSyncManager.instance
            ?: throw ConfigurationException("Api not yet configured, try to configure it in the Application")

        if (cameraMode == 0) startPhotoMode(api)
        else startVideoMode(api)
    }

    private suspend fun startPhotoMode(api: CugSyncManager) {
        val controllerManager = api.getChannelCache().cameraControllerManager
        CameraStarter(controllerManager, context)
            .asFlow()
            .collectLatest(CameraStateUpdater(cameraController, 0))
    }

    private suspend fun startVideoMode(api: CugSyncManager) {
        // Inside this with block, recordingManager and cameraManager resolve against the channel
        // state.
        with(api.getChannelState()) {
            // This path takes cameraExecutor, while the preview starters take executor.
            val coroutineDispatcher = cameraController.cameraExecutor
            val currentState = recordingManager
            RecordingLaunchContinuation(
                managerHolder = currentState,
                context = context,
                coroutineDispatcher = coroutineDispatcher,
                recordingHandler = cameraManager
            ).asFlow().collectLatest(CameraStateUpdater(cameraController, 3))
        }
    }

}
