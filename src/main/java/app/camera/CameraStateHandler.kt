/*
 * Acts as a one-argument callback for PelvaRaActivity whose meaning depends on action. With action
 * 0 the value is an orientation code used to rotate three control views; otherwise it is a
 * VideoResolution handed to the activity's view model together with the viewfinder. Both paths
 * return Unit.
 */
package app.camera

import android.view.View
import androidx.camera.view.PreviewView
import app.logging.AppLogger
import app.resolution.VideoResolution
import com.dormeren.smartms.lib.pelvara.internal.presentation.PelvaRaActivity
import com.dormeren.smartms.lib.pelvara.internal.presentation.widget.CameraSwitchView
import com.dormeren.smartms.lib.pelvara.internal.presentation.widget.FlashModeView
import com.dormeren.smartms.lib.pelvara.internal.presentation.widget.ZoomControlView

class CameraStateHandler (private val activity : PelvaRaActivity, private val action : Int) : Function1<Any?, Any?> {

    override operator fun invoke(value : Any?) : Any? {
        when(action) {
            0 -> {
                // Orientation 1 sets each view's rotation to 0 degrees and 2 sets it to 90. Any
                // other value leaves the previous rotation in place.
                val orientation = value as Int
                val binding = activity.binding
                // The same variable is reused for the flash icon, the camera-switch icon and the
                // zoom value text, and the identical rule is applied to each.
                var flashButton: View = (binding.flashModeView as FlashModeView).flashImageView
                if (1 == orientation) {
                    flashButton.rotation = 0.0f;
                } else if (2 == orientation) {
                    flashButton.rotation = 90.0f;
                }

                flashButton = (binding.cameraSwitchView as CameraSwitchView).switchImageView
                if (1 == orientation) {
                    flashButton.rotation = 0.0f;
                } else if (2 == orientation) {
                    flashButton.rotation = 90.0f;
                }

                flashButton = (binding.zoomControlView as ZoomControlView).currentZoomValueTextView;
                if (1 == orientation) {
                    flashButton.rotation = 0.0f;
                } else if (2 == orientation) {
                    flashButton.rotation = 90.0f;
                }
                return Unit
            }

            else -> {
                val selectedResolution = value as VideoResolution
                AppLogger.info("PelvaRaActivity", "initObservers Selected resolution  : " + selectedResolution.label)
                this.activity.viewModel.setDesiredQualityVideo(selectedResolution, this.activity.binding.viewFinder as PreviewView, this.activity)
                return Unit
            }
        }
    }
}
