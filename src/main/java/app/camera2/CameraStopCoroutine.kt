/*
 * Stops the camera along one of three paths chosen by mode, and each path collects its flow into a
 * CameraStateUpdater. Mode 0 loads the camera list with 0 into an updater built with 1, and mode 1
 * loads it with 1 into an updater built with 5. Any other mode runs ContinuationWorker(25) on the
 * cached controller manager into an updater built with 6.
 */
package app.camera2

import app.camera3.CameraListLoader
import app.async.tasks.ContinuationWorker
import app.contacts4.CugSyncManager

import com.dormeren.smartms.lib.pelvara.api.exception.ConfigurationException

import kotlinx.coroutines.flow.collectLatest

internal class CameraStopCoroutine(
    private val cameraController: CameraViewModel
) {

    suspend fun run(cameraMode: Int) {
        val api = CugSyncManager.instance
            ?: throw ConfigurationException("Api not yet configured, try to configure it in the Application")

        // Every value other than 0 or 1, negatives included, falls through to stopVideoMode.
        if (cameraMode == 0) stopPhotoMode(api)
        else if (cameraMode == 1)
            startVideoModeStopPreviewCase(api = api)
        else stopVideoMode(api = api)
    }

    /**
     * Suspends until the camera list flow completes.
     */
    private suspend fun stopPhotoMode(api: CugSyncManager) {
        val cameraManagerHolder = api.getChannelSettings()
        CameraListLoader(cameraManagerHolder.cameraManager, 0)
            .asFlow()
            .collectLatest(CameraStateUpdater(cameraController, 1))
    }

    private suspend fun startVideoModeStopPreviewCase(api: CugSyncManager) {
        val cameraManagerHolder = api.getChannelSettings()
        CameraListLoader(cameraManagerHolder.cameraManager, 1)
            .asFlow()
            .collectLatest(CameraStateUpdater(cameraController, 5))
    }

    private suspend fun stopVideoMode(api: CugSyncManager) {
        ContinuationWorker(25, api.getChannelCache().cameraControllerManager)
            .asFlow()
            .collectLatest(CameraStateUpdater(cameraController, 6))
    }

}
