/*
 * Configures CameraX video capture and picks video sizes for the bound camera. Sizes come from two
 * sources. getResolutionForQuality reads the camera2 SurfaceTexture output sizes, while
 * getCurrentQuality matches camcorder profile sizes against a quality name derived from the stored
 * camera configuration. prepareVideoCapture turns a chosen size into a CameraX Quality, builds the
 * Recorder and VideoCapture, and caches the size in currentQuality, which later getCurrentQuality
 * calls return directly. The camera must be bound before any size lookup or torch call.
 */
package app.camera3

import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import logging.AppLogger
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.VideoCapture
import android.util.Size
import androidx.camera.core.Camera
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.media.CamcorderProfile
import app.camera4.CameraConfig
import app.contacts5.ContactComparator
import java.util.concurrent.ExecutorService

/**
 * Holds the bound camera and its use cases as mutable state shared by setup and recording code;
 * each lateinit field throws UninitializedPropertyAccessException if read before it is assigned.
 */
@SuppressLint("RestrictedApi")
class VideoCameraManager {

    lateinit var cameraProvider: ProcessCameraProvider
    var recorder: Recorder? = null
    var preview: Preview? = null
    var executor: ExecutorService? = null
    /**
     * Assigned by prepareVideoCapture and read by startRecording, so preparation has to come
     * first.
     */
    lateinit var videoCapture: VideoCapture<Recorder>
    lateinit var imageCapture: ImageCapture
    // The selector of the bound camera (CameraSetupTask sets it before binding)
    lateinit var cameraSelector: CameraSelector
    lateinit var camera: Camera
    /**
     * The JVM name keeps this property getter from clashing with the getCurrentQuality() method,
     * which would otherwise have the same JVM signature.
     */
    @get:JvmName("getCurrentQualityValue")
    var currentQuality: Size? = null

    companion object {
        /**
         * Returns a list of [Size] supported by this device camera.
         *
         * @param cameraId Specify the camera you want to get video resolutions.
         * @param resolutions List of suggested resolutions.
         */
        fun getProfileResolutions(cameraId: String, resolutions: ArrayList<Size>): List<Size> {

            val supportedVideoSizes = ArrayList<Size>()
            val qualities = listOf(
                CamcorderProfile.QUALITY_HIGH,
                CamcorderProfile.QUALITY_LOW,
                CamcorderProfile.QUALITY_2160P,
                CamcorderProfile.QUALITY_1080P,
                CamcorderProfile.QUALITY_720P,
                CamcorderProfile.QUALITY_480P,
                CamcorderProfile.QUALITY_CIF,
                CamcorderProfile.QUALITY_QVGA,
                CamcorderProfile.QUALITY_QCIF
            )
            for (quality in qualities) {
                // Profiles are looked up by the numeric camera id, so a non-numeric id throws
                // NumberFormatException here.
                if (CamcorderProfile.hasProfile(cameraId.toInt(), quality)) {
                    val camcorderProfile = CamcorderProfile.get(cameraId.toInt(), quality)
                    // Only profile sizes that are also in the suggested list are kept, and their
                    // order follows the qualities list above.
                    val resolution = resolutions.firstOrNull { it.width == camcorderProfile.videoFrameWidth && it.height == camcorderProfile.videoFrameHeight }
                    if (resolution != null) {
                        AppLogger.info("CameraManager", "SupportedResolution\", \"Resolution: " + resolution.width + "x" + resolution.height)
                        supportedVideoSizes.add(resolution)
                    }
                }
            }

            // QUALITY_HIGH and QUALITY_LOW can repeat a size already added, so distinct drops
            // later duplicates and keeps the first.
            return supportedVideoSizes.distinct()
        }

        /**
         * The frame size of every camcorder profile of the given camera: the suggested sizes
         * [getProfileResolutions] matches the profiles against.
         *
         * @param cameraId Specify the camera you want to get video resolutions.
         */
        fun getCamcorderProfileSizes(cameraId: String): ArrayList<Size> {
            val sizes = ArrayList<Size>()
            val id = cameraId.toInt()
            // Walks each integer quality code from QUALITY_LOW through QUALITY_2K and skips codes
            // without a profile, so the result may contain duplicate sizes.
            for (quality in CamcorderProfile.QUALITY_LOW..CamcorderProfile.QUALITY_2K) {
                if (CamcorderProfile.hasProfile(id, quality)) {
                    val profile = CamcorderProfile.get(id, quality)
                    sizes.add(Size(profile.videoFrameWidth, profile.videoFrameHeight))
                }
            }
            return sizes
        }
    }

    /**
     * Returns the video resolution to be used for the given video quality code.
     *
     * @param videoQuality Specify the video quality.
     */
    fun getResolutionForQuality(videoQuality: Int, context: Context): Size {
        var resolutions: List<Size> = emptyList()

        try {
            AppLogger.info("CameraManager", "getAvailableResolution invoked")
            val cameraId = Camera2CameraInfo.from(camera.cameraInfo).cameraId
            val characteristics = context.getSystemService(Context.CAMERA_SERVICE).let {
                (it as android.hardware.camera2.CameraManager).getCameraCharacteristics(cameraId)
            }
            // These are all sizes the camera can output to a SurfaceTexture; if the map is missing
            // or any step throws, resolutions stays empty.
            val devices = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)?.getOutputSizes(SurfaceTexture::class.java)
            if (devices != null) {
                resolutions = devices.toList()
            }
        } catch (e: Exception) {
            AppLogger.error("CameraManager", "getCameraCharacteristics Exception :" + e.message)
        }

        AppLogger.debug("CameraManager", "getResolutionForQuality resolutions :" + resolutions.size)
        // Quality codes as stored in the camera configuration
        return when (videoQuality) {

            // Takes the second-to-last size under ContactComparator(11): with 8 sizes this is
            // index 6, and fewer than two sizes makes the index out of range.
            17, 21 -> {
                resolutions.sortedWith(ContactComparator(11))[resolutions.size - 2]
            }

            18 -> {
                // Picks the smallest size by pixel count; minBy throws NoSuchElementException on
                // an empty list.
                resolutions.minBy { it.width * it.height }
            }

            19 -> {
                // Takes the second element under ContactComparator(9), so at least two sizes are
                // needed.
                resolutions.sortedWith(ContactComparator(9))[1]
            }

            20 -> {
                // Takes the middle element under ContactComparator(10): index 3 with 7 sizes,
                // index 4 with 8.
                resolutions.sortedWith(ContactComparator(10))[resolutions.size / 2]
            }

            22, 23 -> {
                // Picks the largest size by pixel count, so 3840x2160 (8294400 pixels) wins over
                // 1920x1080 (2073600).
                resolutions.maxBy { it.width * it.height }
            }

            else -> {
                // Any other code takes the second-to-last size under ContactComparator(12).
                resolutions.sortedWith(ContactComparator(12))[resolutions.size - 2]
            }
        }
    }

    fun prepareVideoCapture(resolution: Size?): VideoCapture<Recorder> {
        // A null resolution falls back to getCurrentQuality(), which returns the cached size or
        // derives one from the configuration.
        currentQuality = resolution ?: getCurrentQuality()
        AppLogger.debug("CameraManager", "prepareVideoCapture  Prepare recording video quality is ${resolution}")
        // Only the height decides the quality: 1920x1080 maps to FHD, while a null or unlisted
        // height such as 1440 maps to HD.
        val selectedQuality = when (resolution?.height) {
            480 -> Quality.SD
            720 -> Quality.HD
            1080 -> Quality.FHD
            2160 -> Quality.UHD
            else -> Quality.HD
        }

        // When the device lacks the selected quality, CameraX may substitute one chosen relative
        // to HD instead of failing.
        val qualitySelector = QualitySelector.from(selectedQuality, FallbackStrategy.higherQualityOrLowerThan(Quality.HD))

        // The default video spec with the selected quality (frame rate, bitrate and aspect ratio
        // keep their defaults); the capture use case records through this recorder.
        val recorder = Recorder.Builder()
            .setQualitySelector(qualitySelector)
            .build()
        val videoCapture = VideoCapture.withOutput(recorder)

        this.videoCapture = videoCapture
        return videoCapture
    }

    /**
     * Turns flash of current camera on/off.
     */
    fun setTorchEnabled(on: Boolean) {
        // On a camera without a flash unit this returns without doing anything.
        val cameraControl = camera.cameraControl.takeIf { camera.cameraInfo.hasFlashUnit() } ?: return
        cameraControl.enableTorch(on)
    }

    fun getCurrentQuality(): Size? {
        AppLogger.info("CameraManager", "getCurrentQuality  $currentQuality")
        // A size cached by prepareVideoCapture is returned as is; the block below runs only while
        // currentQuality is null and does not store its result.
        return currentQuality ?: run {
            val resolution = CameraConfig.instance?.resolution
            val videoQuality: Quality = when (resolution) {

                // Configuration codes 18 and 19 give SD, 21 gives FHD and 22 gives UHD; any other
                // code, or a missing configuration, gives HD.
                18, 19 -> {
                    Quality.SD
                }

                21 -> {
                    Quality.FHD
                }

                22 -> {
                    Quality.UHD
                }

                else -> {
                    Quality.HD
                }
            }

            var resolutions: List<Size> = emptyList()

            try {
                val urlType = Camera2CameraInfo.from(camera.cameraInfo).cameraId
                // Profile sizes are matched against themselves, so the result is the camera's
                // distinct profile sizes in the order getProfileResolutions uses.
                val unsortedResolutions = getCamcorderProfileSizes(urlType)
                resolutions = getProfileResolutions(urlType, unsortedResolutions)

            } catch (e: Exception) {
                AppLogger.error("CameraManager", "exception = ${e.message}")
            }

            val name = when (videoQuality) {
                Quality.SD -> "SD"
                Quality.HD -> "HD"
                Quality.FHD -> "FHD"
                Quality.UHD -> "UHD"
                else -> "HD"
            }
            // The first size whose height yields the same name wins; for configuration code 21
            // that is the first profile size 1080 pixels high.
            val matchedResolution = resolutions.find { it.label == name }
            AppLogger.debug("CameraHelper", "resolution  $matchedResolution")
            // Without a match the last profile size is used; an empty list, as after a failed
            // camera lookup, throws NoSuchElementException.
            matchedResolution ?: resolutions.last()
        }
    }

}

/**
 * The quality name of a video size, by its height as prepareVideoCapture maps heights to
 * qualities: 480 SD, 720 HD, 1080 FHD, 2160 UHD; other sizes have no quality name.
 */
private val Size.label: String
    get() = when (height) {
        480 -> "SD"
        720 -> "HD"
        1080 -> "FHD"
        2160 -> "UHD"
        else -> ""
    }
