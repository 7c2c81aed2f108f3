package app.camera3

import D.G_2
import D.q0_2
import androidx.camera.core.CameraSelector
import F.G0
import F.I0_2
import F.V_2
import F.X_2
import F.e0_2
import F.j0_2
import W.A_2
import analysis.FrameAnalyzer
import androidx.camera.extensions.ExtensionsManager
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import app.contact.LambdaDispatcher
import config.CameraSettings
import details.CameraMode
import app.details.CameraState
import app.details.ValueError
import logging.AppLogger
import java.util.concurrent.ExecutorService

/**
 * Each public constructor fixes the mode, so the type of the future always matches the cast made
 * for it in run.
 */
class CameraSetupTask private constructor(
    // 0 binds preview and video capture, 1 binds preview and image capture with extensions
    private val mode: Int,
    private val manager: VideoCameraManager,
    // Camera provider future in video mode, extensions manager future in image mode
    private val future: Y8.n_2<*>,
    private val viewFinder: PreviewView,
    private val cameraSelector: CameraSelector,
    private val cameraExecutor: ExecutorService,
    private val lifecycleOwner: LifecycleOwner,
    private val callback: (ValueError) -> Unit,
    private val useVideo: Boolean
) : Runnable {

    constructor(
        manager: VideoCameraManager,
        cameraProviderFuture: K.b_2<*>,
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

    constructor(
        manager: VideoCameraManager,
        viewFinder: PreviewView,
        cameraSelector: CameraSelector,
        cameraExecutor: ExecutorService,
        extensionsManagerFuture: Y8.n_2<*>,
        lifecycleOwner: LifecycleOwner,
        callback: (ValueError) -> Unit,
        useVideo: Boolean
    ) : this(
        1, manager, extensionsManagerFuture, viewFinder, cameraSelector,
        cameraExecutor, lifecycleOwner, callback, useVideo
    )

    override fun run() {
        when (mode) {
            0 -> {
                try {
                    // Any failure from here up to the callback, including this cast, is logged and
                    // answered with RemoveInProgressCallback instead of a ready state.
                    manager.cameraProvider = future.get() as V.e_2
                    val surfaceProvider = viewFinder.getSurfaceProvider()
                    val preview = C.e_2(1).a()
                    preview.F(surfaceProvider)
                    manager.preview = preview

                    // Created on first use, so the quality lookup below never sees a null
                    // instance.
                    if (CameraSettings.instance == null) {
                        CameraSettings.instance = CameraSettings()
                    }
                    val settings = CameraSettings.instance!!
                    // 18 and 19 map to SD, 21 to FHD, 22 to UHD, anything else to HD
                    val quality = when (settings.videoQuality) {
                        18, 19 -> W.h_2.c
                        21 -> W.h_2.e
                        22 -> W.h_2.f
                        else -> W.h_2.d
                    }
                    val qualitySelector = l2.r_2.h(quality, W.c_2.c)
                    val defaultExecutor = A_2.f0
                    val mediaSpecBuilder = W.e_2.a()
                    val videoSpec = mediaSpecBuilder.a as W.l?
                        ?: throw IllegalStateException("Property \"videoSpec\" has not been set")
                    val videoSpecBuilder = Ie.b_2()
                    // All four fields are copied from the existing spec, then the first one is
                    // replaced by the quality selector.
                    videoSpecBuilder.a = videoSpec.a
                    videoSpecBuilder.b = videoSpec.b
                    videoSpecBuilder.c = videoSpec.c
                    videoSpecBuilder.d = videoSpec.d
                    videoSpecBuilder.a = qualitySelector
                    mediaSpecBuilder.a = videoSpecBuilder.b()
                    val recorder = A_2(mediaSpecBuilder.c(), defaultExecutor, defaultExecutor)
                    val defaultConfig = W.L_2.z
                    val videoCaptureBuilder = R.b_2(recorder)
                    val captureType = I0_2.VIDEO_CAPTURE
                    val captureTypeOption = G0.t0
                    val builderConfig = videoCaptureBuilder.b
                    builderConfig.m(captureTypeOption, captureType)
                    manager.videoCapture = W.L_2(X.a_2(j0_2.a(builderConfig)))
                    // Cleared on every video setup, so no quality from an earlier session carries
                    // over.
                    manager.currentQuality = null
                    manager.cameraSelector = cameraSelector
                    manager.executor = cameraExecutor

                    // Called before binding in both modes.
                    manager.cameraProvider.e()
                    manager.camera = manager.cameraProvider
                        .a(
                            lifecycleOwner,
                            cameraSelector,
                            manager.preview,
                            manager.videoCapture
                        )
                    val camera = manager.camera
                    // The torch follows useVideo in both modes.
                    manager.setTorchEnabled(useVideo)
                    val zoomControl = (camera as V.b_2).c.p
                    // With no zoom state yet, the ratio falls back to 1.0.
                    val zoomState = (camera as V.b_2).c.q.p().d() as q0_2?
                    val ratio =
                        zoomState?.b() ?: 1.0f
                    zoomControl.W(ratio)
                    // Only reached after the bind above succeeded.
                    callback(
                        ValueError(
                            CameraState(CameraMode.VideoCapture),
                            "Camera is ready to record video"
                        )
                    )
                } catch (e: Exception) {
                    AppLogger.error("CameraManager", "startCameraVideo  Exception : " + e.message)
                    Fn.x0_2.j(RemoveInProgressCallback(manager, null, 1))
                }
            }
            else -> {
                // Unlike video mode, nothing in this branch is caught. A failure leaves run
                // without calling the callback or posting RemoveInProgressCallback.
                val surfaceProvider = viewFinder.getSurfaceProvider()
                val preview = C.e_2(1).a()
                preview.F(surfaceProvider)
                manager.preview = preview

                val imageCaptureBuilder = com.dormeren.smartms.lib.core.data.provider.k_2(3)
                val builderConfig = imageCaptureBuilder.a as e0_2
                builderConfig.m(V_2.b, 1)
                builderConfig.m(V_2.c, 0)
                manager.imageCapture = imageCaptureBuilder.H()
                manager.cameraSelector = cameraSelector
                manager.executor = cameraExecutor

                // When CameraStarter2 schedules this task, it runs only after the future has
                // completed, so get() returns without waiting.
                val extensionsManager = future.get() as ExtensionsManager
                O7.c_2.r()
                val imageAnalysis: G_2?
                if (extensionsManager.e(cameraSelector)) {
                    val analysisConfig = A.a_2(2).u()
                    X_2.y(analysisConfig)
                    imageAnalysis = G_2(analysisConfig)
                    imageAnalysis.F(
                        cameraExecutor, FrameAnalyzer(
                            LambdaDispatcher(18), 12
                        )
                    )
                } else {
                    imageAnalysis = null
                }

                manager.cameraProvider.e()
                // Stays the plain selector when the extension check below fails.
                var cameraSelectorExtension = cameraSelector
                O7.c_2.r()
                // Check whether the extension camera is supported or not in this device.
                if (extensionsManager.d(cameraSelector)) {
                    AppLogger.debug("CameraManager", "The device supports the extension camera")
                    O7.c_2.r()
                    AppLogger.info("CameraManager", "configureCameraExtension EXTENSION_AUTO")
                    // manager.cameraSelector was set to cameraSelector above, so the extension
                    // selector is derived from the same camera.
                    cameraSelectorExtension = extensionsManager.a(manager.cameraSelector)
                } else {
                    AppLogger.debug("CameraManager", "The device does not support the extension camera")
                }

                // Bind the candidate extension CameraSelector's use cases to the camera.
                if (imageAnalysis != null) {
                    AppLogger.debug("CameraManager", "bind camera,  ImageAnalysis feature is supported")
                    manager.camera = manager.cameraProvider
                        .a(
                            lifecycleOwner,
                            cameraSelectorExtension,
                            manager.getUseCases(),
                            manager.preview,
                            imageAnalysis
                        )
                } else {
                    AppLogger.debug(
                        "CameraManager",
                        "bind camera,  ImageAnalysis feature is not supported"
                    )
                    manager.camera = manager.cameraProvider
                        .a(
                            lifecycleOwner,
                            cameraSelectorExtension,
                            manager.getUseCases(),
                            manager.preview
                        )
                }

                val camera = manager.camera
                // Same torch rule as video mode.
                manager.setTorchEnabled(useVideo)
                val cameraControl = (camera as V.b_2).c
                val zoomControl = cameraControl.p
                // As in video mode, the ratio defaults to 1.0 when there is no zoom state.
                val zoomState = cameraControl.q.p().d() as q0_2?
                val ratio =
                    zoomState?.b() ?: 1.0f
                zoomControl.W(ratio)
                cameraControl.p.U()
                // Reported only after a bind succeeded, with or without frame analysis.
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
