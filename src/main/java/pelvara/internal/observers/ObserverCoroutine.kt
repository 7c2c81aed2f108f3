/*
 * Connects the activity's view model state to its screen. Each suspend function reads one view
 * model flow as a read-only StateFlow and passes every value to a binding view or an activity
 * method. StateFlow collection never completes, so each function returns only when its coroutine
 * is cancelled. Each therefore needs its own coroutine; called one after another, the first would
 * block the rest. collectLatest cancels a handler still running when a newer value arrives. The
 * current value is delivered first, so the screen starts from the present state.
 */
package pelvara.internal.observers

import com.dormeren.smartms.lib.pelvara.internal.presentation.PelvaRaActivity
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import app.logging.AppLogger

// Each function collects one of the activity's view model flows until cancelled.
   internal suspend fun observeImageState(activity: PelvaRaActivity) {
      activity.viewModel.imageState.asStateFlow().collectLatest {
         activity.binding.previewView.handleImageState(it)
     }
}

 internal suspend fun observeTorchState(activity: PelvaRaActivity) {
    activity.viewModel.torchState.asStateFlow().collectLatest {
        activity.binding.setTorchState(it)
    }
}

 internal suspend fun observeRecordingState(activity: PelvaRaActivity) {
    activity.viewModel.recordingState.asStateFlow().collectLatest {
        activity.setRecordingState(it)
    }
}

 internal suspend fun observeCameraState(activity: PelvaRaActivity) {
    activity.viewModel.cameraState.asStateFlow().collectLatest {
        activity.initCameraSelect(it)
    }
}

 internal suspend fun observeSwitchCamera(activity: PelvaRaActivity) {
    activity.viewModel.switchCamera.asStateFlow().collectLatest {
        AppLogger.i("PelvaRaActivity", "initObservers switchCamera : $it")
        // Only 0 and 1 change the flash control: 0 hides it and 1 shows it. Any other value is
        // only logged.
        when (it) {
            0 ->
                activity.setFlashModeVisible(false)
            1 ->
                activity.setFlashModeVisible(true)
        }
    }
}

 internal suspend fun observeSwitchFlashMode(activity: PelvaRaActivity) {
    activity.viewModel.switchFlashMode.asStateFlow().collectLatest {
        AppLogger.i("PelvaRaActivity", "initObservers switchFlashMode : $it")
        // The mode value is passed through unchanged, together with the activity.
        activity.binding.flashModeView.updateFlashIcon(it, activity)
    }
}

 internal suspend fun observePreviewState(activity: PelvaRaActivity) {
    activity.viewModel.previewState.asStateFlow().collectLatest {
        activity.binding.showMediaCounter(it)
    }
}

 internal suspend fun observeTimestamp(activity: PelvaRaActivity) {
    activity.viewModel.timestamp.asStateFlow().collectLatest {
        activity.binding.updateMediaPpt(it)
    }
}
