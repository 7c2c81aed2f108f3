/*
 * Configures CameraX use cases for a VideoCameraManager and binds them to a lifecycle, in one of
 * two modes chosen by which secondary constructor builds the task. Mode 0 gets the camera provider
 * from its future and binds a preview plus a recorder-backed video capture whose quality comes
 * from CameraConfig. Mode 1 gets an ExtensionsManager and binds preview, image capture and, when
 * supported, image analysis, using an AUTO extension selector when one is available. Both modes
 * store the use cases, camera, selector and executor on the shared manager, apply the torch flag,
 * reapply the current zoom ratio and report through the callback. Mode 1 reads
 * manager.cameraProvider without assigning it, so it must already be set, as CameraStarter2 does
 * before scheduling it.
 */
package app.camera3

import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.runBlocking
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.extensions.ExtensionMode
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.VideoCapture
import com.google.common.util.concurrent.ListenableFuture
import analysis.FrameAnalyzer
import androidx.camera.extensions.ExtensionsManager
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import app.contact.LambdaDispatcher
import app.camera4.CameraConfig
import details.CameraMode
import app.details.CameraState
import app.details.ValueError
import logging.AppLogger
import java.util.concurrent.ExecutorService

/**
 * The primary constructor is private, so mode and the type behind future always match: mode 0 only
 * ever gets a ProcessCameraProvider future and mode 1 an ExtensionsManager future, which is what
 * makes the casts in run succeed.
 */
class CameraSetupTask private constructor(
    // 0 binds preview and video capture, 1 binds preview and image capture with extensions
    private val mode: Int,
    private val manager: VideoCameraManager,
    // Camera provider future in video mode, extensions manager future in image mode
    private val future: ListenableFuture<*>,
    private val viewFinder: PreviewView,
    private val cameraSelector: CameraSelector,
    private val cameraExecutor: ExecutorService,
    private val lifecycleOwner: LifecycleOwner,
    private val callback: (ValueError) -> Unit,
    private val useVideo: Boolean
) : Runnable {

    /**
     * Builds a video-mode task (mode 0); the provider future is stored untyped and cast back in
     * run.
     */
    constructor(
        manager: VideoCameraManager,
        cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,
        viewFinder: PreviewView,
        cameraSelector: CameraSelector,
        cameraExecutor: ExecutorService,
        lifecycleOwner: LifecycleOwner,
        callback: (ValueError) -> Unit,
        useVideo: Boolean
    ) : this(
        0, manager, cameraProviderFuture, viewFinder, cameraSelector,
        cameraExecutor, lifecycleOwner, callback, useVideo
    )

    /**
     * Builds an image-mode task (mode 1); parameter order differs from the video constructor, so
     * callers use named arguments to keep them apart.
     */
    constructor(
        manager: VideoCameraManager,
        viewFinder: PreviewView,
        cameraSelector: CameraSelector,
        cameraExecutor: ExecutorService,
        extensionsManagerFuture: ListenableFuture<ExtensionsManager>,
        lifecycleOwner: LifecycleOwner,
        callback: (ValueError) -> Unit,
        useVideo: Boolean
    ) : this(
        1, manager, extensionsManagerFuture, viewFinder, cameraSelector,
        cameraExecutor, lifecycleOwner, callback, useVideo
    )

    /**
     * Blocks on future.get(), so if it runs before the future completes it waits on the calling
     * thread; CameraStarter2 avoids that by scheduling it as the future's listener.
     */
    override fun run() {
        when (mode) {
            0 -> {
                try {
                    // Assigned to the manager first because the unbind and bind calls below go
                    // through manager.cameraProvider.
                    manager.cameraProvider = future.get() as ProcessCameraProvider
                    val surfaceProvider = viewFinder.getSurfaceProvider()
                    val preview = Preview.Builder().build()
                    preview.setSurfaceProvider(surfaceProvider)
                    manager.preview = preview

                    // Creates the shared config lazily; the !! below then relies on create()
                    // having filled instance, and if it has not, the resulting exception lands in
                    // the catch branch.
                    if (CameraConfig.instance == null) {
                        CameraConfig.create()
                    }
                    val settings = CameraConfig.instance!!
                    // 18 and 19 map to SD, 21 to FHD, 22 to UHD, anything else to HD
                    val quality = when (settings.resolution) {
                        18, 19 -> Quality.SD
                        21 -> Quality.FHD
                        22 -> Quality.UHD
                        else -> Quality.HD
                    }
                    // For example, a resolution of 20 matches no listed case and falls through to
                    // HD.
                    val qualitySelector = QualitySelector.from(quality)
                    // The default video spec with the selected quality; the video capture use case
                    // records through this recorder.
                    val recorder = Recorder.Builder().setQualitySelector(qualitySelector).build()
                    manager.videoCapture = VideoCapture.withOutput(recorder)
                    // Cleared so no quality value from an earlier binding stays on the manager.
                    manager.currentQuality = null
                    manager.cameraSelector = cameraSelector
                    manager.executor = cameraExecutor

                    // Unbinding first drops use cases from any earlier binding, because CameraX
                    // rejects binding a use case that is still bound to another lifecycle.
                    manager.cameraProvider.unbindAll()
                    manager.camera = manager.cameraProvider
                        .bindToLifecycle(
                            lifecycleOwner,
                            cameraSelector,
                            preview,
                            manager.videoCapture
                        )
                    val camera = manager.camera
                    // Torch state follows the useVideo flag passed in by the caller, applied only
                    // after the camera is bound.
                    manager.setTorchEnabled(useVideo)
                    val zoomControl = camera.cameraControl
                    // The zoom LiveData may have no value yet right after binding; then the ratio
                    // falls back to 1.0, so a fresh camera is set to no zoom.
                    val zoomState = camera.cameraInfo.zoomState.value
                    val ratio =
                        zoomState?.zoomRatio ?: 1.0f
                    zoomControl.setZoomRatio(ratio)
                    // Success is reported through the same ValueError type that the failure path
                    // uses, carrying the VideoCapture camera state.
                    callback(
                        ValueError(
                            CameraState(CameraMode.VideoCapture),
                            "Camera is ready to record video"
                        )
                    )
                } catch (e: Exception) {
                    // Any failure in setup, including a failed future or a failed bind, ends here
                    // after logging.
                    AppLogger.error("CameraManager", "startCameraVideo  Exception : " + e.message)
                    // runBlocking holds the current thread until the CameraListLoader flow
                    // completes; only emitted items that are ValueError reach the callback, and
                    // any other items are dropped.
                    runBlocking { channelFlow<Any?> { CameraListLoader(manager, 1).run(this) }.collect { if (it is ValueError) callback(it) } }
                }
            }
            else -> {
                // Any mode other than 0 takes this branch; unlike the video branch it has no
                // try/catch, so exceptions reach whatever executor runs this task.
                val surfaceProvider = viewFinder.getSurfaceProvider()
                val preview = Preview.Builder().build()
                preview.setSurfaceProvider(surfaceProvider)
                manager.preview = preview

                val imageCaptureBuilder = ImageCapture.Builder()
                // Favors capture speed over image quality; flash fires automatically depending on
                // the scene.
                imageCaptureBuilder.setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                imageCaptureBuilder.setFlashMode(ImageCapture.FLASH_MODE_AUTO)
                manager.imageCapture = imageCaptureBuilder.build()
                manager.cameraSelector = cameraSelector
                manager.executor = cameraExecutor

                // When run as the future's listener the future is already complete, so get()
                // returns at once.
                val extensionsManager = future.get() as ExtensionsManager
                val imageAnalysis: ImageAnalysis?
                if (extensionsManager.isImageAnalysisSupported(cameraSelector, ExtensionMode.AUTO)) {
                    imageAnalysis = ImageAnalysis.Builder().build()
                    imageAnalysis.setAnalyzer(
                        cameraExecutor, FrameAnalyzer(
                            LambdaDispatcher(18), 12
                        )
                    )
                } else {
                    imageAnalysis = null
                }

                // Relies on manager.cameraProvider having been set by the caller before this task
                // runs.
                manager.cameraProvider.unbindAll()
                var cameraSelectorExtension = cameraSelector
                // Check whether the extension camera is supported or not in this device.
                if (extensionsManager.isExtensionAvailable(cameraSelector, ExtensionMode.AUTO)) {
                    AppLogger.debug("CameraManager", "The device supports the extension camera")
                    AppLogger.info("CameraManager", "configureCameraExtension EXTENSION_AUTO")
                    // manager.cameraSelector was set to the same cameraSelector just above, so the
                    // extension selector wraps the selector passed in.
                    cameraSelectorExtension = extensionsManager.getExtensionEnabledCameraSelector(manager.cameraSelector, ExtensionMode.AUTO)
                } else {
                    AppLogger.debug("CameraManager", "The device does not support the extension camera")
                }

                // Bind the candidate extension CameraSelector's use cases to the camera.
                if (imageAnalysis != null) {
                    AppLogger.debug("CameraManager", "bind camera,  ImageAnalysis feature is supported")
                    manager.camera = manager.cameraProvider
                        .bindToLifecycle(
                            lifecycleOwner,
                            cameraSelectorExtension,
                            manager.imageCapture,
                            preview,
                            imageAnalysis
                        )
                } else {
                    AppLogger.debug(
                        "CameraManager",
                        "bind camera,  ImageAnalysis feature is not supported"
                    )
                    manager.camera = manager.cameraProvider
                        .bindToLifecycle(
                            lifecycleOwner,
                            cameraSelectorExtension,
                            manager.imageCapture,
                            preview
                        )
                }

                val camera = manager.camera
                manager.setTorchEnabled(useVideo)
                val cameraControl = camera.cameraControl
                val zoomControl = cameraControl
                val zoomState = camera.cameraInfo.zoomState.value
                val ratio =
                    zoomState?.zoomRatio ?: 1.0f
                zoomControl.setZoomRatio(ratio)
                // Cancels any pending focus and metering action so the new binding starts from
                // automatic focus and metering.
                cameraControl.cancelFocusAndMetering()
                // Reports the ImageCapture camera state once binding and camera setup have
                // succeeded.
                callback(
                    ValueError(
                        CameraState(CameraMode.ImageCapture),
                        "Camera type is Image Capture"
                    )
                )
            }
        }
    }
}
