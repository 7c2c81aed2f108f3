/*
 * Turns pinch gestures into a zoom value kept in the shared scaleFactorRef. Each scale event
 * multiplies it, clamps it between the view model's minimum and the camera's maximum zoom ratio,
 * and writes the result to the zoom slider.
 */
package pelvara.internal.observers

import android.view.ScaleGestureDetector
import app.camera2.CameraViewModel
import com.dormeren.smartms.lib.pelvara.internal.presentation.PelvaRaActivity
import kotlin.jvm.internal.Ref

   class ScaleGestureListener(val activity: PelvaRaActivity, val scaleFactorRef: Ref.FloatRef) :
    ScaleGestureDetector.SimpleOnScaleGestureListener() {

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val minZoom = activity.viewModel.minZoomRatio
        val maxZoom = CameraViewModel.getMaxZoomRatio()
        scaleFactorRef.element *= detector.scaleFactor
        // For example, a factor of 2.0 pinched by 1.5 becomes 3.0; with a maximum of 2.5 it is cut
        // to 2.5. coerceIn throws if minZoom exceeds maxZoom.
        scaleFactorRef.element = scaleFactorRef.element.coerceIn(minZoom, maxZoom)
        activity.binding.zoomControlView.zoomSlider.value = scaleFactorRef.element
        // Returning true marks the event as handled, so the detector measures the next scaleFactor
        // from this event rather than accumulating.
        return true
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean = true


}
