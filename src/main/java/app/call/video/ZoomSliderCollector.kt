/*
 * Reacts to each canZoom flag by logging it, showing or hiding the zoom seek bar, and setting or
 * clearing the view's full-screen callback. When zoom is allowed, the slider is also set from the
 * current call's remote zoom factor.
 */
package app.call.video

import android.util.Pair
import android.view.View
import zoom.CameraZoomView
import app.dispatch2.CallbackDispatcher
import com.dormeren.smartms.call.features.videocall.view.VoIPVideoCallView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWFreeCall
import kotlinx.coroutines.flow.FlowCollector

class ZoomSliderCollector(private val owner: BaseVideoCallActivity) : FlowCollector<Boolean> { override suspend fun emit(value: Boolean) {
    val canZoom = value
    val logger = STWLoggerHelper.LOGGER
    logger.i(Pair.create("BaseVideoCallActivity", "initEvents"), "VIDEO_CALL", "canZoom: $canZoom")
    // The base view must be both a CameraZoomView and a VoIPVideoCallView, or this cast throws.
    val view = (owner.getBaseVoipView() as CameraZoomView) as VoIPVideoCallView
    val isVisible = canZoom
    logger.i(Pair.create("VoIPVideoCallView", "sliderVisibilityChanges"), "VIDEO_CALL", "isVisible: $isVisible")
    // When zoom is not allowed, the bar stays invisible even in full screen and the full-screen
    // callback is removed.
    if (!isVisible) {
        with(view.binding) {
            progressSeekBar.visibility = View.INVISIBLE
        }
        view.fullScreenCallback = null
    } else {
        with(view.binding) {
            // When zoom is allowed, the bar shows only while the view is in full screen.
            progressSeekBar.visibility =
                if (view.fullScreen) View.VISIBLE else View.INVISIBLE
        }
        view.fullScreenCallback = CallbackDispatcher(view, 6)
    }
    if (isVisible) {
        // toInt truncates the factor, so 2.7 puts the slider at 2. With no current call the slider
        // is left as it is.
        val currentZoom = (owner.videoCallViewModel.config.currentCall as STWFreeCall?)?.getVideoRemoteZoomFactor()?.toInt()
        if (currentZoom != null) {
            ((owner.getBaseVoipView() as CameraZoomView).setUpSlider(
                currentZoom
            ))
        }
    }
}
}
