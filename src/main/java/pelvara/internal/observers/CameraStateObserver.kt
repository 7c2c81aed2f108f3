/*
 * Turns the SwResult states from the camera use cases (start camera, take photo, record video,
 * list photo and video output sizes) into actions on the owning PelvaRaActivity. Each public
 * method branches on Error, Loading, Init and Success. Loading and Init only log, and Error logs
 * and in most cases shows a toast. Success unwraps the value and drives the activity, its
 * viewModel and its binding: zoom and resolution setup, the preview screen, and the quality
 * picker. Some branches reset the result or event afterwards so the same value is not handled
 * twice.
 */
package pelvara.internal.observers

import android.widget.Toast
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.pelvara.internal.presentation.SWPreviewActivity
import com.dormeren.smartms.lib.pelvara.internal.presentation.PelvaRaActivity
import domain.SwConstant
import domain.SwResult
import domain.SwUseCase
import logger.SwCameraLogger
import model.SwSize
import widget.SwQualityComboBoxAdapter

/**
 * All work goes through the given activity, its viewModel and its binding; the class keeps no
 * other state of its own.
 */
class CameraStateObserver(private val activity: PelvaRaActivity) {

    /**
     * A failed camera start is treated as fatal: the user sees a toast and the screen is closed.
     * Only Success goes on to manageCameraState.
     */
    fun onStartCameraResult(state: SwResult<out SwUseCase.StartCamera.Result>) {
        when (state) {
            is SwResult.Error -> {
                val errorMessage = state.error
                SwCameraLogger.et(
                    TAG,
                    "initObservers startCameraResult errorType : ${state.errorType} error message: $errorMessage "
                )
                Toast.makeText(activity, activity.resources.getString(R.string.camera_error_message), Toast.LENGTH_SHORT).show()
                // Finishing here stops any further camera UI setup after a failed start; the other
                // error branches keep the activity open.
                activity.finish()
            }

            is SwResult.Loading -> {
                SwCameraLogger.it(TAG, "initObservers startCameraResult Loading")
            }

            is SwResult.Init -> {
                SwCameraLogger.it(TAG, "initObservers startCameraResult Init")
            }

            is SwResult.Success -> {
                SwCameraLogger.it(TAG, "initObservers startCameraResult Success : ${state.value}")
                manageCameraState(state.value)
            }

        }
    }

    /**
     * Only IMAGE_CAPTURE and VIDEO_CAPTURE change the UI. Both set up the zoom control, and only
     * image capture also applies a resolution. The ERROR state here only logs, with no toast and
     * no finish, unlike an Error result in onStartCameraResult.
     */
    private fun manageCameraState(result: SwUseCase.StartCamera.Result) {
        when (result.cameraState) {
            SwConstant.CameraState.INITIALIZING -> {
                SwCameraLogger.ot(TAG, "manageCameraState Camera is initializing")
            }

            SwConstant.CameraState.STARTED -> {
                SwCameraLogger.ot(TAG, "manageCameraState Camera is started")
            }

            SwConstant.CameraState.ERROR -> {
                SwCameraLogger.et(TAG, "manageCameraState error when start camera")
            }

            SwConstant.CameraState.IMAGE_CAPTURE -> {
                SwCameraLogger.ot(TAG, "manageCameraState Camera type is image capture")
                activity.setupZoomControl()
                setResolutionCamera()
            }

            SwConstant.CameraState.VIDEO_CAPTURE -> {
                SwCameraLogger.ot(TAG, "manageCameraState Camera type is video capture")
                activity.setupZoomControl()
            }

            SwConstant.CameraState.STOPPED -> {
                SwCameraLogger.ot(TAG, "manageCameraState Camera is stopped")
            }
        }
    }

    /**
     * Set resolution for camera
     */
    private fun setResolutionCamera() {
        val viewModel = activity.viewModel
        // The resolution is chosen by the viewModel; this method only hands it the application
        // context, the activity and the viewfinder view it needs.
        viewModel.setCameraResolution(
            activity.applicationContext,
            activity,
            activity.binding.viewFinder,
        )
        // This only asks the runtime for a collection, and the runtime is free to ignore it.
        System.gc()
    }

    /**
     * A photo failure shows a toast but, unlike a failed camera start, leaves the activity running
     * so the user can try again.
     */
    fun onTakePhotoState(result: SwResult<out SwUseCase.TakePhoto.Result>) {
        when (result) {
            is SwResult.Error -> {
                SwCameraLogger.et(
                    TAG,
                    "takePhoto Error ==> ${result.error}"
                )
                Toast.makeText(
                    activity,
                    activity.resources.getString(R.string.camera_error_message),
                    Toast.LENGTH_SHORT
                ).show()
            }

            is SwResult.Loading -> {
                SwCameraLogger.it(TAG, "takePhoto loading")
            }

            is SwResult.Init -> {
                SwCameraLogger.it(TAG, "takePhoto Init")
            }

            is SwResult.Success -> {
                // On success a sound is played and the captured file is opened in the preview
                // screen.
                activity.photoController.playSound(0)
                activity.openPreviewDialog(SWPreviewActivity(), result.value.photoPath)
                // The result is set back to Init after it is handled. If the last value is
                // delivered again, it then reaches the Init branch, which only logs, instead of
                // reopening the preview.
                activity.viewModel.takePhotoResultLiveData.value = SwResult.Init()
                SwCameraLogger.ot(
                    TAG,
                    "takePhoto Success filePath ${result.value.photoPath}"
                )
            }
        }
    }

    /**
     * For every Success, the record state and the timer are reset before dispatching on
     * recordingState, whatever that state is, including STARTED.
     */
    fun onRecordingVideoState(action: SwResult<out SwUseCase.RecordVideo.Result>) {
        when (action) {
            is SwResult.Error -> {
                SwCameraLogger.et(
                    TAG,
                    "RecordingVideo Error ==> ${action.error}"
                )
                Toast.makeText(
                    activity,
                    activity.resources.getString(R.string.camera_error_message),
                    Toast.LENGTH_SHORT
                ).show()
            }

            is SwResult.Loading -> {
                SwCameraLogger.ot(TAG, "RecordingVideo loading")
            }

            is SwResult.Init -> {
                SwCameraLogger.it(TAG, "RecordingVideo Init")
            }

            is SwResult.Success -> {
                SwCameraLogger.it(
                    TAG,
                    "RecordingVideo Success filePath ${action.value.filePath}"
                )
                activity.viewModel.resetRecordVideoState()
                activity.viewModel.resetTimer()
                manageRecordingVideoState(
                    action.value.recordingState,
                    action.value.filePath
                )
            }
        }
    }

    /**
     * filePath may be null. STARTED uses it only when it is present, while FINALIZING passes it to
     * the preview unchanged.
     */
    private fun manageRecordingVideoState(
        recordingState: SwConstant.RecordingState,
        filePath: String?
    ) {
        when (recordingState) {
            SwConstant.RecordingState.ERROR -> {
                SwCameraLogger.et(TAG, "manageRecordingVideoState An error occurred during recording")
                // ERROR and FINALIZING both stop the file-size watch that STARTED begins, and only
                // ERROR also removes the recorded file.
                activity.viewModel.stopFileSizeObserver()
                activity.viewModel.deleteRecordedVideo()
            }

            SwConstant.RecordingState.FINALIZING -> {
                SwCameraLogger.ot(TAG, "manageRecordingVideoState Recording is being finalized path $filePath")
                activity.viewModel.stopFileSizeObserver()
                activity.openPreviewDialog(SWPreviewActivity(), filePath)
            }

            SwConstant.RecordingState.STARTED -> {
                SwCameraLogger.ot(TAG, "manageRecordingVideoState Recording has started")
                // When there is no path, no file-size watch is started.
                if (filePath != null) {
                    activity.viewModel.startObserveFileSize(filePath)
                }
            }
        }
    }

    /**
     * The whole state is logged first, so every branch also leaves a summary line.
     */
    fun onAvailableOutputSizes(state: SwResult<List<SwSize>>) {
        SwCameraLogger.it(
            TAG,
            "initObservers availableOutputSizes : $state"
        )
        when (state) {
            is SwResult.Error -> {
                val errorMessage = state.error
                SwCameraLogger.et(
                    TAG,
                    "initObservers availableOutputSizes errorType : ${state.errorType} error message: $errorMessage "
                )
            }

            is SwResult.Loading -> {
                SwCameraLogger.it(TAG, "initObservers Loading")
            }

            is SwResult.Init -> {
                SwCameraLogger.it(TAG, "initObservers Init")

            }

            is SwResult.Success -> {
                SwCameraLogger.it(
                    TAG,
                    "initObservers availableOutputSizes Success : ${state.value}"
                )
                // The change event is reset before the picker is built, so the same size list does
                // not open the picker a second time.
                activity.viewModel.resetAvailableOutputSizesChangeEvent()
                val listResolutions = state.value

                // The picked position is used directly. For example, picking position 2 sets the
                // label text to "2" and calls applyZoomRatio(2).
                val listener = { position: Int ->
                    activity.binding.flashControl.tvSelectedZoom.text = position.toString()
                    activity.applyZoomRatio(position)
                }

                // Index of the resolution currently in use, or -1 when it is not in the list
                val currentResolutionIndex = activity.viewModel.setDefaultResolution(listResolutions)

                // The adapter gets the current index, which may be -1, together with the full list
                // and the listener, and show() displays it right away.
                val adapter = SwQualityComboBoxAdapter(
                    activity,
                    currentResolutionIndex,
                    listResolutions,
                    listener
                )
                adapter.show()
            }
        }
    }

    /**
     * This follows the same flow as onAvailableOutputSizes, but for video. It resets a different
     * event and uses setDefaultQuality to pick the current index.
     */
    fun onAvailableOutputSizesVideo(state: SwResult<List<SwSize>>) {
        SwCameraLogger.it(
            TAG,
            "initObservers availableOutputSizesVideo : $state"
        )
        when (state) {
            is SwResult.Error -> {
                val errorMessage = state.error
                SwCameraLogger.et(
                    TAG,
                    "initObservers availableOutputSizesVideo errorType : ${state.errorType} error message: $errorMessage "
                )
            }

            is SwResult.Loading -> {
                SwCameraLogger.it(TAG, "initObservers Loading")
            }

            is SwResult.Init -> {
                SwCameraLogger.it(TAG, "initObservers Init")

            }

            is SwResult.Success -> {
                SwCameraLogger.it(
                    TAG,
                    "initObservers availableOutputSizesVideo Success : ${state.value}"
                )
                // As with the photo sizes, the event is reset first so the same list is not shown
                // again.
                activity.viewModel.resetAvailableOutputSizesVideo()
                val listResolutions = state.value

                // This is the same mapping as for photo sizes: the picked position becomes both
                // the label text and the zoom ratio argument.
                val listener = { position: Int ->
                    activity.binding.flashControl.tvSelectedZoom.text = position.toString()
                    activity.applyZoomRatio(position)
                }

                // Index of the quality currently in use, or -1 when it is not in the list
                val currentResolutionIndex = activity.viewModel.setDefaultQuality(listResolutions)

                val adapter = SwQualityComboBoxAdapter(
                    activity,
                    currentResolutionIndex,
                    listResolutions,
                    listener
                )
                adapter.show()
            }
        }
    }

    /**
     * TAG is shared by every log call in this class, so its entries appear under the activity's
     * tag.
     */
    private companion object {
        const val TAG = "PelvaRaActivity"
    }

}
