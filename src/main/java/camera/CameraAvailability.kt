package camera

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.lifecycle.ProcessCameraProvider

/**
 * Whether the device has a camera that the CameraX selector matches (the video call shows its
 * switch-camera button only when both a front and a back camera exist). A camera provider that
 * cannot be reached counts as no camera.
 */
object CameraAvailability {

    @JvmStatic
    fun hasCamera(context: Context, selector: CameraSelector): Boolean = try {
        ProcessCameraProvider.getInstance(context).get().hasCamera(selector)
    } catch (e: Exception) {
        false
    }
}
