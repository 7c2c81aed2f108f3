package app.dispatch2

import android.util.Pair
import android.view.View
import android.widget.SeekBar
import app.call.video.BaseVideoCallActivity
import app.call.video.VideoCallCallbacks
import app.camera.ui.CallbackClickListener
import app.ui.click.PlayerSeekBarListener
import com.dormeren.smartms.call.features.videocall.view.VoIPVideoCallView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWFreeCall
import videostreaming2.SurfaceCallback

/**
 * Sets up a video call screen's controls: the quality icon, the 0..400 zoom slider, the wide preview
 * and the floating camera preview. (Kind 1 of ViewActionTask.)
 */
class VideoCallControlsSetupTask(@JvmField val activity: BaseVideoCallActivity) : () -> Unit {

    override fun invoke(): Unit = run {
        val activity = activity
        val videoView = activity.baseVoipView as VoIPVideoCallView
        videoView.binding.qualityIcon.isClickable = true
        videoView.binding.qualityIcon.setOnClickListener(CallbackClickListener(videoView, 5))

        val zoomView = activity.baseVoipView as VoIPVideoCallView
        val zoomAction = VideoCallCallbacks(activity, 1)
        val slider: SeekBar = zoomView.binding.seekBar
        // The zoom slider runs from 0 to 400; progress changes are forwarded through
        // SeekBarListener to the zoom action.
        slider.max = 400
        slider.setOnSeekBarChangeListener(PlayerSeekBarListener(zoomAction, 0))

        val widePreview = zoomView.widePreview
        val call = activity.videoCallViewModel.config.currentCall
        // Attaching the wide preview is skipped when no call exists yet.
        if (call != null) {
            (call as STWFreeCall).setDisplay(widePreview)
        }

        // The floating preview is requested only once; later runs reuse it. A null session id
        // leaves it null, so the visibility call below is skipped.
        if (activity.floatingPreview == null) {
            STWLoggerHelper.LOGGER.i(Pair.create("BaseVideoCallActivity", "intView"), "VIDEO_CALL", "Set the floating camera")
            val sid = activity.videoCallViewModel.config.currentCall?.sessionIdentifier
            activity.floatingPreview = if (sid != null) VoIPVideoCallView.requestFloatingCameraPreview(activity, sid) else null
        }
        activity.floatingPreview?.setViewVisibility(View.VISIBLE, SurfaceCallback { surface -> (activity.videoCallViewModel.config.currentCall as STWFreeCall?)?.setPreviewDisplay(surface) })
        Unit
    }
}
