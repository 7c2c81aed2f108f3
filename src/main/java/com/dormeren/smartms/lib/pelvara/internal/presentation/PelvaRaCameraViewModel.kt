package com.dormeren.smartms.lib.pelvara.internal.presentation

import app.contacts4.CugSyncManager
import android.annotation.SuppressLint
import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import logging.AppLogger

/**
 * The camera state of PelvaRaActivity over CameraX: the photo (preview + image capture) and video
 * (preview + recorder) sessions bound to the activity's lifecycle, and the flows the screen's
 * widgets follow: the flash mode FlashModeView shows (ImageCapture.FLASH_MODE_*), whether the
 * camera has a flash unit, whether the top controls are shown (hidden while a video is
 * recorded), the camera being ready (ZoomControlView is set up then), the current zoom ratio, the
 * recording duration and the rotation of the camera switch icon.
 */
class PelvaRaCameraViewModel : ViewModel() {

    val flashMode = MutableStateFlow(ImageCapture.FLASH_MODE_OFF)
    val hasFlashUnit = MutableStateFlow(false)
    val controlsVisible = MutableStateFlow(true)
    val cameraReady = MutableStateFlow(false)
    val zoomChanged = MutableStateFlow(1f)
    val videoDuration = MutableStateFlow("")
    val videoStatus = MutableStateFlow("")
    val cameraSwitchRotation = MutableStateFlow(0f)

    /** The smallest zoom ratio of the bound camera (1 until a camera is bound). */
    var minZoomRatio: Float = 1f

    var lensFacing: Int = CameraSelector.LENS_FACING_BACK

    private var cameraExecutor: ExecutorService? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var camera: Camera? = null
    private var imageCapture: ImageCapture? = null
    private var videoCapture: VideoCapture<Recorder>? = null
    private var recording: Recording? = null
        set(value) {
            field = value
            // The configured camera API (CameraConfig.configure) holds the active recording too:
            // PelvaRaActivity.onPause stops the video only while it holds one.
            CugSyncManager.instance?.getChannelState()?.cameraRecordingManager?.recording = value
        }

    /** Whether a video is being recorded. */
    val isRecording: Boolean
        get() = recording != null

    /** The executor the capture callbacks run on; created once, shut down by stopCamera. */
    fun initCameraExecutor() {
        if (cameraExecutor == null || cameraExecutor!!.isShutdown) {
            cameraExecutor = Executors.newSingleThreadExecutor()
        }
    }

    fun startCameraPhoto(context: Context, previewView: PreviewView, lifecycleOwner: LifecycleOwner) {
        startCamera(context, previewView, lifecycleOwner, false)
    }

    fun startVideoCamera(context: Context, previewView: PreviewView, lifecycleOwner: LifecycleOwner) {
        startCamera(context, previewView, lifecycleOwner, true)
    }

    private fun startCamera(context: Context, previewView: PreviewView, lifecycleOwner: LifecycleOwner, video: Boolean) {
        cameraReady.value = false
        val providerFuture = ProcessCameraProvider.getInstance(context)
        providerFuture.addListener({
            try {
                val provider = providerFuture.get()
                cameraProvider = provider
                val preview = Preview.Builder().build()
                preview.surfaceProvider = previewView.surfaceProvider
                val selector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
                provider.unbindAll()
                val boundCamera = if (video) {
                    val recorder = Recorder.Builder()
                        .setQualitySelector(QualitySelector.from(Quality.HD))
                        .build()
                    val capture = VideoCapture.withOutput(recorder)
                    videoCapture = capture
                    imageCapture = null
                    provider.bindToLifecycle(lifecycleOwner, selector, preview, capture)
                } else {
                    val capture = ImageCapture.Builder().setFlashMode(flashMode.value).build()
                    imageCapture = capture
                    videoCapture = null
                    provider.bindToLifecycle(lifecycleOwner, selector, preview, capture)
                }
                camera = boundCamera
                hasFlashUnit.value = !video && boundCamera.cameraInfo.hasFlashUnit()
                val zoomState = boundCamera.cameraInfo.zoomState.value
                maxZoomRatio = zoomState?.maxZoomRatio ?: 1f
                minZoomRatio = zoomState?.minZoomRatio ?: 1f
                zoomChanged.value = zoomState?.zoomRatio ?: 1f
                cameraReady.value = true
            } catch (e: Exception) {
                AppLogger.e("PelvaRaActivity", "startCamera failed : " + e.message)
            }
        }, ContextCompat.getMainExecutor(context))
    }

    /** Sets the zoom ratio, kept within the bound camera's range. */
    fun setZoom(ratio: Float) {
        val boundCamera = camera ?: return
        val zoom = ratio.coerceIn(minZoomRatio, maxZoomRatio)
        boundCamera.cameraControl.setZoomRatio(zoom)
        zoomChanged.value = zoom
    }

    /** Next flash mode in the order off, auto, on, applied to the photo capture. */
    fun changeFlashMode() {
        val next = when (flashMode.value) {
            ImageCapture.FLASH_MODE_OFF -> ImageCapture.FLASH_MODE_AUTO
            ImageCapture.FLASH_MODE_AUTO -> ImageCapture.FLASH_MODE_ON
            else -> ImageCapture.FLASH_MODE_OFF
        }
        imageCapture?.flashMode = next
        flashMode.value = next
    }

    /** Switches between the back and front camera; the switch icon turns half a turn. */
    fun switchLensFacing() {
        lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK) {
            CameraSelector.LENS_FACING_FRONT
        } else {
            CameraSelector.LENS_FACING_BACK
        }
        cameraSwitchRotation.value = (cameraSwitchRotation.value + 180f) % 360f
    }

    /** Takes a photo into [file]; [onSaved] gets its path on the main thread, [onError] the failure. */
    fun takePhoto(context: Context, file: File, onSaved: (String) -> Unit, onError: (String?) -> Unit) {
        val capture = imageCapture ?: return
        val executor = cameraExecutor ?: return
        val options = ImageCapture.OutputFileOptions.Builder(file).build()
        val mainExecutor = ContextCompat.getMainExecutor(context)
        capture.takePicture(options, executor, object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                mainExecutor.execute { onSaved(file.path) }
            }

            override fun onError(exception: ImageCaptureException) {
                AppLogger.e("PelvaRaActivity", "takePhoto error : " + exception.message)
                mainExecutor.execute { onError(exception.message) }
            }
        })
    }

    /**
     * Starts recording into [file] (with sound, at most [maxFileSize] bytes when positive); the
     * top controls are hidden and the duration follows the recording. [onFinalized] gets the
     * file path once the recording is closed without error.
     */
    @SuppressLint("MissingPermission")
    fun startRecordingVideo(context: Context, file: File, maxFileSize: Long, onFinalized: (String) -> Unit) {
        val capture = videoCapture ?: return
        if (recording != null) return
        val optionsBuilder = FileOutputOptions.Builder(file)
        if (maxFileSize > 0) {
            optionsBuilder.setFileSizeLimit(maxFileSize)
        }
        controlsVisible.value = false
        recording = capture.output.prepareRecording(context, optionsBuilder.build())
            .withAudioEnabled()
            .start(ContextCompat.getMainExecutor(context)) { event ->
                when (event) {
                    is VideoRecordEvent.Status -> {
                        val seconds = TimeUnit.NANOSECONDS.toSeconds(event.recordingStats.recordedDurationNanos)
                        videoDuration.value = String.format("%02d:%02d", seconds / 60, seconds % 60)
                    }
                    is VideoRecordEvent.Finalize -> {
                        recording = null
                        controlsVisible.value = true
                        if (!event.hasError()) {
                            onFinalized(file.path)
                        } else {
                            AppLogger.e("PelvaRaActivity", "recording error : " + event.error)
                        }
                    }
                }
            }
    }

    fun stopRecordingVideo() {
        recording?.stop()
        recording = null
        controlsVisible.value = true
    }

    /** Stops any recording, unbinds the camera and ends the capture executor. */
    fun stopCamera() {
        stopRecordingVideo()
        cameraProvider?.unbindAll()
        camera = null
        cameraReady.value = false
        cameraExecutor?.shutdown()
        cameraExecutor = null
    }

    companion object {
        /** The largest zoom ratio of the last bound camera (1 until a camera is bound). */
        @JvmStatic
        var maxZoomRatio: Float = 1f
            private set
    }
}
