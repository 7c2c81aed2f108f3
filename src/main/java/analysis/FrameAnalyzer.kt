package analysis

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

/**
 * Analyzer of the photo camera's image analysis use case (CameraSetupTask binds it when the
 * device's camera extensions support analysis): hands the average luminosity (0 to 255) of each
 * frame's luma plane to [listener], then releases the frame so the next one can come. [kind] tells
 * which camera screen built it.
 */
class FrameAnalyzer(
    private val listener: (Double) -> Any?,
    val kind: Int
) : ImageAnalysis.Analyzer {

    override fun analyze(image: ImageProxy) {
        val buffer = image.planes[0].buffer
        buffer.rewind()
        val data = ByteArray(buffer.remaining())
        buffer.get(data)
        val luma = data.map { it.toInt() and 0xFF }.average()
        listener(luma)
        image.close()
    }
}
